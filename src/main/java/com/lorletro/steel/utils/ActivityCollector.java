/*
 * Keeps a static list of open activities so they can be finished as a group or by class. The list
 * is static and shared; the singleton instance exists only to reach finishAllActivity. Callers
 * register activities with addActivity and drop them with removeActivity.
 */
package com.lorletro.steel.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理打开的Activity，BaseActivity在创建和销毁时登记
 */
public class ActivityCollector {
    private static final ActivityCollector instance = new ActivityCollector();
    private static final List<Activity> activities = new ArrayList<>();

    public static ActivityCollector getAppManager() {
        return instance;
    }

    public static void addActivity(Activity activity) {
        // Duplicates are allowed. remove deletes only the first match.
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * 结束所有Activity
     */
    public void finishAllActivity() {
        // Iterates over a copy so that removals during the loop can't cause a
        // ConcurrentModificationException.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        activities.clear();
    }

    /**
     * 结束指定类名的Activity
     */
    public static void finishActivity(Class<?> cls) {
        for (Activity activity : new ArrayList<>(activities)) {
            // Matches the exact class only, so subclasses of cls are left open.
            if (activity.getClass().equals(cls)) {
                finishSingleActivity(activity);
            }
        }
    }

    public static void finishSingleActivity(Activity activity) {
        if (activity != null) {
            activities.remove(activity);
            activity.finish();
        }
    }
}
