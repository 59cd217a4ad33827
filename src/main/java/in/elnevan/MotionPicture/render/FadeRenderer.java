package in.elnevan.MotionPicture.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import in.elnevan.MotionPicture.model.FrameStack;

import java.util.List;

/**
 * Plays a FrameStack once over a duration, cross-fading from one frame to the next.
 */
public class FadeRenderer {
    private static FadeRenderer instance;

    public static FadeRenderer getInstance() {
        if (instance == null)
            instance = new FadeRenderer();
        return instance;
    }

    /**
     * The scene at timeMs: the position is timeMs / durationMs x (frames - 1); the frame below
     * it is drawn and the next one over it with the fraction as alpha.
     */
    public Bitmap renderScene(FrameStack stack, int durationMs, float fps, float timeMs, Bitmap.Config config) {
        List<Bitmap> frames = stack.getFrames();
        // Example: with 5 frames, durationMs 1000 and timeMs 600, the position is 2.4, so frame 2
        // is drawn and frame 3 goes over it at alpha 102.
        float position = timeMs / durationMs * (frames.size() - 1);
        // At timeMs == durationMs the position is the last index. Capping it at size - 2 keeps
        // index + 1 in range, so the last frame is drawn at alpha 255.
        int index = Math.min((int) position, frames.size() - 2);

        Bitmap scene = Bitmap.createBitmap(frames.get(0).getWidth(), frames.get(0).getHeight(), config);
        Canvas canvas = new Canvas(scene);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(frames.get(index), 0, 0, paint);
        paint.setAlpha(Math.round((position - index) * 255));
        canvas.drawBitmap(frames.get(index + 1), 0, 0, paint);
        return scene;
    }

    /**
     * A triangle over the duration: 0 at 0 and at durationMs, 255 at durationMs / 2.
     */
    public int computeAlpha(int durationMs, float timeMs) {
        // Example: durationMs 1000 and timeMs 250 give 255 x 0.5, which rounds to 128.
        return Math.round(255 * (1 - Math.abs(2 * timeMs / durationMs - 1)));
    }
}
