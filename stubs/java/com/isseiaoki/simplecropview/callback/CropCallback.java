// Replacement for SimpleCropView's crop callback (com.isseiaoki.simplecropview is not served).
package com.isseiaoki.simplecropview.callback;

import android.graphics.Bitmap;

/**
 * Receives on the main thread the part of the rotated picture inside the crop frame.
 */
public interface CropCallback {
    void onSuccess(Bitmap cropped);

    void onError(Throwable e);
}
