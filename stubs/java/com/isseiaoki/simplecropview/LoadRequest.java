// Replacement for SimpleCropView's load request (com.isseiaoki.simplecropview is not served).
package com.isseiaoki.simplecropview;

import android.graphics.RectF;
import android.net.Uri;

import com.isseiaoki.simplecropview.callback.LoadCallback;

/**
 * Loads a picture's Uri into a CropImageView, with an optional starting crop frame.
 */
public class LoadRequest {
    private final CropImageView view;
    private final Uri uri;
    private RectF initialFrameRect;
    private boolean useThumbnail;

    LoadRequest(CropImageView view, Uri uri) {
        this.view = view;
        this.uri = uri;
    }

    /** The crop frame in the picture's pixels; null frames the whole picture. */
    public LoadRequest initialFrameRect(RectF frameRect) {
        this.initialFrameRect = frameRect;
        return this;
    }

    /** Shows a smaller copy of a large picture; the crop still reads the full picture. */
    public LoadRequest useThumbnail(boolean useThumbnail) {
        this.useThumbnail = useThumbnail;
        return this;
    }

    public void execute(final LoadCallback callback) {
        // Loads on the main thread; SimpleCropView loads on a background thread.
        view.handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    view.show(uri, initialFrameRect, useThumbnail);
                    callback.onSuccess();
                } catch (Exception e) {
                    callback.onError(e);
                }
            }
        });
    }
}
