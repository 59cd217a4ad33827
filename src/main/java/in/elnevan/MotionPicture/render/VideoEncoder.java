package in.elnevan.MotionPicture.render;

import android.graphics.Bitmap;

import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

import java.io.File;
import java.io.IOException;

/**
 * Encodes Bitmaps into an H.264 MP4 with jcodec, in pure Java (MediaCodec does not encode
 * everywhere the app runs).
 */
public class VideoEncoder {
    private final SequenceEncoder encoder;
    private final Picture picture;
    private final int[] pixels;

    public VideoEncoder(File file, int width, int height, float fps, int durationMs) throws IOException {
        encoder = SequenceEncoder.createSequenceEncoder(file, Math.round(fps));
        picture = Picture.create(width, height, ColorSpace.RGB);
        pixels = new int[width * height];
    }

    /**
     * Adds one frame. The pixels are read with getPixels (ARGB ints) and stored as jcodec's RGB,
     * whose bytes hold each value minus 128.
     */
    public void encodeFrame(Bitmap frame) throws IOException {
        int width = picture.getWidth();
        frame.getPixels(pixels, 0, width, 0, 0, width, picture.getHeight());
        byte[] rgb = picture.getPlaneData(0);
        for (int i = 0; i < pixels.length; i++) {
            rgb[3 * i] = (byte) (((pixels[i] >> 16) & 0xff) - 128);
            rgb[3 * i + 1] = (byte) (((pixels[i] >> 8) & 0xff) - 128);
            rgb[3 * i + 2] = (byte) ((pixels[i] & 0xff) - 128);
        }
        encoder.encodeNativeFrame(picture);
    }

    public void finish() throws IOException {
        encoder.finish();
    }
}
