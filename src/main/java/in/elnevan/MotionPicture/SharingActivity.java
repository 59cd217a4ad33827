/*
 * Shows a saved MP4 whose file path arrives as the "path" intent extra, and offers share actions
 * for it. onCreate must run first: it builds the share URI, sets up an ad banner and wires the
 * video listeners. The prepare listener resizes the video to fit while keeping its aspect ratio,
 * then starts playback. The completion listener and the play button switch between playing and
 * replay. Each share handler sends the same URI with an ACTION_SEND intent, either to one named
 * package or through the system chooser.
 */
package in.elnevan.MotionPicture;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;

public class SharingActivity extends androidx.appcompat.app.AppCompatActivity{

    private VideoView videoView;
    private RelativeLayout videoParentLayout;
    private ImageView playButton;
    private String videoPath;
    /**
     * Built once in onCreate from the "path" extra, and sent as EXTRA_STREAM by every share
     * handler.
     */
    private Uri shareUri;
    /**
     * Reports true only when the package manager finds the package; a NameNotFoundException means
     * it is not installed.
     */
    private boolean isPackageInstalled(String packagename){
        PackageManager pm = getPackageManager();
        try{
            pm.getPackageInfo(packagename,PackageManager.GET_ACTIVITIES);
            return true;
        }catch (PackageManager.NameNotFoundException e){
            return false;
        }
    }
    /**
     * Returns false when there is no active network, so its caller hides the ad banner.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Opens the system chooser so any app that accepts an MP4 video stream can receive shareUri.
     */
    public void moreapps(View view)
    {
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("video/mp4");
        intent.putExtra(Intent.EXTRA_STREAM, this.shareUri);
        startActivity(Intent.createChooser(intent, "Share Image"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(in.elnevan.MotionPicture.R.layout.activity_sharing);

        videoView = findViewById(in.elnevan.MotionPicture.R.id.vedio);
        videoParentLayout = findViewById(in.elnevan.MotionPicture.R.id.videoview_addaudio_parentLayout);

        // The launching intent must carry a "path" string extra; a null path makes the File
        // constructor throw.
        videoPath = getIntent().getStringExtra("path");
        File file = new File(videoPath);
        // On API 23 and up the file goes out as a content URI through FileProvider, whose
        // authority must match the app's provider declaration; older versions use a plain file
        // URI.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            this.shareUri = FileProvider.getUriForFile(getApplicationContext(), "in.elnevan.MotionPicture.fileprovider", file);
        }
        else {
            this.shareUri = Uri.fromFile(file);
        }

        playButton = findViewById(in.elnevan.MotionPicture.R.id.play);

        AdView mAdView = findViewById(in.elnevan.MotionPicture.R.id.adView);
        // Offline devices hide the banner, but the ad request below is still sent.
        mAdView.setVisibility(isNetworkConnected() ? View.VISIBLE : View.GONE);
        AdRequest.Builder builder = new AdRequest.Builder();
        builder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
        mAdView.loadAd(builder.build());

        // A failure while setting the source is only logged, so the screen still opens.
        try{
            videoView.setVideoPath(videoPath);
            videoView.setMediaController(null);
            videoView.requestFocus();
        }catch (Exception ex){
            ex.printStackTrace();
        }

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Worked example: a 1920x1080 video has ratio 1.78; in a 1080x1920 parent (ratio
                // 0.5625) the video is wider, so it gets width 1080 and height 1080/1.78 ≈ 607.
                float video_ratio= (float) mediaPlayer.getVideoWidth()/(float)mediaPlayer.getVideoHeight();
                final int width = videoParentLayout.getWidth();
                final int height= videoParentLayout.getHeight();

                float screen_ratio = (float)width / (float)height;

                ViewGroup.LayoutParams videoParams = videoView.getLayoutParams();

                // Fit the video inside the parent while keeping its aspect ratio
                if (video_ratio >screen_ratio){
                    videoParams.width = width;
                    videoParams.height = (int) ((float)width / video_ratio);
                } else {
                    videoParams.width = (int) ((float)height * video_ratio);
                    videoParams.height = height;
                }
                videoView.setLayoutParams(videoParams);

                // The parent is shrunk to the video's box; FrameLayout params expect
                // videoParentLayout's own container to be a FrameLayout.
                FrameLayout.LayoutParams layoutParams= new FrameLayout.LayoutParams(videoParams.width,videoParams.height);
                videoParentLayout.setLayoutParams(layoutParams);
                // Playback starts as soon as the file is prepared, so the play button is hidden.
                videoView.start();
                playButton.setVisibility(View.INVISIBLE);
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // The button comes back only when playback ends; pressing it hides it again and
                // starts the video from the beginning.
                playButton.setVisibility(View.VISIBLE);
            }
        });


        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playButton.setVisibility(View.INVISIBLE);
                videoView.start();
            }
        });
    }

    public void openface(View view)
    {
        // The if governs the whole try/catch as one statement, so the else pairs with the install
        // check: a missing app gets a long toast, and a failing startActivity gets a short one.
        if (isPackageInstalled("com.facebook.katana"))
        try {
            getPackageManager().getPackageInfo("com.facebook.katana", 0);
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, this.shareUri);
            intent.setType("video/mp4");
            intent.setPackage("com.facebook.katana");
            startActivity(intent);
            return;
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Facebook Not Updated", Toast.LENGTH_SHORT).show();
            return;
        }
        else
            Toast.makeText(getApplicationContext(), "Facebook is not currently installed on your phone", Toast.LENGTH_LONG).show();
    }

    public void openinsta(View view)
    {
        // Same shape as openface: the intent goes only to this package, with a short toast if
        // sending fails and a long one if the package is absent.
        if (isPackageInstalled("com.instagram.android"))
        try {
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("video/mp4");
            intent.putExtra(Intent.EXTRA_STREAM, this.shareUri);
            intent.setPackage("com.instagram.android");
            startActivity(intent);
            return;
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Internal Error", Toast.LENGTH_SHORT).show();
            return;
        }
        else
            Toast.makeText(getApplicationContext(), "Instagram is not currently installed on your phone", Toast.LENGTH_LONG).show();
    }

    public void openwhatsapp(View view)
    {
        // Same pattern as the other direct share handlers, but this intent also grants read access
        // to the URI.
        if (isPackageInstalled("com.whatsapp"))
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setPackage("com.whatsapp");
            intent.putExtra(Intent.EXTRA_STREAM, this.shareUri);
            intent.setType("video/mp4");
            // Lets the receiving app open the content URI that FileProvider produced on newer API
            // levels.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
            return;
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Internal Error", Toast.LENGTH_SHORT).show();
            return;
        }
        else
            Toast.makeText(getApplicationContext(), "WhatsApp is not currently installed on your phone", Toast.LENGTH_LONG).show();
    }



}
