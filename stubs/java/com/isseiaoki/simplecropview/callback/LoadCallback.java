// Replacement for SimpleCropView's load callback (com.isseiaoki.simplecropview is not served).
package com.isseiaoki.simplecropview.callback;

/**
 * Told on the main thread whether CropImageView's load request could show the picture.
 */
public interface LoadCallback {
    void onSuccess();

    void onError(Throwable e);
}
