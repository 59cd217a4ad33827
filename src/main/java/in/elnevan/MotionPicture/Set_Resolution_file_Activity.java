/*
 * Lets the user pick the tempo (total duration) and output resolution for a motion-picture
 * project, then renders it to an MP4 and opens the sharing screen. onCreate loads the project's
 * stored settings, wires two seek bars whose listeners write duration and size back into
 * projectSettings, and persists them when a drag ends. renderVideo builds a MotionPictureTask from
 * those settings, and its callback shows a loaded interstitial ad before starting SharingActivity
 * with the file path. A running task is kept across configuration changes and reattached in
 * onCreate. Banner and native ads are loaded alongside and hidden when there is no network.
 */
package in.elnevan.MotionPicture;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

import in.elnevan.MotionPicture.model.FrameSource;
import in.elnevan.MotionPicture.model.SettingsLoader;
import in.elnevan.MotionPicture.util.ActivityHolder;
import in.elnevan.MotionPicture.render.BitmapUtils;
import in.elnevan.MotionPicture.render.MotionPictureTask;

import java.io.File;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Set Resolution Activity
 */

public class Set_Resolution_file_Activity extends AppCompatActivity {

    /**
     * Pixel bounds for the resolution bar, set in the static block below; the bar's range is
     * MAX_RESOLUTION - MIN_RESOLUTION = 480 steps, one pixel per step.
     */
    public static int MAX_RESOLUTION;
    public static int MIN_RESOLUTION;
    public static int MID_RESOLUTION;
    public static String PROJECT_NAME;
    AdRequest adRequest;
    /**
     * Ideal size computed in onCreate from the project's larger side; IdealSizeClickListener moves
     * the resolution bar back to it.
     */
    public float resolution;
    public SeekBar resolutionSeekBar;
    public TextView resolutionText;
    public TextView tempoText;
    /**
     * Current render, or null once it completes; returned from
     * onRetainCustomNonConfigurationInstance so a recreated activity can reattach to it.
     */
    public MotionPictureTask renderTask;
    public NumberFormat numberFormat;
    /**
     * Replaced in onCreate by the stored copy loaded through settingsLoader; both seek bar
     * listeners write into this object.
     */
    public FrameSource projectSettings;
    public SettingsLoader settingsLoader;
    FrameLayout adPlaceholder;
    TextView adAttributionText;
    TextView adLoadingText;
    RelativeLayout halfAdLayout;
    private Button saveButton;
    private SeekBar tempoSeekBar;
    private Button saveWithoutLogoButton;
    private InterstitialAd interstitialAd;

    static {
        // With these values MID_RESOLUTION works out to (600 + 1080) / 2 = 840, the saved-size
        // cutoff onCreate uses to decide whether to wire the ideal-size link.
        MAX_RESOLUTION = 1080;
        MIN_RESOLUTION = 600;
        PROJECT_NAME = "PROJETO";
        // halfway between maximum and minimum resolution
        MID_RESOLUTION = (MIN_RESOLUTION + MAX_RESOLUTION) / 2;

    }

    /**
     * Created at construction so that onCreate and the seek bar listeners can load and persist
     * settings through it.
     */
    public Set_Resolution_file_Activity() {
        settingsLoader = SettingsLoader.newInstance(this);
    }


    /**
     * populate an app installed ad with data from a {@link NativeAppInstallAd}
     *
     * @param nativeAppInstallAd the object containing the ad's assets
     * @param adView             the view to be populated
     */

