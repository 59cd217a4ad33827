/*
 * Builds the app's start screen. Two buttons lead to the crop screen or the saved-videos screen,
 * after a storage permission check and an optional interstitial ad. Other buttons rate or share
 * the app, and a horizontal list opens store pages for other apps. onCreate wires every view and
 * starts loading a banner, an interstitial and a native ad; the native loader hands the served ad
 * to populateAppInstallAd or populateContentAd by format. openCropScreen and openVideosScreen
 * record their target in pendingAction before asking for permission, so onRequestPermissionsResult
 * can resume the same navigation once both permissions are granted.
 */
package in.elnevan.MotionPicture;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

import java.util.List;

public class StartActivity extends AppCompatActivity {

    /**
     * Drawables for the promo list. Index i here, in appNames and in appLinks must describe the
     * same entry: ThemeAdapter shows images and names by position, and the click handler opens
     * appLinks[position]. All three arrays hold 15 entries, so adding to one without the others
     * breaks that pairing.
     */
    private int[] themeImages = {R.drawable.adapp1,R.drawable.adapp3,R.drawable.adapp13,R.drawable.adapp15,R.drawable.adapp2,
            R.drawable.adapp6,R.drawable.adapp7,R.drawable.adapp8,R.drawable.adapp9,R.drawable.adapp10,
            R.drawable.adapp11,R.drawable.adapp14,R.drawable.adapp12,R.drawable.adapp5,R.drawable.adapp4,
    };
    /**
     * Captions shown under each promo image, in the same order as themeImages.
     */
    private String[] appNames = {"Video Crop -Cut Video","PhotoVid - Photo Video Maker with Music","Blur Video, Square Blur Video",
            "Video Color Effects - Video Filters","Video Converter All MP3, 3GP, MOV, AVI Convert","Video Editor - Trim, Merge, Compress, Speed, Mute",
            "Video Crop - Video Cutter & Crop, Video Trimmer","Motion Picture - Photo Motion Animation","Photo Lab - Bokeh Effects",
            "Telugu Calender 2020","Audio Editor Cutter, Merger, Video - mp3, aac, wav","Dispersion effect,Pixel Effect - Photo Editor",
            "Mosaic Photo Collage Effect - Photo Editor","Photo Compressor In KB and MB","Photo motion - Moving Pictures"
    };
    /**
     * Store pages opened when a promo item is tapped; the tapped position selects the entry.
     */
    private String[] appLinks = {"https://play.google.com/store/apps/details?id=com.myapps.cropvideo",
            "https://play.google.com/store/apps/details?id=com.myapps.PhotoVid",
            "https://play.google.com/store/apps/details?id=in.techapps.blurvideo",
            "https://play.google.com/store/apps/details?id=in.techapps.videofilters",

            "https://play.google.com/store/apps/details?id=com.elnevan.videoconvertorall",
            "https://play.google.com/store/apps/details?id=in.elnevan.myeditor",
            "https://play.google.com/store/apps/details?id=com.elnevan.cropeditor",
            "https://play.google.com/store/apps/details?id=in.elnevan.MotionPicture",
            "https://play.google.com/store/apps/details?id=com.myapps.newyearframes",

            "https://play.google.com/store/apps/details?id=in.elnevan.TeluguCalender2020",
            "https://play.google.com/store/apps/details?id=in.elnevan.audioEditor",
            "https://play.google.com/store/apps/details?id=in.techapps.pixeleffect",
            "https://play.google.com/store/apps/details?id=in.techapps.mosaiceffect",
            "https://play.google.com/store/apps/details?id=com.myapps.compressinkb",
            "https://play.google.com/store/apps/details?id=com.myapps.motionpicture"
    };

    private RecyclerView adsRecycler;
    private ThemeAdapter adapter;
    /**
     * Latest interstitial request, rebuilt with the test devices each time the interstitial is
     * reloaded after a close or a failure.
     */
    private AdRequest adRequest;
    /**
     * One interstitial is shared by both navigation paths. Its listener is replaced before every
     * show, so callbacks always refer to the current target screen.
     */
    private InterstitialAd interstitialAd;
    /**
     * Target screen for the pending navigation: 1 means the crop screen and 2 means the
     * saved-videos screen. In onRequestPermissionsResult any value other than 1 leads to the
     * videos screen, so the default 0 would too.
     */
    private int pendingAction;

