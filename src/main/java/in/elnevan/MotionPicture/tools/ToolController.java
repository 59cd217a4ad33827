/*
 * Drives the editor's tool bar through one shared controller: it finds the tool buttons, seek bars
 * and sub-panels in the activity, switches a numeric mode when a button is tapped, swaps each
 * tool's normal and highlighted buttons, and reports choices to a ToolListener. An inner
 * BrushRenderer owns a full-canvas overlay bitmap that mask and eraser strokes paint into or clear
 * from, and each stroke returns just the pixels it changed. drawPreview composites that overlay,
 * the selection rectangle and the brush outline onto a frame. Preview, stabilize and zoom may
 * first show an interstitial ad and switch tools only after it closes or fails. getInstance must
 * run before the other members because it binds the views, and setListener must run before any
 * tap, since most paths call the listener without a null check.
 */
package in.elnevan.MotionPicture.tools;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.core.content.res.ResourcesCompat;

import in.elnevan.MotionPicture.EditActivity;
import in.elnevan.MotionPicture.R;
import in.elnevan.MotionPicture.layers.AnchorLayer;
import in.elnevan.MotionPicture.layers.Layer;
import in.elnevan.MotionPicture.tools.LayerRegistry.LayerVisitor;

import java.text.NumberFormat;

public class ToolController implements View.OnClickListener {
    /**
     * Bounds of the sequence size: 240 and 24. The shared seek bar's range is their difference
     * (216), and a progress p maps back to a size of p + 24.
     */
    public final static int MAX_SIZE = Math.round(20 * 12f);
    public final static int MIN_SIZE = Math.round(20 * 1.2f);
    static Activity activity;
    public static LinearLayout previewButton;
    public static LinearLayout previewHoverButton;
    /**
     * Outline width in pixels for the dashed rectangle, the brush circle and the brush icon;
     * drawPreview divides it by the zoom scale but keeps at least half of it.
     */
    private static float BASE_STROKE_WIDTH = 4;
    private static ToolController instance;
    public ImageView deleteButton;
    private BrushRenderer brushRenderer;
    /**
     * Switched from outside; drawPreview draws the brush outline only while this is true, and the
     * selection rectangle only while rectVisible is true.
     */
    private boolean circleVisible = false;
    private boolean rectVisible = false;
    private Paint circlePaint;
    private Paint fillPaint;
    /**
     * Corner layers of the last drag selection; drawPreview draws the dashed rectangle between
     * their positions.
     */
    private Layer startLayer;
    private Layer endLayer;
    private Paint dashPaint;
    /**
     * Last brush point given to cutCircle or maskCircle, reused by drawPreview to center the brush
     * outline.
     */
    private float lastX;
    private float lastY;
    private LinearLayout zoomHoverButton;
    private LinearLayout zoomButton;
    private LinearLayout stabilizeButton;
    private LinearLayout stabilizeHoverButton;
    private LinearLayout sequenceHoverButton;
    public LinearLayout sequenceButton;
    private LinearLayout eraserButton;
    private LinearLayout eraserHoverButton;
    /**
     * Mirrors whether the preview sub-panel is shown. showControls and hideControls keep it in
     * step, and showPreviewControls reads it to decide whether to hide first.
     */
    private boolean controlsVisible = false;
    private LinearLayout maskHoverButton;
    private LinearLayout maskButton;
    private LinearLayout selectButton;
    private LinearLayout selectHoverButton;
    public ImageView detailsImage;
    private SeekBar tempoSeekBar;
    /**
     * Brush radius in canvas pixels before scaling. The seek bar sets it to progress + 3, so it
     * ranges from 3 to 100.
     */
    public  int brushSize = 50;
    /**
     * Starts at DEFAULT_SIZE (64); while the sequence tool is active the seek bar sets it between
     * MIN_SIZE and MAX_SIZE.
     */
    public  int sequenceSize = DEFAULT_SIZE;
    /**
     * Preview speed in milliseconds. The tempo seek bar keeps it between 2000 (full progress) and
     * 10000 (zero progress).
     */
    public  int tempoMs = 10000;
    /**
     * Active tool, set in onClick and the show methods: 2 stabilize, 3 mask, 4 select, 5 sequence,
     * 6 eraser, 7 zoom, 0 after a tap on any button without its own case. The brush seek bar and
     * createBrushBitmap branch on it.
     */
    public  int mode = 0;
    /**
     * Overlay opacity applied to the renderer in initViews; getDefaultAlpha returns the same 150
     * when no instance exists yet.
     */
    private int defaultAlpha = 150;
    /**
     * Last value passed to setControlsEnabled; a change from false to true resets the sub-panels.
     */
    private boolean enabled = true;
    private ToolController() {
    }

    /**
     * Each call rebinds the activity and reruns initViews, which builds a new BrushRenderer and so
     * drops any painted overlay. The listener, mode, brush, sequence and tempo values survive
     * because they live on the one instance.
     */
    public static ToolController getInstance(Activity act) {
        if (instance == null) {
            instance = new ToolController();
        }
        activity = act;
        instance.initViews();
        return instance;
    }

    /**
     * Returns the renderer's overlay, or null when there is no instance, nothing has been painted
     * yet, or the overlay was cleared.
     */
    public static Bitmap getOverlayBitmap() {
        if (instance != null) {
            return instance.brushRenderer.overlayBitmap;
        }
        return null;
    }

    /**
     * Before any instance exists this falls back to red, the same color BrushRenderer's draw paint
     * starts with.
     */
    public static int getColor() {
        if (instance == null) {
            return Color.RED;
        }
        return instance.brushRenderer.getColor();
    }

    /**
     * Reads the singleton's field, so getInstance must have run before the first call; the
     * renderer and the icon builder both size circles from it.
     */
    public static int getBrushSize() {
        return instance.brushSize;
    }

