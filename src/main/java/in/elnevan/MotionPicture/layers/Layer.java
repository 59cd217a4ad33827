package in.elnevan.MotionPicture.layers;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * One motion arrow from (x1, y1) to (x2, y2) in photo pixels; a point when both ends are equal.
 */
public class Layer {
    /**
     * Shared by every layer, so each draw sets style, colour and alpha before it draws.
     */
    protected static Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected float x1, y1, x2, y2;
    private boolean selected = false;

    public Layer(float x1, float y1, float x2, float y2) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }

    public float getX() {
        return x1;
    }

    public float getY() {
        return y1;
    }

    public float getX2() {
        return x2;
    }

    public float getY2() {
        return y2;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Distance between the start points of the two layers.
     */
    public double distanceTo(Layer other) {
        // Only the start points count; an arrow's end is ignored.
        return Math.hypot(other.x1 - x1, other.y1 - y1);
    }

    public boolean isWithin(Layer other, double radius) {
        // Inclusive: a layer exactly radius away is within.
        return distanceTo(other) <= radius;
    }

    /**
     * The arrow as one closed shape: a shaft AnchorLayer.strokeScale / scale wide and a head
     * three times as wide, so it keeps its width on screen at every zoom.
     */
    private Path shape(float scale) {
        // Example: scale 2 gives a 3 pixel shaft and a head 9 pixels long and 9 wide; an arrow
        // shorter than 9 pixels is all head.
        float w = AnchorLayer.strokeScale / scale;
        float length = (float) Math.hypot(x2 - x1, y2 - y1);
        float head = Math.min(3 * w, length);
        Path path = new Path();
        // Drawn along the positive x axis from the origin, then turned to the arrow's direction.
        path.moveTo(0, -w / 2);
        path.lineTo(length - head, -w / 2);
        path.lineTo(length - head, -1.5f * w);
        path.lineTo(length, 0);
        path.lineTo(length - head, 1.5f * w);
        path.lineTo(length - head, w / 2);
        path.lineTo(0, w / 2);
        path.close();
        Matrix matrix = new Matrix();
        matrix.setRotate((float) Math.toDegrees(Math.atan2(y2 - y1, x2 - x1)));
        // Rotation comes before translation, so the shape turns about its own start and not about
        // the photo's origin.
        matrix.postTranslate(x1, y1);
        path.transform(matrix);
        return path;
    }

    public void draw(Canvas canvas, int alpha, float scale) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(selected ? Color.YELLOW : Color.WHITE);
        paint.setAlpha(alpha);
        canvas.drawPath(shape(scale), paint);
    }

    public void drawOutline(Canvas canvas, int alpha, float scale) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(AnchorLayer.strokeScale / 4 / scale);
        paint.setColor(Color.BLACK);
        paint.setAlpha(alpha);
        canvas.drawPath(shape(scale), paint);
    }
}
