/*
 * Lists the .mp4 files of the images folder newest first and inserts a native ad slot at every
 * fifth place, keeping three parallel lists whose indices are the adapter positions
 * VideoGridAdapter reads. onCreate fills the lists and starts one ad load per slot; a loaded ad
 * writes itself into its slot and asks the adapter to rebind that position. Taps arrive through
 * RecyclerItemClickListener and open SharingActivity with the video's path, while taps on ad slots
 * are ignored.
 */
package in.elnevan.MotionPicture;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

import in.elnevan.MotionPicture.render.BitmapUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * The saved videos, newest first, with an ad slot at every fifth place. A tap on a video opens
 * SharingActivity on its file.
 */
public class MyVideos extends AppCompatActivity {

    /**
     * Marks an ad slot whose ad has not loaded yet; a loaded ad replaces it with 0 or 1.
     */
    private static final int AD_SLOT = 200;

    /** Parallel lists read by VideoGridAdapter: a video place has its index, an ad place its ad and type. */
    private final List<Object> videoIndices = new ArrayList<>();
    private final List<Object> ads = new ArrayList<>();
    private final List<Object> adTypes = new ArrayList<>();
    private final ArrayList<String> videoPaths = new ArrayList<>();
    private VideoGridAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_videos);

        // listFiles can return null, for example when the folder cannot be read, so the list then
        // stays empty.
        File[] files = BitmapUtils.getOrCreateExternalDir(getString(R.string.images_folder)).listFiles();
        if (files != null) {
            // Sorted by descending lastModified, so the newest file comes first.
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    return Long.compare(b.lastModified(), a.lastModified());
                }
            });
            for (File file : files) {
                if (file.getName().endsWith(".mp4")) {
                    videoPaths.add(file.getPath());
                }
            }
        }

        // Places (position + 1) % 5 == 0 are ad slots, as the adapter's view types say.
        for (int position = 0, video = 0; video < videoPaths.size(); position++) {
            if ((position + 1) % 5 == 0) {
                videoIndices.add(null);
                ads.add(null);
                adTypes.add(AD_SLOT);
                loadAd(position);
            } else {
                videoIndices.add(video++);
                ads.add(null);
                adTypes.add(null);
            }
        }

        RecyclerView recyclerView = findViewById(R.id.videosrecycle);
        adapter = new VideoGridAdapter(this, videoIndices, ads, adTypes, videoPaths, false);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.ItemClickCallback() {
            @Override
            public void onItemClick(View view, int position) {
                // An ad slot has no video index, so its tap does nothing.
                if (videoIndices.get(position) != null) {
                    Intent intent = new Intent(MyVideos.this, SharingActivity.class);
                    // The stored Integer is unboxed to index videoPaths.
                    intent.putExtra("path", videoPaths.get((int) videoIndices.get(position)));
                    startActivity(intent);
                }
            }
        }));
    }

    /** A native ad that loads fills the slot at this position: type 0 app install, 1 content. */
    private void loadAd(final int position) {
        // Each slot gets its own loader; whichever format arrives sets the ad and its type at the
        // captured position, keeping the lists aligned with the adapter.
        AdLoader.Builder builder = new AdLoader.Builder(this, getString(R.string.native_id));
        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                ads.set(position, ad);
                adTypes.set(position, 0);
                adapter.notifyItemChanged(position);
            }
        });
        builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
            @Override
            public void onContentAdLoaded(NativeContentAd ad) {
                ads.set(position, ad);
                adTypes.set(position, 1);
                adapter.notifyItemChanged(position);
            }
        });
        builder.build().loadAd(new AdRequest.Builder().build());
    }
}