    /**
     * Attribution badge and loading label of the native ad area; both populate methods swap their
     * visibility once an ad is bound.
     */
    TextView adAttribution, adLoading;
    FrameLayout adPlaceholder;
    RelativeLayout halfAd;

    /**
     * Binds an app-install native ad into its inflated layout. Each asset view is first registered
     * with the ad view so the SDK can track it, then filled from the ad. Only the first image is
     * shown, and an empty image list leaves the image view as the layout defines it. The icon is
     * read without a null check, unlike price and rating.
     */
    private void populateAppInstallAd(NativeAppInstallAd nativeAppInstallAd,
                                      NativeAppInstallAdView adView) {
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

        List<NativeAd.Image> images = nativeAppInstallAd.getImages();
        // With three images, for example, only images.get(0) is displayed.
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        // Price and rating may be missing, so they are hidden when absent.
        if (nativeAppInstallAd.getPrice() == null) {
            // INVISIBLE rather than GONE keeps the price slot's space, so the layout doesn't shift
            // between ads with and without a price.
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAppInstallAd.getPrice());
        }

        // getStarRating returns a boxed Double, so null means no rating; otherwise it is narrowed
        // to float for the RatingBar.
        if (nativeAppInstallAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAppInstallAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        // Assign native ad object to the native view.
        adView.setNativeAd(nativeAppInstallAd);

        // Only after the content is bound does the attribution appear and the loading label leave
        // the layout.
        adAttribution.setVisibility(View.VISIBLE);
        adLoading.setVisibility(View.GONE);


    }

