/*
 * Process-wide list of open Activity instances in push order, created lazily by getInstance. push
 * appends and remove deletes the first equal entry; the finish methods call finish() on entries
 * but never remove them, so their loops end only as entries leave through remove.
 */
package com.quavolio.evsato.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ActivityStack {
    private List<Activity> activities = null;

    private static ActivityStack instance = null;

    private ActivityStack() {
        activities = new ArrayList<>();
    }

    public static ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }

        return instance;
    }

    public void push(Activity activity) {
        activities.add(activity);
    }

    public List<Activity> getActivities() {
        return activities;
    }

    public boolean remove(Activity activity) {
        return activities.remove(activity);
    }

    public void finishAll() {
        while (activities.size() > 0) {
            activities.get(0).finish();
        }
    }

    /**
     * With [A, X, B] and X kept: A is finished until it leaves the list, index then steps past X,
     * and B is finished until one entry remains.
     */
    public void finishAllExcept(Activity except) {
        int index = 0;
        while(activities.size() > 1 && index < activities.size()) {
            if (activities.get(index) == except) {
                // step past the activity to keep
                index++;
                continue;
            } else {
                activities.get(index).finish();
            }
        }
    }
}