    private void populateAppInstallAd(NativeAppInstallAd nativeAppInstallAd, NativeAppInstallAdView adView) {
        // The asset views must be registered on the ad view before their getters are used below,
        // since each getter returns the view registered here.
        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setImageView(adView.findViewById(R.id.appinstall_image));
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
        adView.setPriceView(adView.findViewById(R.id.appinstall_price));
        adView.setStarRatingView(adView.findViewById(R.id.appinstall_stars));

        ((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());
        ((ImageView) adView.getIconView()).setImageDrawable(nativeAppInstallAd.getIcon().getDrawable());

        // Only the first image is shown; with an empty list the image view keeps whatever the
        // layout gives it.
        List<NativeAd.Image> images = nativeAppInstallAd.getImages();
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }
        // Some aren't guaranteed, however, and should be checked.
        if (nativeAppInstallAd.getPrice() == null) {
            // INVISIBLE rather than GONE keeps the price slot's space, so the layout does not
            // shift between ads.
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAppInstallAd.getPrice());
        }

        if (nativeAppInstallAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAppInstallAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        // Assign native ad object to the native view.
        adView.setNativeAd(nativeAppInstallAd);

        // Once an ad is placed, the attribution label replaces the loading text.
        adAttributionText.setVisibility(View.VISIBLE);
        adLoadingText.setVisibility(View.GONE);
    }

