package in.elnevan.MotionPicture.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.List;

/**
 * The frames a render plays, in order.
 */
public class FrameStack {
    private final List<Bitmap> frames = new ArrayList<>();

    /**
     * The constructor's first frame keeps the list from ever being empty, so frame 0 always gives
     * toBitmap its size.
     */
    public FrameStack(Bitmap first) {
        frames.add(first);
    }

    public void addFrame(Bitmap frame) {
        frames.add(frame);
    }

    /**
     * This is the live list, not a copy: adding or removing through it changes the stack.
     */
    public List<Bitmap> getFrames() {
        return frames;
    }

    /**
     * All frames drawn in order onto one new mutable bitmap of the first frame's size.
     */
    public Bitmap toBitmap(Bitmap.Config config) {
        Bitmap bitmap = Bitmap.createBitmap(frames.get(0).getWidth(), frames.get(0).getHeight(), config);
        Canvas canvas = new Canvas(bitmap);
        for (Bitmap frame : frames)
            canvas.drawBitmap(frame, 0, 0, null);
        return bitmap;
    }
}
