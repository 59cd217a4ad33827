/*
 * Renders a looping video from a FrameSource off the UI thread and registers the file with
 * MediaStore. onPreExecute turns the duration into a frame count at 30 fps, tells the listener and
 * shows a progress dialog; doInBackground scales the photo, mask and layers, builds a FrameStack
 * and, for each frame, blends two FadeRenderer passes half a duration apart, adds the foreground
 * and an optional overlay and hands the frame to VideoEncoder. Progress goes through
 * publishProgress to onProgressUpdate, and the run ends in onPostExecute or onCancelled, both of
 * which close the dialog. Duration, size, overlay flag and listener must be set before execute,
 * because frameCount is fixed in onPreExecute.
 */
package in.elnevan.MotionPicture.render;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;
import android.view.WindowManager;

import in.elnevan.MotionPicture.model.FrameSource;
import in.elnevan.MotionPicture.model.FrameStack;
import in.elnevan.MotionPicture.model.Layer;

import java.io.File;

public class MotionPictureTask extends AsyncTask<Object, Integer, Object> {
    /**
     * onStart receives the total frame count, onFrameSaved a count starting at 1, onError the
     * message of the failure that cancelled the task, and onComplete the output file.
     */
    public interface VideoCallback {
        void onStart(int frameTotal);
        void onFrameSaved(int frameCount);
        void onError(String msg);
        void onComplete(File outFile);
    }

    private FrameSource source;
    private Context context;
    private File outputFile;

    /**
     * size is the length of the video's longer side; frameCount is only valid after onPreExecute.
     */
    private int size, durationMs, frameCount;
    private boolean running;
    private ProgressDialog progressDialog;

    private VideoCallback listener;

    /**
     * Static, so every instance shares it; each run replaces it with the photo cut to its mask.
     */
    public static Bitmap lastFrame;
    private String videoPath;
    private boolean overlayEnabled = true;
    /**
     * Reported by onCancelled; an exception in doInBackground replaces it with that exception's
     * message.
     */
    private String errorMessage = "Cancelado";

    public MotionPictureTask(Context context, FrameSource source) {
        super();

        this.overlayEnabled = true;
        this.running = false;

        this.durationMs = 2000;

        this.context = context;
        this.source = source;

        // Defaults to the source's longer side, so the video keeps full resolution unless setSize
        // is called.
        size = source.getWidth() > source.getHeight() ? source.getWidth() : source.getHeight();
    }

    public void setDurationMs(int durationMs) {
        this.durationMs = durationMs;
    }

    public void setContext(Context context) {
        this.context = context;
        // The earlier activity's dialog went with its window; showProgressDialog makes a new one.
        this.progressDialog = null;
    }

    public void setListener(VideoCallback listener) {
        this.listener = listener;
    }

    public void setOverlayEnabled(boolean enabled) {
        System.out.println("rrrr..............."+enabled);
        this.overlayEnabled = enabled;
    }

    @Override
    public void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        if (progressDialog != null)
            progressDialog.setProgress(Math.round(((float)(values[0] + 1) / frameCount) * 100));

