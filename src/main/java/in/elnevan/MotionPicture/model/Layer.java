package in.elnevan.MotionPicture.model;

import android.graphics.Bitmap;

/**
 * One motion frame of a FrameSource, at the photo's size.
 */
public class Layer {
    private final Bitmap frame;

    public Layer(Bitmap frame) {
        this.frame = frame;
    }

    /**
     * The frame as a Bitmap scaled by the given factor.
     */
    public Bitmap scaled(float scale) {
        // Sides are rounded: 400 x 300 at 0.5 gives 200 x 150. A side that rounds to 0 makes the
        // call throw.
        return Bitmap.createScaledBitmap(frame, Math.round(frame.getWidth() * scale), Math.round(frame.getHeight() * scale), true);
    }
}
