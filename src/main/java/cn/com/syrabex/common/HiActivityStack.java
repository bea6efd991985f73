package cn.com.syrabex.common;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's open activities, so that the whole app can be closed at once.
 */
public class HiActivityStack {
    private static final HiActivityStack INSTANCE = new HiActivityStack();
    private final List<Activity> activities = new ArrayList<>();

    public static HiActivityStack getInstance() {
        return INSTANCE;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    /** Takes the activity off the stack and finishes it if it is still open. */
    public void finishActivity(Activity activity) {
        activities.remove(activity);
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }

    /** Finishes every activity of the app. */
    public void appExit() {
        for (Activity activity : new ArrayList<>(activities)) {
            finishActivity(activity);
        }
    }
}
