/*
 * Keeps one process-wide registry of activities. addActivity appends each activity once,
 * removeActivity drops it, and setTopActivityWeakRef records the foreground one without keeping it
 * alive. getTopActivity prefers that weak reference and, once it is cleared or unset, falls back
 * to the last list entry; finishCurrentActivity and exit act on the result.
 */
package com.sollabex.hxr.ps.utils;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Tracks the live activities (fed by PaiSongApplication's lifecycle callbacks) and the one on top.
 */
public final class ActivityManagerUtils {

    private static final ActivityManagerUtils INSTANCE = new ActivityManagerUtils();
    private final List<Activity> activityList = new ArrayList<>();
    private WeakReference<Activity> topActivityWeakRef;

    private ActivityManagerUtils() {
    }

    public static ActivityManagerUtils getInstance() {
        return INSTANCE;
    }

    public void addActivity(Activity activity) {
        // Re-adding an activity neither duplicates it nor moves it, so it keeps its first position
        // for the fallback in getTopActivity.
        if (!activityList.contains(activity)) {
            activityList.add(activity);
        }
    }

    public void removeActivity(Activity activity) {
        // The list is updated first, so once the reference below is cleared, getTopActivity yields
        // the newest remaining activity and never this one.
        activityList.remove(activity);
        if (getTopActivity() == activity) {
            topActivityWeakRef = null;
        }
    }

    public void setTopActivityWeakRef(Activity activity) {
        topActivityWeakRef = new WeakReference<>(activity);
    }

    /**
     * The activity last created, started or resumed; once it is gone, the newest one still alive.
     */
    public Activity getTopActivity() {
        Activity top = topActivityWeakRef == null ? null : topActivityWeakRef.get();
        if (top == null && !activityList.isEmpty()) {
            top = activityList.get(activityList.size() - 1);
        }
        return top;
    }

    public void finishCurrentActivity() {
        Activity top = getTopActivity();
        if (top != null) {
            top.finish();
        }
    }

    /**
     * Finishes every tracked activity.
     */
    public void exit() {
        // The loop runs over a copy, so changes to the list while finish() runs cannot break it;
        // clear() then empties it either way.
        for (Activity activity : new ArrayList<>(activityList)) {
            activity.finish();
        }
        activityList.clear();
        topActivityWeakRef = null;
    }
}