    public static int getDefaultAlpha() {
        if (instance == null) {
            return 150;
        }
        return instance.defaultAlpha;
    }

    /**
     * Makes preview the active button and every other tool its normal button, then reopens the
     * preview sub-panel. The mode is left unchanged.
     */
    private void showPreviewControls() {
        previewButton.setVisibility(View.GONE);
        sequenceButton.setVisibility(View.VISIBLE);
        sequenceHoverButton.setVisibility(View.GONE);
        maskButton.setVisibility(View.VISIBLE);
        maskHoverButton.setVisibility(View.GONE);
        eraserButton.setVisibility(View.VISIBLE);
        eraserHoverButton.setVisibility(View.GONE);
        selectButton.setVisibility(View.VISIBLE);
        selectHoverButton.setVisibility(View.GONE);
        zoomButton.setVisibility(View.VISIBLE);
        zoomHoverButton.setVisibility(View.GONE);
        stabilizeButton.setVisibility(View.VISIBLE);
        stabilizeHoverButton.setVisibility(View.GONE);
        previewHoverButton.setVisibility(View.VISIBLE);
        clearSelection();
        // Hiding first when the panel is already open means the listener sees onControlsHidden
        // before onControlsShown, so it always gets a fresh shown event.
        if (isControlsVisible()) {
            hideControls();
        }
        showControls();
    }

    /**
     * Highlights stabilize, resets the other tools to their normal buttons, closes the preview
     * panel, sets mode 2 and notifies the listener; reached directly or after the ad finishes.
     */
    private void showStabilizeControls() {
        previewButton.setVisibility(View.VISIBLE);
        previewHoverButton.setVisibility(View.GONE);
        previewButton.setVisibility(View.VISIBLE);
        previewHoverButton.setVisibility(View.GONE);
        clearSelection();
        stabilizeButton.setVisibility(View.GONE);
        stabilizeHoverButton.setVisibility(View.VISIBLE);
        eraserHoverButton.setVisibility(View.GONE);
        eraserButton.setVisibility(View.VISIBLE);
        sequenceButton.setVisibility(View.VISIBLE);
        sequenceHoverButton.setVisibility(View.GONE);
        maskButton.setVisibility(View.VISIBLE);
        maskHoverButton.setVisibility(View.GONE);
        selectButton.setVisibility(View.VISIBLE);
        selectHoverButton.setVisibility(View.GONE);
        zoomButton.setVisibility(View.VISIBLE);
        zoomHoverButton.setVisibility(View.GONE);
        hideControls();
        mode = 2;
        listener.onStabilizeSelected();
    }

    /**
     * Same pattern as showStabilizeControls for zoom, ending in mode 7 and onZoomSelected.
     */
    private void showZoomControls() {
        previewButton.setVisibility(View.VISIBLE);
        previewHoverButton.setVisibility(View.GONE);
        zoomButton.setVisibility(View.GONE);
        zoomHoverButton.setVisibility(View.VISIBLE);
        eraserHoverButton.setVisibility(View.GONE);
        eraserButton.setVisibility(View.VISIBLE);
        sequenceButton.setVisibility(View.VISIBLE);
        sequenceHoverButton.setVisibility(View.GONE);
        stabilizeButton.setVisibility(View.VISIBLE);
        stabilizeHoverButton.setVisibility(View.GONE);
        selectButton.setVisibility(View.VISIBLE);
        selectHoverButton.setVisibility(View.GONE);
        maskButton.setVisibility(View.VISIBLE);
        maskHoverButton.setVisibility(View.GONE);
        hideControls();
        mode = 7;
        listener.onZoomSelected();
    }

    /**
     * Eraser stroke: stores the point for the outline, then clears a brush-sized circle from the
     * overlay. It returns the pixels that were removed, or null when no overlay exists yet.
     */
    public Bitmap maskCircle(float x, float y, float scale
            ) {
        this.lastX = x;
        lastY = y;
        return brushRenderer.eraseCircle(x, y, scale);

    }

    /**
     * Blur for the current brush at the given scale, or null before initViews has built a
     * renderer.
     */
    public BlurMaskFilter blurFor(float scale) {
        if (brushRenderer != null) {
            return brushRenderer.createBlur(scale);
        }
        return null;
    }

    /**
     * Sets the seek bar to 10000 - value, e.g. 4000 gives progress 6000, which the listener turns
     * back into 4000 ms. The steps to 1 and then 2 make at least one setProgress call a real
     * change, so the listener always runs and tempoMs ends up computed from the final progress,
     * which the seek bar clamps to 0..8000.
     */
    public void setTempoProgress(int value) {
        tempoMs = value;
        tempoSeekBar.setProgress(1);
        tempoSeekBar.setProgress(2);
        tempoSeekBar.setProgress(10000 - value);
    }

    /**
     * A null bitmap drops the overlay; any other bitmap becomes the overlay through a mutable
     * copy, so strokes never touch the caller's bitmap.
     */
    public void setOverlay(Bitmap bmp) {
        if (bmp == null) {
            brushRenderer.clear();
        } else {
            brushRenderer.setBitmap(bmp);
        }
    }

