/*
 * Copies seven views from a layout source into the matching SettingActivity fields when bind runs,
 * and sets those same fields back to null when unbind runs. Each view is looked up by its resource
 * id, then cast to the field's declared type.
 */
package com.lorletro.steel.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.yyhl1.yxhlwhw.R;

public class SettingActivity$$ViewBinder<T extends com.lorletro.steel.activity.SettingActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    // findRequiredView throws when the id is missing from the source, and the quoted text names
    // the field in that error. A layout lacking any of these ids therefore fails during bind
    // instead of leaving a field null.
    view = finder.findRequiredView(source, R.id.rl_title, "field 'rlTitle'");
    target.rlTitle = finder.castView(view, R.id.rl_title, "field 'rlTitle'");
    view = finder.findRequiredView(source, R.id.rl_version, "field 'rl_version'");
    target.rl_version = finder.castView(view, R.id.rl_version, "field 'rl_version'");
    view = finder.findRequiredView(source, R.id.rl_clear, "field 'rlClear'");
    target.rlClear = finder.castView(view, R.id.rl_clear, "field 'rlClear'");
    view = finder.findRequiredView(source, R.id.rl_about, "field 'rlAbout'");
    target.rlAbout = finder.castView(view, R.id.rl_about, "field 'rlAbout'");
    view = finder.findRequiredView(source, R.id.out, "field 'out'");
    target.out = finder.castView(view, R.id.out, "field 'out'");
    view = finder.findRequiredView(source, R.id.activity_setting, "field 'activitySetting'");
    target.activitySetting = finder.castView(view, R.id.activity_setting, "field 'activitySetting'");
    view = finder.findRequiredView(source, R.id.versionNum, "field 'versionNum'");
    target.versionNum = finder.castView(view, R.id.versionNum, "field 'versionNum'");
  }

  @Override
  public void unbind(T target) {
    // Nulling every bound field drops the activity's references to its views after unbind.
    target.rlTitle = null;
    target.rl_version = null;
    target.rlClear = null;
    target.rlAbout = null;
    target.out = null;
    target.activitySetting = null;
    target.versionNum = null;
  }
}
