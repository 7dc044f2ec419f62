/*
 * Lists student swing videos so one can be picked for comparison. Each row shows the student's
 * name, the video's file name and a thumbnail. Three lists run in parallel by position: video
 * paths, thumbnail paths and student entries. The row count comes from the video list alone.
 * Tapping a row passes the video path straight to PathInterface without checking that the file
 * exists.
 */
package com.HBiSoft.ProGolf.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.HBiSoft.ProGolf.PathModel;
import com.HBiSoft.ProGolf.R;
import com.HBiSoft.ProGolf.Utils.BoldFont;
import com.HBiSoft.ProGolf.Utils.CircularImageView;
import com.HBiSoft.ProGolf.Utils.LightFont;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ComparePickerStudentAdapter extends RecyclerView.Adapter<ComparePickerStudentAdapter.ViewHolder> {

    /**
     * The thumbnail and student lists must be at least as long as the video list, because binding
     * reads all three at the same position.
     */
    private ArrayList<PathModel> thumbPathList, videoPathList;
    private ArrayList<StudentAdapter3Model> studentName;
    private Context context;
    private PathInterface pathInterface;

    public ComparePickerStudentAdapter(Context ctx, ArrayList<PathModel> thumbPathList, ArrayList<PathModel> videoPathList,
                                       ArrayList<StudentAdapter3Model> studentName, PathInterface pathInterface) {
        context = ctx;
        this.thumbPathList = thumbPathList;
        this.videoPathList = videoPathList;
        this.studentName = studentName;
        this.pathInterface = pathInterface;
    }

    @Override
    public ComparePickerStudentAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.viewholder_picker_compare_student, parent, false);
        return new ComparePickerStudentAdapter.ViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes each row its own view type, so a recycled holder is only
        // ever reused for the same position.
        return position;
    }

    @Override
    public void onBindViewHolder(@NonNull final ComparePickerStudentAdapter.ViewHolder holder, int position) {

        final PathModel model = videoPathList.get(position);
        final PathModel modelThumb = thumbPathList.get(position);
        final StudentAdapter3Model studentModel = studentName.get(position);
        holder.studentNameView.setText(studentModel.name);

        // Takes the text after the last slash, so /sdcard/Students/putt2.mp4 gives putt2.mp4. For
        // a path with no slash, lastIndexOf returns -1 and substring(0) keeps the whole string.
        String filename = model.getPath().substring(model.getPath().lastIndexOf("/") + 1);
        holder.filePathView.setText(filename);
        // NO_CACHE skips Picasso's memory cache, so a thumbnail rewritten at the same path is
        // loaded again.
        Picasso.get().load("file://" + modelThumb.getPath()).fit().centerCrop().placeholder(R.drawable.image_placeholder).noFade().memoryPolicy(MemoryPolicy.NO_CACHE).into(holder.thumbnailView);
        holder.itemView.setOnClickListener(v -> pathInterface.selectedPath(model.getPath()));

    }

    @Override
    public int getItemCount() {
        return videoPathList.size();
    }

    public interface PathInterface {
        void selectedPath(String selectedVideoPath);
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageButton optionsButton;
        LightFont filePathView;
        BoldFont studentNameView;
        CircularImageView thumbnailView;

        ViewHolder(View itemView) {
            super(itemView);
            optionsButton = itemView.findViewById(R.id.viewholderOptions);
            filePathView = itemView.findViewById(R.id.FilePath);
            studentNameView = itemView.findViewById(R.id.studentName);
            thumbnailView = itemView.findViewById(R.id.VideoThumbnail);
            // The options button in the row layout is hidden, so tapping the row is the only
            // action it offers.
            optionsButton.setVisibility(View.GONE);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(final View v) {
        }
    }

}
