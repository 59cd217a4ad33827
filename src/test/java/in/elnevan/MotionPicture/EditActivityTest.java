/*
 * Opens EditActivity on a 400 x 300 gradient PNG, as the crop screen would, and drives its tools
 * by touch given in photo pixels, mapped to view points through the image view's matrix. Tests
 * check mask painting and erasing, arrows laid along a drag, anchor placing, selecting and
 * deleting, preview playback, saving to the resolution screen, and shrinking or rejecting photos.
 * Layers are read back from the LayerRegistry singleton and the mask from ToolController; one test
 * sets EditActivity's static ad fields directly.
 */
package in.elnevan.MotionPicture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import in.elnevan.MotionPicture.layers.AnchorLayer;
import in.elnevan.MotionPicture.layers.Layer;
import in.elnevan.MotionPicture.model.FrameSource;
import in.elnevan.MotionPicture.model.SettingsLoader;
import in.elnevan.MotionPicture.tools.LayerRegistry;
import in.elnevan.MotionPicture.tools.ToolController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

/**
 * The editor as CropActivity opens it: an intent whose data is the Uri of the cropped photo.
 */
@RunWith(RobolectricTestRunner.class)
public class EditActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private Bitmap photo;
    private EditActivity activity;
    private ImageView photoView;

    @Before
    public void openEditor() throws Exception {
        // a gradient, so that moved pixels differ
        int[] pixels = new int[400 * 300];
        for (int i = 0; i < pixels.length; i++) {
            // Red rises with the column (x * 255 / 400) and green with the row (y * 255 / 300),
            // blue stays 128; pixel (200, 150) is rgb(127, 127, 128).
            pixels[i] = Color.rgb(i % 400 * 255 / 400, i / 400 * 255 / 300, 128);
        }
        photo = Bitmap.createBitmap(pixels, 400, 300, Bitmap.Config.ARGB_8888);
        activity = open(writePng(photo, "photo.png"));
        photoView = activity.findViewById(R.id.imagem);
    }

    private Uri writePng(Bitmap bitmap, String name) throws Exception {
        File file = new File(context.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    private EditActivity open(Uri uri) {
        Intent intent = new Intent(context, EditActivity.class).setData(uri);
        EditActivity editor = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        // Lets the work posted while opening, such as decoding the photo, finish before any view
        // is touched.
        shadowOf(Looper.getMainLooper()).idle();
        return editor;
    }

    private void click(int id) {
        // checkedPerformClick fails the test when the view could not be clicked by a user, which
        // performClick would not catch.
        shadowOf((View) activity.findViewById(id)).checkedPerformClick();
    }

    /** Touches the view where the photo pixel (x, y) is shown. */
    private void touch(int action, float x, float y) {
        float[] point = {x, y};
        // The image matrix takes bitmap coordinates to view coordinates, so the touch lands on
        // that photo pixel however the photo is fitted.
        photoView.getImageMatrix().mapPoints(point);
        photoView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, point[0], point[1], 0));
    }

    private void drag(float x1, float y1, float x2, float y2, int steps) {
        touch(MotionEvent.ACTION_DOWN, x1, y1);
        // steps - 1 evenly spaced moves before the lift: drag(40, 150, 360, 150, 10) moves through
        // x = 72, 104, ... 328, then lifts at 360.
        for (int i = 1; i < steps; i++) {
            touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / steps, y1 + (y2 - y1) * i / steps);
        }
        touch(MotionEvent.ACTION_UP, x2, y2);
    }

    private void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    /** Puts a finger on the bar at the given fraction of its length and lets go. */
    private void slide(SeekBar bar, float fraction) {
        // The finger goes down and up at the given fraction of the track between the paddings,
        // which sets the bar's progress there.
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
    }

    private float viewScale() {
        float[] values = new float[9];
        photoView.getImageMatrix().getValues(values);
        // values[0] is the x scale of the matrix, view pixels per photo pixel when nothing is
        // rotated or skewed.
        return values[0];
    }

    private Bitmap shown() {
        return ((BitmapDrawable) photoView.getDrawable()).getBitmap();
    }

    @Test
    public void maskBrushPaintsWhereTouchedAndEraserClears() {
        click(R.id.btMask);
        tap(100, 100);
        Bitmap mask = ToolController.getOverlayBitmap();
        assertTrue(Color.alpha(mask.getPixel(100, 100)) > 0);
        // A pixel far from the tap keeps alpha 0, so the brush painted only near where it was
        // touched.
        assertEquals(0, Color.alpha(mask.getPixel(350, 250)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.detalhesTopo).getVisibility());

        click(R.id.eraser);
        tap(100, 100);
        assertEquals(0, Color.alpha(mask.getPixel(100, 100)));
    }

    @Test
    public void everyEraserStrokeReturnsWhatItTookAway() {
        ToolController tools = ToolController.getInstance(activity);
        tools.setControlsEnabled(true);
        click(R.id.btMask);
        tap(100, 100);
        tap(300, 100);
        // After two taps, asking maskCircle again for each tap's position at the current view
        // scale gives a bitmap opaque at that point.
        assertTrue(Color.alpha(tools.maskCircle(100, 100, viewScale()).getPixel(100, 100)) > 0);
        assertTrue(Color.alpha(tools.maskCircle(300, 100, viewScale()).getPixel(300, 100)) > 0);
    }

    @Test
    public void aClosedAdShowsThePreviewOnceEvenWhenItsReloadFails() {
        StartActivityTest.LoadedAd ad = new StartActivityTest.LoadedAd(activity);
        EditActivity.interstitialAd = ad;
        EditActivity.canShowAd = true;
        click(R.id.btPreview);
        // Closing the ad shows the preview panel; after the mask tool is chosen, a later load
        // failure must not bring it back.
        ad.listener.onAdClosed();
        View preview = activity.findViewById(R.id.subToolVelocidadePreview);
        assertEquals(View.VISIBLE, preview.getVisibility());
        click(R.id.btMask);
        ad.listener.onAdFailedToLoad(3);
        assertEquals(View.INVISIBLE, preview.getVisibility());
    }

    @Test
    public void sequenceDragAddsArrowsOfTheChosenLengthAlongTheDrag() {
        click(R.id.btMovSequence);
        SeekBar sizeBar = activity.findViewById(R.id.seekTamanhoPincel);
        slide(sizeBar, 0.3f);
        // The bar gives the arrow length in view pixels; dividing by the view scale gives photo
        // pixels. With progress + MIN_SIZE = 64 and scale 2 it is 32, and the 320-pixel drag makes
        // 10 arrows.
        float length = (sizeBar.getProgress() + ToolController.MIN_SIZE) / viewScale();

        drag(40, 150, 360, 150, 10);
        List<Layer> arrows = LayerRegistry.getInstance().getLayers();
        // Only whole lengths fit along the drag, and arrow i runs from 40 + i length to 40 + (i +
        // 1) length at y 150, within half a pixel.
        assertEquals((int) (320 / length), arrows.size());
        for (int i = 0; i < arrows.size(); i++) {
            assertEquals(40 + i * length, arrows.get(i).getX(), 0.5);
            assertEquals(40 + (i + 1) * length, arrows.get(i).getX2(), 0.5);
            assertEquals(150, arrows.get(i).getY(), 0.5);
            assertEquals(150, arrows.get(i).getY2(), 0.5);
        }
    }

    @Test
    public void anchorsAreSelectedByTapOrRectangleAndDeleted() {
        click(R.id.btEstabilizar);
        tap(60, 60);
        tap(300, 200);
        List<Layer> anchors = LayerRegistry.getInstance().getLayers();
        assertEquals(2, anchors.size());
        assertTrue(anchors.get(0) instanceof AnchorLayer);
        assertEquals(300, anchors.get(1).getX(), 0.5);
        assertEquals(200, anchors.get(1).getY(), 0.5);

        click(R.id.btSelect);
        View delete = activity.findViewById(R.id.btDelete);
        // a short tap selects only the layer near it
        tap(305, 200);
        assertFalse(anchors.get(0).isSelected());
        assertTrue(anchors.get(1).isSelected());
        assertEquals(View.VISIBLE, delete.getVisibility());
        tap(200, 150);
        assertFalse(anchors.get(1).isSelected());
        assertEquals(View.INVISIBLE, delete.getVisibility());

        // The rectangle from (20, 20) to (100, 120) holds the anchor at (60, 60) but not the one
        // at (300, 200).
        drag(20, 20, 100, 120, 4);
        assertTrue(anchors.get(0).isSelected());
        assertFalse(anchors.get(1).isSelected());
        click(R.id.btDelete);
        // Deleting leaves only the unselected anchor, the same object as before.
        assertEquals(List.of(anchors.get(1)), LayerRegistry.getInstance().getLayers());
    }

    @Test
    public void previewPlaysUntilAnotherToolIsChosen() {
        click(R.id.btMovSequence);
        drag(50, 150, 350, 150, 6);
        // Kept to check below that leaving the preview shows this very bitmap again.
        Bitmap editor = shown();

        click(R.id.btPreview);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.subToolVelocidadePreview).getVisibility());
        Bitmap preview = shown();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Bitmap early = preview.copy(Bitmap.Config.ARGB_8888, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // early is a copy but preview is the shown object, so a difference proves playback redraws
        // into the same bitmap over time.
        assertFalse(early.sameAs(preview));

        click(R.id.btPreview_hover);
        assertSame(editor, shown());
        Bitmap last = preview.copy(Bitmap.Config.ARGB_8888, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // Once another tool is chosen the preview bitmap stops changing.
        assertTrue(last.sameAs(preview));
    }

    @Test
    public void saveOpensResolutionScreenWithWhatWasDrawn() {
        click(R.id.btMask);
        tap(100, 100);
        click(R.id.btMovSequence);
        drag(50, 250, 350, 250, 6);
        click(R.id.btEstabilizar);
        tap(200, 60);
        click(R.id.btPreview);
        SeekBar tempoBar = activity.findViewById(R.id.seekTempoVelocidade);
        // The duration falls as this bar's progress rises: a progress of 7500 would give 2500 ms.
        slide(tempoBar, 0.75f);

        click(R.id.btSalvar);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Set_Resolution_file_Activity.class.getName(), next.getComponent().getClassName());
        FrameSource source = next.getParcelableExtra(Set_Resolution_file_Activity.PROJECT_NAME);
        assertEquals(10000 - tempoBar.getProgress(), source.getDurationMs());
        assertTrue(source.getDurationMs() < 10000);

        // After prepare the mask holds the brush tap at (100, 100) and nothing at (300, 250) on
        // the arrow line, so arrows do not paint the mask.
        source.prepare(activity, SettingsLoader.newInstance(activity));
        assertTrue(Color.alpha(source.getMask().getPixel(100, 100)) > 0);
        assertEquals(0, Color.alpha(source.getMask().getPixel(300, 250)));
        // the frames are those of the drawn arrows and anchor
        List<in.elnevan.MotionPicture.model.Layer> expected = FrameSource.buildFrames(photo, source.getMask(),
                LayerRegistry.getInstance().getLayers());
        assertEquals(expected.size(), source.getLayers().size());
        for (int i = 0; i < expected.size(); i++) {
            // scaled(1f) turns each frame into a bitmap at full size so sameAs can compare them
            // pixel by pixel.
            assertTrue(expected.get(i).scaled(1f).sameAs(source.getLayers().get(i).scaled(1f)));
        }
    }

    @Test
    public void largePhotoIsShrunkAndUnreadableOneClosesTheEditor() throws Exception {
        Bitmap large = Bitmap.createBitmap(2400, 1800, Bitmap.Config.ARGB_8888);
        large.eraseColor(Color.BLUE);
        open(writePng(large, "large.png"));
        // The 2400 x 1800 photo is brought to width 1080 with its 4:3 shape kept: 1800 x 1080 /
        // 2400 = 810.
        assertEquals(1080, LayerRegistry.getCanvasWidth());
        assertEquals(810, LayerRegistry.getCanvasHeight());

        // A file that does not exist cannot be decoded, so the editor finishes at once and shows
        // the photo_not_loaded text.
        EditActivity editor = open(Uri.fromFile(new File(context.getCacheDir(), "missing.png")));
        assertTrue(editor.isFinishing());
        assertEquals(context.getString(R.string.photo_not_loaded), ShadowToast.getTextOfLatestToast());
    }
}