    /**
     * Content-ad counterpart of populateAppInstallAd: it registers the asset views, fills the
     * texts, shows the first image if there is one, and hides the logo slot when the ad carries no
     * logo. Here the call to action is set through a TextView cast rather than a Button.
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

        // INVISIBLE keeps the logo's space reserved, as with the price view of the app-install
        // layout.
        if (logoImage == null) {
            adView.getLogoView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
            adView.getLogoView().setVisibility(View.VISIBLE);
        }

        // Assign native ad object to the native view.
        adView.setNativeAd(nativeContentAd);

        adAttribution.setVisibility(View.VISIBLE);
        adLoading.setVisibility(View.GONE);


    }

    /**
     * Returns true when the system reports no active network, or reports one that isn't connected.
     * onCreate uses it to hide the banner and the half-ad block.
     */
    private boolean isNetworkUnavailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo == null || !activeNetworkInfo.isConnected();
    }

    /**
     * Asks for read and write external storage together under request code 0, the code
     * onRequestPermissionsResult handles. If a rationale should be shown for either permission,
     * which happens after an earlier denial, a custom dialog explains the need first, and only its
     * continue button sends the request. Otherwise the system prompt is shown directly.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void requestStoragePermission() {


        if (ActivityCompat
                .shouldShowRequestPermissionRationale(this,
                        Manifest.permission.READ_EXTERNAL_STORAGE) || ActivityCompat
                .shouldShowRequestPermissionRationale(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

            //If the user has denied the permission previously your code will come to this block
            //Explain here why you need this permission
            final Dialog dialog = new Dialog(StartActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.permissions_dialog);
            TextView noNow = dialog.findViewById(R.id.notnow);
            TextView dialogtext = dialog.findViewById(R.id.dialogtext);

            // This text replaces whatever the dialog layout defines for the explanation.
            dialogtext.setText("To Get Photos from your device, allow this app to Access photos");

            TextView continue1 = dialog.findViewById(R.id.continue1);

            noNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Declining here sends no request, so onRequestPermissionsResult is never
                    // called for this tap; pendingAction stays set until the next button press
                    // overwrites it.
                    Toast.makeText(getApplicationContext(), "Cannot access photos from your device, To use this option allow the storage permission in app settings", Toast.LENGTH_LONG).show();
                    dialog.dismiss();
                }
            });


            // Continue sends the same two-permission request as the else branch, so the result
            // arrives under code 0 either way.
            continue1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityCompat
                            .requestPermissions(StartActivity.this,
                                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    0);
                    dialog.dismiss();
                }
            });

            dialog.show();


        } else {
            //And finally ask for the permission
            ActivityCompat
                    .requestPermissions(this,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            0);
        }
    }

    /**
     * Sets up the screen in one pass: ad SDK initialisation, banner, interstitial preload, button
     * handlers, promo list and native ad loader, and finally hides ad areas when offline. The
     * network checks run only here, so later connectivity changes don't alter which ad areas are
     * shown.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_start);

        //admob

        MobileAds.initialize(this,

                getResources().getString(R.string.admob_id));

        AdView adView = findViewById(R.id.adView);
        // Banner visibility depends on connectivity at creation only; the load request below is
        // sent either way.
        if (isNetworkUnavailable()) {
            adView.setVisibility(View.GONE);
        } else {
            adView.setVisibility(View.VISIBLE);
        }
        AdRequest bannerRequest = new AdRequest.Builder().build();
        adView.loadAd(bannerRequest);

        // Preloads the interstitial so it is likely ready when the user taps start or creations.
        // The two open methods check isLoaded and skip the ad when none is ready.
        interstitialAd = new InterstitialAd(this);
        // Defined in res/values/strings.xml
        interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));

        // Create ad request.
        adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        // Begin loading your interstitial.

        findViewById(R.id.start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bounce animation runs alongside navigation and doesn't delay openCropScreen.
                findViewById(R.id.start).startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.btn_bounce));

                openCropScreen();
            }
        });

        findViewById(R.id.creation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.creation).startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.btn_bounce));

                openVideosScreen();
            }
        });
        findViewById(R.id.rate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.rate).startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.btn_bounce));
                // The market scheme is handled by the installed store app and opens this app's own
                // listing.
                String url = "market://details?id=in.elnevan.MotionPicture";

                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(uri);
                startActivity(intent);
            }
        });

        findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.share).startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.btn_bounce));
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String url = "https://play.google.com/store/apps/details?id=in.elnevan.MotionPicture" ;
                sendIntent.setType("text/plain");
                sendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "The Best Video Convertor app  " + url);
                // The chooser lets the user pick any app that accepts plain text, and it sends the
                // app link inside the message.
                startActivity(Intent.createChooser(sendIntent, "Share link!"));
            }
        });

        // The promo list scrolls horizontally. ThemeAdapter gets only images and names, while the
        // links stay here and are looked up by the tapped position.
        adsRecycler = findViewById(R.id.adsrecycle);
        adapter = new ThemeAdapter(getApplicationContext(), themeImages, appNames);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        adsRecycler.setLayoutManager(mLayoutManager);
        adsRecycler.setItemAnimator(new DefaultItemAnimator());
        adsRecycler.setAdapter(adapter);
        adsRecycler.addOnItemTouchListener(new RecyclerItemClickListener(getApplicationContext(), new RecyclerItemClickListener.ItemClickCallback() {
            @Override
            public void onItemClick(View view, int position) {

                // Any failure while reading the link or starting the activity, such as no app able
                // to handle the URL, becomes a short toast instead of a crash.
                try {
                    String url = appLinks[position];
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(uri);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(StartActivity.this, "Sorry Playstore link not found", Toast.LENGTH_SHORT).show();
                }


            }
        }));

        //advanced ads

        adAttribution = findViewById(R.id.adattrid);
        adLoading = findViewById(R.id.adload);

        adPlaceholder = findViewById(R.id.fl_adplaceholder);

        // One AdLoader accepts both the app-install and the content format. Whichever format is
        // served calls its own listener, which inflates the matching layout, binds it, and
        // replaces the placeholder's contents, so the placeholder holds one native ad.
        AdLoader.Builder builder = new AdLoader.Builder(this,
                getString(R.string.native_id));

        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater()
                        .inflate(R.layout.ad_app_install, null);
                populateAppInstallAd(ad, adView);
                // Clearing first removes any child the placeholder already holds, so the new ad
                // doesn't stack on top of it.
                adPlaceholder.removeAllViews();
                adPlaceholder.addView(adView);

            }
        });

        builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
            /** Called when a {@link NativeContentAd} has loaded. */
            @Override
            public void onContentAdLoaded(NativeContentAd ad) {
                NativeContentAdView adView = (NativeContentAdView) getLayoutInflater().inflate(R.layout.ad_content, null);
                populateContentAd(ad, adView);
                adPlaceholder.removeAllViews();
                adPlaceholder.addView(adView);
            }
        });

        // A failed native load changes no view.
        AdListener adListener = new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {

            }
        };


        builder.withAdListener(adListener);

        AdLoader adLoader = builder.build();

        // A single request is made; which listener fires depends on the format served.
        adLoader.loadAd(new AdRequest.Builder().build());

        // This check uses isConnectedOrConnecting, which is broader than the isConnected test in
        // isNetworkUnavailable, so a network that is still coming up counts as available here.
        ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        /*Show the ad loading label only while a network is available, otherwise hide the native ad area*/
        if (activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting()) {
            // The loading label shows until a populate method hides it.
            adLoading.setVisibility(View.VISIBLE);
        } else {
            adLoading.setVisibility(View.GONE);
            adPlaceholder.setVisibility(View.GONE);
        }

        // The half-ad block is only ever hidden here, never shown, so when online it keeps its
        // layout default.
        halfAd=findViewById(R.id.half_ad);
        if (isNetworkUnavailable()) {
            halfAd.setVisibility(View.GONE);

        }
    }

    /**
     * Resumes navigation for request code 0. Only when exactly two results come back and both
     * permissions are granted does it open the screen chosen by pendingAction, through the
     * interstitial when one is loaded. A denial, or a cancelled request with empty arrays, leaves
     * the user on this screen. Other request codes go to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 0: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length == 2
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    // This follows the same ad-then-navigate flow as the open methods, but picks
                    // the screen from pendingAction, because the permission result arrives
                    // asynchronously.
                    if (interstitialAd.isLoaded()) {
                        // Show the ad if it's ready.
                        interstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                // Create ad request.
                                AdRequest.Builder builder = new AdRequest.Builder();
                                // addTestDevice makes these registered devices receive test ads
                                // for the reloaded request.
                                builder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
                                builder.addTestDevice("EA0E9DFEA80CE8AD2DBBBA3D51AF09E7");

                                adRequest = builder.build();

                                // A failed reload must open no screen: its listener opens nothing.
                                interstitialAd.setAdListener(new AdListener() {});
                                // Begin loading your interstitial.
                                interstitialAd.loadAd(adRequest);
                                // pendingAction 1 opens the crop screen; 2, or any other value,
                                // opens the saved-videos screen.
                                if (pendingAction == 1) {
                                    startActivity(new Intent(StartActivity.this, CropActivity.class));

                                } else {
                                    startActivity(new Intent(StartActivity.this, MyVideos.class));
                                }
                            }

                            // Runs if a load fails while this listener is installed: it requests a
                            // new ad and still opens the pending screen, so navigation doesn't
                            // depend on the ad.
                            @Override
                            public void onAdFailedToLoad(int errorCode) {
                                // Code to be executed when an ad request fails.
                                AdRequest.Builder builder = new AdRequest.Builder();
                                builder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
                                builder.addTestDevice("EA0E9DFEA80CE8AD2DBBBA3D51AF09E7");

                                adRequest = builder.build();

                                // Begin loading your interstitial.
                                interstitialAd.loadAd(adRequest);
                                if (pendingAction == 1) {
                                    startActivity(new Intent(StartActivity.this, CropActivity.class));

                                } else {
                                    startActivity(new Intent(StartActivity.this, MyVideos.class));
                                }
                            }

                            @Override
                            public void onAdOpened() {
                            }
                        });

                        // show() returns at once; the screen opens from onAdClosed after the user
                        // dismisses the ad.
                        interstitialAd.show();
                    } else {
                        // No ad is ready, so the pending screen opens immediately.
                        if (pendingAction == 1) {
                            startActivity(new Intent(this, CropActivity.class));

                        } else {
                            startActivity(new Intent(this, MyVideos.class));
                        }
                    }
                }

                // Returning here keeps request code 0 away from the superclass call below.
                return;
            }


            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Entry point of the start button. It records pendingAction 1 before anything else, so that if
     * either storage permission is missing, the asynchronous permission result still knows which
     * screen was meant. With both permissions granted, it shows a loaded interstitial and opens
     * CropActivity when the ad closes, or opens CropActivity at once if no ad is ready.
     */
    public void openCropScreen() {
        pendingAction = 1;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            //Calling the requestStoragePermission() method if we dont have permission
            requestStoragePermission();

        } else {
            // isLoaded is checked first, so the ad is only shown when it has finished loading.
            if (interstitialAd.isLoaded()) {
                // Show the ad if it's ready.
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        // Create ad request.
                        AdRequest.Builder builder = new AdRequest.Builder();
                        // These test devices receive test ads for the next interstitial, which is
                        // requested below.
                        builder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
                        builder.addTestDevice("EA0E9DFEA80CE8AD2DBBBA3D51AF09E7");

                        adRequest = builder.build();

                        // A failed reload must open no screen: its listener opens nothing.
                        interstitialAd.setAdListener(new AdListener() {});
                        // Begin loading your interstitial.
                        interstitialAd.loadAd(adRequest);
                        // The reload has already been requested when CropActivity starts, so a
                        // later tap may find a fresh ad.
                        startActivity(new Intent(StartActivity.this, CropActivity.class));
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // Code to be executed when an ad request fails.
                        AdRequest.Builder builder = new AdRequest.Builder();
                        builder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
                        builder.addTestDevice("EA0E9DFEA80CE8AD2DBBBA3D51AF09E7");

                        adRequest = builder.build();

                        // Begin loading your interstitial.
                        interstitialAd.loadAd(adRequest);

                        // Navigation still happens after a failed load, so the button never ends
                        // without opening CropActivity.
                        startActivity(new Intent(StartActivity.this, CropActivity.class));

                    }

                    @Override
                    public void onAdOpened() {
                    }
                });

                // CropActivity starts from onAdClosed once the ad is dismissed, not here.
                interstitialAd.show();
            } else {
                startActivity(new Intent(this, CropActivity.class));
            }

        }


    }

    /**
     * Same flow as openCropScreen, with pendingAction 2 and MyVideos as the destination.
     */
    public void openVideosScreen() {

        pendingAction = 2;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            //Calling the requestStoragePermission() method if we dont have permission
            requestStoragePermission();

        } else {
            // When no ad is loaded, MyVideos opens directly in the else branch below.
            if (interstitialAd.isLoaded()) {
                // Show the ad if it's ready.
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        // Create ad request.
                        AdRequest.Builder builder = new AdRequest.Builder();
                        builder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
                        builder.addTestDevice("EA0E9DFEA80CE8AD2DBBBA3D51AF09E7");

                        adRequest = builder.build();

                        // A failed reload must open no screen: its listener opens nothing.
                        interstitialAd.setAdListener(new AdListener() {});
                        // Begin loading your interstitial.
                        interstitialAd.loadAd(adRequest);
                        // The empty listener set just above means a failed reload after this close
                        // opens nothing.
                        startActivity(new Intent(StartActivity.this, MyVideos.class));
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // Code to be executed when an ad request fails.
                        AdRequest.Builder builder = new AdRequest.Builder();
                        builder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
                        builder.addTestDevice("EA0E9DFEA80CE8AD2DBBBA3D51AF09E7");

                        adRequest = builder.build();

                        // Begin loading your interstitial.
                        interstitialAd.loadAd(adRequest);

                        // Navigation still happens when the ad fails, so MyVideos always opens
                        // from this path.
                        startActivity(new Intent(StartActivity.this, MyVideos.class));

                    }

                    @Override
                    public void onAdOpened() {
                    }
                });

                interstitialAd.show();
            } else {
                // No ad is ready, so the saved-videos screen opens immediately.
                startActivity(new Intent(this, MyVideos.class));
            }
        }
    }

}
