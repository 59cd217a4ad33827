// Replacement for SimpleCropView's save callback (com.isseiaoki.simplecropview is not served).
package com.isseiaoki.simplecropview.callback;

import android.net.Uri;

/**
 * Receives on the main thread the Uri the picture was written to.
 */
public interface SaveCallback {
    void onSuccess(Uri outputUri);

    void onError(Throwable e);
}
