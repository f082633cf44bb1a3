/*
 * Binds the layout's amountEdit view into RechargeActivity.amountEdit when ButterKnife.bind runs,
 * failing if that view is absent, and sets the field back to null on unbind.
 */
package com.lorletro.steel.activity;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.yyhl1.yxhlwhw.R;

public class RechargeActivity$$ViewBinder<T extends RechargeActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.amountEdit, "field 'amountEdit'");
    target.amountEdit = finder.castView(view, R.id.amountEdit, "field 'amountEdit'");
  }

  @Override public void unbind(T target) {
    target.amountEdit = null;
  }
}