    /**
     * Does the same job as populateAppInstallAd for content ads, registering the content-ad asset
     * views and hiding the logo slot when the ad has no logo.
     */
    private void populateContentAd(NativeContentAd nativeContentAd,
                                   NativeContentAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
        adView.setImageView(adView.findViewById(R.id.contentad_image));
        adView.setBodyView(adView.findViewById(R.id.contentad_body));
        adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));
        adView.setLogoView(adView.findViewById(R.id.contentad_logo));
        adView.setAdvertiserView(adView.findViewById(R.id.contentad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeContentAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeContentAd.getBody());
        ((TextView) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());
        ((TextView) adView.getAdvertiserView()).setText(nativeContentAd.getAdvertiser());

        List<NativeAd.Image> images = nativeContentAd.getImages();

        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        // Some aren't guaranteed, however, and should be checked.
        NativeAd.Image logoImage = nativeContentAd.getLogo();

        if (logoImage == null) {
            adView.getLogoView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
            adView.getLogoView().setVisibility(View.VISIBLE);
        }

        // Assign native ad object to the native view.
        adView.setNativeAd(nativeContentAd);

        adAttributionText.setVisibility(View.VISIBLE);
        adLoadingText.setVisibility(View.GONE);
    }

    /**
     * Only saveWithoutLogoButton is switched; it must already be found, which onCreate does in
     * both branches before calling this.
     */
    private void setSaveButtonsEnabled(boolean enabled) {
        saveWithoutLogoButton.setEnabled(enabled);

        androidx.appcompat.content.res.AppCompatResources.getColorStateList(this, R.color.colorAccent);
        if (!enabled) {
            androidx.appcompat.content.res.AppCompatResources.getColorStateList(this, R.color.colorPrimary);
        }
    }

    /**
     * check if network is available
     *
     * @return boolean
     */
    private boolean isNetworkAvailable() {
        // Returns false when there is no active network at all, as well as when the active one is
        // not connected.
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Initialization hook; does nothing here.
     */
    private void initHook() {
    }

    /**
     * begin the rendering process
     * @param isToAddLogo boolean
     */
    public void renderVideo(final boolean isToAddLogo) {
        // Outside touches are ignored while rendering so the screen cannot be dismissed
        // mid-render.
        this.setFinishOnTouchOutside(false);
        this.renderTask = new MotionPictureTask(this, projectSettings);

        // Duration and size are read from projectSettings at the moment of the call, so they
        // reflect the current positions of the two seek bars.
        this.renderTask.setDurationMs(projectSettings.getDurationMs());
        this.renderTask.setSize(projectSettings.getSize());
        this.renderTask.setOverlayEnabled(isToAddLogo);

        final Date currentTime = Calendar.getInstance().getTime();
        // "HH" is the 24-hour hour field and the seconds are kept, so a render made later the same
        // day, or in the same minute, gets a name of its own.
        final SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
        // Output goes into the external folder named by the images_folder resource, which
        // BitmapUtils creates if needed.
        final String extFileDir = BitmapUtils.getOrCreateExternalDir(getResources().getString(R.string.images_folder)).getPath();
        // The name joins the project file name and the timestamp with no separator, for example a
        // file name "clip" gives "clip" + "yyyyMMdd_HHmmss" + ".mp4".
        final File outputVideoFile = new File(
                extFileDir + '/' +
                        this.projectSettings.getFileName() +
                        formatter.format(currentTime) +
                        ".mp4");

        this.renderTask.setListener(new MotionPictureTask.VideoCallback() {
            Set_Resolution_file_Activity activity = Set_Resolution_file_Activity.this;

            @Override
            public void onFrameSaved(int frameTimeMs) {
            }

            @Override
            public void onComplete(final File file) {
                // Clearing the field means a later configuration change retains nothing, so
                // onCreate will not reattach a finished task.
                activity.renderTask = null;

                // If the interstitial finished loading, navigation waits until it is closed;
                // otherwise the sharing screen opens at once.
                if (interstitialAd.isLoaded()) {
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            // go to sharing activity
                            Intent sharingIntent = new Intent(getApplicationContext(), SharingActivity.class);
                            // SharingActivity receives the absolute output path under "path" and
                            // false under "show"; finish() removes this screen so back does not
                            // return to it.
                            sharingIntent.putExtra("path", file.getAbsolutePath());
                            sharingIntent.putExtra("show", false);
                            startActivity(sharingIntent);
                            finish();
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            // On failure a fresh request is built and loaded before moving on, so
                            // the same interstitial can try again.
                            adRequest = new AdRequest.Builder()
                                    .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                                    .addTestDevice("EA47A709BC1F894CA5A677397A5DCBF4")
                                    .build();
                            interstitialAd.loadAd(adRequest);

                            Intent sharingIntent = new Intent(getApplicationContext(), SharingActivity.class);
                            sharingIntent.putExtra("path", file.getAbsolutePath());
                            sharingIntent.putExtra("show", false);
                            startActivity(sharingIntent);
                            finish();
                        }

                        @Override
                        public void onAdOpened() {
                        }
                    });
                    interstitialAd.show();
                } else {
                    // go to sharing activity
                    Intent sharingIntent = new Intent(getApplicationContext(), SharingActivity.class);
                    sharingIntent.putExtra("path", file.getAbsolutePath());
                    sharingIntent.putExtra("show", false);
                    startActivity(sharingIntent);
                    finish();
                }


            }

            @Override
            public void onError(String errorMsg) {
                // The Toast is run on the UI thread whatever thread delivers the error; the
                // activity stays open so the user can retry.
                this.activity.runOnUiThread(new Runnable() {
                    @Override
                    @SuppressLint({"WrongConstant"})
                    public void run() {
                        Toast.makeText(activity, "Video not created: " + errorMsg, Toast.LENGTH_LONG).show();
                    }
                });
                System.out.println("cgcghcgh      " + this.activity);
            }

            @Override
            public void onStart(int fileCount) {
                if (isToAddLogo) {
                    ActivityHolder.getInstance();
                }
            }
        });
        // The overlay bitmap is decoded from resources on every render and handed to the task
        // together with the output path and this activity.
        Bitmap overlay = BitmapFactory.decodeResource(getResources(), R.drawable.lupa_mask, null);
        this.renderTask.execute(outputVideoFile.getPath(), overlay, this);

    }


    /**
     * Listener for seekbar from TempoControl bar
     */
    class TempoSeekListener implements SeekBar.OnSeekBarChangeListener {
        TempoSeekListener(Set_Resolution_file_Activity activity) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // The bar's max is 8000, so this reduces to 10000 - progress: progress 0 gives 10000
            // ms, 8000 gives 2000 ms, 3000 gives 7000 ms.
            int durationMs = 10000 - Math.round((((float) progress) / (float) seekBar.getMax()) * 8000.0F);

            projectSettings.setDurationMs(durationMs);
            // numberFormat keeps at most one decimal, so 7500 ms shows as "7.5" followed by the
            // seconds string.
            tempoText.setText(numberFormat.format(((float) projectSettings.getDurationMs()) / 1000.0F) + " " + Set_Resolution_file_Activity.this.getResources().getString(R.string.seconds));

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Settings are saved only when the drag ends, not on every intermediate value.
            projectSettings.persist(settingsLoader);
        }
    }

    /**
     * Listener for seekbar from Resolution Control bar
     */
    class ResolutionSeekListener implements SeekBar.OnSeekBarChangeListener {
        ResolutionSeekListener(Set_Resolution_file_Activity activity) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // The bar's max is 480, so this reduces to 600 + progress; progress 101 gives 701.
            int resolution = MIN_RESOLUTION + Math.round((((float) progress) / (float) seekBar.getMax()) * ((float) (MAX_RESOLUTION - MIN_RESOLUTION)));
            // Odd values are bumped to the next even one: 701 becomes 702, and progress 479 gives
            // 1079, which becomes 1080.
            if (resolution % 2 != 0) {
                resolution += 1;
            }
            String text;
            // For a portrait project the chosen value is printed first; for 1080x1920 and
            // resolution 800 the label is "800x450". Otherwise the scaled side comes first, so a
            // 1920x1080 project at 800 shows "450 x 800".
            if (projectSettings.getHeight() > projectSettings.getWidth()) {
                text = resolution + "x" + Math.round(((float) resolution) * (((float) projectSettings.getWidth()) / ((float) projectSettings.getHeight())));
                System.out.println("cvsdjvjdvcds    1111111111     " + resolution + "-----------" + Math.round(((float) resolution) * (((float) projectSettings.getWidth()) / ((float) projectSettings.getHeight()))));
            } else {
                text = Math.round(((float) resolution) * (((float) projectSettings.getHeight()) / ((float) projectSettings.getWidth()))) + " x " + resolution;
                System.out.println("cvsdjvjdvcds    222222222222     " + Math.round(((float) resolution) * (((float) projectSettings.getHeight()) / ((float) projectSettings.getWidth()))) + "-----------" + (resolution));
            }
            resolutionText.setText(text);
            // The even resolution is stored as the project size that renderVideo later passes to
            // the task.
            projectSettings.setSize(resolution);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // As with the tempo bar, the chosen size is persisted only when the drag ends.
            projectSettings.persist(settingsLoader);
        }
    }

    class SaveClickListener implements View.OnClickListener {
        final Set_Resolution_file_Activity activity;

        SaveClickListener(Set_Resolution_file_Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // This button renders with the overlay switched off.
            this.activity.renderVideo(false);

        }
    }

    class IdealSizeClickListener implements View.OnClickListener {
        final Set_Resolution_file_Activity activity;

        IdealSizeClickListener(Set_Resolution_file_Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Moves the bar to resolution - 600; for a 1280x720 project resolution is 1080, giving
            // progress 480, and the listener then updates the label and size.
            this.activity
                    .resolutionSeekBar.setProgress((int) this.activity
                    .resolution - Set_Resolution_file_Activity.MIN_RESOLUTION);
        }
    }


    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Hands the running task to the recreated activity, where
        // getLastCustomNonConfigurationInstance picks it up.
        return renderTask;
    }

    /**
     * Called when the activity is first created
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order of steps matters: settings must be loaded before any seek bar is positioned,
        // and the views and numberFormat each listener uses must exist before setProgress triggers
        // it.
        super.onCreate(savedInstanceState);
        setTitle("Motion In Picture");
        // The title has to be dropped before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_set_resolution);
        initHook();

        // ActivityHolder is initialized with this activity only if nothing holds an instance yet.
        if (ActivityHolder.getInstance() == null) {
            ActivityHolder.initialize(this);
        }

        getResources().getDisplayMetrics();


        // The launching intent must carry a FrameSource under the PROJECT_NAME key; only its
        // settings key is used, to load the stored copy, which replaces it.
        this.projectSettings = getIntent().getParcelableExtra(PROJECT_NAME);
        System.out.println("cgcgc  111111    " + projectSettings);
        this.projectSettings = this.settingsLoader.load(this.projectSettings.getSettingsKey());
        System.out.println("cgcgc  2222    " + projectSettings);
        // prepare runs on the loaded copy, after the replacement above.
        this.projectSettings.prepare(this, this.settingsLoader);

        tempoSeekBar = findViewById(R.id.seekTempoSave);
        // A max of 8000 makes progress equal to the 8000 ms span the tempo listener maps over.
        tempoSeekBar.setMax(8000);
        tempoText = findViewById(R.id.two1);
        //ads
        AdView adView = findViewById(R.id.adView);
        // The banner is hidden when offline, but its request is still sent below.
        if (!isNetworkAvailable()) {
            adView.setVisibility(View.GONE);
        } else {
            adView.setVisibility(View.VISIBLE);
        }

        AdRequest.Builder adBuilder = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");

        adView.loadAd(adBuilder.build());

        // The interstitial is requested now so it has time to load before a render finishes and
        // onComplete checks isLoaded.
        this.interstitialAd = new InterstitialAd(this);
        this.interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        this.adRequest = new AdRequest.Builder().build();

        this.interstitialAd.loadAd(adRequest);

        // listener for TempoControl bar
        this.tempoSeekBar.setOnSeekBarChangeListener(new TempoSeekListener(this));
        // This must be set before the setProgress calls below, because each call runs
        // TempoSeekListener, which formats with numberFormat.
        this.numberFormat = NumberFormat.getInstance();
        this.numberFormat.setMaximumFractionDigits(1);
        int duration = projectSettings.getDurationMs();
        // Stored durations under 2000 ms, the bar's shortest, are raised to 2000 before positioning
        // the tempo bar.
        if (duration < 2000) {
            duration = 2000;
        }

        // This inverts the mapping in TempoSeekListener. Because duration is raised to at least
        // 2000 first, the progress is at most 8000; 7000 ms gives progress 3000. A stored duration
        // above 10000 would give a negative progress, which the SeekBar clamps to 0.
        int seekProgress = 10000 - duration;

        // Stepping through 1 and 2 ensures the final call changes the progress, so the listener
        // fires for the target value even if it equals the starting progress; the intermediate
        // durations are overwritten by the last call and are not persisted.
        this.tempoSeekBar.setProgress(1);
        this.tempoSeekBar.setProgress(2);
        this.tempoSeekBar.setProgress(seekProgress);

        //resolution...

        this.resolutionSeekBar = findViewById(R.id.seekResolucaoSave);
        // A range of 480 gives one pixel per step from 600 to 1080.
        this.resolutionSeekBar.setMax(MAX_RESOLUTION - MIN_RESOLUTION);
        this.resolutionText = findViewById(R.id.one1);

        this.resolutionSeekBar.setOnSeekBarChangeListener(new ResolutionSeekListener(this));

        // The ideal size is the larger side capped at 1080, rounded up to even: 853x480 gives 853,
        // then 854, so the ideal-size link sets progress 254.
        float maxdimension = Math.min(Math.max(projectSettings.getWidth(), projectSettings.getHeight()), MAX_RESOLUTION);
        if (maxdimension % 2.0f != 0) {
            maxdimension++;
        }

        this.resolution = maxdimension;

        // The bar is positioned at savedSize - 600, and the listener stores the size back, rounded
        // up to even; a saved 701 becomes 702.
        int savedSize = this.projectSettings.getSize();
        Log.e("d v", "" + savedSize);
        int px = savedSize - MIN_RESOLUTION;

        System.out.println("rfedede........" + savedSize + " " + MID_RESOLUTION);
        Log.e("f13142p v", "" + savedSize);
        // Both branches position the bar and wire the save button the same way; only above the 840
        // midpoint is the ideal-size text made clickable.
        if (savedSize > MID_RESOLUTION) {
            Log.e("if v", savedSize + "--" + MID_RESOLUTION);
            this.resolutionSeekBar.setProgress(1);
            this.resolutionSeekBar.setProgress(2);
            this.resolutionSeekBar.setProgress(px);
            TextView txTamanhoIdeal = findViewById(R.id.txTamanhoIdeal);
            txTamanhoIdeal.setOnClickListener(new IdealSizeClickListener(this));


            // Both buttons are looked up here so setSaveButtonsEnabled below can use
            // saveWithoutLogoButton.
            saveWithoutLogoButton = findViewById(R.id.btSalvarSemLogo);
            saveButton = findViewById(R.id.btSalvar);
            saveButton.setOnClickListener(new SaveClickListener(this));

        } else {
            Log.e("else v", savedSize + "--" + MID_RESOLUTION);


            this.resolutionSeekBar.setProgress(1);
            this.resolutionSeekBar.setProgress(2);
            this.resolutionSeekBar.setProgress(px);


            saveWithoutLogoButton = findViewById(R.id.btSalvarSemLogo);
            saveButton = findViewById(R.id.btSalvar);
            saveButton.setOnClickListener(new SaveClickListener(this));
        }

        // Outside touches may dismiss the screen again, unless a retained task is still running,
        // which turns this off below.
        setFinishOnTouchOutside(true);

        // Non-null only when the activity is recreated while a task was retained; the task is
        // rebound to this instance and its progress dialog is reshown if it is still running.
        final MotionPictureTask savedTask = (MotionPictureTask) getLastCustomNonConfigurationInstance();

        if (savedTask != null) {

            System.out.println("rfwsed............");
            this.renderTask = savedTask;

            this.renderTask.setContext(this);
            if (this.renderTask.isRunning()) {
                this.setFinishOnTouchOutside(false);
                this.renderTask.showProgressDialog();
            }
        }

        // The save-without-logo button starts disabled.
        setSaveButtonsEnabled(false);
        // native ads


        adAttributionText = this.findViewById(R.id.adattrid);
        adLoadingText = this.findViewById(R.id.adload);
        adPlaceholder = this.findViewById(R.id.fl_adplaceholder);

        // The native ad loader accepts either app-install or content ads; whichever arrives is
        // inflated and replaces anything already in the placeholder.
        AdLoader.Builder builder = new AdLoader.Builder(this, getString(R.string.native_id));
        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
                NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater()
                        .inflate(R.layout.ad_app_install, null);

                populateAppInstallAd(nativeAppInstallAd, adView);
                // Clearing first keeps exactly one ad view in the placeholder when several ads
                // arrive.
                adPlaceholder.removeAllViews();
                adPlaceholder.addView(adView);
            }
        });

        builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
            @Override
            public void onContentAdLoaded(NativeContentAd nativeContentAd) {
                NativeContentAdView adView = (NativeContentAdView) getLayoutInflater()
                        .inflate(R.layout.ad_content, null);

                populateContentAd(nativeContentAd, adView);
                adPlaceholder.removeAllViews();
                adPlaceholder.addView(adView);
            }
        });

        // Load failures are ignored, so the loading text stays visible when connected but no ad
        // arrives.
        builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
            }
        });

        AdLoader adLoader = builder.build();
        adLoader.loadAd(new AdRequest.Builder().build());
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) getApplicationContext()
                .getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // Connected-or-connecting counts as online here, while isNetworkAvailable requires a fully
        // connected network.
        if (activeNetworkInfo == null || !activeNetworkInfo.isConnectedOrConnecting()) {
            adLoadingText.setVisibility(View.GONE);
            adPlaceholder.setVisibility(View.GONE);
        } else {
            adLoadingText.setVisibility(View.VISIBLE);
        }

        halfAdLayout = findViewById(R.id.half_ad);

        // The half-screen ad area is hidden only when offline and is never made visible here.
        if (!isNetworkAvailable()) {
            halfAdLayout.setVisibility(View.GONE);
        }

    }


}
