// Replacement for SimpleCropView's logger (com.isseiaoki.simplecropview is not served).
package com.isseiaoki.simplecropview.util;

import android.util.Log;

/**
 * Debug log of the crop view, written only while CropImageView.setDebug(true) is in force.
 */
public class Logger {
    public static boolean enabled = false;

    public static void log(String message) {
        if (enabled) {
            Log.d("SimpleCropView", message);
        }
    }
}
