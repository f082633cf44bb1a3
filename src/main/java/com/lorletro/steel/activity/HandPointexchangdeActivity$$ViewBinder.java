/*
 * Wires seven views of the manual points-code layout into HandPointexchangdeActivity's fields.
 * Each ID is found in the source and cast to the declared field type; for example, title_layout
 * becomes an AutoRelativeLayout. The quoted field name appears in the error raised when a view is
 * missing or the cast fails.
 */
package com.lorletro.steel.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.yyhl1.yxhlwhw.R;
import com.zhy.autolayout.AutoRelativeLayout;

public class HandPointexchangdeActivity$$ViewBinder<T extends HandPointexchangdeActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Field names do not always follow the IDs: companyname goes to companyname_tv and
    // activity_pointexchangde to activityPointexchangde, so a rename has to change both the
    // annotation and this pair of calls.
    view = finder.findRequiredView(source, R.id.companyname, "field 'companyname_tv'");
    target.companyname_tv = finder.castView(view, R.id.companyname, "field 'companyname_tv'");
    view = finder.findRequiredView(source, R.id.pic_handinput, "field 'pic_handinput'");
    target.pic_handinput = finder.castView(view, R.id.pic_handinput, "field 'pic_handinput'");
    view = finder.findRequiredView(source, R.id.back, "field 'back'");
    target.back = finder.castView(view, R.id.back, "field 'back'");
    view = finder.findRequiredView(source, R.id.title_layout, "field 'titleLayout'");
    target.titleLayout = finder.castView(view, R.id.title_layout, "field 'titleLayout'");
    view = finder.findRequiredView(source, R.id.pointcode, "field 'pointcode'");
    target.pointcode = finder.castView(view, R.id.pointcode, "field 'pointcode'");
    view = finder.findRequiredView(source, R.id.get, "field 'get'");
    target.get = finder.castView(view, R.id.get, "field 'get'");
    view = finder.findRequiredView(source, R.id.activity_pointexchangde, "field 'activityPointexchangde'");
    target.activityPointexchangde = finder.castView(view, R.id.activity_pointexchangde, "field 'activityPointexchangde'");
  }

  /**
   * Clearing all seven fields drops the activity's references to its views once unbinding is
   * requested.
   */
  @Override public void unbind(T target) {
    target.companyname_tv = null;
    target.pic_handinput = null;
    target.back = null;
    target.titleLayout = null;
    target.pointcode = null;
    target.get = null;
    target.activityPointexchangde = null;
  }
}
