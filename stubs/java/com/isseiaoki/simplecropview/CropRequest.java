// Replacement for SimpleCropView's crop request (com.isseiaoki.simplecropview is not served).
package com.isseiaoki.simplecropview;

import android.net.Uri;

import com.isseiaoki.simplecropview.callback.CropCallback;

/**
 * Reads the full picture of a Uri, turns it as the view shows it and cuts out the crop frame.
 */
public class CropRequest {
    private final CropImageView view;
    private final Uri uri;

    CropRequest(CropImageView view, Uri uri) {
        this.view = view;
        this.uri = uri;
    }

    public void execute(final CropCallback callback) {
        // Runs on the main thread, unlike SimpleCropView's background crop.
        view.handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    callback.onSuccess(view.cropOf(uri));
                } catch (Exception e) {
                    callback.onError(e);
                }
            }
        });
    }
}
