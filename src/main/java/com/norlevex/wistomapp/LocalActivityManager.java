/*
 * Holds one list of live activities and finishes them all, all but those of one class, or only
 * those of one class, matching each by its simple class name.
 */
package com.norlevex.wistomapp;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The live activities, named by their simple class name.
 */
public class LocalActivityManager {

    private static LocalActivityManager instance;
    private final List<Activity> activities = new ArrayList<>();

    /**
     * Synchronized so that two threads calling this first at once cannot create two instances.
     */
    public static synchronized LocalActivityManager getInstance() {
        if (instance == null) {
            instance = new LocalActivityManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Finishes every activity.
     */
    public void clear() {
        // Loops over a copy so that finishing or removing entries does not disturb the iteration
        // of the list itself.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        activities.clear();
    }

    /**
     * Finishes every activity but those named name.
     */
    public void clearOthers(String name) {
        for (Activity activity : new ArrayList<>(activities)) {
            // Every activity sharing the kept name survives, so two open instances of one screen
            // both stay.
            if (!activity.getClass().getSimpleName().equals(name)) {
                activity.finish();
                activities.remove(activity);
            }
        }
    }

    /**
     * Finishes the activities named name.
     */
    public void clearActivity(String name) {
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity.getClass().getSimpleName().equals(name)) {
                activity.finish();
                activities.remove(activity);
            }
        }
    }
}
