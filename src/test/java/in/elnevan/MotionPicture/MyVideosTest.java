/*
 * Opens the saved-videos list from the home screen's creation button with storage permission
 * granted, after filling the MotionPicture folder with five empty .mp4 files of rising
 * modification time and one .png. The first test checks the list order, the ad slot and what a tap
 * starts; the second opens the sharing screen from a tapped item and checks the intents its share
 * buttons send. tap scrolls, lays out and touches an item as a finger would, and press clicks a
 * button found by its text.
 */
package in.elnevan.MotionPicture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

/** My videos lists the saved videos; a tap opens the share screen on one. */
@RunWith(RobolectricTestRunner.class)
public class MyVideosTest {

    private final File folder = new File(Environment.getExternalStorageDirectory(), "MotionPicture");

    /** Home's "creation" button with the storage permission granted. */
    private MyVideos openMyVideos() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        StartActivity home = Robolectric.buildActivity(StartActivity.class).setup().get();
        home.findViewById(R.id.creation).performClick();
        return Robolectric.buildActivity(MyVideos.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    /** Five videos, video0 the oldest, and a picture that is not listed. */
    private void placeVideos() throws Exception {
        // The files stay empty: only their names and times matter here. Each is one minute newer
        // than the one before, so video4 is the newest.
        folder.mkdirs();
        for (int i = 0; i < 5; i++) {
            File video = new File(folder, "video" + i + ".mp4");
            assertTrue(video.createNewFile());
            video.setLastModified(1_000_000_000_000L + i * 60_000L);
        }
        // This .png sits in the same folder and must be left out of the list.
        assertTrue(new File(folder, "photo.png").createNewFile());
    }

    /** Scrolls to the place and taps it as a finger would; returns what was started. */
    private static Intent tap(MyVideos activity, int position) {
        RecyclerView list = activity.findViewById(R.id.videosrecycle);
        // Scrolling and then idling lays the item out; findViewByPosition returns null for a
        // position that is not laid out.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        View item = list.getLayoutManager().findViewByPosition(position);
        // getX and getY are relative to the list, so this is the item's centre in the coordinates
        // the list's touch events use.
        float x = item.getX() + item.getWidth() / 2f, y = item.getY() + item.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // null when the tap started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void listsVideosNewestFirstWithAnAdSlotAndATapOpensSharing() throws Exception {
        // Before any file is placed the list has no items at all.
        assertEquals(0, ((RecyclerView) openMyVideos().findViewById(R.id.videosrecycle)).getAdapter().getItemCount());

        placeVideos();
        MyVideos activity = openMyVideos();
        RecyclerView.Adapter<?> adapter = ((RecyclerView) activity.findViewById(R.id.videosrecycle)).getAdapter();
        assertEquals(6, adapter.getItemCount());
        for (int position = 0; position < 6; position++) {
            // Six items: the four newest videos, the ad slot at position 4 (the only item of type
            // 1), then video0, the oldest.
            assertEquals(position == 4 ? 1 : 0, adapter.getItemViewType(position));
        }
        RecyclerView list = activity.findViewById(R.id.videosrecycle);
        TextView first = list.getLayoutManager().findViewByPosition(0).findViewById(R.id.vname);
        assertEquals("video4.mp4", first.getText().toString());

        // Tapping the ad slot starts nothing, while position 5 opens sharing for video0.
        assertNull(tap(activity, 4));
        Intent share = tap(activity, 5);
        assertEquals(SharingActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(new File(folder, "video0.mp4").getPath(), share.getStringExtra("path"));
    }

    @Test
    public void sharingPlaysTheVideoAndSendsItToInstalledAppsOrTheChooser() throws Exception {
        placeVideos();
        // Position 1 is the second newest video, video3.
        Intent open = tap(openMyVideos(), 1);
        File video = new File(open.getStringExtra("path"));
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        // Installing this package lets the first share button below find its app.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whatsapp);
        SharingActivity activity = Robolectric.buildActivity(SharingActivity.class, open).setup().get();
        assertEquals(video.getPath(), shadowOf((VideoView) activity.findViewById(R.id.vedio)).getVideoPath());
        // Both the direct send and the chooser must carry this FileProvider Uri, not the file
        // path.
        Uri shared = FileProvider.getUriForFile(activity, "in.elnevan.MotionPicture.fileprovider", video);

        press(activity, "WhatsApp");
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.whatsapp", send.getPackage());
        assertEquals("video/mp4", send.getType());
        assertEquals(shared, send.getParcelableExtra(Intent.EXTRA_STREAM));
        // The read grant lets the receiving app open the content Uri.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        press(activity, "Facebook");
        // The second button's app is not installed, so nothing starts and a toast says so.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Facebook is not currently installed on your phone", ShadowToast.getTextOfLatestToast());

        press(activity, "More");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent any = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The wrapped intent names no package, so the chooser can offer any app that takes
        // video/mp4.
        assertNull(any.getPackage());
        assertEquals("video/mp4", any.getType());
        assertEquals(shared, any.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    private static void press(SharingActivity activity, String label) {
        ArrayList<View> found = new ArrayList<>();
        // Collects every view whose text contains the label, ignoring case; found.get(0) throws
        // when there is none.
        activity.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }
}
