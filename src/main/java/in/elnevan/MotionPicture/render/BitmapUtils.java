/*
 * Helpers for the bitmap work of rendering: choosing a decode sample size, reading a media item's
 * orientation, cutting a picture with a mask or its inverse, tinting drawables, and writing
 * bitmaps as PNG files or bytes. The two static paints are built once and shared by every call of
 * the mask methods; only their transfer modes differ, so a mask either keeps or erases the pixels
 * under its opaque areas.
 */
package in.elnevan.MotionPicture.render;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import in.elnevan.MotionPicture.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {
    private static final Paint maskPaint;
    private static final Paint clearPaint;

    static {
        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setAntiAlias(true);
        maskPaint.setFilterBitmap(true);
        // DST_IN keeps the pixels already on the canvas only where the mask drawn on top is
        // opaque, and scales them by the mask's alpha.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // DST_OUT does the opposite: it erases the canvas where the mask is opaque and keeps it
        // where the mask is transparent.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        clearPaint.setFilterBitmap(true);
    }

    /**
     * Doubles the sample size while both halved sides, divided by it, still reach the request. For
     * a 4000x3000 image and a 1000x750 request, the halves are 2000x1500, so it goes 1 to 2 to 4
     * and stops at 8 because 2000/4 is below 1000; decoding at 4 gives 1000x750. An image already
     * within the request gets 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            int halfHeight = height / 2;
            int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Returns the first row's orientation column from the content resolver, or -1 when the query
     * gives no cursor or no rows.
     */
    public static int getExifOrientation(Uri imageUri, Context context) {
        String[] projection = { MediaStore.Images.Media.ORIENTATION };
        try (Cursor cursor = context.getContentResolver().query(imageUri, projection, null, null, null)) {

            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(projection[0]);
                return cursor.getInt(columnIndex);
            }
        }

        return -1;
    }

    /**
     * The source is drawn first and the mask second, so the mask's alpha trims the source; with a
     * null mask nothing is drawn and the result is a transparent bitmap of the source's size.
     */
    public static Bitmap applyMask(Bitmap source, Bitmap mask, Bitmap.Config config) {
        Bitmap bitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), config);
        Canvas canvas = new Canvas(bitmap);

        if (mask != null) {
            canvas.drawBitmap(source, 0, 0, null);
            canvas.drawBitmap(mask, 0, 0, maskPaint);
        }

        return bitmap;
    }

    /**
     * Works on a mutable copy and erases it wherever the mask is opaque, leaving only the unmasked
     * part of the source.
     */
    public static Bitmap applyInverseMask(Bitmap source, Bitmap mask, Bitmap.Config config) {
        Bitmap bitmap = source.copy(config, true);
        if (source != null && mask != null) {
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(source, 0, 0, null);
            canvas.drawBitmap(mask, 0, 0, clearPaint);
        }

        return bitmap;
    }

    public static Bitmap decodeBytes(byte[] source) {
        return BitmapFactory.decodeByteArray(source, 0, source.length);
    }

    public static Drawable getTintedDrawable(Context context, int resId, int color) {
        Drawable drawable;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            drawable = context.getDrawable(resId);
        else drawable = androidx.appcompat.content.res.AppCompatResources.getDrawable(context, resId);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            drawable.setTint(color);
        else drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);

        return drawable;
    }

    /**
     * Writes into the app's pictures directory under the folder named by the images_folder string
     * and returns a Uri built from the file path.
     */
    public static Uri saveBitmapAsPng(Context context, Bitmap bmp, String name) {
        File directory = getOrCreatePicturesDir(context, context.getResources().getString(R.string.images_folder));
        File file = new File(directory, name + ".png");

        try {
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            try{
                bmp.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                fileOutputStream.close();
            }
            catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return Uri.parse(file.getPath());
    }

    /**
     * mkdirs creates any missing parents; its result is not checked, so the directory is returned
     * even when it already exists.
     */
    public static File getOrCreatePicturesDir(Context context, String dirName) {
        File directory = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), dirName);
        directory.mkdirs();
        return directory;
    }

    public static File getOrCreateExternalDir(String dirName) {
        File file = new File(Environment.getExternalStorageDirectory(), dirName);
        if (!file.exists()) {
            if (!file.mkdirs()) Log.i("INFO", "Directory not created");
        }
        return file;
    }

    public static byte[] bitmapToPngBytes(Bitmap source, int imageQuality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument does not change the output.
        source.compress(Bitmap.CompressFormat.PNG, imageQuality, out);

        return out.toByteArray();
    }
}
