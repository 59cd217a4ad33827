/*
 * Keeps one shared, ordered list of editor layers and, in static fields apart from that list, the
 * size of the photo they are drawn on. getInstance creates the registry on first call and hands
 * the same object to every caller, so layers stay until clear or deleteSelected removes them.
 * Callers walk the live list with forEachLayer, or take a copy with getLayers.
 */
package in.elnevan.MotionPicture.tools;

import in.elnevan.MotionPicture.layers.Layer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Holds the editor's arrows and anchors, and the size of the photo they are drawn on.
 */
public class LayerRegistry {
    private static LayerRegistry instance;
    /**
     * Static and independent of the instance, so both sizes read 0 until setCanvasSize is first
     * called.
     */
    private static int canvasWidth;
    private static int canvasHeight;
    private final List<Layer> layers = new ArrayList<>();

    public interface LayerVisitor {
        void visit(Layer layer);
    }

    public static LayerRegistry getInstance() {
        if (instance == null) {
            instance = new LayerRegistry();
        }
        return instance;
    }

    public static int getCanvasWidth() {
        return canvasWidth;
    }

    public static int getCanvasHeight() {
        return canvasHeight;
    }

    public static void setCanvasSize(int width, int height) {
        canvasWidth = width;
        canvasHeight = height;
    }

    /**
     * Visits the live list in insertion order; adding or removing through this registry while
     * visiting makes the ArrayList iterator throw ConcurrentModificationException.
     */
    public void forEachLayer(LayerVisitor visitor) {
        for (Layer layer : layers) {
            visitor.visit(layer);
        }
    }

    public void addLayer(Layer layer) {
        layers.add(layer);
    }

    /**
     * Removing through the iterator lets the walk continue; every selected layer goes, and none if
     * none is selected.
     */
    public void deleteSelected() {
        Iterator<Layer> iterator = layers.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().isSelected()) {
                iterator.remove();
            }
        }
    }

    public void clear() {
        layers.clear();
    }

    /**
     * A copy, so later edits don't change a list handed on.
     */
    public List<Layer> getLayers() {
        // Only the list is copied; the Layer objects are the same ones the registry holds.
        return new ArrayList<>(layers);
    }
}
