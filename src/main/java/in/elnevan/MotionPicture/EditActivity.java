/*
 * Loads the picked photo scaled down and turned upright, and lets the user place arrows and
 * anchors, mask or cut areas, select and delete layers, and pan or zoom, according to
 * ToolController's current mode. Each touch is mapped from view coordinates to photo pixels
 * through scale and offsetX/offsetY, updates LayerRegistry or ToolController, and then redraw
 * repaints canvasBitmap from the untouched photo. When ToolController reports its controls shown,
 * onControlsShown builds motion frames with FrameSource.buildFrames and previewTick blends two
 * FadeRenderer scenes into previewBitmap on the main thread until onControlsHidden or onDestroy
 * removes it. save writes PNGs, persists a FrameSource and hands it to
 * Set_Resolution_file_Activity.
 */
package in.elnevan.MotionPicture;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import in.elnevan.MotionPicture.layers.AnchorLayer;
import in.elnevan.MotionPicture.layers.Layer;
import in.elnevan.MotionPicture.model.FrameSource;
import in.elnevan.MotionPicture.model.FrameStack;
import in.elnevan.MotionPicture.model.SettingsLoader;
import in.elnevan.MotionPicture.render.BitmapUtils;
import in.elnevan.MotionPicture.render.FadeRenderer;
import in.elnevan.MotionPicture.tools.LayerRegistry;
import in.elnevan.MotionPicture.tools.ToolController;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The editor: applies ToolController's tools to the cropped photo where it is touched, plays the
 * loop preview, and saves the project for Set_Resolution_file_Activity.
 */
public class EditActivity extends AppCompatActivity implements ToolController.ToolListener, View.OnTouchListener {
    /**
     * Static, so each new EditActivity replaces the ad, request and timer here.
     */
    public static InterstitialAd interstitialAd;
    public static AdRequest adRequest;
    /**
     * Set back to true by adTimer's onFinish.
     */
    public static boolean canShowAd = true;
    public static CountDownTimer adTimer;
    /**
     * previewTick advances previewTime by 1000/15 ≈ 66.7 ms per run and reposts itself after
     * round(66.67) = 67 ms.
     */
    private static final float PREVIEW_FPS = 15f;

