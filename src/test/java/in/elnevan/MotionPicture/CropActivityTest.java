/*
 * Drives the crop screen under Robolectric from the home screen: setup presses home's start
 * button, builds CropActivity from the intent that button started and captures the photo-pick
 * intent the crop screen starts. Tests answer that pick with a photo inserted into MediaStore,
 * rotate it and drag the crop frame, then check the saved crop and the editor intent. Other tests
 * check that a failing crop or save leaves Done usable, and that a cancelled pick closes the
 * screen.
 */
package in.elnevan.MotionPicture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import in.elnevan.MotionPicture.host.MediaStoreProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;

/** Pick a photo, rotate it, move the crop frame, save the crop and open the editor. */
@RunWith(RobolectricTestRunner.class)
public class CropActivityTest {

    private CropActivity crop;
    private ShadowActivity shadow;
    private Intent pick;

    @Before
    public void startFromHome() {
        // Registers the provider under the "media" authority, so the MediaStore content Uris used
        // below resolve through it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        StartActivity home = Robolectric.buildActivity(StartActivity.class).setup().get();
        home.findViewById(R.id.start).performClick();
        // setup runs the activity through create, start and resume, so its first intents have
        // already been started.
        crop = Robolectric.buildActivity(CropActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        shadow = shadowOf(crop);
        // The crop screen starts the picker itself; each test answers this same intent later
        // through receiveResult.
        pick = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
    }

    /** A 200 x 100 photo in MediaStore: left half red, right half blue. */
    private Uri photo() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        Canvas canvas = new Canvas(bitmap);
        // The clip limits drawColor to x 100..199, so only the right half turns blue over the red
        // fill.
        canvas.clipRect(100, 0, 200, 100);
        canvas.drawColor(Color.BLUE);
        File file = new File(Environment.getExternalStorageDirectory(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getPath());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // The row's DATA column points at the PNG just written; the returned Uri is what the
        // picker hands back.
        return crop.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        // One move jumps straight to the target, with rising event times 0, 10 and 20 ms and no
        // meta state.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    @Test
    public void rotatedAndMovedFrameIsSavedAndOpensTheEditor() throws Exception {
        Uri picked = photo();
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        // Runs the work the result posted to the main looper, such as loading the photo, before
        // the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(picked, CropActivity.getPickedUri());

        // Turned right the photo is 100 x 200: red above, blue below, fitted in the view.
        crop.findViewById(R.id.buttonRotateRight).performClick();
        View view = crop.findViewById(R.id.cropImageView);
        // s fits the rotated 100 x 200 photo into the view, and x, y centre it, so photo point
        // (px, py) is at view (x + px s, y + py s). For a 400 x 600 view: s = min(4, 3) = 3, x =
        // (400 - 300) / 2 = 50, y = 0.
        float s = Math.min(view.getWidth() / 100f, view.getHeight() / 200f);
        float x = (view.getWidth() - 100 * s) / 2, y = (view.getHeight() - 200 * s) / 2;
        // The bottom right corner pulled to the middle, then the frame moved to the bottom right.
        drag(view, x + 100 * s, y + 200 * s, x + 50 * s, y + 100 * s);
        // Grabbing the frame at its centre (25, 50) and dropping it at (75, 150) puts the 50 x 100
        // frame over x 50..100, y 100..200, the blue lower half after rotation.
        drag(view, x + 25 * s, y + 50 * s, x + 75 * s, y + 150 * s);

        crop.findViewById(R.id.buttonDone).performClick();
        FragmentManager fragments = crop.getSupportFragmentManager();
        fragments.executePendingTransactions();
        // The dialog must be there right after Done and gone once the main looper has run the crop
        // and save.
        assertNotNull(fragments.findFragmentByTag("ProgressDialog"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(fragments.findFragmentByTag("ProgressDialog"));

        Intent editor = shadow.getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), editor.getComponent().getClassName());
        Bitmap saved;
        try (InputStream in = crop.getContentResolver().openInputStream(editor.getData())) {
            saved = BitmapFactory.decodeStream(in);
        }
        // The saved size equals the moved frame, 50 x 100, and its centre pixel (25, 50) lies in
        // the blue part.
        assertEquals(50, saved.getWidth());
        assertEquals(100, saved.getHeight());
        int pixel = saved.getPixel(25, 50);
        assertTrue(Color.blue(pixel) > 200 && Color.red(pixel) < 50);
    }

    /** A MediaStore on a full storage: rows and reads work, writes fail. */
    public static class FullMediaStore extends MediaStoreProvider {
        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Any mode with a "w", such as "w", "rw" or "wt", fails; pure reads go through to the
            // parent provider.
            if (mode.contains("w")) {
                throw new FileNotFoundException("No space left on device");
            }
            return super.openFile(uri, mode);
        }
    }

    /** Done on the picked photo fails: the dialog goes, the user is told and Done works again. */
    private void doneFails(Uri picked) {
        // Clears earlier toasts, so the latest toast checked below comes from this attempt.
        ShadowToast.reset();
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        shadowOf(Looper.getMainLooper()).idle();
        crop.findViewById(R.id.buttonDone).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(crop.getSupportFragmentManager().findFragmentByTag("ProgressDialog"));
        assertNull(shadow.getNextStartedActivity());
        assertEquals("Photo not saved, please try again", ShadowToast.getTextOfLatestToast());
        assertTrue(crop.findViewById(R.id.buttonDone).isEnabled());
    }

    @Test
    public void failedCropOrSaveRemovesTheDialogAndEnablesDoneAgain() throws Exception {
        // First a Uri the test never inserted; then the authority is registered again with
        // FullMediaStore, so the photo can be inserted and read but writing the crop fails.
        doneFails(Uri.parse("content://media/external/images/media/99"));
        Robolectric.setupContentProvider(FullMediaStore.class, "media");
        doneFails(photo());
    }

    @Test
    public void cancelledPickClosesTheScreen() {
        // A cancelled pick carries no data intent, and the activity finishes without the looper
        // being idled.
        shadow.receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertTrue(crop.isFinishing());
    }
}
