/*
 * Supplies the start screen's horizontal promo list. Each row shows the drawable at one index,
 * loaded through Glide, with the caption at the same index of the names array.
 */
package in.elnevan.MotionPicture;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.ThemeViewHolder> {
    private Context context;
    private int[] images;
    private String[] names;

    class ThemeViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        TextView title;

        ThemeViewHolder(View view) {
            super(view);
            this.thumbnail = view.findViewById(R.id.theme_img);
            this.title = view.findViewById(R.id.type);
        }
    }

    ThemeAdapter(Context context, int[] images, String[] names) {
        this.context = context;
        this.images = images;
        this.names = names;
    }

    @Override
    public int getItemCount() {
        // The count comes from images alone, so names needs at least as many entries or binding
        // throws ArrayIndexOutOfBoundsException.
        return this.images.length;
    }

    @Override
    public void onBindViewHolder(ThemeViewHolder themeViewHolder, int i) {
        System.out.println("wsws......." + this.images[i]);
        // Glide loads the drawable resource ID into the thumbnail, replacing any image left over
        // from a recycled row.
        com.bumptech.glide.Glide.with(this.context).load(Integer.valueOf(this.images[i])).into(themeViewHolder.thumbnail);
        themeViewHolder.title.setText(this.names[i]);
    }

    @Override
    public ThemeViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ThemeViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.myframe, viewGroup, false));
    }
}
