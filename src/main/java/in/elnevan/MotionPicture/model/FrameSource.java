/*
 * Describes a project: file paths, photo size, duration, video size and the motion layers as
 * placed in the editor. The same object is saved to SharedPreferences with persist and read, and
 * passed between screens as a Parcelable; both routes store the layers through the encodeLayers
 * text form. prepare must run before getImage, getMask and getLayers return anything but null; it
 * decodes the files and calls buildFrames, which the editor preview also calls directly. Frame
 * building turns arrows and anchors into a smooth displacement field on a coarse grid and samples
 * the photo backward along it.
 */
package in.elnevan.MotionPicture.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import in.elnevan.MotionPicture.layers.AnchorLayer;

import java.util.ArrayList;
import java.util.List;

/**
 * A project: the photo and mask files, the motion arrows and anchors, the duration and the video
 * size. prepare decodes the photo and mask and builds the motion frames.
 */
public class FrameSource implements Parcelable {
    /** Number of motion frames; frame k is the photo warped by k/FRAME_COUNT of the field. */
    public static final int FRAME_COUNT = 8;

    private final String fileName;
    private final String imagePath;
    private final String maskPath;
    private final int width;
    private final int height;
    /**
     * Editor layers, kept as given, used for frame building and encoding.
     */
    private final List<in.elnevan.MotionPicture.layers.Layer> motionLayers;
    private int durationMs;
    private int size;

    /**
     * Stay null until prepare runs.
     */
    private Bitmap image;
    private Bitmap mask;
    private List<Layer> frames;

    public FrameSource(String fileName, String imagePath, String maskPath, int width, int height,
                       List<in.elnevan.MotionPicture.layers.Layer> layers, int durationMs) {
        this.fileName = fileName;
        this.imagePath = imagePath;
        this.maskPath = maskPath;
        this.width = width;
        this.height = height;
        this.motionLayers = layers;
        this.durationMs = durationMs;
        // the video size defaults to the photo's longer side
        this.size = Math.max(width, height);
    }

    public String getSettingsKey() {
        return fileName;
    }

    public String getFileName() {
        return fileName;
    }

