/*
 * Checks the screen where a saved project's output size and loop length are picked, and the render
 * that turns the project into an MP4. Every test first saves a project the way the editor does,
 * through save(), which persists it with SettingsLoader. It then opens
 * Set_Resolution_file_Activity with that project and drives the bars and buttons. AsyncTask work
 * is forced to run inline, so one idle of the main looper finishes a whole render. The decoded
 * frames are then sampled through at(), luma() and red() to see where the photo moved.
 */
package in.elnevan.MotionPicture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.SeekBar;
import android.widget.TextView;

import in.elnevan.MotionPicture.host.MediaStoreProvider;
import in.elnevan.MotionPicture.layers.AnchorLayer;
import in.elnevan.MotionPicture.layers.Layer;
import in.elnevan.MotionPicture.model.FrameSource;
import in.elnevan.MotionPicture.model.SettingsLoader;
import in.elnevan.MotionPicture.render.BitmapUtils;
import in.elnevan.MotionPicture.render.FadeRenderer;
import in.elnevan.MotionPicture.render.MotionPictureTask;

import org.jcodec.api.FrameGrab;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.scale.Yuv420pToRgb;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The resolution and tempo screen and the render, on projects saved as the editor saves them.
 */
@RunWith(RobolectricTestRunner.class)
public class ResolutionAndRenderTest {
    /**
     * Every PNG, settings entry and rendered file in these tests is written through this
     * application context.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** A horizontal grey ramp: a pixel moved sideways by d changes by 3d. */
    private static Bitmap ramp(int w, int h) {
        Bitmap photo = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < w; x++)
            for (int y = 0; y < h; y++)
                photo.setPixel(x, y, Color.rgb(40 + 3 * x, 40 + 3 * x, 40 + 3 * x));
        return photo;
    }

    /**
     * Writes the ramp photo and an optional mask, saved as name plus "_mask", then persists the
     * project so both the screen and a later load() find it under its name.
     */
    private FrameSource save(String name, int w, int h, Bitmap mask, List<Layer> layers, int durationMs, int size) {
        String image = BitmapUtils.saveBitmapAsPng(context, ramp(w, h), name).getPath();
        // A null mask leaves the project's mask path null, so the project is rendered with no
        // mask.
        String maskPath = mask == null ? null : BitmapUtils.saveBitmapAsPng(context, mask, name + "_mask").getPath();
        FrameSource project = new FrameSource(name, image, maskPath, w, h, layers, durationMs);
        project.setSize(size);
        project.persist(SettingsLoader.newInstance(context));
        return project;
    }

    /**
     * Returns the controller rather than the activity, so a test can recreate the screen the way a
     * rotation does; setup() takes it through create, start and resume.
     */
    private ActivityController<Set_Resolution_file_Activity> start(FrameSource project) {
        Intent intent = new Intent(context, Set_Resolution_file_Activity.class)
                .putExtra(Set_Resolution_file_Activity.PROJECT_NAME, project);
        return Robolectric.buildActivity(Set_Resolution_file_Activity.class, intent).setup();
    }

    private Set_Resolution_file_Activity open(FrameSource project) {
        return start(project).get();
    }

    private static String text(Set_Resolution_file_Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Moves a bar as a finger does: progress, then release. */
    private static void drag(Set_Resolution_file_Activity activity, int id, int progress) {
        SeekBar bar = activity.findViewById(id);
        bar.setProgress(progress);
        // The test expects the values to be stored only on release, so this stop-tracking call is
        // what persists them; setProgress alone sends no release.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    @Test
    public void barsShowStoredValuesPersistOnReleaseAndComeBack() {
        String seconds = " " + context.getString(R.string.seconds);
        Set_Resolution_file_Activity portrait = open(save("portrait", 48, 64, null, new ArrayList<Layer>(), 7000, 900));
        // A stored 7000 ms duration is shown in whole seconds.
        assertEquals("7" + seconds, text(portrait, R.id.two1));
        // A portrait photo of 48 x 64 at size 900 is labelled 900x675, since 675 = 900 · 48 / 64.
        assertEquals("900x675", text(portrait, R.id.one1));

        // In this test, tempo progress 8000 becomes a 2000 ms duration and resolution progress 100
        // becomes size 700.
        drag(portrait, R.id.seekTempoSave, 8000);
        drag(portrait, R.id.seekResolucaoSave, 100);
        assertEquals("2" + seconds, text(portrait, R.id.two1));
        FrameSource stored = SettingsLoader.newInstance(context).load("portrait");
        assertEquals(2000, stored.getDurationMs());
        assertEquals(700, stored.getSize());
        // The reopened screen is fed the loaded copy, so its labels prove the stored values, not
        // the in-memory ones, drive the bars.
        Set_Resolution_file_Activity reopened = open(stored);
        assertEquals("700x525", text(reopened, R.id.one1));
        // a stored 2 s tempo opens as it was stored
        assertEquals("2" + seconds, text(reopened, R.id.two1));

        Set_Resolution_file_Activity landscape = open(save("landscape", 64, 48, null, new ArrayList<Layer>(), 9000, 1000));
        // The landscape 64 x 48 label uses a different format with the long side last: 750 = 1000
        // · 48 / 64.
        assertEquals("750 x 1000", text(landscape, R.id.one1));
        // the ideal size of a 64 px photo is below the minimum: the bar goes to 600
        landscape.findViewById(R.id.txTamanhoIdeal).performClick();
        // At the 600 minimum, the short side is 600 · 48 / 64 = 450.
        assertEquals("450 x 600", text(landscape, R.id.one1));
    }

    /** The index in a 600 px wide frame of the photo's pixel (x, y). */
    private static int at(Picture frame, float x, float y) {
        // One photo pixel becomes 600 / 64 = 9.375 frame pixels, and the +4 samples near the
        // middle of that block. For example, (2, 10) maps to column round(22.75) = 23 and row
        // round(97.75) = 98.
        return Math.round(y * 600 / 64f + 4) * frame.getWidth() + Math.round(x * 600 / 64f + 4);
    }

    private static int luma(Picture frame, float x, float y) {
        // Plane 0 of a native frame is luma; the tests only compare luma values with each other,
        // so any offset in the stored bytes cancels out.
        return frame.getPlaneData(0)[at(frame, x, y)];
    }

    /** The red a player shows at the photo's pixel (x, y): the frame read as video-range YUV. */
    private static int red(Picture frame, float x, float y) {
        Picture rgb = Picture.create(frame.getWidth(), frame.getHeight(), ColorSpace.RGB);
        // The RGB picture is interleaved, so the red of a pixel sits at three times its index, and
        // the +128 turns the signed stored byte into a 0 to 255 value.
        new Yuv420pToRgb().transform(frame, rgb);
        return rgb.getPlaneData(0)[3 * at(frame, x, y)] + 128;
    }

    @Test
    public void renderWritesMovingMp4RegistersAndShares() throws Exception {
        // Registers the in-memory media provider under the "media" authority, so the render's
        // insert of its video row has somewhere to go.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // Background work now runs on the calling thread, so the render finishes inside the click
        // and only its posted callbacks wait for the looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Bitmap mask = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        for (int x = 36; x < 47; x++)
            for (int y = 16; y < 33; y++)
                mask.setPixel(x, y, Color.RED);
        // an arrow 16 px to the right, an anchor 12 px below it, the mask just past its end
        List<Layer> layers = Arrays.asList(new Layer(16, 24, 32, 24), new AnchorLayer(24, 36));
        // The mask is red at x 36 to 46 and y 16 to 32, which covers (41, 24), just past the
        // arrow's end at (32, 24).
        Set_Resolution_file_Activity activity = open(save("moving", 64, 48, mask, layers, 2000, 600));

        drag(activity, R.id.seekTempoSave, 8000);
        activity.findViewById(R.id.btSalvar).performClick();
        // Delivers the posted completion, which is what starts the sharing screen checked next.
        shadowOf(Looper.getMainLooper()).idle();

        Intent sharing = shadowOf(activity).getNextStartedActivity();
        assertEquals(SharingActivity.class.getName(), sharing.getComponent().getClassName());
        File video = new File(sharing.getStringExtra("path"));
        // The video must land in the external images folder.
        assertEquals(BitmapUtils.getOrCreateExternalDir(context.getString(R.string.images_folder)), video.getParentFile());

        FrameGrab grab = FrameGrab.createFrameGrab(NIOUtils.readableChannel(video));
        List<Picture> frames = new ArrayList<>();
        for (Picture frame; (frame = grab.getNativeFrame()) != null; )
            frames.add(frame.cloneCropped());
        // 2000 ms at 30 frames a second gives 60 frames, so frame 30 is the middle.
        assertEquals(2000 * 30 / 1000, frames.size());
        assertEquals(600, frames.get(0).getWidth());
        // Height 450 = 600 · 48 / 64, the photo's aspect kept.
        assertEquals(450, frames.get(0).getHeight());
        // frame 0 is the still photo, frame 30 the middle of the loop
        Picture still = frames.get(0), middle = frames.get(30);
        // the still photo's colours as a player shows them: the ramp's grey 46 and 220
        assertEquals(46, red(still, 2, 10), 4);
        // Column 2 of the ramp is 40 + 6 = 46 and column 60 is 40 + 180 = 220; the tolerance of 4
        // allows for the YUV round trip.
        assertEquals(220, red(still, 60, 10), 4);
        // On the ramp, a shift of d pixels changes the grey by 3d, so a luma jump above 15 at the
        // arrow's start shows the photo moved there.
        assertTrue(Math.abs(luma(middle, 24, 24) - luma(still, 24, 24)) > 15);
        // The anchor point and the masked point must stay within 5 of the still frame.
        assertTrue(Math.abs(luma(middle, 24, 36) - luma(still, 24, 36)) < 5);
        assertTrue(Math.abs(luma(middle, 41, 24) - luma(still, 41, 24)) < 5);

        Cursor row = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        assertTrue(row.moveToFirst());
        // The provider's first video row must hold the rendered file's absolute path in its data
        // column.
        assertEquals(video.getAbsolutePath(), row.getString(row.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)));

        // saved again a second later: a video of its own, the first one stays
        Thread.sleep(1000);
        activity.findViewById(R.id.btSalvar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        File again = new File(shadowOf(activity).getNextStartedActivity().getStringExtra("path"));
        // The second save must give a different file, and both files must still exist.
        assertNotEquals(video, again);
        assertTrue(video.exists() && again.exists());
    }

    @Test
    public void failedRenderIsToldOnceAndFreesTheScreen() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Set_Resolution_file_Activity activity = open(save("unsaved", 64, 48, null, new ArrayList<Layer>(), 2000, 600));
        // a file stands where the videos folder should be, so the video can't be written
        File folder = BitmapUtils.getOrCreateExternalDir(context.getString(R.string.images_folder));
        // Replacing the folder with a plain file of the same name makes writing the video fail.
        assertTrue(folder.delete() && folder.createNewFile());

        activity.findViewById(R.id.btSalvar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one toast is allowed, so the error is reported once and no more.
        assertEquals(1, ShadowToast.shownToastCount());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Video not created: "));
        // After the failure the progress dialog is dismissed, the task is not running and the
        // sharing screen is not opened.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.renderTask.isRunning());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** The video's luma at (x, y). */
    private static int lumaAt(Picture frame, int x, int y) {
        // Unlike luma(), this reads raw frame coordinates with no photo-to-frame scaling.
        return frame.getPlaneData(0)[y * frame.getWidth() + x];
    }

    @Test
    public void taskRendersWithOnlyThePathAndDrawsTheOverlayOnAFadingBand() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        FrameSource project = save("plain", 64, 48, null, new ArrayList<Layer>(), 2000, 160);
        // The task is built here without the screen, so the project is prepared with the settings
        // loader by hand first.
        project.prepare(context, SettingsLoader.newInstance(context));
        File plain = new File(context.getCacheDir(), "plain.mp4"), logo = new File(context.getCacheDir(), "logo.mp4");
        List<File> done = new ArrayList<>();
        // Only onComplete records anything, so done lists the finished files in the order they
        // completed.
        MotionPictureTask.VideoCallback callback = new MotionPictureTask.VideoCallback() {
            public void onStart(int frameTotal) { }
            public void onFrameSaved(int frameCount) { }
            public void onError(String msg) { }
            public void onComplete(File outFile) { done.add(outFile); }
        };
        // The first run passes only the output path; the second also passes a 20 x 20 overlay
        // bitmap.
        for (Object[] arguments : new Object[][]{{plain.getPath()},
                {logo.getPath(), Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)}}) {
            MotionPictureTask task = new MotionPictureTask(context, project);
            // Size 160 makes the frames 160 wide and 120 tall.
            task.setSize(160);
            task.setListener(callback);
            task.execute(arguments);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Both tasks must complete, plain first and logo second, and the plain video must be
        // non-empty.
        assertEquals(Arrays.asList(plain, logo), done);
        assertTrue(plain.length() > 0);

        // right of the overlay the band fades out: the photo shows there as it does below the band
        Picture frame = FrameGrab.createFrameGrab(NIOUtils.readableChannel(logo)).getNativeFrame();
        // The ramp's grey is the same down a column, so (150, 20) in the band and (150, 100) below
        // it match within 8 only if the band adds nothing there.
        assertEquals(lumaAt(frame, 150, 100), lumaAt(frame, 150, 20), 8);
    }

    @Test
    public void renderTaskSurvivesRotation() {
        ActivityController<Set_Resolution_file_Activity> controller = start(save("rotated", 64, 48, null, new ArrayList<Layer>(), 2000, 600));
        // The task is made for the current screen's project and placed in its field, as a started
        // render would be.
        MotionPictureTask task = new MotionPictureTask(controller.get(), controller.get().projectSettings);
        controller.get().renderTask = task;
        // the task is rendering: the new screen shows its progress again
        task.onPreExecute();
        Dialog first = ShadowDialog.getLatestDialog();
        // recreate() destroys and rebuilds the activity as a rotation does. The new screen must
        // keep the same task and show a fresh dialog that is visible.
        controller.recreate();
        assertSame(task, controller.get().renderTask);
        assertNotSame(first, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void fadeAlphaIsATriangleAndFramesFollowTheArrow() {
        FadeRenderer fade = FadeRenderer.getInstance();
        assertEquals(0, fade.computeAlpha(2000, 0));
        // Alpha rises linearly to 255 at half the duration and falls back to 0 at the end; 500 of
        // 2000 ms is a quarter, so 127.5 rounds to 128.
        assertEquals(128, fade.computeAlpha(2000, 500));
        assertEquals(255, fade.computeAlpha(2000, 1000));
        assertEquals(0, fade.computeAlpha(2000, 2000));

        // an arrow 8 px down: the last frame shows at (10, 18) what the photo has at (10, 10)
        Bitmap photo = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 32; x++)
            for (int y = 0; y < 32; y++)
                photo.setPixel(x, y, Color.rgb(x * 8, y * 8, 0));
        // The frames are the model package's Layer type, written out in full because the layers
        // package's Layer is the one imported.
        List<in.elnevan.MotionPicture.model.Layer> frames =
                FrameSource.buildFrames(photo, null, Arrays.<Layer>asList(new Layer(10, 10, 10, 18)));
        assertEquals(FrameSource.FRAME_COUNT, frames.size());
        // Reading the last frame at scale 1 keeps its pixel coordinates the same as the photo's.
        Bitmap last = frames.get(frames.size() - 1).scaled(1f);
        assertEquals(photo.getPixel(10, 10), last.getPixel(10, 18));
        // far from the arrow the photo stays
        assertEquals(photo.getPixel(30, 2), last.getPixel(30, 2));
    }
}
