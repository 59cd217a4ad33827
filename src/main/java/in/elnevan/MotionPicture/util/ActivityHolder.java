package in.elnevan.MotionPicture.util;

import android.app.Activity;

/**
 * Keeps the first activity that initializes it; getInstance is null until then.
 */
public class ActivityHolder {
    private static Activity instance;

    /**
     * Each call replaces the held activity, so the last one initialized is kept.
     */
    public static void initialize(Activity activity) {
        instance = activity;
    }

    public static Activity getInstance() {
        return instance;
    }
}