    /**
     * Draws straight into canvasBitmap, which therefore has to be mutable; the overlay goes first,
     * so the rectangle and brush outline stay on top of it.
     */
    public void drawPreview(Bitmap canvasBitmap, float scale) {
        brushRenderer.drawOnto(canvasBitmap);
        Canvas canvas = new Canvas(canvasBitmap);
        // Keeps outlines about the same size on screen while zoomed but never thinner than 2:
        // scale 1 gives 4, scale 4 gives max(1, 2) = 2.
        float tamStroke = Math.max(BASE_STROKE_WIDTH / scale, BASE_STROKE_WIDTH / 2);
        if (endLayer != null && startLayer != null && rectVisible) {
            // Dash and gap lengths are divided by the scale as well, so the dash pattern keeps its
            // screen size as the zoom changes.
            dashPaint.setPathEffect(new DashPathEffect(new float[]{AnchorLayer.strokeScale / scale, AnchorLayer.strokeScale * 2 / scale}, 0));
            dashPaint.setStrokeWidth(tamStroke);
            canvas.drawRect(startLayer.getX(), startLayer.getY(), endLayer.getX(), endLayer.getY(), dashPaint);

Log.w("-----tamStroke",""+tamStroke);
        }
        if (this.circleVisible) {
            circlePaint.setStrokeWidth(tamStroke);
            // The outline radius is the brush size divided by the scale, the same radius the
            // renderer uses for strokes, so it outlines the area a stroke will touch.
            canvas.drawCircle(lastX, lastY, getBrushSize() / scale, circlePaint);
        }
    }

    /**
     * Selects the layers whose positions fall inside the rectangle spanned by the two drag layers.
     * A short drag then also selects layers near the end point and shows the delete button.
     */
    public void selectRegion(final Layer start, final Layer end, final float scale) {
        startLayer = start;
        endLayer = end;
        // Orders the corners so the drag can go in any direction: start (100, 40) and end (20, 80)
        // give Rect(20, 40, 100, 80).
        final Rect bounds = new Rect(
                Math.round(end.getX() < start.getX() ? end.getX() : start.getX()),
                Math.round(end.getY() < start.getY() ? end.getY() : start.getY()),
                Math.round(end.getX() > start.getX() ? end.getX() : start.getX()),
                Math.round(end.getY() > start.getY() ? end.getY() : start.getY()));
        rectVisible = true;
        // Every layer is set, not only the ones inside, so anything selected before and now
        // outside is deselected. Rect.contains includes the left and top edges but not the right
        // and bottom ones.
        LayerRegistry.getInstance().forEachLayer(new LayerVisitor() {
            @Override
            public void visit(Layer layer) {
                System.out.println("aaaaaaaaaa         7777777777777777       ");
                layer.setSelected(
                        bounds.contains(Math.round(layer.getX()),
                                Math.round(layer.getY())));
            }
        });
        // A very short drag selects the layers near the touch point instead of a rectangle
        if (start.distanceTo(end) <= 20.0 * scale) {
            LayerRegistry.getInstance().forEachLayer(
                    new LayerVisitor() {
                        @Override
                        public void visit(Layer layer) {
                            System.out.println("aaaaaaaaaa         888888888888888       ");

                            // The radius grows with the scale: at scale 2 a drag of at most 40
                            // counts as short and selects layers within 40 of the end layer. The
                            // earlier pass already set selections, so this pass can only add to
                            // them.
                            if (layer.isWithin(end, 20.0 * scale)) {
                                layer.setSelected(true);
                                // The delete button appears only if at least one layer is near the
                                // end point; the rectangle pass never shows it.
                                deleteButton.setVisibility(View.VISIBLE);
                            }
                        }
                    });
        }
    }

    /**
     * Callbacks this controller fires as the user changes tools, sizes and tempo; the events go to
     * the single listener given to setListener.
     */
    public interface ToolListener {

        public void onTempoChosen(int timeMs);

        public void onTempoChanged(int timeMs);

        public void onSelectToolSelected();

        /**
         * Fired when the mask or eraser tool opens and while the user drags the brush seek bar,
         * with a freshly drawn brush icon.
         */
        public void onBrushSizeChanged(int size, Bitmap brushIcon);

        /**
         * Sends the sequence size with a preview bitmap while dragging; when any drag on the brush
         * seek bar ends it is sent with a null bitmap.
         */
        public void onSequenceSizeChanged(int size, Bitmap sequence);

        /**
         * Fired by showControls and hideControls, which check the listener for null first.
         */
        public void onControlsShown();

        public void onControlsHidden();

        public void onMaskSelected();

        public void onEraserSelected();

        public void onZoomSelected();

        public void onDeleteClicked();

        public void onSequenceSelected();

        public void onStabilizeSelected();
    }

    /**
     * Owns the overlay bitmap and the paints that edit it. Painting and erasing each build a
     * separate full-size bitmap holding only the pixels that changed and return it to the caller.
     */
    private class BrushRenderer {
        /**
         * Null until the first paint stroke, a setBitmap call, or after clear; it matches the
         * LayerRegistry canvas size when created here.
         */
        public Bitmap overlayBitmap;
        private Canvas overlayCanvas;
        /**
         * Blur radius as a fraction of the scaled brush radius; createBlur multiplies by it for
         * every stroke.
         */
        private float blurRadius = .6f;
        private BlurMaskFilter blurFilter = new BlurMaskFilter(blurRadius,
                BlurMaskFilter.Blur.NORMAL);
        /**
         * A single paint serves both painting and erasing; each stroke sets its transfer mode and
         * mask filter before drawing, so leftover state from the other operation does not leak in.
         */
        private Paint erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private Paint drawPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        {
            drawPaint.setAntiAlias(true);
            drawPaint.setFilterBitmap(true);
            drawPaint.setStyle(Paint.Style.FILL);
            drawPaint.setAlpha(150);
            drawPaint.setColor(Color.RED);
            drawPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
            drawPaint.setMaskFilter(blurFilter);

            erasePaint.setStyle(Paint.Style.FILL);
            erasePaint.setFilterBitmap(true);
            erasePaint.setColor(Color.RED);
            erasePaint.setMaskFilter(blurFilter);

        }

        public int getAlpha() {
            return this.drawPaint.getAlpha();
        }