        if (listener != null) {
            listener.onFrameSaved(values[0] + 1);

            Log.w("------INFO", "SALVANDO FRAME " + (values[0] + 1) + " DE " + values[1]);
        }
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * An existing dialog is shown again rather than rebuilt. FLAG_NOT_TOUCH_MODAL lets touches
     * outside the dialog reach the windows behind it, and FLAG_KEEP_SCREEN_ON keeps the screen on
     * during a long render.
     */
    public void showProgressDialog() {

        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.setProgress(0);
            progressDialog.setMax(100);
            progressDialog.setTitle("Creating Motion Picture...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        progressDialog.show();
    }

    public void setSize(int size) {
        this.size = size;
    }

    @Override
    public Object doInBackground(Object... resourceList) {

        // Arguments are the output path, the overlay bitmap and a Context, in that order; only the
        // path is required.
        videoPath = (String)resourceList[0];

        Bitmap overlay = null;
        if (resourceList.length > 1) {
            overlay = (Bitmap)(resourceList[1]);
        }

        //  Cria o arquivo de saida
        outputFile = new File(videoPath);
        Context context = resourceList.length > 2 ? (Context) resourceList[2] : this.context;
        if (outputFile.exists())
            outputFile.delete();


        try {
            // The longer side takes size and the other keeps the source ratio, each rounded up to
            // an even value for the encoder. A 1200x800 source with size 1000 gives width 1000 and
            // height 1000*800/1200 = 666.67, rounded to 667 and bumped to 668.
            int videoWidth = source.getWidth() > source.getHeight() ? size : Math.round((size * ((float)source.getWidth() / source.getHeight())));
            if (videoWidth % 2 != 0)
                videoWidth += 1;

            int videoHeight = source.getWidth() < source.getHeight() ? size : Math.round((size * ((float)source.getHeight() / source.getWidth())));
            if (videoHeight % 2 != 0)
                videoHeight += 1;

            float fps = 30f;

            System.out.println("jgfjgf      "+ videoWidth + "-----"+ videoHeight+ " "+String.valueOf(durationMs));

            //  Inicia o encoder
            VideoEncoder videoEncoder = new VideoEncoder(outputFile, videoWidth, videoHeight, fps, durationMs);

            //  Prepara o overlay
            float imgProporcao = overlay == null ? 0 : (overlay.getHeight() / (float)overlay.getWidth()), normalSize = videoWidth > videoHeight ? videoWidth : videoHeight;
            float newOverlaySize = 0.15f * normalSize;
            if (newOverlaySize < 80) {
                newOverlaySize = 80;
            }

            Paint overlayBg = new Paint(Paint.FILTER_BITMAP_FLAG);
            overlayBg.setFilterBitmap(true);
            overlayBg.setStyle(Paint.Style.FILL);
            overlayBg.setColor(Color.WHITE);
            // An overlay is scaled to that size. The gradient runs from opaque white at the left
            // edge to fully transparent at half the video width, so the band behind it fades out.
            if (overlay != null) {
                overlay = Bitmap.createScaledBitmap(overlay, Math.round(newOverlaySize), Math.round(newOverlaySize * imgProporcao), true);
                Shader shader = new LinearGradient(0, overlay.getHeight(), videoWidth / 2, overlay.getHeight(), Color.WHITE, Color.argb(0,255,255,255), Shader.TileMode.CLAMP);
                overlayBg.setShader(shader);
            }

            //  Prepara o frame principal
            System.out.println( "edede......."+source.getImage()+"-----"+videoWidth+ "----"+ videoHeight);
            Bitmap photo = Bitmap.createScaledBitmap(source.getImage(), videoWidth, videoHeight, true);
            // One factor from the width ratio scales the mask and every layer, so they stay
            // aligned with the resized photo.
            float scale = (videoWidth / (float)source.getWidth());
            Bitmap mask;

            if (source.getMask() != null)
                mask = Bitmap.createScaledBitmap(source.getMask(), Math.round(source.getMask().getWidth() * scale), Math.round(source.getMask().getHeight() * scale), true);
            else mask = null;

            //  Preparo o stack
            FrameStack stack = new FrameStack(BitmapUtils.applyInverseMask(photo, mask, Bitmap.Config.ARGB_8888));

            for (Layer layer : source.getLayers())
                stack.addFrame(layer.scaled(scale));

            stack.addFrame(BitmapUtils.applyInverseMask(photo, mask, Bitmap.Config.ARGB_8888));

            Paint foregroundPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

            // A copy of the flattened stack with the masked foreground drawn on top; it is drawn
            // after the front pass each frame, so the masked area stays fixed while the rest
            // fades.
            Bitmap stackFront = Bitmap.createBitmap(stack.toBitmap(Bitmap.Config.ARGB_8888));
            Canvas frontCanvas = new Canvas(stackFront);
            frontCanvas.drawBitmap(BitmapUtils.applyMask(photo, mask, Bitmap.Config.ARGB_8888), 0, 0, foregroundPaint);
            lastFrame = BitmapUtils.applyMask(photo, mask, Bitmap.Config.ARGB_8888);

            //  Preparo o canvas
            Paint mainPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
            mainPaint.setFilterBitmap(true);
            mainPaint.setAntiAlias(true);

            Bitmap renderFrame = Bitmap.createBitmap(videoWidth, videoHeight, Bitmap.Config.ARGB_8888);
            Canvas mainCanvas = new Canvas(renderFrame);

            // renderFrame is never cleared, so each frame is drawn over the pixels of the one
            // before; this initial photo is what the first frame fades over.
            mainCanvas.drawBitmap(photo, 0,0, mainPaint);
            System.out.println("vdhgscvhgdvcs     1111111      " +frameCount);
            //  Renderiza os frames
            for (int i = 0; i < frameCount; i++) {
                System.out.println("vdhgscvhgdvcs     2222222222222      " +frameCount);

                //  Calculo em cima do tempo
                float time = (i * 1000f / fps);
                System.out.println("cvjhsdhjcsd     111111111      " +time+"---------"+stack);
                Bitmap backgroundFrame = FadeRenderer.getInstance().renderScene(stack, durationMs, fps, time, Bitmap.Config.ARGB_8888);
                // second pass, shifted by half the duration, blended over the first
                float timeFront = ((time + (durationMs / 2f)) % (float)durationMs);
                System.out.println("cvjhsdhjcsd     2222222      " +time+"---------"+stack);
                Bitmap frontFrame = FadeRenderer.getInstance().renderScene(stack, durationMs, fps, timeFront, Bitmap.Config.ARGB_8888);

                mainPaint.setAlpha(FadeRenderer.getInstance().computeAlpha(durationMs, time));
                mainCanvas.drawBitmap(backgroundFrame, 0, 0, mainPaint);

                int alpha = FadeRenderer.getInstance().computeAlpha(durationMs, timeFront);
                System.out.println( "aaaaaaaaaa        ############      "+alpha);
                // This alpha also applies to stackFront, drawn right after the front pass.
                mainPaint.setAlpha(alpha);
                mainCanvas.drawBitmap(frontFrame, 0, 0, mainPaint);
                mainCanvas.drawBitmap(stackFront, 0, 0, mainPaint);

                System.out.println("aaaaaaaaaa        @@@@@@@@@@@@@@@       "+overlayEnabled+"-----------"+overlay);

                if (overlayEnabled && overlay != null) {
                    // The overlay sits at a margin of 10 percent of its size from the top left
                    // corner, so 15 px for a 150 px overlay.
                    float margin = newOverlaySize * 0.1f;

                    // The band goes 5 px above and below the overlay and spans the full width,
                    // drawn with the white gradient paint.
                    mainCanvas.drawRect(0, margin - 5, videoWidth, margin + overlay.getHeight() + 5, overlayBg);
                    mainCanvas.drawBitmap(overlay, margin, margin, mainPaint);
                }

                //  Salva o frame no encoder
                videoEncoder.encodeFrame(renderFrame);

                //  Atualiza a UI
                publishProgress(new Integer[] { i, frameCount });
            }

            //  Finaliza a captacao dos frames
            videoEncoder.finish();
            ContentValues values = new ContentValues(3);
            values.put(MediaStore.Video.Media.TITLE, source.getTitle());
            values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
            values.put(MediaStore.Video.Media.DATA, outputFile.getAbsolutePath());
            this.context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);


        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("redtredrfws..............   "+e);
            // Errors reach the listener only when one is set, in onCancelled on the UI thread;
            // without a listener the task is not cancelled here and still completes with
            // onPostExecute.
            if (listener != null) {
                errorMessage = e.getMessage();
                cancel(true);
            }
        }

        // The result is not used; onPostExecute reports outputFile instead.
        return null;
    }

    /**
     * Both endings, done or cancelled, close the dialog and mark the task as no longer running.
     */
    private void closeProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();

        progressDialog = null;
        running = false;
    }

    @Override
    public void onCancelled() {
        super.onCancelled();
        closeProgressDialog();

        if (listener != null)
            listener.onError(errorMessage);
    }

    @Override
    public void onPostExecute(Object o) {
        super.onPostExecute(o);

        closeProgressDialog();


        if (listener != null)
            listener.onComplete(outputFile);

    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();

        frameCount = Math.round(durationMs * 30f / 1000f);

        if (listener != null)
            listener.onStart(frameCount);

        showProgressDialog();
        running = true;
    }

}
