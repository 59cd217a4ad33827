/*
 * Lists video files by path for a RecyclerView. Each row shows a frame loaded with Glide, sized to
 * the screen width, and the file name taken from the path.
 */
package in.elnevan.MotionPicture;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestBuilder;

import java.io.File;
import java.util.ArrayList;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoViewHolder> {
    /**
     * Reassigned on every bind, so each row is sized from the display metrics current at bind
     * time.
     */
    DisplayMetrics displayMetrics;
    private Context context;
    private ArrayList<String> videoPaths;

    public class VideoViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        TextView title;

        public VideoViewHolder(View view) {
            super(view);
            this.thumbnail = view.findViewById(R.id.theme_img);
            this.title = view.findViewById(R.id.vname);
        }
    }

    public VideoAdapter(Context context, ArrayList<String> videoPaths) {
        this.videoPaths = videoPaths;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return this.videoPaths.size();
    }

    @Override
    public void onBindViewHolder(VideoViewHolder videoViewHolder, int i) {
        this.displayMetrics = this.context.getResources().getDisplayMetrics();
        // The thumbnail's existing layout params are changed in place to full screen width and
        // half that height, a 2:1 box. On a screen 1080 pixels wide that gives 1080 by 540.
        videoViewHolder.thumbnail.getLayoutParams().width = this.displayMetrics.widthPixels;
        videoViewHolder.thumbnail.getLayoutParams().height = (int) (((double) this.displayMetrics.widthPixels) / 2.0);
        RequestBuilder<Drawable> request = com.bumptech.glide.Glide.with(this.context).load(this.videoPaths.get(i));
        // thumbnail(0.5f) asks Glide to show a half-resolution version of the same image while the
        // full one loads.
        request.thumbnail(0.5f);
        request.into(videoViewHolder.thumbnail);
        // Only the last path segment is shown; for example, /sdcard/Movies/clip.mp4 becomes
        // clip.mp4.
        videoViewHolder.title.setText(new File(this.videoPaths.get(i)).getName());
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new VideoViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.video, viewGroup, false));
    }
}
