package in.elnevan.MotionPicture.render;

import android.graphics.Bitmap;

import org.jcodec.api.transcode.PixelStore;
import org.jcodec.api.transcode.SinkImpl;
import org.jcodec.api.transcode.VideoFrameWithPacket;
import org.jcodec.common.Codec;
import org.jcodec.common.Format;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Packet;
import org.jcodec.common.model.Picture;
import org.jcodec.scale.RgbToYuv420p;

import java.io.File;
import java.io.IOException;

/**
 * Encodes Bitmaps into an H.264 MP4 with jcodec, in pure Java (MediaCodec does not encode
 * everywhere the app runs). Frames are converted to video-range YUV (16..235), which is how
 * players read a stream that does not say it is full range.
 */
public class VideoEncoder {
    private final SinkImpl sink;
    private final int fps;
    private final Picture picture, yuv;
    private final RgbToYuv420p toYuv = new RgbToYuv420p();
    private final int[] pixels;
    private int frameNo;

    public VideoEncoder(File file, int width, int height, float fps, int durationMs) throws IOException {
        sink = SinkImpl.createWithStream(NIOUtils.writableChannel(file), Format.MOV, Codec.H264, null);
        sink.init();
        // Packets are timed in ticks of 1 / fps, so the rate is rounded to whole frames per
        // second: 29.97 becomes 30.
        this.fps = Math.round(fps);
        picture = Picture.create(width, height, ColorSpace.RGB);
        // jcodec's H.264 encoder takes only pictures labelled YUV420J; the values are video range
        yuv = Picture.create(width, height, ColorSpace.YUV420J);
        // One buffer of width x height ints is reused for every frame, as are picture and yuv.
        pixels = new int[width * height];
    }

    /**
     * Adds one frame. The pixels are read with getPixels (ARGB ints) and stored as jcodec's RGB,
     * whose bytes hold each value minus 128, then converted to YUV.
     */
    public void encodeFrame(Bitmap frame) throws IOException {
        int width = picture.getWidth();
        // The bitmap must be at least the encoder's width x height, or getPixels throws.
        frame.getPixels(pixels, 0, width, 0, 0, width, picture.getHeight());
        byte[] rgb = picture.getPlaneData(0);
        for (int i = 0; i < pixels.length; i++) {
            // Bytes go in R, G, B order. Red 255 is stored as 127 and red 0 as -128.
            rgb[3 * i] = (byte) (((pixels[i] >> 16) & 0xff) - 128);
            rgb[3 * i + 1] = (byte) (((pixels[i] >> 8) & 0xff) - 128);
            rgb[3 * i + 2] = (byte) ((pixels[i] & 0xff) - 128);
        }
        toYuv.transform(picture, yuv);
        // Frame n gets pts n and duration 1 in a timescale of fps, so it starts at n / fps
        // seconds. Every packet is marked as a key frame.
        Packet packet = Packet.createPacket(null, frameNo, fps, 1, frameNo, Packet.FrameType.KEY, null);
        sink.outputVideoFrame(new VideoFrameWithPacket(packet, new PixelStore.LoanerPicture(yuv, 0)));
        frameNo++;
    }

    public void finish() throws IOException {
        sink.finish();
    }
}
