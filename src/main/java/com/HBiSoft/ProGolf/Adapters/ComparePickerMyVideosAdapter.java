/*
 * Lists the user's own swing videos so one can be picked for comparison. Each row shows the
 * video's file name and its thumbnail. The video and thumbnail lists are parallel: the entry at a
 * position in one pairs with the entry at the same position in the other. The row count comes from
 * the video list alone. Tapping a row checks that the video file still exists, then either passes
 * its path to the supplied listener or shows a "File not found" toast.
 */
package com.HBiSoft.ProGolf.Adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.HBiSoft.ProGolf.PathModel;
import com.HBiSoft.ProGolf.R;
import com.HBiSoft.ProGolf.Utils.CircularImageView;
import com.HBiSoft.ProGolf.Utils.CustomToastMessage;
import com.HBiSoft.ProGolf.Utils.LightFont;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class ComparePickerMyVideosAdapter extends RecyclerView.Adapter<ComparePickerMyVideosAdapter.ViewHolder> {

    /**
     * Both lists are indexed by adapter position. The thumbnail list must hold at least as many
     * entries as the video list, or binding a late row throws IndexOutOfBoundsException.
     */
    private ArrayList<PathModel> swingThumbPathList, swingVideoPathList;
    private Context context;
    Activity activity;
    private onItemClickListner onItemClickListner;

    public ComparePickerMyVideosAdapter(Activity activity, Context ctx, ArrayList<PathModel> swingThumbPathList,
                                        ArrayList<PathModel> swingVideoPathList, onItemClickListner onItemClickListner) {
        this.activity = activity;
        context = ctx;
        this.swingThumbPathList = swingThumbPathList;
        this.swingVideoPathList = swingVideoPathList;
        this.onItemClickListner = onItemClickListner;
    }

    @Override
    public ComparePickerMyVideosAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.viewholder_picker_compare_myvideos, parent, false);
        return new ComparePickerMyVideosAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ComparePickerMyVideosAdapter.ViewHolder holder, final int position) {
        final PathModel model = swingVideoPathList.get(position);
        final PathModel modelThumb = swingThumbPathList.get(position);
        // Only the final path segment is shown, so a video at /storage/Swings/drive1.mp4 displays
        // as drive1.mp4.
        File file = new File(model.getPath());
        String name = file.getName();
        holder.filePathView.setText(name);
        Picasso.get().load("file://" + modelThumb.getPath()).fit().centerCrop().placeholder(R.drawable.image_placeholder).noFade().memoryPolicy(MemoryPolicy.NO_CACHE).into(holder.thumbnailView);
        holder.itemView.setOnClickListener(v -> {
            String path = model.getPath();
            File file1 = new File(path);
            // Existence is checked when the row is tapped, so a file deleted after the list was
            // built gives a toast instead of a path that cannot be opened.
            if (file1.exists()) {
                onItemClickListner.onClick(model.getPath());
            } else {
                new CustomToastMessage(activity, "File not found");
            }
        });
    }


    @Override
    public int getItemCount() {
        return swingVideoPathList.size();
    }


    public interface onItemClickListner {
        void onClick(String SelectedVideoPath);
    }

    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        LightFont filePathView;
        CircularImageView thumbnailView;

        ViewHolder(View itemView) {
            super(itemView);
            filePathView = itemView.findViewById(R.id.FilePath);
            thumbnailView = itemView.findViewById(R.id.VideoThumbnail);
            // onBindViewHolder sets a new click listener on this same view, which replaces this
            // one for every bound row.
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(final View v) {
        }
    }

}
