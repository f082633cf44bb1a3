/*
 * Connects the search screen's 17 view fields to views in the source for ButterKnife. bind looks
 * up each id and stores the cast view on the target. unbind sets the same 17 fields back to null.
 * ButterKnife.bind(this) in the activity's onCreate runs this binding, so every field is filled
 * before initUI reads any of them.
 */
package com.lorletro.steel.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.yyhl1.yxhlwhw.R;

/**
 * T is bounded by HomeSearchActivity so the package-private fields can be written directly, which
 * requires this class to stay in the activity's package.
 */
public class HomeSearchActivity$$ViewBinder<T extends com.lorletro.steel.activity.HomeSearchActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // findRequiredView throws if an id is missing from the inflated layout, naming the field
    // through the description string. castView then casts to the field's declared type, so a
    // layout whose view class does not match the field fails here at bind time instead of at first
    // use.
    View view;
    view = finder.findRequiredView(source, R.id.back, "field 'back'");
    target.back = finder.castView(view, R.id.back, "field 'back'");
    view = finder.findRequiredView(source, R.id.search_icon, "field 'searchIcon'");
    target.searchIcon = finder.castView(view, R.id.search_icon, "field 'searchIcon'");
    view = finder.findRequiredView(source, R.id.home_search_layout, "field 'homeSearchLayout'");
    target.homeSearchLayout = finder.castView(view, R.id.home_search_layout, "field 'homeSearchLayout'");
    view = finder.findRequiredView(source, R.id.titlelayout, "field 'titlelayout'");
    target.titlelayout = finder.castView(view, R.id.titlelayout, "field 'titlelayout'");
    view = finder.findRequiredView(source, R.id.zonghe, "field 'zonghe'");
    target.zonghe = finder.castView(view, R.id.zonghe, "field 'zonghe'");
    view = finder.findRequiredView(source, R.id.xiaoliang, "field 'xiaoliang'");
    target.xiaoliang = finder.castView(view, R.id.xiaoliang, "field 'xiaoliang'");
    view = finder.findRequiredView(source, R.id.price, "field 'price'");
    target.price = finder.castView(view, R.id.price, "field 'price'");
    view = finder.findRequiredView(source, R.id.rl_qiehuan, "field 'rl_qiehuan'");
    target.rl_qiehuan = finder.castView(view, R.id.rl_qiehuan, "field 'rl_qiehuan'");
    view = finder.findRequiredView(source, R.id.img_qiehuan, "field 'img_qiehuan'");
    target.img_qiehuan = finder.castView(view, R.id.img_qiehuan, "field 'img_qiehuan'");
    view = finder.findRequiredView(source, R.id.activity_home_search, "field 'activityHomeSearch'");
    target.activityHomeSearch = finder.castView(view, R.id.activity_home_search, "field 'activityHomeSearch'");
    view = finder.findRequiredView(source, R.id.home_search_edit, "field 'homeSearchEdit'");
    target.homeSearchEdit = finder.castView(view, R.id.home_search_edit, "field 'homeSearchEdit'");
    view = finder.findRequiredView(source, R.id.conditionlayout, "field 'conditionlayout'");
    target.conditionlayout = finder.castView(view, R.id.conditionlayout, "field 'conditionlayout'");
    view = finder.findRequiredView(source, R.id.rv, "field 'rv'");
    target.rv = finder.castView(view, R.id.rv, "field 'rv'");
    view = finder.findRequiredView(source, R.id.back_top, "field 'backTop'");
    target.backTop = finder.castView(view, R.id.back_top, "field 'backTop'");
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
    view = finder.findRequiredView(source, R.id.list_title, "field 'listTitle'");
    target.listTitle = finder.castView(view, R.id.list_title, "field 'listTitle'");
    view = finder.findRequiredView(source, R.id.big_top, "field 'big_top'");
    target.big_top = finder.castView(view, R.id.big_top, "field 'big_top'");
  }

  @Override
  public void unbind(T target) {
    // Drops every bound reference so the target no longer holds views after unbinding; any field
    // read after this point is null.
    target.back = null;
    target.searchIcon = null;
    target.homeSearchLayout = null;
    target.titlelayout = null;
    target.zonghe = null;
    target.xiaoliang = null;
    target.price = null;
    target.rl_qiehuan = null;
    target.img_qiehuan = null;
    target.activityHomeSearch = null;
    target.homeSearchEdit = null;
    target.conditionlayout = null;
    target.rv = null;
    target.backTop = null;
    target.title = null;
    target.listTitle = null;
    target.big_top = null;
  }
}
