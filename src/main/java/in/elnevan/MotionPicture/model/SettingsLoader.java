package in.elnevan.MotionPicture.model;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stores projects in SharedPreferences, one preferences file per settings key.
 */
public class SettingsLoader {
    private final Context context;

    private SettingsLoader(Context context) {
        this.context = context;
    }

    /**
     * Only keeps the context: it is called from an activity's constructor, before the activity
     * is attached, so the preferences are looked up when first used.
     */
    public static SettingsLoader newInstance(Context context) {
        return new SettingsLoader(context);
    }

    /**
     * Each key names its own private preferences file, so projects under different keys never
     * share values.
     */
    SharedPreferences getPreferences(String key) {
        return context.getSharedPreferences(key, Context.MODE_PRIVATE);
    }

    /**
     * This reads through the stored context, so it can only run once the activity is attached.
     */
    public FrameSource load(String key) {
        return FrameSource.read(getPreferences(key));
    }
}