    private ToolController toolController;
    private ImageView photoView;
    /**
     * The decoded photo, kept unchanged so that redraw can start each repaint from it.
     */
    private Bitmap photo;
    /**
     * Mutable copy shown while editing, fully repainted by redraw.
     */
    private Bitmap canvasBitmap;
    /**
     * Target of previewTick while the preview runs.
     */
    private Bitmap previewBitmap;
    private FrameStack previewStack;
    /**
     * Position in the loop in ms, kept in [0, durationMs) by the modulo in previewTick.
     */
    private float previewTime;
    private int durationMs;
    // A photo pixel (x, y) is shown at (x * scale + offsetX, y * scale + offsetY) in the view
    private float scale = 1, offsetX, offsetY;
    /**
     * Middle point, finger distance and pointer count of the previous zoom event.
     */
    private float lastX, lastY, lastDistance;
    private int lastPointers;
    /**
     * Photo-pixel start of the next arrow laid in mode 5.
     */
    private float arrowX, arrowY;
    /**
     * Point where the current mode-4 drag went down.
     */
    private Layer selectStart;
    /**
     * Bound to the main looper so previewTick can touch the views.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable previewTick = new Runnable() {
        @Override
        public void run() {
            // Two passes half a loop apart, each fading in and out, hide the loop's seam as in
            // MotionPictureTask.
            FadeRenderer renderer = FadeRenderer.getInstance();
            // The second pass runs half a loop ahead; with durationMs 2000 and previewTime 300 it
            // renders time 1300.
            float frontTime = (previewTime + durationMs / 2f) % durationMs;
            // Both passes draw onto the same previewBitmap, the second over the first, each with
            // the alpha computeAlpha gives for its own time.
            Canvas canvas = new Canvas(previewBitmap);
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            paint.setAlpha(renderer.computeAlpha(durationMs, previewTime));
            canvas.drawBitmap(renderer.renderScene(previewStack, durationMs, PREVIEW_FPS, previewTime, Bitmap.Config.ARGB_8888), 0, 0, paint);
            paint.setAlpha(renderer.computeAlpha(durationMs, frontTime));
            canvas.drawBitmap(renderer.renderScene(previewStack, durationMs, PREVIEW_FPS, frontTime, Bitmap.Config.ARGB_8888), 0, 0, paint);
            photoView.invalidate();
            // Wraps at the loop end: with durationMs 2000, 1966.7 + 66.7 gives 33.4.
            previewTime = (previewTime + 1000 / PREVIEW_FPS) % durationMs;
            handler.postDelayed(this, Math.round(1000 / PREVIEW_FPS));
        }
    };

    /**
     * Order matters: the photo must exist before the registry is sized and before the view fit
     * below uses its dimensions.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);

        // loadPhoto returns null on any failure; return stops the rest of setup from running with
        // no photo.
        photo = loadPhoto(getIntent().getData());
        if (photo == null) {
            Toast.makeText(this, R.string.photo_not_loaded, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        // A mutable copy, because redraw paints over it while photo stays the clean background.
        canvasBitmap = photo.copy(Bitmap.Config.ARGB_8888, true);
        // The registry is sized to the photo and emptied, so layers of an earlier editing session
        // don't carry over.
        LayerRegistry.setCanvasSize(photo.getWidth(), photo.getHeight());
        LayerRegistry.getInstance().clear();

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        // After an ad is shown, the next one may come a minute later
        adTimer = new CountDownTimer(60000, 60000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                canShowAd = true;
            }
        };

        // ToolController is a shared instance; binding the listener here routes its mode, tempo
        // and control callbacks to this screen.
        toolController = ToolController.getInstance(this);
        toolController.setListener(this);
        toolController.setControlsEnabled(true);
        durationMs = toolController.tempoMs;

        photoView = findViewById(R.id.imagem);
        photoView.setImageBitmap(canvasBitmap);
        photoView.setOnTouchListener(this);
        // The photo is fitted into the view once the view has its size
        photoView.post(new Runnable() {
            @Override
            public void run() {
                // Fits the whole photo and centres it: a 1080x1600 view and a 1080x810 photo give
                // scale min(1, 1.975) = 1, offsetX 0 and offsetY (1600 - 810) / 2 = 395.
                scale = Math.min(photoView.getWidth() / (float) photo.getWidth(), photoView.getHeight() / (float) photo.getHeight());
                offsetX = (photoView.getWidth() - photo.getWidth() * scale) / 2;
                offsetY = (photoView.getHeight() - photo.getHeight() * scale) / 2;
                redraw();
            }
        });
        findViewById(R.id.btSalvar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(previewTick);
    }

    /**
     * Decodes the photo with at most 1080 pixels on its long side, turned upright. Returns null
     * when it can't be read.
     */
    private Bitmap loadPhoto(Uri uri) {
        // Two decodes: the first reads only the bounds to pick a sample size, the second decodes
        // the pixels; the stream is opened again because the first read consumed it.
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(getContentResolver().openInputStream(uri), null, options);
            options.inSampleSize = BitmapUtils.calculateInSampleSize(options, 1080, 1080);
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri), null, options);
            if (bitmap == null) {
                return null;
            }
            Matrix matrix = new Matrix();
            // After sampling, a final scale caps the long side at 1080: a 2016x1512 bitmap gets
            // fit 0.536 and becomes 1080x810; smaller images keep their size.
            float fit = 1080f / Math.max(bitmap.getWidth(), bitmap.getHeight());
            if (fit < 1) {
                matrix.setScale(fit, fit);
            }
            // The EXIF rotation in degrees is applied after the scale, so the long-side limit
            // holds either way up.
            int orientation = BitmapUtils.getExifOrientation(uri, this);
            if (orientation > 0) {
                matrix.postRotate(orientation);
            }
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Draws the photo, the mask with the tool outlines, and every arrow and anchor, and places the
     * result at the view's zoom.
     */
    private void redraw() {
        final Canvas canvas = new Canvas(canvasBitmap);
        canvas.drawBitmap(photo, 0, 0, null);
        toolController.drawPreview(canvasBitmap, scale);
        LayerRegistry.getInstance().forEachLayer(new LayerRegistry.LayerVisitor() {
            @Override
            public void visit(Layer layer) {
                // scale is passed so arrows and outlines keep a fixed width on screen at any zoom.
                layer.draw(canvas, 255, scale);
                layer.drawOutline(canvas, 255, scale);
            }
        });
        // Maps bitmap pixels into the view the same way the touch code inverts them.
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate(offsetX, offsetY);
        photoView.setImageMatrix(matrix);
        photoView.invalidate();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getActionMasked();
        // Inverse of the view mapping: a touch at (540, 800) with scale 1 and offsetY 395 is photo
        // pixel (540, 405).
        float x = (event.getX() - offsetX) / scale;
        float y = (event.getY() - offsetY) / scale;
        // Mode numbers come from ToolController; any other mode only repaints.
        switch (toolController.getMode()) {
            case 2:
                if (action == MotionEvent.ACTION_UP) {
                    // Added on lift, so a tap adds one anchor however long the finger stays down.
                    LayerRegistry.getInstance().addLayer(new AnchorLayer(x, y));
                }
                break;
            case 3:
                toolController.cutCircle(x, y, scale);
                toolController.setCircleVisible(action != MotionEvent.ACTION_UP);
                break;
            case 4:
                // A zero-length layer stands for the current point; selectRegion gets the
                // rectangle from the drag start to it.
                Layer point = new Layer(x, y, x, y);
                if (action == MotionEvent.ACTION_DOWN) {
                    selectStart = point;
                }
                toolController.selectRegion(selectStart, point, scale);
                toolController.setRectVisible(action != MotionEvent.ACTION_UP);
                // The delete button shows while at least one layer is selected.
                boolean selected = false;
                for (Layer layer : LayerRegistry.getInstance().getLayers()) {
                    selected |= layer.isSelected();
                }
                toolController.setDeleteButtonVisible(selected);
                break;
            case 5:
                if (action == MotionEvent.ACTION_DOWN) {
                    arrowX = x;
                    arrowY = y;
                }
                // One arrow of the chosen length for each such length the finger has moved
                float length = toolController.getSequenceSize() / scale;
                float moved = (float) Math.hypot(x - arrowX, y - arrowY);
                while (moved >= length) {
                    float endX = arrowX + (x - arrowX) * length / moved;
                    float endY = arrowY + (y - arrowY) * length / moved;
                    LayerRegistry.getInstance().addLayer(new Layer(arrowX, arrowY, endX, endY));
                    arrowX = endX;
                    arrowY = endY;
                    moved -= length;
                }
                break;
            case 6:
                toolController.maskCircle(x, y, scale);
                toolController.setCircleVisible(action != MotionEvent.ACTION_UP);
                break;
            case 7:
                // zoom only changes scale and offsets; the redraw below applies them.
                zoom(event);
                break;
        }
        redraw();
        return true;
    }

    /**
     * One finger pans; two fingers also zoom around their middle by the change of their distance.
     */
    private void zoom(MotionEvent event) {
        // With one finger distance stays 0, so factor is 1 and the gesture only pans.
        float x = event.getX(), y = event.getY(), distance = 0;
        if (event.getPointerCount() > 1) {
            x = (event.getX(0) + event.getX(1)) / 2;
            y = (event.getY(0) + event.getY(1)) / 2;
            distance = (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
        }
        // A finger going down or up moves the middle, so only moves with the same fingers count
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == lastPointers) {
            // The photo point that was under the old middle is kept under the new one: lastX 500,
            // offsetX 100, factor 2 and x 520 give offsetX 520 - 400 * 2 = -280, and that point
            // lands at 800 - 280 = 520.
            float factor = distance > 0 && lastDistance > 0 ? distance / lastDistance : 1;
            offsetX = x - (lastX - offsetX) * factor;
            offsetY = y - (lastY - offsetY) * factor;
            scale *= factor;
        }
        // Kept for every event, including down and up, so the next move compares against the
        // current fingers.
        lastX = x;
        lastY = y;
        lastDistance = distance;
        lastPointers = event.getPointerCount();
    }

    /**
     * Writes the photo and the mask, persists the project and opens the resolution screen with it.
     */
    private void save() {
        // The timestamp name is shared by the photo file, the mask file and the settings key.
        String name = "Motion_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imagePath = BitmapUtils.saveBitmapAsPng(this, photo, name).getPath();
        String maskPath = null;
        // Without an overlay maskPath stays null, which FrameSource.prepare reads as having no
        // mask.
        if (ToolController.getOverlayBitmap() != null) {
            maskPath = BitmapUtils.saveBitmapAsPng(this, ToolController.getOverlayBitmap(), name + "_mask").getPath();
        }
        FrameSource source = new FrameSource(name, imagePath, maskPath, photo.getWidth(), photo.getHeight(),
                LayerRegistry.getInstance().getLayers(), durationMs);
        // Stored under the name, then the same object travels as a Parcelable extra.
        source.persist(SettingsLoader.newInstance(this));
        Intent intent = new Intent(this, Set_Resolution_file_Activity.class);
        intent.putExtra(Set_Resolution_file_Activity.PROJECT_NAME, source);
        startActivity(intent);
    }

    @Override
    public void onTempoChosen(int timeMs) {
        // Both tempo callbacks set the loop length; a running preview uses it from its next tick.
        durationMs = timeMs;
    }

    @Override
    public void onTempoChanged(int timeMs) {
        durationMs = timeMs;
    }

    @Override
    public void onSelectToolSelected() {
    }

    @Override
    public void onBrushSizeChanged(int size, Bitmap brushIcon) {
        showDetails(brushIcon);
    }

    @Override
    public void onSequenceSizeChanged(int size, Bitmap sequence) {
        showDetails(sequence);
    }

    /**
     * Shows a size icon in detalhesTopo; the null icon sent when the bar is let go hides it.
     */
    private void showDetails(Bitmap icon) {
        // detailsImage belongs to ToolController; an icon here also makes it visible.
        toolController.detailsImage.setImageBitmap(icon);
        toolController.detailsImage.setVisibility(icon == null ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Starts the loop preview: the motion frames of the arrows, anchors and mask, played by
     * FadeRenderer at the tempo bar's duration.
     */
    @Override
    public void onControlsShown() {
        // Frames are rebuilt from the current photo, overlay and layers each time the controls
        // open, so the preview follows the latest edits.
        previewStack = new FrameStack(photo);
        for (in.elnevan.MotionPicture.model.Layer frame : FrameSource.buildFrames(photo,
                ToolController.getOverlayBitmap(), LayerRegistry.getInstance().getLayers())) {
            previewStack.addFrame(frame.scaled(1f));
        }
        // A fresh copy for the preview, so the edit canvas stays intact for onControlsHidden.
        previewBitmap = photo.copy(Bitmap.Config.ARGB_8888, true);
        previewTime = 0;
        photoView.setImageBitmap(previewBitmap);
        // Runs the first tick at once; each tick reposts itself.
        handler.post(previewTick);
    }

    @Override
    public void onControlsHidden() {
        // The callback is removed before switching back, then redraw restores the layers on
        // canvasBitmap.
        handler.removeCallbacks(previewTick);
        photoView.setImageBitmap(canvasBitmap);
        redraw();
    }

    @Override
    public void onMaskSelected() {
    }

    @Override
    public void onEraserSelected() {
    }

    @Override
    public void onZoomSelected() {
    }

    @Override
    public void onDeleteClicked() {
        // Removes the selected layers from the registry, then repaints without them.
        LayerRegistry.getInstance().deleteSelected();
        redraw();
    }

    @Override
    public void onSequenceSelected() {
    }

    @Override
    public void onStabilizeSelected() {
    }
}
