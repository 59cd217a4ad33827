/*
 * Lets the user crop and rotate one picked image, then saves the crop as a new MediaStore entry
 * and passes its URI to CropActivity.openEditor. onViewCreated loads the image from
 * CropActivity.getPickedUri() and restores the crop frame from saved state. Tapping Done runs
 * startCrop, which shows the progress dialog and crops; cropCallback then saves to the URI from
 * getOutputUri, and saveCallback closes the dialog and opens the editor. A crop error or a save
 * error goes to showSaveFailed. showProgress and dismissProgress share the "ProgressDialog" tag,
 * which is how the dialog is found again for removal.
 */
package in.elnevan.MotionPicture;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.isseiaoki.simplecropview.CropImageView;
import com.isseiaoki.simplecropview.LoadRequest;
import com.isseiaoki.simplecropview.SaveRequest;
import com.isseiaoki.simplecropview.callback.CropCallback;
import com.isseiaoki.simplecropview.callback.LoadCallback;
import com.isseiaoki.simplecropview.callback.SaveCallback;
import com.isseiaoki.simplecropview.util.Logger;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CropFragment extends Fragment {

    // Views ///////////////////////////////////////////////////////////////////////////////////////
    private CropImageView cropImageView;

    // Instance variables //////////////////////////////////////////////////////////////////////////
    private Bitmap.CompressFormat outputFormat = Bitmap.CompressFormat.JPEG;
    /**
     * Crop frame restored from saved state and passed to initialFrameRect; it stays null on a
     * first start.
     */
    private RectF frameRect = null;
    /**
     * Image being cropped; onViewCreated sets it from the activity and startCrop crops from it.
     */
    private Uri sourceUri = null;

    // Static Factory Method ///////////////////////////////////////////////////////////////////////
    public static CropFragment newInstance() {
        CropFragment fragment = new CropFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    // Fragment Lifecycle //////////////////////////////////////////////////////////////////////////

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, with its fields and callbacks, across configuration changes; the
        // view is still rebuilt, so onViewCreated runs again and reloads the image.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent; the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_crop, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        cropImageView.setDebug(false);

        // These keys must match the ones written in onSaveInstanceState.
        if (savedInstanceState != null) {
            frameRect = savedInstanceState.getParcelable("FrameRect");
            sourceUri = savedInstanceState.getParcelable("SourceUri");
        }
        // The activity's picked URI replaces any restored one, so only frameRect is actually taken
        // from saved state.
        sourceUri=CropActivity.getPickedUri();

        // Without an image there is nothing to crop, so the activity is closed; finish() does not
        // leave this method, so the log below still runs before the return.
        if (sourceUri == null) {

            getActivity().finish();
            Log.e("cropdemo", "mSourceUri = " + sourceUri);
            return;
        }

        // Loading is asynchronous and reports to loadCallback; initialFrameRect gets the restored
        // frame, or null on a first start.
        LoadRequest loadRequest = cropImageView.load(sourceUri);
        loadRequest.initialFrameRect(frameRect);
        loadRequest.useThumbnail(true);
        loadRequest.execute(loadCallback);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back under the same keys in onViewCreated.
        outState.putParcelable("FrameRect", cropImageView.getActualCropRect());
        outState.putParcelable("SourceUri", cropImageView.getSourceUri());
    }

    // Event Handler ///////////////////////////////////////////////////////////////////////////////

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
                // Dispatches on the clicked view's id; initViews sets this same listener on all
                // three buttons.
                switch (v.getId()) {
                    case R.id.buttonDone:
                        // v is the Done button itself, since findViewById on a view matches the
                        // view's own id, so the bounce plays on the tapped button.
                        v.findViewById(R.id.buttonDone).startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.btn_bounce));
                        startCrop();
                        // Disabled after the crop starts, so another tap cannot start a second
                        // crop and save. A failed crop or save enables it again.
                        v.findViewById(R.id.buttonDone).setEnabled(false);
                        break;
                    case R.id.buttonRotateLeft:
                        cropImageView.rotateImage(CropImageView.RotateDegrees.ROTATE_M90D);
                        break;
                    case R.id.buttonRotateRight:
                        v.findViewById(R.id.buttonRotateRight).startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.btn_bounce));
                        cropImageView.rotateImage(CropImageView.RotateDegrees.ROTATE_90D);
                        break;

                }
        }
    };
    /**
     * Both load outcomes are accepted without action; on a load error the fragment neither shows a
     * message nor closes.
     */
    private final LoadCallback loadCallback = new LoadCallback() {
        @Override
        public void onSuccess() {
        }

        @Override
        public void onError(Throwable e) {
        }
    };
    /**
     * Second step after startCrop: the cropped bitmap is compressed in outputFormat (JPEG unless
     * changed) and written to a fresh MediaStore URI, and saveCallback reports the result.
     */
    private final CropCallback cropCallback = new CropCallback() {
        @Override
        public void onSuccess(Bitmap cropped) {
            SaveRequest request = cropImageView.save(cropped);
            request.compressFormat(outputFormat);
            // getOutputUri inserts a new MediaStore row on each call, so each successful crop
            // creates exactly one entry.
            request.execute(getOutputUri(), saveCallback);
        }

        @Override
        public void onError(Throwable e) {
            showSaveFailed();
        }
    };
    /**
     * Both outcomes remove the dialog shown by startCrop. On error the Done button is enabled
     * again for another try.
     */
    private final SaveCallback saveCallback = new SaveCallback() {
        @Override
        public void onSuccess(Uri outputUri) {
            // The cast requires the host activity to be CropActivity; any other host throws
            // ClassCastException here.
            dismissProgress();
            ((CropActivity)getActivity()). openEditor(outputUri);
        }

        @Override
        public void onError(Throwable e) {
            showSaveFailed();
        }
    };

    /**
     * A failed crop or save removes the dialog, tells the user, and enables Done for another try.
     */
    private void showSaveFailed() {
        dismissProgress();
        Toast.makeText(getContext(), "Photo not saved, please try again", Toast.LENGTH_SHORT).show();
        // getView() must still return the fragment's view when the callback arrives, since the
        // clicked view is not kept anywhere.
        getView().findViewById(R.id.buttonDone).setEnabled(true);
    }

    /**
     * Registers a new image row in external MediaStore and returns its URI, which SaveRequest then
     * writes to. The name is ".temp_" plus a timestamp to the second and the format's extension,
     * e.g. ".temp_<yyyyMMdd_HHmmss>.jpeg" for JPEG, and DATA points at that name inside
     * getTempDirectory(). Two calls within the same second produce the same name.
     */
    public static Uri createTempUri(Context context, Bitmap.CompressFormat outputFormat) {
        long currentTimeMillis = System.currentTimeMillis();
        Date today = new Date(currentTimeMillis);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String title = dateFormat.format(today);
        String dirPath = getTempDirectory();
        // The leading dot makes the file hidden on the filesystem.
        String fileName = ".temp_" + title + "." + getMimeExtension(outputFormat);

        // When getTempDirectory returns an empty string, the path becomes "/" followed by the file
        // name.
        String path = dirPath + "/" + fileName;
        File file = new File(path);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, title);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/" + getMimeExtension(outputFormat));
        values.put(MediaStore.Images.Media.DATA, path);
        // MediaStore date columns hold seconds, so integer division turns, for example, 12,345 ms
        // into 12 s.
        long time = currentTimeMillis / 1000;
        values.put(MediaStore.MediaColumns.DATE_ADDED, time);
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, time);
        // SIZE is set only when a file already exists at this path.
        if (file.exists()) {
            values.put(MediaStore.Images.Media.SIZE, file.length());
        }

        ContentResolver resolver = context.getContentResolver();
        // insert returns the new row's content URI, or null if the provider rejects the row;
        // either is returned unchanged.
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Logger.log("SaveUri = " + uri);
        return uri;
    }

    /**
     * Each call inserts a new MediaStore row through createTempUri, so call it once per save.
     */
    public Uri getOutputUri() {

        return createTempUri(getContext(), outputFormat);
    }

    /**
     * Gives the text used both as the file extension and as the MIME subtype: JPEG gives "jpeg"
     * (MIME "image/jpeg"); PNG and every other format, such as WEBP, give "png".
     */
    public static String getMimeExtension(Bitmap.CompressFormat format) {
        Logger.log("getMimeType CompressFormat = " + format);
        switch (format) {
            case JPEG:
                return "jpeg";
            case PNG:
            default:
                return "png";
        }
    }


    /**
     * Finds the crop view and routes all three button taps to clickListener; it must run before
     * any use of cropImageView, which is why onViewCreated calls it first. FREE mode lets the
     * frame take any aspect ratio.
     */
    private void initViews(View view) {
        cropImageView = view.findViewById(R.id.cropImageView);
        cropImageView.setCropMode(CropImageView.CropMode.FREE);

        view.findViewById(R.id.buttonDone).setOnClickListener(clickListener);
        view.findViewById(R.id.buttonRotateLeft).setOnClickListener(clickListener);
        view.findViewById(R.id.buttonRotateRight).setOnClickListener(clickListener);


    }

    /**
     * Shows the blocking dialog, then crops sourceUri asynchronously; the flow continues in
     * cropCallback.
     */
    public void startCrop() {
        showProgress();
        cropImageView.crop(sourceUri)
                .execute(cropCallback);

    }
    public void dismissProgress() {
        // Callbacks may arrive after the fragment is detached; then there is no manager to remove
        // the dialog from, so nothing happens.
        if (! isAdded()) return;

        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager == null) {
            return;
        }

        // The tag must match the one used in showProgress; if no dialog is found, for example
        // because it was already removed, nothing happens.
        ProgressDialogFragment fragment =
                (ProgressDialogFragment) fragmentManager
                        .findFragmentByTag("ProgressDialog");

        if (fragment != null) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.remove(fragment);
            // commit() is applied asynchronously and throws IllegalStateException if called after
            // the host has saved its state.
            transaction.commit();
        }
    }

    /**
     * Processing indicator
     */
    public void showProgress() {
        // Added without a container, so the dialog shows as its own window; the tag lets
        // dismissProgress find it.
        ProgressDialogFragment fragment = ProgressDialogFragment.newInstance();
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.add(fragment, "ProgressDialog");
        transaction.commit();
    }

    // Returns an empty path when the folder can't be written.
    public static String getTempDirectory() {
        String filePath = "";
        File storageDir = Environment.getExternalStorageDirectory();
        File actual = null;
        // The folder is built only when the storage root is writable; otherwise actual stays null
        // and "" is returned.
        if (storageDir.canWrite()) {
            actual = new File(storageDir.getPath() + "/" + "PicMotionVideos");
        }
        if (actual != null) {
            // An existing folder is deleted and made again; File.delete removes a directory only
            // if it is empty, so a folder holding files stays in place.
            if (actual.exists()) {
                actual.delete();
            }

            actual.mkdirs();
            // filePath is set only if the folder is writable after mkdirs; actual + "" gives the
            // folder's path string.
            if (actual.canWrite()) {
                filePath = actual + "";

            }
        }
        return filePath;
    }
}
