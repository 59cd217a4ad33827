// Replacement for SimpleCropView's save request (com.isseiaoki.simplecropview is not served).
package com.isseiaoki.simplecropview;

import android.graphics.Bitmap;
import android.net.Uri;

import com.isseiaoki.simplecropview.callback.SaveCallback;

import java.io.OutputStream;

/**
 * Compresses a bitmap to a Uri through the ContentResolver.
 */
public class SaveRequest {
    private final CropImageView view;
    private final Bitmap bitmap;
    private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;

    SaveRequest(CropImageView view, Bitmap bitmap) {
        this.view = view;
        this.bitmap = bitmap;
    }

    public SaveRequest compressFormat(Bitmap.CompressFormat compressFormat) {
        this.compressFormat = compressFormat;
        return this;
    }

    public void execute(final Uri uri, final SaveCallback callback) {
        // Compressing and writing run on the main thread here, unlike SimpleCropView, which saves
        // on a background thread.
        view.handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    OutputStream out = view.getContext().getContentResolver().openOutputStream(uri);
                    try {
                        bitmap.compress(compressFormat, 100, out);
                    } finally {
                        out.close();
                    }
                    callback.onSuccess(uri);
                } catch (Exception e) {
                    callback.onError(e);
                }
            }
        });
    }
}
