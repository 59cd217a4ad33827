/*
 * Checks the home screen: its ad areas follow the network state, and the start and creation
 * buttons open CropActivity and MyVideos once storage access is granted. An interstitial ad delays
 * the pending screen until it is closed. The tests also cover the permission request and rationale
 * dialog, the rate and share intents, the promoted-app strip, and the font the application applies
 * at launch. Each test builds a fresh StartActivity after setting network, permission or ad state,
 * then reads the intents and toasts that Robolectric records.
 */
package in.elnevan.MotionPicture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** The home screen, its permission flow, its links, and the app font. */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    /**
     * These are in the same order as the result arrays passed to onRequestPermissionsResult.
     */
    private static final String[] STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private final Application app = RuntimeEnvironment.getApplication();

    private StartActivity start() {
        return Robolectric.buildActivity(StartActivity.class).setup().get();
    }

    /**
     * Sets the active network to connected Wi-Fi, or to none when offline; the tests set it before
     * building the screen they check.
     */
    private static void online(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED) : null);
    }

    private static void assertOpened(StartActivity activity, Class<?> screen) {
        // This consumes the recorded intent, so the next check sees only later starts.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing opened", next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
    }

    @Test
    public void homeScreenShowsAdAreasOnlyOnlineAndFifteenPromotedApps() {
        online(true);
        StartActivity activity = start();
        for (int id : new int[]{R.id.adView, R.id.adload, R.id.fl_adplaceholder, R.id.half_ad}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        RecyclerView strip = activity.findViewById(R.id.adsrecycle);
        // Online, the strip must list 15 promoted apps.
        assertEquals(15, strip.getAdapter().getItemCount());

        online(false);
        // A new screen is built after going offline, so its ad areas are checked against the
        // offline state.
        activity = start();
        for (int id : new int[]{R.id.adView, R.id.adload, R.id.fl_adplaceholder, R.id.half_ad}) {
            assertEquals(View.GONE, activity.findViewById(id).getVisibility());
        }
    }

    @Test
    public void grantedStartOpensCropAndCreationOpensMyVideos() {
        shadowOf(app).grantPermissions(STORAGE);
        StartActivity activity = start();
        activity.findViewById(R.id.start).performClick();
        assertOpened(activity, CropActivity.class);
        activity.findViewById(R.id.creation).performClick();
        assertOpened(activity, MyVideos.class);
    }

    /** An interstitial that has loaded; the test plays the ad network's callbacks. */
    static class LoadedAd extends InterstitialAd {
        /**
         * Holds the listener the screen registers, so the test can fire the ad's close and
         * load-failure callbacks itself.
         */
        AdListener listener;

        LoadedAd(Context context) {
            super(context);
        }

        @Override
        public boolean isLoaded() {
            // Always reporting loaded makes the screen go the ad route before opening a screen.
            return true;
        }

        @Override
        public void setAdListener(AdListener listener) {
            this.listener = listener;
        }
    }

    @Test
    public void aClosedAdOpensThePendingScreenOnceEvenWhenItsReloadFails() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        StartActivity activity = start();
        LoadedAd ad = new LoadedAd(activity);
        // Reflection swaps the screen's private interstitial for the controllable one.
        Field field = StartActivity.class.getDeclaredField("interstitialAd");
        field.setAccessible(true);
        field.set(activity, ad);
        int[] granted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
        Runnable[] opens = {() -> activity.findViewById(R.id.start).performClick(),
                () -> activity.findViewById(R.id.creation).performClick(),
                () -> activity.onRequestPermissionsResult(0, STORAGE, granted)};
        Class<?>[] screens = {CropActivity.class, MyVideos.class, MyVideos.class};
        for (int i = 0; i < opens.length; i++) {
            opens[i].run();
            // Nothing opens until the ad is closed.
            assertNull(shadowOf(activity).getNextStartedActivity());
            ad.listener.onAdClosed();
            assertOpened(activity, screens[i]);
            ad.listener.onAdFailedToLoad(3);
            // After the close has opened the screen, a failed reload must not open it a second
            // time.
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
    }

    @Test
    public void notGrantedAsksAndAGrantResumesThePendingScreen() {
        StartActivity activity = start();
        ShadowActivity shadow = shadowOf(activity);
        int[] granted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};

        activity.findViewById(R.id.start).performClick();
        // A tap without access requests both permissions under request code 0.
        ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
        assertEquals(0, asked.requestCode);
        assertEquals(2, asked.requestedPermissions.length);
        // The permission request is recorded as a started intent; this reads it so later checks do
        // not see it.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadow.getNextStartedActivity().getAction());
        activity.onRequestPermissionsResult(0, STORAGE,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        // With one permission of the two denied, nothing opens.
        assertNull(shadow.getNextStartedActivity());
        activity.onRequestPermissionsResult(0, STORAGE, granted);
        assertOpened(activity, CropActivity.class);

        activity.findViewById(R.id.creation).performClick();
        // Discards the permission request intent, so the next check sees only what the grant
        // opens.
        shadow.getNextStartedActivity();
        activity.onRequestPermissionsResult(0, STORAGE, granted);
        assertOpened(activity, MyVideos.class);
    }

    @Test
    public void afterADenialTheRationaleDialogExplainsOrAsks() {
        // Saying a rationale should be shown makes a tap open the explanation dialog instead of
        // asking at once.
        shadowOf(app.getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        StartActivity activity = start();
        ShadowActivity shadow = shadowOf(activity);

        activity.findViewById(R.id.start).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // "Not now" closes the dialog and shows the explanation toast, and no permission is
        // requested.
        dialog.findViewById(R.id.notnow).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("Cannot access photos from your device, To use this option allow the storage"
                + " permission in app settings", ShadowToast.getTextOfLatestToast());
        assertNull(shadow.getLastRequestedPermission());

        activity.findViewById(R.id.creation).performClick();
        dialog = ShadowDialog.getLatestDialog();
        // "Continue" closes the dialog and makes the request under code 0.
        dialog.findViewById(R.id.continue1).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(0, shadow.getLastRequestedPermission().requestCode);
    }

    @Test
    public void rateAndShareStartTheirLinks() {
        StartActivity activity = start();
        activity.findViewById(R.id.rate).performClick();
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // Rate opens the app's store page by ACTION_VIEW.
        assertEquals("market://details?id=in.elnevan.MotionPicture", rate.getDataString());

        activity.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Share wraps an ACTION_SEND in a chooser, and its text ends with the app's store page.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)
                .endsWith("https://play.google.com/store/apps/details?id=in.elnevan.MotionPicture"));
    }

    /** Taps the strip's first promoted app as a finger would. */
    private static void tapFirstApp(StartActivity activity) {
        RecyclerView strip = activity.findViewById(R.id.adsrecycle);
        View first = strip.getChildAt(0);
        // The centre of the first child, in the strip's own coordinates, which is where the events
        // below are sent.
        float x = first.getX() + first.getWidth() / 2f, y = first.getY() + first.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        strip.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event comes 50 ms later at the same spot, so the pair reads as one tap.
        strip.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Idling runs whatever the tap posted, so the link or the toast is in place before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tappingAPromotedAppOpensItsStoreLinkOrTellsItIsMissing() {
        StartActivity activity = start();
        tapFirstApp(activity);
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        // The first promoted app links to its store page.
        assertEquals("https://play.google.com/store/apps/details?id=com.myapps.cropvideo",
                link.getDataString());

        // With activity checking on, an intent that no installed app handles makes startActivity
        // fail. The screen must then show its toast and record no start.
        shadowOf(app).checkActivities(true);
        tapFirstApp(activity);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Sorry Playstore link not found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void appStartAppliesTheAssetFont() throws Exception {
        // Reads the typeface Android uses when none is set, as it stands after the application has
        // started.
        Field field = Typeface.class.getDeclaredField("sDefaultTypeface");
        field.setAccessible(true);
        Paint applied = new Paint(), asset = new Paint(), system = new Paint();
        applied.setTypeface((Typeface) field.get(null));
        asset.setTypeface(Typeface.createFromAsset(app.getAssets(), "CalligraphyFLF.ttf"));
        system.setTypeface(Typeface.DEFAULT);
        String text = "Motion Picture 0123";
        // Text width is compared instead of the objects: the default must measure as the asset
        // font does (within 0.01) and differ from the system default.
        assertEquals(asset.measureText(text), applied.measureText(text), 0.01f);
        assertTrue(system.measureText(text) != applied.measureText(text));
    }
}
