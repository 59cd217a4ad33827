package in.elnevan.MotionPicture.layers;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * A stabilize anchor: a one-point layer that pins the pixels near it, drawn as a ring.
 */
public class AnchorLayer extends Layer {
    /**
     * The stroke unit, in screen pixels, of the arrows, the outlines and the selection dashes.
     */
    public static float strokeScale = 6;

    public AnchorLayer(float x, float y) {
        // Both ends sit at the point, so the saved text is "a x y x y".
        super(x, y, x, y);
    }

    @Override
    public void draw(Canvas canvas, int alpha, float scale) {
        paint.setStyle(Paint.Style.STROKE);
        // Divided by scale because the image matrix multiplies it back: at scale 2, 3 photo pixels
        // show as 6 screen pixels.
        paint.setStrokeWidth(strokeScale / scale);
        paint.setColor(isSelected() ? Color.YELLOW : Color.WHITE);
        paint.setAlpha(alpha);
        canvas.drawCircle(x1, y1, 2 * strokeScale / scale, paint);
    }

    @Override
    public void drawOutline(Canvas canvas, int alpha, float scale) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeScale / 4 / scale);
        paint.setColor(Color.BLACK);
        paint.setAlpha(alpha);
        // Thin black rings just inside and outside the white ring drawn at radius 2 units.
        canvas.drawCircle(x1, y1, 1.5f * strokeScale / scale, paint);
        canvas.drawCircle(x1, y1, 2.5f * strokeScale / scale, paint);
    }
}
