/*
 * Binds DetailActivity's view fields to views in its layout and releases them again. bind looks up
 * each id in the source, casts it to the field's type and stores it on the target. unbind sets the
 * same fields back to null.
 */
package com.lorletro.steel.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.yyhl1.yxhlwhw.R;

public class DetailActivity$$ViewBinder<T extends DetailActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup goes through findRequiredView, so an id missing from the layout makes binding fail
   * with the quoted field description, instead of leaving a null field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.vp, "field 'mViewPager'");
    // castView converts the found view to the field's declared type, here a ViewPager.
    target.mViewPager = finder.castView(view, R.id.vp, "field 'mViewPager'");
    view = finder.findRequiredView(source, R.id.activity_detail, "field 'activityDetail'");
    target.activityDetail = finder.castView(view, R.id.activity_detail, "field 'activityDetail'");
    view = finder.findRequiredView(source, R.id.back, "field 'back'");
    target.back = finder.castView(view, R.id.back, "field 'back'");
    view = finder.findRequiredView(source, R.id.top, "field 'top'");
    target.top = finder.castView(view, R.id.top, "field 'top'");
    view = finder.findRequiredView(source, R.id.collect_img, "field 'collectImg'");
    target.collectImg = finder.castView(view, R.id.collect_img, "field 'collectImg'");
    view = finder.findRequiredView(source, R.id.collect, "field 'collect'");
    target.collect = finder.castView(view, R.id.collect, "field 'collect'");
    view = finder.findRequiredView(source, R.id.bottom, "field 'bottom'");
    target.bottom = finder.castView(view, R.id.bottom, "field 'bottom'");
    view = finder.findRequiredView(source, R.id.addcard, "field 'addcard'");
    target.addcard = finder.castView(view, R.id.addcard, "field 'addcard'");
    view = finder.findRequiredView(source, R.id.buyrightnow, "field 'buyrightnow'");
    target.buyrightnow = finder.castView(view, R.id.buyrightnow, "field 'buyrightnow'");
    view = finder.findRequiredView(source, R.id.collect_tv, "field 'collect_tv'");
    target.collect_tv = finder.castView(view, R.id.collect_tv, "field 'collect_tv'");
    view = finder.findRequiredView(source, R.id.gotoShopCard, "field 'gotoShopCard'");
    target.gotoShopCard = finder.castView(view, R.id.gotoShopCard, "field 'gotoShopCard'");
  }

  /**
   * Clearing the fields stops the target from holding views after unbinding; the fields are the
   * same ones that bind sets.
   */
  @Override public void unbind(T target) {
    target.mViewPager = null;
    target.activityDetail = null;
    target.back = null;
    target.top = null;
    target.collectImg = null;
    target.collect = null;
    target.bottom = null;
    target.addcard = null;
    target.buyrightnow = null;
    target.collect_tv = null;
    target.gotoShopCard = null;
  }
}
