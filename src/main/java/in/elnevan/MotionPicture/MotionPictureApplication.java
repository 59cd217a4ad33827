package in.elnevan.MotionPicture;

import android.app.Application;

/**
 * The app's start: swaps the default typeface for the font in assets once, before any screen opens.
 */
public class MotionPictureApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs once per process, before any activity's views are inflated.
        FontHelper.applyFont(this, "sDefaultTypeface");
    }
}
