/*
 * Fills a RecyclerView grid in which video thumbnails alternate with native ad cards. The caller
 * passes parallel lists indexed by adapter position: ads, whose size is the item count, adTypes,
 * and videoIndices, which maps a video position to its index in imagePaths. getItemViewType picks
 * 0 for a video row or 1 for an ad slot, onCreateViewHolder inflates the matching holder, and
 * onBindViewHolder either loads the thumbnail with Glide or binds the ad through bindAppInstallAd
 * or bindContentAd. Each list needs an entry at every position where it is read, or get throws.
 */
package in.elnevan.MotionPicture;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestBuilder;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    /**
     * Positions (n+1) multiples of this value become ad slots. The fixed 4 in getItemViewType() matches only the
     * value 5.
     */
    public int adInterval = 5;
    /**
     * Holds NativeAppInstallAd or NativeContentAd objects at ad positions; entries may be null,
     * and its size sets the item count.
     */
    private final List<Object> ads;
    /**
     * Entries are unboxed with an (int) cast, so every ad position needs a non-null Integer here.
     */
    private final List<Object> adTypes;
    /**
     * Maps a video position to an index into imagePaths; it is read only at video positions, where
     * it must hold a non-null Integer.
     */
    private final List<Object> videoIndices;
    /**
     * File paths used both as the Glide load source and, through their last name segment, as the
     * row title.
     */
    private ArrayList<String> imagePaths;

    /**
     * Display metrics.
     */
    private DisplayMetrics displayMetrics;

    /**
     * The lists are kept by reference, so later changes the caller makes to them are what binding
     * reads.
     */
    public VideoGridAdapter(Context context, List<Object> videoIndices, List<Object> ads, List<Object> adTypes, ArrayList<String> imagePaths,
                            boolean isloaded) {
        this.context = context;
        this.imagePaths = imagePaths;
        this.ads = ads;
        this.adTypes = adTypes;
        this.videoIndices = videoIndices;

    }


    @Override
    public int getItemCount() {
        // Counts the entries of ads, so ads must have one entry per row, video rows included.
        return ads.size();
    }

    @Override
    public int getItemViewType(int position) {
        // With adInterval 5, the branches put ad slots at positions 4, 9, 14 and so on: position 4
        // through the early range, later ones through (position + 1) % 5 == 0. For 12 items,
        // positions 4 and 9 are ads and the other ten are videos.
        if (position == 0) {
            return 0;
        } else if (position <= adInterval - 1) {
            if (position % 4 == 0) {
                return 1;
            } else {
                return 0;
            }

        } else if (getItemCount() % adInterval == 0 && position == getItemCount() - 1) {
            return 1;
        } else if ((position + 1) % adInterval == 0) {
            return 1;
        } else {
            return 0;
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any non-zero type gets the ad layout; only type 0 gets a video layout.
        if (viewType != 0) {
            View inflatedView = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.native_express_ad_container1, parent, false);
            return new ContentAdHolder(inflatedView);
        } else {
            View inflatedview = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.video, parent, false);
            return new VideoHolder(inflatedview);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case 0:
                VideoHolder videoHolder = (VideoHolder)holder;
                // Positions include ad slots, so the video's path index comes from videoIndices
                // rather than from position.
                int videoIndex = (int) videoIndices.get(position);
                RequestBuilder< Drawable> request = com.bumptech.glide.Glide.with(context)
                        .load(imagePaths.get(videoIndex));
                // thumbnail(0.5f) has Glide show a half-resolution load of the same image first,
                // replaced once the full load finishes.
                request.thumbnail(0.5f);
                request.into(videoHolder.thumbnail);
                File file=new File(imagePaths.get(videoIndex));
                // The title is the last path segment; for example, "/a/b/clip.mp4" gives
                // "clip.mp4".
                videoHolder.titleView.setText(file.getName());
                break;
            case 1:
                final ContentAdHolder contentHolder = (ContentAdHolder) holder;
                // A recycled holder is first put back to its inflated layout, which type 200 and
                // null ads keep. Type 0 is an app-install ad and 1 a content ad.
                contentHolder.appInstallAdView.setVisibility(View.GONE);
                contentHolder.contentAdView.setVisibility(View.GONE);
                contentHolder.adLayout.setVisibility(View.VISIBLE);
                contentHolder.attributionView.setVisibility(View.GONE);
                // Binding goes ahead only for a non-null ad of a known type, and the cast must
                // match that type: a type-0 entry has to hold a NativeAppInstallAd and a type-1
                // entry a NativeContentAd, or ClassCastException is thrown.
                if (((int) adTypes.get(position)) != 200) {
                    if (((int) adTypes.get(position)) == 0 && ads.get(position) != null) {
                        NativeAppInstallAd appInstallAd = (NativeAppInstallAd) ads.get(position);
                        bindAppInstallAd(appInstallAd, contentHolder.appInstallAdView, contentHolder.contentAdView, contentHolder.adLayout, contentHolder.attributionView);
                    }
                    if (((int) adTypes.get(position)) == 1 && ads.get(position) != null) {
                        NativeContentAd contentAd = (NativeContentAd) ads.get(position);
                        bindContentAd(contentAd, contentHolder.appInstallAdView, contentHolder.contentAdView, contentHolder.adLayout, contentHolder.attributionView);
                    }
                }
                break;
        }
    }

    /**
     * Holds the thumbnail and title of one video row; the thumbnail is sized once, when the holder
     * is created.
     */
    private class VideoHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        TextView titleView;

        VideoHolder(View view) {
            super(view);

            thumbnail = view.findViewById(R.id.theme_img);
            titleView = view.findViewById(R.id.vname);
            // Overwrites the adapter-wide displayMetrics field each time a holder is made.
            displayMetrics = context.getResources().getDisplayMetrics();
            int width = displayMetrics.widthPixels;
            // Height is half the screen width, giving a 2:1 box; a 1080-pixel screen gives 1080 x
            // 540, and for an odd width such as 1081 the (int) cast truncates 540.5 to 540.
            double height = (displayMetrics.widthPixels / 2.0);
            thumbnail.getLayoutParams().width = width;
            thumbnail.getLayoutParams().height = (int) height;

        }


    }

    /**
     * Holds both native ad views plus the placeholder layout and attribution label;
     * onBindViewHolder resets their visibility, and a bind method then shows the view that matches
     * the ad.
     */
    private class ContentAdHolder extends RecyclerView.ViewHolder {
        NativeContentAdView contentAdView;
        NativeAppInstallAdView appInstallAdView;
        RelativeLayout adLayout;
        TextView attributionView;


        ContentAdHolder(View itemView) {
            super(itemView);
            contentAdView = itemView.findViewById(R.id.native_content_view_card);
            appInstallAdView = itemView.findViewById(R.id.native_install_view_card);
            adLayout = itemView.findViewById(R.id.lltt);
            attributionView = itemView.findViewById(R.id.adsattribution);
        }
    }

    /**
     * Shows the app-install view in place of the content view, registers its child views as the
     * ad's asset views and fills them, then attaches the ad; after that the placeholder is hidden
     * and the attribution label shown.
     */
    private void bindAppInstallAd(NativeAppInstallAd appInstallAd, NativeAppInstallAdView appInstallAdView, NativeContentAdView contentAdView, RelativeLayout adLayout, TextView attributionView) {
        contentAdView.setVisibility(View.GONE);
        appInstallAdView.setVisibility(View.VISIBLE);

        // Asset views are registered before setNativeAd is called below, so the ad view knows
        // which child shows each asset.
        appInstallAdView.setHeadlineView(appInstallAdView.findViewById(R.id.appinstall_headline));
        appInstallAdView.setImageView(appInstallAdView.findViewById(R.id.appinstall_image));
        appInstallAdView.setBodyView(appInstallAdView.findViewById(R.id.appinstall_body));
        appInstallAdView.setCallToActionView(appInstallAdView.findViewById(R.id.appinstall_call_to_action));
        appInstallAdView.setIconView(appInstallAdView.findViewById(R.id.appinstall_app_icon));
        appInstallAdView.setPriceView(appInstallAdView.findViewById(R.id.appinstall_price));
        appInstallAdView.setStarRatingView(appInstallAdView.findViewById(R.id.appinstall_stars));

        // Some assets are guaranteed to be in every NativeAppInstallAd.
        ((TextView) appInstallAdView.getHeadlineView()).setText(appInstallAd.getHeadline());
        ((TextView) appInstallAdView.getBodyView()).setText(appInstallAd.getBody());
        ((Button) appInstallAdView.getCallToActionView()).setText(appInstallAd.getCallToAction());
        ((ImageView) appInstallAdView.getIconView()).setImageDrawable(
                appInstallAd.getIcon().getDrawable());

        // Some aren't guaranteed, however, and should be checked.
        List<NativeAd.Image> images = appInstallAd.getImages();
        // Only the first image is shown; an empty list leaves the image view as it was.
        if (images.size() > 0) {
            ((ImageView) appInstallAdView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        // INVISIBLE rather than GONE keeps the price's space in the layout.
        if (appInstallAd.getPrice() == null) {
            appInstallAdView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            appInstallAdView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) appInstallAdView.getPriceView()).setText(appInstallAd.getPrice());
        }

        // getStarRating returns a Double; null hides the bar, otherwise the value is converted to
        // float for the RatingBar.
        if (appInstallAd.getStarRating() == null) {
            appInstallAdView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) appInstallAdView.getStarRatingView())
                    .setRating(appInstallAd.getStarRating().floatValue());
            appInstallAdView.getStarRatingView().setVisibility(View.VISIBLE);
        }


        // Assign native ad object to the native view.
        appInstallAdView.setNativeAd(appInstallAd);
        // With an ad bound, the placeholder hides and the attribution label shows;
        // onBindViewHolder resets both before the next bind.
        adLayout.setVisibility(View.GONE);
        attributionView.setVisibility(View.VISIBLE);
    }

    /**
     * Follows the same sequence as bindAppInstallAd for a content ad: swap which ad view is
     * visible, register and fill the asset views, then attach the ad and replace the placeholder
     * with the attribution label. Headline, body, call to action and advertiser are set without
     * null checks; the image and logo are optional.
     */
    private void bindContentAd(NativeContentAd contentAd, NativeAppInstallAdView appInstallAdView, NativeContentAdView contentAdView, RelativeLayout adLayout, TextView attributionView) {
        appInstallAdView.setVisibility(View.GONE);
        contentAdView.setVisibility(View.VISIBLE);


        contentAdView.setHeadlineView(contentAdView.findViewById(R.id.contentad_headline));
        contentAdView.setImageView(contentAdView.findViewById(R.id.contentad_image));
        contentAdView.setBodyView(contentAdView.findViewById(R.id.contentad_body));
        contentAdView.setCallToActionView(contentAdView.findViewById(R.id.contentad_call_to_action));
        contentAdView.setLogoView(contentAdView.findViewById(R.id.contentad_logo));
        contentAdView.setAdvertiserView(contentAdView.findViewById(R.id.contentad_advertiser));

        ((TextView) contentAdView.getHeadlineView()).setText(contentAd.getHeadline());
        ((TextView) contentAdView.getBodyView()).setText(contentAd.getBody());
        ((TextView) contentAdView.getCallToActionView()).setText(contentAd.getCallToAction());
        ((TextView) contentAdView.getAdvertiserView()).setText(contentAd.getAdvertiser());
        List<NativeAd.Image> images = contentAd.getImages();

        if (images.size() > 0) {
            ((ImageView) contentAdView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        NativeAd.Image logoImage = contentAd.getLogo();

        // A missing logo leaves its space blank because the view is set INVISIBLE.
        if (logoImage == null) {
            contentAdView.getLogoView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) contentAdView.getLogoView()).setImageDrawable(logoImage.getDrawable());
            contentAdView.getLogoView().setVisibility(View.VISIBLE);
        }

        contentAdView.setNativeAd(contentAd);
        adLayout.setVisibility(View.GONE);
        attributionView.setVisibility(View.VISIBLE);


    }


}