        // Adds a circle to the overlay and returns only the part that was not covered before
        public Bitmap paintCircle(float x, float y, float scale) {
            // Created lazily at the LayerRegistry canvas size, so that size must be known before
            // the first stroke.
            if (overlayBitmap == null) {
                overlayBitmap = Bitmap.createBitmap(LayerRegistry.getCanvasWidth(), LayerRegistry.getCanvasHeight(), Bitmap.Config.ARGB_8888);
                overlayCanvas = new Canvas(overlayBitmap);
            }
            // Blur scales with the brush: size 50 at scale 2 gives radius 25 and blur 25 × 0.6 =
            // 15.
            erasePaint.setMaskFilter(createBlur(scale));
            Bitmap added = Bitmap.createBitmap(overlayBitmap.getWidth(),
                    overlayBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas addedCanvas = new Canvas(added);
            erasePaint.setXfermode(null);
            float invScale = 1 / scale;
            addedCanvas.drawCircle(x, y, getBrushSize() * invScale, erasePaint);
            // DST_OUT punches the existing overlay out of the new circle, so added keeps only the
            // area the overlay did not already cover, scaled by how little of it was covered.
            erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            addedCanvas.drawBitmap(overlayBitmap, 0, 0, erasePaint);
            erasePaint.setXfermode(null);
            // The overlay itself gets the full circle only after the delta is computed; in the
            // other order the delta would come out empty.
            overlayCanvas.drawCircle(x, y, getBrushSize() * invScale, erasePaint);
            return added;

        }

        /**
         * Radius = brushSize / scale × 0.6, e.g. size 3 at scale 1 gives 1.8; a fresh filter is
         * built each call because the brush size and scale change.
         */
        public BlurMaskFilter createBlur(float scale) {
            return new BlurMaskFilter(
                    (getBrushSize() * (1 / scale) * blurRadius),
                    BlurMaskFilter.Blur.NORMAL);
        }

        public void setAlpha(int i) {
            drawPaint.setAlpha(i);
        }

        /**
         * Blends the overlay onto the given bitmap through drawPaint, so the alpha set by setAlpha
         * controls how strongly the mask shows.
         */
        public void drawOnto(Bitmap canvas) {
            if (overlayBitmap != null) {
                Canvas overlayCanvas = new Canvas(canvas);
                overlayCanvas.drawBitmap(overlayBitmap, 0, 0, drawPaint);
            }
        }

        // Clears a circle from the overlay and returns the part that was removed
        public Bitmap eraseCircle(float x, float y, float scale) {
            // Without an overlay nothing can be erased, so callers receive null rather than an
            // empty bitmap.
            if (overlayBitmap == null) {
                return null;
            }
            Bitmap erased = Bitmap.createBitmap(overlayBitmap.getWidth(),
                    overlayBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas erasedCanvas = new Canvas(erased);
            erasePaint.setMaskFilter(createBlur(scale));
            // The CLEAR mode left by the previous call is reset, so the circle is drawn.
            erasePaint.setXfermode(null);
            float invScale = 1 / scale;
            erasedCanvas.drawCircle(x, y, getBrushSize() * invScale,
                    erasePaint);
            // DST_IN keeps only the overlay pixels inside the circle, so erased holds exactly what
            // the next step removes.
            erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            erasedCanvas.drawBitmap(overlayBitmap, 0, 0, erasePaint);
            // CLEAR sets the pixels under the circle to transparent on the overlay; it stays on
            // the paint until the next stroke resets it.
            erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            overlayCanvas.drawCircle(x, y, getBrushSize() * invScale,
                    erasePaint);
            return erased;

        }

        /**
         * Only the bitmap reference is dropped; the next paintCircle sees null and allocates a new
         * overlay and canvas.
         */
        public void clear() {
            if (overlayBitmap != null) {
                overlayBitmap = null;
            }
        }

        /**
         * The copy is mutable, which a Canvas needs to draw into it, and the caller's bitmap is
         * kept out of later strokes.
         */
        public void setBitmap(Bitmap blankCanvas) {
            overlayBitmap = blankCanvas.copy(Bitmap.Config.ARGB_8888, true);
            overlayCanvas = new Canvas(overlayBitmap);
        }

        /**
         * Returns the full ARGB value of the draw paint, including its alpha.
         */
        public int getColor() {
            return drawPaint.getColor();
        }

    }

    /**
     * Starting sequence size, 64, applied through sequenceSize's initializer.
     */
    private static final int DEFAULT_SIZE = Math.round(64f);

    /**
     * Turns the six main tool buttons on or off; the highlighted variants keep the enabled state
     * initViews gave them.
     */
    public void setControlsEnabled(boolean e) {
        // Only a change from disabled to enabled resets the panels; the listener is not told,
        // since controlsVisible is set directly here.
        if (e && !enabled) {
            controlsVisible = false;
            maskSubTool.setVisibility(View.INVISIBLE);
            previewSubTool.setVisibility(View.INVISIBLE);
            deleteButton.setVisibility(View.INVISIBLE);
        }
        enabled = e;
        stabilizeButton.setEnabled(e);
        sequenceButton.setEnabled(e);
        zoomButton.setEnabled(e);
        eraserButton.setEnabled(e);
        selectButton.setEnabled(e);
        maskButton.setEnabled(e);


    }

    /**
     * Lets callers hide the dashed rectangle again; selectRegion turns it on.
     */
    public void setRectVisible(boolean rectVisible) {
        this.rectVisible = rectVisible;
    }

    public void setCircleVisible(boolean circleVisible) {
        this.circleVisible = circleVisible;
    }

    /**
     * Mask stroke: stores the point for the outline, then paints a brush circle into the overlay
     * and returns the newly covered pixels.
     */
    public Bitmap cutCircle(float x, float y, float scale) {
        this.lastX = x;
        lastY = y;
        return brushRenderer.paintCircle(x, y, scale);
    }

    /**
     * INVISIBLE rather than GONE keeps the button's space in the layout.
     */
    public void setDeleteButtonVisible(boolean visible) {
        System.out.println("yyyyyyy.........  " + visible);
        deleteButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Icon for the sequence size: a bitmap sequenceSize + 10 wide and 50 high, e.g. 74 × 50 at the
     * default 64, holding a drawn and outlined Layer built from those sizes.
     */
    public Bitmap createSequenceBitmap() {
        Bitmap sequence = Bitmap.createBitmap(sequenceSize + 10, 50,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(sequence);
        Layer tamSequence = new Layer(
                10, 10,
                sequenceSize + 10, 10);
        tamSequence.draw(canvas, 255, 1);
        tamSequence.drawOutline(canvas, 255, 1);
        return sequence;
    }

    /**
     * Icon for the brush: a filled circle of the brush radius with a white outline, on a square
     * wide enough for the diameter plus the stroke on both sides, e.g. size 50 gives 100 + 8 = 108
     * pixels.
     */
    public Bitmap createBrushBitmap() {
        Bitmap brushImage;
        brushImage = Bitmap.createBitmap(
                Math.round((getBrushSize() * 2 + 2 * BASE_STROKE_WIDTH)),
                Math.round((getBrushSize() * 2 + 2 * BASE_STROKE_WIDTH)),
                Bitmap.Config.ARGB_8888);
        Canvas brushCanvas = new Canvas(brushImage);
        circlePaint.setStrokeWidth(BASE_STROKE_WIDTH);

        // Red in mask mode (3) and green otherwise, with full alpha set by the color itself.
        fillPaint.setColor((mode == 3 ? 0xFFFF0000 : 0xFF00FF00));
        brushCanvas.drawCircle(Math.round(brushImage.getWidth() / 2f),
                Math.round(brushImage.getHeight() / 2f), getBrushSize(),
                fillPaint);
        brushCanvas.drawCircle(Math.round(brushImage.getWidth() / 2f), Math.round(brushImage.getHeight() / 2f), getBrushSize(), circlePaint);
        return brushImage;
    }

    public boolean isControlsVisible() {
        return controlsVisible;
    }

    public int getSequenceSize() {
        return sequenceSize;
    }

    public int getMode() {
        return mode;
    }

    /**
     * Deselects every layer and hides the delete button; each tool switch calls it so no selection
     * carries over into another tool.
     */
    public void clearSelection() {
        LayerRegistry.getInstance().forEachLayer(new HideLayerVisitor());
        deleteButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Visitor that deselects each layer it is given; clearSelection passes it to the registry.
     */
    class HideLayerVisitor implements LayerVisitor {
        @Override
        public void visit(Layer layer) {
            layer.setSelected(false);
        }
    }

    /**
     * Hides only the preview sub-panel; the brush sub-panel is managed by onClick.
     */
    public void hideControls() {
        controlsVisible = false;
        previewSubTool.setVisibility(View.INVISIBLE);
        if (listener != null) {
            listener.onControlsHidden();
        }
    }

    /**
     * Handles every button this controller registered. Each tool case highlights its own button,
     * resets the others, sets the mode and then calls the listener; the listener must already be
     * set.
     */
    @Override
    public void onClick(View v) {
        // Every tap starts by closing both sub-panels and the delete button, so each case reopens
        // only what its tool needs.
        maskSubTool.setVisibility(View.INVISIBLE);
        previewSubTool.setVisibility(View.INVISIBLE);
        deleteButton.setVisibility(View.INVISIBLE);

        switch (v.getId()) {
            case R.id.btPreview:
                // An ad is shown only when one is loaded and showing is allowed; otherwise the
                // tool switches at once.
                if (EditActivity.interstitialAd.isLoaded() && EditActivity.canShowAd) {
                    // The tool switch is deferred into these callbacks so it happens after the ad
                    // closes or fails.
                    EditActivity.interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
                        @Override
                        public void onAdClosed() {
                            com.google.android.gms.ads.AdRequest.Builder builder = new com.google.android.gms.ads.AdRequest.Builder();
                            builder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
                            builder.addTestDevice("EA0E9DFEA80CE8AD2DBBBA3D51AF09E7");
                            EditActivity.adRequest = builder.build();
                            // A failed reload must switch no tool: its listener does nothing.
                            EditActivity.interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {});
                            EditActivity.interstitialAd.loadAd(EditActivity.adRequest);
                            // Starting the timer and clearing canShowAd after a close keeps the
                            // next tool tap from showing another ad right away.
                            EditActivity.adTimer.start();
                            EditActivity.canShowAd = false;
                            showPreviewControls();
                        }

                        @Override
                        public void onAdOpened() {
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            com.google.android.gms.ads.AdRequest.Builder builder = new com.google.android.gms.ads.AdRequest.Builder();
                            builder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
                            builder.addTestDevice("EA0E9DFEA80CE8AD2DBBBA3D51AF09E7");
                            EditActivity.adRequest = builder.build();
                            EditActivity.interstitialAd.loadAd(EditActivity.adRequest);
                            // On a failure the tool still switches, but the flag and timer are
                            // left unchanged, so the next tap can try to show an ad again.
                            showPreviewControls();
                        }
                    });
                    EditActivity.interstitialAd.show();
                } else {
                    showPreviewControls();
                }
                break;
            case R.id.btPreview_hover: {
                // Tapping the highlighted preview button switches to the mask tool by running
                // onClick again for the mask button.
                maskButton.performClick();
            }
            break;
            case R.id.btSelect: {
                previewButton.setVisibility(View.VISIBLE);
                previewHoverButton.setVisibility(View.GONE);
                selectButton.setVisibility(View.GONE);
                selectHoverButton.setVisibility(View.VISIBLE);
                sequenceButton.setVisibility(View.VISIBLE);
                sequenceHoverButton.setVisibility(View.GONE);
                eraserHoverButton.setVisibility(View.GONE);
                eraserButton.setVisibility(View.VISIBLE);
                stabilizeButton.setVisibility(View.VISIBLE);
                stabilizeHoverButton.setVisibility(View.GONE);
                zoomHoverButton.setVisibility(View.GONE);
                zoomButton.setVisibility(View.VISIBLE);
                clearSelection();
                hideControls();
                // Select mode (4) opens no sub-panel; only the listener is told.
                mode = 4;
                listener.onSelectToolSelected();

                break;
            }
            // Stabilize and zoom follow the same ad flow as preview, ending in
            // showStabilizeControls or showZoomControls.
            case R.id.btEstabilizar:
                if (EditActivity.interstitialAd.isLoaded() && EditActivity.canShowAd) {
                    EditActivity.interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
                        @Override
                        public void onAdClosed() {
                            com.google.android.gms.ads.AdRequest.Builder builder = new com.google.android.gms.ads.AdRequest.Builder();
                            builder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
                            builder.addTestDevice("EA0E9DFEA80CE8AD2DBBBA3D51AF09E7");
                            EditActivity.adRequest = builder.build();
                            // A failed reload must switch no tool: its listener does nothing.
                            EditActivity.interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {});
                            EditActivity.interstitialAd.loadAd(EditActivity.adRequest);
                            EditActivity.adTimer.start();
                            EditActivity.canShowAd = false;
                            showStabilizeControls();
                        }

                        @Override
                        public void onAdOpened() {
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            com.google.android.gms.ads.AdRequest.Builder builder = new com.google.android.gms.ads.AdRequest.Builder();
                            builder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
                            builder.addTestDevice("EA0E9DFEA80CE8AD2DBBBA3D51AF09E7");
                            EditActivity.adRequest = builder.build();
                            EditActivity.interstitialAd.loadAd(EditActivity.adRequest);
                            showStabilizeControls();
                        }
                    });
                    EditActivity.interstitialAd.show();
                } else {
                    showStabilizeControls();
                }
                break;
            case R.id.btZoom:
                if (EditActivity.interstitialAd.isLoaded() && EditActivity.canShowAd) {
                    EditActivity.interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
                        @Override
                        public void onAdClosed() {
                            com.google.android.gms.ads.AdRequest.Builder builder = new com.google.android.gms.ads.AdRequest.Builder();
                            builder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
                            builder.addTestDevice("EA0E9DFEA80CE8AD2DBBBA3D51AF09E7");
                            EditActivity.adRequest = builder.build();
                            // A failed reload must switch no tool: its listener does nothing.
                            EditActivity.interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {});
                            EditActivity.interstitialAd.loadAd(EditActivity.adRequest);
                            EditActivity.adTimer.start();
                            EditActivity.canShowAd = false;
                            showZoomControls();
                        }