    public String getTitle() {
        return fileName;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getDurationMs() {
        return durationMs;
    }

    public void setDurationMs(int durationMs) {
        this.durationMs = durationMs;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public Bitmap getImage() {
        return image;
    }

    public Bitmap getMask() {
        return mask;
    }

    /**
     * The motion frames built by prepare.
     */
    public List<Layer> getLayers() {
        return frames;
    }

    /**
     * BitmapFactory.decodeFile gives null when a file can't be decoded.
     */
    public void prepare(Context context, SettingsLoader loader) {
        image = BitmapFactory.decodeFile(imagePath);
        mask = maskPath != null ? BitmapFactory.decodeFile(maskPath) : null;
        frames = buildFrames(image, mask, motionLayers);
    }

    public void persist(SettingsLoader loader) {
        // Keyed by the project name; apply writes asynchronously.
        loader.getPreferences(getSettingsKey()).edit()
                .putString("fileName", fileName)
                .putString("imagePath", imagePath)
                .putString("maskPath", maskPath)
                .putInt("width", width)
                .putInt("height", height)
                .putInt("durationMs", durationMs)
                .putInt("size", size)
                .putString("layers", encodeLayers(motionLayers))
                .apply();
    }

    /**
     * Missing keys come back as null or 0; size is read after construction because the constructor
     * resets it from width and height.
     */
    static FrameSource read(SharedPreferences preferences) {
        FrameSource source = new FrameSource(preferences.getString("fileName", null),
                preferences.getString("imagePath", null), preferences.getString("maskPath", null),
                preferences.getInt("width", 0), preferences.getInt("height", 0),
                decodeLayers(preferences.getString("layers", "")), preferences.getInt("durationMs", 0));
        source.setSize(preferences.getInt("size", 0));
        return source;
    }

    /**
     * Arrows and anchors as text: "m x y x2 y2;" for an arrow, "a x y x y;" for an anchor.
     */
    private static String encodeLayers(List<in.elnevan.MotionPicture.layers.Layer> layers) {
        // An arrow from (10, 20) to (30, 40) becomes "m 10.0 20.0 30.0 40.0;".
        StringBuilder text = new StringBuilder();
        for (in.elnevan.MotionPicture.layers.Layer layer : layers)
            text.append(layer instanceof AnchorLayer ? "a " : "m ").append(layer.getX()).append(' ').append(layer.getY())
                    .append(' ').append(layer.getX2()).append(' ').append(layer.getY2()).append(';');
        return text.toString();
    }

    private static List<in.elnevan.MotionPicture.layers.Layer> decodeLayers(String text) {
        List<in.elnevan.MotionPicture.layers.Layer> layers = new ArrayList<>();
        // The trailing ";" leaves an empty item, as does an empty string, and both are skipped.
        for (String item : text.split(";")) {
            if (item.isEmpty())
                continue;
            String[] v = item.split(" ");
            // Anchors store their point twice but only the first pair is read back.
            float x = Float.parseFloat(v[1]), y = Float.parseFloat(v[2]);
            layers.add(v[0].equals("a") ? new AnchorLayer(x, y)
                    : new in.elnevan.MotionPicture.layers.Layer(x, y, Float.parseFloat(v[3]), Float.parseFloat(v[4])));
        }
        return layers;
    }

    /**
     * Builds FRAME_COUNT frames of the photo moving along the arrows. The displacement field
     * is each arrow's vector weighted by exp(-(d/length)^2), d being the distance to the arrow,
     * so pixels at an arrow move by its vector and pixels several lengths away barely move; each
     * anchor scales the field by 1 - exp(-(d/reach)^2), pinning the pixels near it. Pixels with
     * alpha > 0 in the mask stay. Frame k samples the photo backward by k/FRAME_COUNT of the
     * field. The field is evaluated on a grid of about 64 cells on the long side and
     * interpolated between its nodes.
     */
    public static List<Layer> buildFrames(Bitmap image, Bitmap mask, List<in.elnevan.MotionPicture.layers.Layer> layers) {
        // For a 1080x810 photo step is 16, the grid 69x52 nodes and anchorReach 54; the two extra
        // columns and rows give the last pixel (1079, 809) its right and lower neighbour nodes.
        int w = image.getWidth(), h = image.getHeight();
        int step = Math.max(1, Math.max(w, h) / 64);
        int gridWidth = (w - 1) / step + 2, gridHeight = (h - 1) / step + 2;
        float anchorReach = Math.max(w, h) / 20f;
        float[] fieldX = new float[gridWidth * gridHeight], fieldY = new float[gridWidth * gridHeight];

        for (int gy = 0; gy < gridHeight; gy++) {
            for (int gx = 0; gx < gridWidth; gx++) {
                // Each grid node sits on photo pixel (gx * step, gy * step); pin starts at 1 and
                // each anchor multiplies it down.
                float x = gx * step, y = gy * step, weights = 0, dx = 0, dy = 0, pin = 1;
                for (in.elnevan.MotionPicture.layers.Layer layer : layers) {
                    if (layer instanceof AnchorLayer) {
                        // At an anchor the factor is 0; at one reach away it is 1 - exp(-1) ≈
                        // 0.63.
                        pin *= 1 - falloff((float) Math.hypot(x - layer.getX(), y - layer.getY()), anchorReach);
                        continue;
                    }
                    float vx = layer.getX2() - layer.getX(), vy = layer.getY2() - layer.getY();
                    float length = (float) Math.hypot(vx, vy);
                    // distance to the arrow's segment
                    float along = Math.max(0, Math.min(1, ((x - layer.getX()) * vx + (y - layer.getY()) * vy) / (length * length)));
                    // A node on the arrow gets weight 1; one arrow-length away, exp(-1) ≈ 0.37, so
                    // longer arrows reach farther.
                    float weight = falloff((float) Math.hypot(x - layer.getX() - along * vx, y - layer.getY() - along * vy), length);
                    weights += weight;
                    dx += weight * vx;
                    dy += weight * vy;
                }
                // overlapping arrows average their vectors
                float norm = pin / Math.max(1, weights);
                fieldX[gy * gridWidth + gx] = dx * norm;
                fieldY[gy * gridWidth + gx] = dy * norm;
            }
        }

        int[] photo = new int[w * h];
        image.getPixels(photo, 0, w, 0, 0, w, h);
        int[] still = null;
        if (mask != null) {
            still = new int[w * h];
            mask.getPixels(still, 0, w, 0, 0, w, h);
        }

        List<Layer> frames = new ArrayList<>();
        // t runs 0.125, 0.25, up to 1, so the last frame carries the full field and no frame has t
        // = 0.
        for (int k = 1; k <= FRAME_COUNT; k++) {
            float t = k / (float) FRAME_COUNT;
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int i = y * w + x;
                    // Any mask pixel with alpha above 0 copies the photo pixel and never moves.
                    if (still != null && Color.alpha(still[i]) > 0) {
                        pixels[i] = photo[i];
                        continue;
                    }
                    // Bilinear interpolation between the four nodes around the pixel; node g is
                    // the top-left one.
                    int g = (y / step) * gridWidth + x / step;
                    float ax = (x % step) / (float) step, ay = (y % step) / (float) step;
                    float dx = lerp(lerp(fieldX[g], fieldX[g + 1], ax), lerp(fieldX[g + gridWidth], fieldX[g + gridWidth + 1], ax), ay);
                    float dy = lerp(lerp(fieldY[g], fieldY[g + 1], ax), lerp(fieldY[g + gridWidth], fieldY[g + gridWidth + 1], ax), ay);
                    // Backward sampling rounded to the nearest pixel and clamped to the edges, so
                    // pixels pulled from outside repeat the border.
                    int sx = Math.max(0, Math.min(w - 1, Math.round(x - t * dx)));
                    int sy = Math.max(0, Math.min(h - 1, Math.round(y - t * dy)));
                    pixels[i] = photo[sy * w + sx];
                }
            }
            frames.add(new Layer(Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888)));
        }
        return frames;
    }

    private static float falloff(float distance, float reach) {
        // exp(-(distance/reach)^2): 1 at distance 0, about 0.37 at distance reach.
        return (float) Math.exp(-(distance * distance) / (reach * reach));
    }

    private static float lerp(float a, float b, float f) {
        return a + (b - a) * f;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match createFromParcel, which relies on Java evaluating the
        // constructor's arguments left to right.
        dest.writeString(fileName);
        dest.writeString(imagePath);
        dest.writeString(maskPath);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeString(encodeLayers(motionLayers));
        dest.writeInt(durationMs);
        dest.writeInt(size);
    }

    public static final Parcelable.Creator<FrameSource> CREATOR = new Parcelable.Creator<FrameSource>() {
        @Override
        public FrameSource createFromParcel(Parcel in) {
            FrameSource source = new FrameSource(in.readString(), in.readString(), in.readString(),
                    in.readInt(), in.readInt(), decodeLayers(in.readString()), in.readInt());
            // size is written last and set after construction, replacing the default the
            // constructor computes.
            source.setSize(in.readInt());
            return source;
        }

        @Override
        public FrameSource[] newArray(int size) {
            return new FrameSource[size];
        }
    };
}
