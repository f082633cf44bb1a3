/*
 * Copies the login screen's views into a LoginActivity's package-visible fields, and later clears
 * them. bind looks up each id in source through the finder, which throws if a required view is
 * absent. It then casts the view to the field's widget type. unbind sets the same seven fields
 * back to null. The quoted field names in each call only label the error messages.
 */
package com.lorletro.steel.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.yyhl1.yxhlwhw.R;

public class LoginActivity$$ViewBinder<T extends com.lorletro.steel.activity.LoginActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One scratch variable is reused for every lookup. Each find is followed by a cast for the
    // same id, so a layout that holds the wrong widget type is reported under that field's label.
    View view;
    view = finder.findRequiredView(source, R.id.phone, "field 'phone'");
    target.phone = (EditText) finder.castView(view, R.id.phone, "field 'phone'");
    view = finder.findRequiredView(source, R.id.password, "field 'password'");
    target.password = (EditText) finder.castView(view, R.id.password, "field 'password'");
    view = finder.findRequiredView(source, R.id.btn_login, "field 'btnLogin'");
    target.btnLogin = (Button) finder.castView(view, R.id.btn_login, "field 'btnLogin'");
    view = finder.findRequiredView(source, R.id.ForgotPassword, "field 'ForgotPassword'");
    target.ForgotPassword = (TextView) finder.castView(view, R.id.ForgotPassword, "field 'ForgotPassword'");
    view = finder.findRequiredView(source, R.id.Register, "field 'Register'");
    target.Register = (TextView) finder.castView(view, R.id.Register, "field 'Register'");
    view = finder.findRequiredView(source, R.id.activity_login, "field 'activityLogin'");
    target.activityLogin = (RelativeLayout) finder.castView(view, R.id.activity_login, "field 'activityLogin'");
    view = finder.findRequiredView(source, R.id.btn_verification, "field 'btn_verification'");
    target.btn_verification = (Button) finder.castView(view, R.id.btn_verification, "field 'btn_verification'");
  }

  /**
   * Nulling the fields drops this activity's references to the view tree. Any LoginActivity code
   * that reads them afterwards, before a new bind, gets null.
   */
  @Override
  public void unbind(T target) {
    target.phone = null;
    target.password = null;
    target.btnLogin = null;
    target.ForgotPassword = null;
    target.Register = null;
    target.activityLogin = null;
    target.btn_verification = null;
  }
}
