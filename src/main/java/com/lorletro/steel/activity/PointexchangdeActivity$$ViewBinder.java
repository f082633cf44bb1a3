/*
 * Binds and clears the five view fields of PointexchangdeActivity for ButterKnife. bind looks up
 * each id in source with findRequiredView, which fails with the quoted field description when the
 * view is missing. castView then gives the view the type of its field before the field is set.
 */
package com.lorletro.steel.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.yyhl1.yxhlwhw.R;

public class PointexchangdeActivity$$ViewBinder<T extends com.lorletro.steel.activity.PointexchangdeActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.img_logo, "field 'imgLogo'");
    target.imgLogo = finder.castView(view, R.id.img_logo, "field 'imgLogo'");
    view = finder.findRequiredView(source, R.id.tv_phone, "field 'tvPhone'");
    target.tvPhone = finder.castView(view, R.id.tv_phone, "field 'tvPhone'");
    view = finder.findRequiredView(source, R.id.tv_company_name, "field 'tvCompanyName'");
    target.tvCompanyName = finder.castView(view, R.id.tv_company_name, "field 'tvCompanyName'");
    view = finder.findRequiredView(source, R.id.tv_company_site, "field 'tvCompanySite'");
    target.tvCompanySite = finder.castView(view, R.id.tv_company_site, "field 'tvCompanySite'");
    view = finder.findRequiredView(source, R.id.get, "field 'get'");
    target.get = finder.castView(view, R.id.get, "field 'get'");
  }

  /**
   * Nulls exactly the five fields that bind set, so the target keeps no view references once it is
   * unbound.
   */
  @Override public void unbind(T target) {
    target.imgLogo = null;
    target.tvPhone = null;
    target.tvCompanyName = null;
    target.tvCompanySite = null;
    target.get = null;
  }
}
