// Replacement for SimpleCropView's CropImageView (com.isseiaoki.simplecropview is not served):
// a small crop view written from its callers. It shows a picture fitted in the view with a free
// crop frame (drag inside to move it, drag a corner to resize it), turns it by 90 degrees, crops
// the frame out of the full picture and saves a bitmap through the ContentResolver.
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.isseiaoki.simplecropview.util.Logger;

import java.io.IOException;
import java.io.InputStream;

public class CropImageView extends View {

    /**
     * SimpleCropView also has square, fixed-ratio and circle modes; only FREE exists here.
     */
    public enum CropMode { FREE }

    public enum RotateDegrees {
        ROTATE_90D(90), ROTATE_M90D(-90);

        private final int degrees;

        RotateDegrees(int degrees) {
            this.degrees = degrees;
        }
    }

    /** Pictures longer than this on a side are shown as a smaller copy when a thumbnail is asked for. */
    private static final int THUMBNAIL_SIZE = 1024;
    private static final float MIN_FRAME = 16;
    private static final int NONE = 0, MOVE = 1, RESIZE = 2;

    /** Requests run their work and callbacks on the main thread, after what is already queued there. */
    final Handler handler = new Handler(Looper.getMainLooper());

    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dimPaint = new Paint();
    private Uri sourceUri;
    /** The shown picture, already turned by angle; maybe a smaller copy of the full one. */
    private Bitmap bitmap;
    /** The full picture's size before turning, and how far it is turned. */
    private int sourceWidth, sourceHeight, angle;
    /** The crop frame in pixels of the full, turned picture. */
    private RectF frame;
    private float scale, offsetX, offsetY, lastX, lastY;
    private int touchMode = NONE;
    private boolean dragLeft, dragTop;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        dimPaint.setColor(0x99000000);
    }

    public void setDebug(boolean debug) {
        Logger.enabled = debug;
    }

    /** FREE is the only mode: the frame takes any size. */
    public void setCropMode(CropMode mode) {
    }

    public LoadRequest load(Uri uri) {
        return new LoadRequest(this, uri);
    }

    public CropRequest crop(Uri uri) {
        return new CropRequest(this, uri);
    }

    public SaveRequest save(Bitmap bitmap) {
        return new SaveRequest(this, bitmap);
    }

    public Uri getSourceUri() {
        return sourceUri;
    }

    /** The crop frame in pixels of the full, turned picture, or null before a picture is shown. */
    public RectF getActualCropRect() {
        return frame == null ? null : new RectF(frame);
    }

    /** Turns the picture and its crop frame together. */
    public void rotateImage(RotateDegrees degrees) {
        if (bitmap == null) {
            return;
        }
        float w = imageWidth(), h = imageHeight();
        if (degrees.degrees > 0) {
            frame = new RectF(h - frame.bottom, frame.left, h - frame.top, frame.right);
        } else {
            frame = new RectF(frame.top, w - frame.right, frame.bottom, w - frame.left);
        }
        angle = (angle + degrees.degrees + 360) % 360;
        bitmap = turned(bitmap, degrees.degrees);
        invalidate();
    }

    /** Decodes the Uri's picture (for the load request); a thumbnail is sampled down. */
    void show(Uri uri, RectF initialFrameRect, boolean useThumbnail) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(uri, options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (useThumbnail && Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= THUMBNAIL_SIZE) {
            options.inSampleSize *= 2;
        }
        bitmap = decode(uri, options);
        sourceUri = uri;
        sourceWidth = options.outWidth;
        sourceHeight = options.outHeight;
        angle = 0;
        frame = initialFrameRect != null ? new RectF(initialFrameRect) : new RectF(0, 0, sourceWidth, sourceHeight);
        Logger.log("Loaded " + uri + " " + sourceWidth + "x" + sourceHeight);
        invalidate();
    }

    /** The crop frame's part of the full picture of the Uri, turned as shown (for the crop request). */
    Bitmap cropOf(Uri uri) throws IOException {
        if (frame == null) {
            throw new IllegalStateException("No picture is loaded");
        }
        Bitmap full = turned(decode(uri, new BitmapFactory.Options()), angle);
        int left = Math.round(frame.left), top = Math.round(frame.top);
        return Bitmap.createBitmap(full, left, top,
                Math.min(Math.round(frame.right), full.getWidth()) - left,
                Math.min(Math.round(frame.bottom), full.getHeight()) - top);
    }

    private Bitmap decode(Uri uri, BitmapFactory.Options options) throws IOException {
        InputStream in = getContext().getContentResolver().openInputStream(uri);
        try {
            Bitmap decoded = BitmapFactory.decodeStream(in, null, options);
            if (decoded == null && !options.inJustDecodeBounds) {
                throw new IOException("Not a picture: " + uri);
            }
            return decoded;
        } finally {
            in.close();
        }
    }

    private static Bitmap turned(Bitmap source, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    private float imageWidth() {
        return angle % 180 == 0 ? sourceWidth : sourceHeight;
    }

    private float imageHeight() {
        return angle % 180 == 0 ? sourceHeight : sourceWidth;
    }

    /** Fits the turned picture in the middle of the view. */
    private void fit() {
        scale = Math.min(getWidth() / imageWidth(), getHeight() / imageHeight());
        offsetX = (getWidth() - imageWidth() * scale) / 2;
        offsetY = (getHeight() - imageHeight() * scale) / 2;
    }

    /**
     * Only a dimmed surround and a frame line are drawn; SimpleCropView also draws corner handles
     * and guide lines.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        fit();
        RectF image = new RectF(offsetX, offsetY, offsetX + imageWidth() * scale, offsetY + imageHeight() * scale);
        RectF shown = new RectF(offsetX + frame.left * scale, offsetY + frame.top * scale,
                offsetX + frame.right * scale, offsetY + frame.bottom * scale);
        canvas.drawBitmap(bitmap, null, image, null);
        Path outside = new Path();
        outside.setFillType(Path.FillType.EVEN_ODD);
        outside.addRect(image, Path.Direction.CW);
        outside.addRect(shown, Path.Direction.CW);
        canvas.drawPath(outside, dimPaint);
        canvas.drawRect(shown, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        fit();
        float x = (event.getX() - offsetX) / scale, y = (event.getY() - offsetY) / scale;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The corner nearest the finger resizes when the finger is on it.
                dragLeft = Math.abs(x - frame.left) < Math.abs(x - frame.right);
                dragTop = Math.abs(y - frame.top) < Math.abs(y - frame.bottom);
                float reach = 24 * getResources().getDisplayMetrics().density / scale;
                if (Math.hypot(x - (dragLeft ? frame.left : frame.right), y - (dragTop ? frame.top : frame.bottom)) < reach) {
                    touchMode = RESIZE;
                } else {
                    touchMode = frame.contains(x, y) ? MOVE : NONE;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == MOVE) {
                    frame.offset(Math.max(-frame.left, Math.min(x - lastX, imageWidth() - frame.right)),
                            Math.max(-frame.top, Math.min(y - lastY, imageHeight() - frame.bottom)));
                } else if (touchMode == RESIZE) {
                    x = Math.max(0, Math.min(x, imageWidth()));
                    y = Math.max(0, Math.min(y, imageHeight()));
                    if (dragLeft) frame.left = Math.min(x, frame.right - MIN_FRAME);
                    else frame.right = Math.max(x, frame.left + MIN_FRAME);
                    if (dragTop) frame.top = Math.min(y, frame.bottom - MIN_FRAME);
                    else frame.bottom = Math.max(y, frame.top + MIN_FRAME);
                }
                invalidate();
                break;
            default:
                touchMode = NONE;
        }
        lastX = x;
        lastY = y;
        return true;
    }
}