                        @Override
                        public void onAdOpened() {
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            com.google.android.gms.ads.AdRequest.Builder builder = new com.google.android.gms.ads.AdRequest.Builder();
                            builder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
                            builder.addTestDevice("EA0E9DFEA80CE8AD2DBBBA3D51AF09E7");
                            EditActivity.adRequest = builder.build();
                            EditActivity.interstitialAd.loadAd(EditActivity.adRequest);
                            showZoomControls();
                        }
                    });
                    EditActivity.interstitialAd.show();
                } else {
                    showZoomControls();
                }
                break;
            case R.id.btMask:
                previewButton.setVisibility(View.VISIBLE);
                previewHoverButton.setVisibility(View.GONE);
                maskButton.setVisibility(View.GONE);
                maskHoverButton.setVisibility(View.VISIBLE);
                eraserHoverButton.setVisibility(View.GONE);
                eraserButton.setVisibility(View.VISIBLE);
                sequenceButton.setVisibility(View.VISIBLE);
                sequenceHoverButton.setVisibility(View.GONE);
                selectButton.setVisibility(View.VISIBLE);
                selectHoverButton.setVisibility(View.GONE);
                stabilizeButton.setVisibility(View.VISIBLE);
                stabilizeHoverButton.setVisibility(View.GONE);
                zoomButton.setVisibility(View.VISIBLE);
                zoomHoverButton.setVisibility(View.GONE);
                clearSelection();
                hideControls();
                mode = 3;
                maskSubTool.setVisibility(View.VISIBLE);
                // Max is set before progress because the seek bar clamps progress to its current
                // max; brush size 50 gives progress 47 of 97.
                brushSeekBar.setMax(97);
                brushSeekBar.setProgress(brushSize - 3);
                listener.onMaskSelected();
                listener.onBrushSizeChanged(getBrushSize(),
                        createBrushBitmap());
                break;

            // Sequence mode (5) reuses the brush seek bar with a different range, so its progress
            // means sequence size until another tool resets it.
            case R.id.btMovSequence:
                clearSelection();
                previewButton.setVisibility(View.VISIBLE);
                previewHoverButton.setVisibility(View.GONE);
                sequenceButton.setVisibility(View.GONE);
                sequenceHoverButton.setVisibility(View.VISIBLE);
                maskButton.setVisibility(View.VISIBLE);
                maskHoverButton.setVisibility(View.GONE);
                eraserHoverButton.setVisibility(View.GONE);
                eraserButton.setVisibility(View.VISIBLE);
                stabilizeButton.setVisibility(View.VISIBLE);
                stabilizeHoverButton.setVisibility(View.GONE);
                selectButton.setVisibility(View.VISIBLE);
                selectHoverButton.setVisibility(View.GONE);
                zoomButton.setVisibility(View.VISIBLE);
                zoomHoverButton.setVisibility(View.GONE);
                hideControls();
                mode = 5;
                maskSubTool.setVisibility(View.VISIBLE);
                // Range 216, and the default size 64 puts the thumb at 40.
                brushSeekBar.setMax(MAX_SIZE - MIN_SIZE);
                brushSeekBar.setProgress(sequenceSize - MIN_SIZE);
                listener.onSequenceSelected();
                listener.onSequenceSizeChanged(sequenceSize,
                        createSequenceBitmap());
                break;

            // Eraser mode (6) shares the mask's seek bar range and brush size, so both tools
            // always use the same radius.
            case R.id.eraser:
                previewButton.setVisibility(View.VISIBLE);
                previewHoverButton.setVisibility(View.GONE);
                eraserHoverButton.setVisibility(View.VISIBLE);
                eraserButton.setVisibility(View.GONE);
                maskButton.setVisibility(View.VISIBLE);
                maskHoverButton.setVisibility(View.GONE);
                sequenceButton.setVisibility(View.VISIBLE);
                sequenceHoverButton.setVisibility(View.GONE);
                selectButton.setVisibility(View.VISIBLE);
                selectHoverButton.setVisibility(View.GONE);
                stabilizeButton.setVisibility(View.VISIBLE);
                stabilizeHoverButton.setVisibility(View.GONE);
                zoomButton.setVisibility(View.VISIBLE);
                zoomHoverButton.setVisibility(View.GONE);
                clearSelection();
                hideControls();
                mode = 6;
                maskSubTool.setVisibility(View.VISIBLE);
                brushSeekBar.setMax(97);
                brushSeekBar.setProgress(brushSize - 3);
                listener.onEraserSelected();
                listener.onBrushSizeChanged(getBrushSize(),
                        createBrushBitmap());
                break;

            // Keeps the current mode; the listener decides what to delete.
            case R.id.btDelete:
                previewButton.setVisibility(View.VISIBLE);
                previewHoverButton.setVisibility(View.GONE);
                hideControls();
                listener.onDeleteClicked();
                break;
            // Reached by the highlighted buttons of select, sequence, zoom, stabilize, mask and
            // eraser: it resets the mode to 0 without changing button visibility or notifying the
            // listener.
            default:
                mode = 0;
        }
    }

    /**
     * Opens the preview sub-panel and notifies the listener when one is set.
     */
    public void showControls() {
        controlsVisible = true;
        previewSubTool.setVisibility(View.VISIBLE);
        if (listener != null) {
            listener.onControlsShown();
        }
    }

    /**
     * One seek bar shared by the mask, eraser and sequence tools; onClick sets its range for each,
     * and its listener reads the mode to know which value it controls.
     */
    private SeekBar brushSeekBar;
    private RelativeLayout maskSubTool;
    /**
     * Runs on every getInstance call, so the views and paints are rebuilt for the current activity
     * each time.
     */
    public void initViews() {
        brushRenderer = new BrushRenderer();

        detailsImage = activity.findViewById(R.id.detalhesTopo);
        detailsImage.setVisibility(View.INVISIBLE);

        dashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dashPaint.setFilterBitmap(true);
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setColor(Color.WHITE);
        dashPaint.setStrokeWidth(BASE_STROKE_WIDTH);

        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setFilterBitmap(true);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setColor(Color.WHITE);
        circlePaint.setStrokeWidth(BASE_STROKE_WIDTH);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setFilterBitmap(true);
        fillPaint.setStyle(Paint.Style.FILL);
        // The fill paint takes its alpha and color from the renderer's draw paint;
        // createBrushBitmap later overrides the color.
        fillPaint.setAlpha(brushRenderer.getAlpha());
        fillPaint.setColor(brushRenderer.getColor());

        sequenceButton = activity
                .findViewById(R.id.btMovSequence);
        // The main tool buttons start disabled; setControlsEnabled turns them on.
        sequenceButton.setEnabled(false);
        sequenceButton.setOnClickListener(this);

        sequenceHoverButton = activity
                .findViewById(R.id.btMovSequence_hover);
        sequenceHoverButton.setEnabled(false);
        sequenceHoverButton.setOnClickListener(this);

        selectButton = activity.findViewById(R.id.btSelect);
        selectButton.setEnabled(false);
        selectButton.setOnClickListener(this);

        selectHoverButton = activity.findViewById(R.id.btSelect_hover);
        selectHoverButton.setEnabled(false);
        selectHoverButton.setOnClickListener(this);

        zoomButton = activity.findViewById(R.id.btZoom);
        zoomButton.setEnabled(false);
        zoomButton.setOnClickListener(this);

        zoomHoverButton = activity.findViewById(R.id.btZoom_hover);
        zoomHoverButton.setEnabled(false);
        zoomHoverButton.setOnClickListener(this);

        stabilizeButton = activity.findViewById(R.id.btEstabilizar);
        stabilizeButton.setEnabled(false);
        stabilizeButton.setOnClickListener(this);

        stabilizeHoverButton = activity.findViewById(R.id.btEstabilizar_hover);
        stabilizeHoverButton.setEnabled(false);
        stabilizeHoverButton.setOnClickListener(this);

        maskButton = activity.findViewById(R.id.btMask);
        maskButton.setEnabled(false);
        maskButton.setOnClickListener(this);

        maskHoverButton = activity.findViewById(R.id.btMask_hover);
        maskHoverButton.setEnabled(false);
        maskHoverButton.setOnClickListener(this);

        eraserButton = activity.findViewById(R.id.eraser);
        eraserButton.setEnabled(false);
        eraserButton.setOnClickListener(this);

        eraserHoverButton = activity.findViewById(R.id.eraser_hover);
        eraserHoverButton.setEnabled(false);
        eraserHoverButton.setOnClickListener(this);

        deleteButton = activity
                .findViewById(R.id.btDelete);
        deleteButton.setVisibility(View.INVISIBLE);
        deleteButton.setOnClickListener(this);

        brushSeekBar = activity
                .findViewById(R.id.seekTamanhoPincel);
        // Progress means brush size in modes 3 and 6 and sequence size in mode 5; other modes
        // ignore it, as do programmatic changes.
        brushSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                if (fromUser) {
                    System.out.println("rdcvd........" + mode);
                    switch (mode) {
                        case 3:
                            // progress 0..97 becomes brush size 3..100, and a new icon goes to the
                            // listener on every step.
                            brushSize = progress + 3;
                            listener.onBrushSizeChanged(
                                    brushSize,
                                    createBrushBitmap());

                            break;
                        case 5:
                            // progress 0..216 becomes sequence size 24..240.
                            sequenceSize = progress + MIN_SIZE;
                            listener.onSequenceSizeChanged(sequenceSize, createSequenceBitmap());
                            Log.e("ProgressSequ", "yes");
                            break;
                        case 6:
                            brushSize = progress + 3;
                            listener.onBrushSizeChanged(
                                    brushSize,
                                    createBrushBitmap());
                            break;
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {


                // Sent whichever tool is active, with a null bitmap to mark that the drag has
                // ended.
                listener.onSequenceSizeChanged(sequenceSize, null);
            }
        });
        this.tempoSeekBar = activity
                .findViewById(R.id.seekTempoVelocidade);
        // Range 0..8000, matching the 2000..10000 ms tempo span.
        tempoSeekBar.setMax(10000 - 2000);

        tempoSeekBar
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onProgressChanged(SeekBar seekBar,
                                                  int progress, boolean fromUser) {
                        // Runs for programmatic changes too, so setTempoProgress updates tempoMs:
                        // progress 0 gives 10000, 4000 gives 6000, 8000 gives 2000.
                        tempoMs = 10000 - Math.round(((float) progress / seekBar
                                .getMax()) * (10000 - 2000));
                        if (fromUser) {

                            NumberFormat format = NumberFormat.getInstance();
                            format.setMaximumFractionDigits(1);
                            // The badge is sized from the image view; INVISIBLE, not GONE, keeps
                            // that view's laid-out size, and a zero size would make createBitmap
                            // throw.
                            Bitmap bmp = Bitmap.createBitmap(
                                    detailsImage.getWidth(),
                                    detailsImage.getHeight(), Bitmap.Config.ARGB_8888);
                            Canvas backCanvas = new Canvas(bmp);
                            Paint backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                            backPaint.setFilterBitmap(true);
                            backPaint.setColor(ResourcesCompat.getColor(activity.getResources(), R.color.colorAccent, null));
                            backPaint.setStyle(Paint.Style.FILL);

                            // Filled accent circle inset by 2 pixels so the 4-pixel white outline
                            // drawn next stays inside the bitmap.
                            backCanvas.drawCircle(backCanvas.getWidth() / 2,
                                    backCanvas.getHeight() / 2,
                                    backCanvas.getHeight() / 2 - 2, backPaint);

                            backPaint.setColor(Color.WHITE);
                            backPaint.setStyle(Paint.Style.STROKE);
                            backPaint.setStrokeWidth(4);
                            backCanvas.drawCircle(backCanvas.getWidth() / 2,
                                    backCanvas.getHeight() / 2,
                                    backCanvas.getHeight() / 2 - 2, backPaint);
                            Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                            textPaint.setColor(Color.WHITE);
                            textPaint.setTextAlign(Paint.Align.CENTER);
                            textPaint.setTextSize(30);
                            textPaint.setFakeBoldText(true);

                            // Shows seconds with at most one decimal, e.g. 4500 ms as "4.5s" with
                            // the locale's separator; subtracting half of descent + ascent centers
                            // the text vertically.
                            backCanvas.drawText(
                                    format.format(tempoMs / 1000f) + "s",
                                    Math.round(backCanvas.getWidth() / 2f),
                                    Math.round(backCanvas.getHeight() / 2f
                                            - (textPaint.descent() + textPaint.ascent()) / 2), textPaint);
                            detailsImage.setImageBitmap(bmp);

                            listener.onTempoChanged(tempoMs);
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        // The badge is visible only while the thumb is being dragged.
                        detailsImage.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        detailsImage.setVisibility(View.INVISIBLE);
                        // Sends the final tempo once, when the drag ends, while onTempoChanged
                        // fires on every step.
                        listener.onTempoChosen(tempoMs);
                    }
                });

        maskSubTool = activity
                .findViewById(R.id.subToolTamMascara);
        maskSubTool.setVisibility(View.INVISIBLE);

        // The preview buttons are static fields, so every instance shares the last bound pair.
        this.previewButton = activity.findViewById(R.id.btPreview);
        this.previewHoverButton = activity.findViewById(R.id.btPreview_hover);
        this.previewButton.setOnClickListener(this);
        this.previewHoverButton.setOnClickListener(this);
        this.previewSubTool = activity.findViewById(R.id.subToolVelocidadePreview);
        previewSubTool.setVisibility(View.INVISIBLE);
        // The renderer was just created and has no overlay yet, so this starts every rebind with
        // no mask.
        brushRenderer.clear();
        // Applied after the renderer's initializer because Paint.setColor there also writes the
        // alpha; drawOnto then blends the overlay at this opacity.
        brushRenderer.setAlpha(defaultAlpha);
        this.controlsVisible = false;
    }

    /**
     * Must be called before any tool tap or seek bar drag, since those paths call the listener
     * directly.
     */
    public void setListener(ToolListener listener) {
        this.listener = listener;
    }

    /**
     * Kept across getInstance calls; only hideControls and showControls check it for null.
     */
    public ToolListener listener;
    private RelativeLayout previewSubTool;

}
