/*
 * Wires four views of the points-result layout into GetIntegralResultActivity's fields. Each view
 * is looked up by ID in the source and cast to its field's type. The quoted field name goes into
 * the error raised when a required view is missing. unbind clears the same four fields so the
 * activity no longer holds its views.
 */
package com.lorletro.steel.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.yyhl1.yxhlwhw.R;

public class GetIntegralResultActivity$$ViewBinder<T extends GetIntegralResultActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_company_name, "field 'tvCompanyName'");
    target.tvCompanyName = finder.castView(view, R.id.tv_company_name, "field 'tvCompanyName'");
    view = finder.findRequiredView(source, R.id.img_company, "field 'imgCompany'");
    target.imgCompany = finder.castView(view, R.id.img_company, "field 'imgCompany'");
    view = finder.findRequiredView(source, R.id.tv_integral, "field 'tvIntegral'");
    target.tvIntegral = finder.castView(view, R.id.tv_integral, "field 'tvIntegral'");
    view = finder.findRequiredView(source, R.id.tv_gangbi, "field 'tvGangbi'");
    target.tvGangbi = finder.castView(view, R.id.tv_gangbi, "field 'tvGangbi'");
  }

  @Override public void unbind(T target) {
    target.tvCompanyName = null;
    target.imgCompany = null;
    target.tvIntegral = null;
    target.tvGangbi = null;
  }
}
