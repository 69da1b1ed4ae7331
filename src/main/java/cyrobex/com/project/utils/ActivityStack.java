/*
 * Lazily created singleton that records activities in push order and can finish every recorded
 * activity but one, popping from the most recent end.
 */
package cyrobex.com.project.utils;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

public class ActivityStack {

    private static ActivityStack instance;
    private List<Activity> activities;

    private ActivityStack() {
        activities = new LinkedList<Activity>();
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

    public void remove(Activity activity) {
        if (activity != null) {
            activities.remove(activity);
        }
    }

    public void finishAllExcept(Activity exceptActivity) {
        // Pops from the end so activities finish newest first; the kept activity is taken out too
        // and re-added once afterwards, leaving it as the only entry.
        while (activities.size() > 0) {
            Activity topActivity = activities.get(activities.size() - 1);
            activities.remove(activities.size() - 1);
            if (exceptActivity != null && topActivity.equals(exceptActivity)) {
                continue;
            }
            LogUtils.logError("TAG22",topActivity.getLocalClassName());
            topActivity.finish();
        }
        if (exceptActivity != null) {
            activities.add(exceptActivity);
        }
    }
}
