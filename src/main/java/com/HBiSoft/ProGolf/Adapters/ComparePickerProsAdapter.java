/*
 * Lists downloaded pro swing videos so one can be picked for comparison, binding each row's name
 * and thumbnail from a single model list. Thumbnails load from Picasso's disk cache first and fall
 * back to a fuller load if that fails. Tapping a row checks that the video file exists, then
 * reports its path and name through PathInterface or shows a toast. When the adapter is built for
 * the pro downloads screen, the last row plays a sideways nudge until one run completes.
 * filterList swaps in a new list and rebinds everything.
 */
package com.HBiSoft.ProGolf.Adapters;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.HBiSoft.ProGolf.PathModelDownloadedPros;
import com.HBiSoft.ProGolf.R;
import com.HBiSoft.ProGolf.Utils.CircularImageView;
import com.HBiSoft.ProGolf.Utils.CustomToastMessage;
import com.HBiSoft.ProGolf.Utils.LightFont;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class ComparePickerProsAdapter extends RecyclerView.Adapter<ComparePickerProsAdapter.ViewHolder> {

    Context context;
    Activity activity;
    private ArrayList<PathModelDownloadedPros> pathList;
    private PathInterface pathInterface;
    /**
     * wasAnimationCalledBefore is set only once the nudge animation ends.
     * wasCalledFromProDownloads is fixed at construction and decides whether the nudge can run at
     * all.
     */
    private boolean wasAnimationCalledBefore = false, wasCalledFromProDownloads = false;
    /**
     * Holds whichever holder onCreateViewHolder built most recently. It is overwritten by each new
     * holder and is null until the first one is created.
     */
    ViewHolder lastHolder;

    public ComparePickerProsAdapter(Activity activity, ArrayList<PathModelDownloadedPros> pathList, PathInterface pathInterface, Context context, boolean wasCalledFromProDownloads) {
        this.activity = activity;
        this.pathList = pathList;
        this.pathInterface = pathInterface;
        this.context = context;
        this.wasCalledFromProDownloads = wasCalledFromProDownloads;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.viewholder_compare_pros, parent, false);
        lastHolder = new ViewHolder(view);
        return lastHolder;
    }

    @Override
    public int getItemCount() {
        return pathList.size();
    }

    /**
     * Returns the view of lastHolder whatever position is passed, so the result depends on which
     * holder was created last, not on the row at that position.
     */
    public View getItemView(int position) {

        return lastHolder.itemView;
    }

    private Animation inFromLeftAnimation() {
        // Slides the view from 20% of the parent's width to the left back to its own place over
        // 500 ms, speeding up as it goes.
        Animation inFromLeft = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, -0.2f, Animation.RELATIVE_TO_PARENT,
                0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        inFromLeft.setDuration(500);
        inFromLeft.setInterpolator(new AccelerateInterpolator());
        return inFromLeft;
    }

    private Animation outToLeftAnimation() {
        // Moves the view from its place to a full parent width to the left over 500 ms,
        // accelerating.
        Animation outToLeft = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
                -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        outToLeft.setDuration(500);
        outToLeft.setInterpolator(new AccelerateInterpolator());
        return outToLeft;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {

        final PathModelDownloadedPros model = pathList.get(position);
        // NetworkPolicy.OFFLINE lets Picasso answer only from its disk cache. The tag groups these
        // requests so they can be paused or cancelled together. resize(100, 100) with centerCrop
        // keeps the decoded bitmaps small.
        Picasso.get().load(model.getThumbPath()).noFade().tag("tag").resize(100, 100).centerCrop().networkPolicy(NetworkPolicy.OFFLINE).placeholder(R.drawable.image_placeholder).into(holder.thumbnailView, new Callback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(Exception e) {
                // Retries without the offline restriction and skips the memory cache, so a
                // thumbnail that is not on disk is fetched from its source.
                Picasso.get().load(model.getThumbPath()).noFade().resize(100, 100).centerCrop().memoryPolicy(MemoryPolicy.NO_CACHE).placeholder(R.drawable.image_placeholder).into(holder.thumbnailView);
            }
        });
        holder.nameView.setText(model.getVideoName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File file = new File(model.getVideoPath());
                // Checked when the row is tapped, so a video removed after the list was built
                // shows a toast instead of passing on a path that no longer exists.
                if (file.exists()) {
                    pathInterface.selectedPath(model.getVideoPath(), model.getVideoName());
                } else {
                    new CustomToastMessage(activity, "File not found");
                }
            }
        });
        if (wasCalledFromProDownloads) {
            if (!wasAnimationCalledBefore) {
                // Only the last row animates. With five items, the nudge runs when the holder for
                // position 4 is bound.
                if (holder.getBindingAdapterPosition() == pathList.size() - 1) {
                    try {
                        // The five keyframes are spaced evenly over 1500 ms, at 0, 375, 750, 1125
                        // and 1500 ms. The row holds still for 750 ms, slides 80 px left by 1125
                        // ms, and returns to 0 at the end.
                        ObjectAnimator oa1 = ObjectAnimator.ofFloat(holder.itemView, "translationX", 0, 0, 0, -80, 0);
                        oa1.setDuration(1500);
                        oa1.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                wasAnimationCalledBefore = true;
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });
                        oa1.start();

                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            }
        }
    }

    public void filterList(ArrayList<PathModelDownloadedPros> filteredList) {
        // The adapter keeps a reference to the caller's list, not a copy. notifyDataSetChanged
        // rebinds every visible row against it.
        pathList = filteredList;
        notifyDataSetChanged();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        LightFont nameView;
        CircularImageView thumbnailView;

        ViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.vidName);
            thumbnailView = itemView.findViewById(R.id.VideoThumbnail);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(final View v) {
        }
    }

    public interface PathInterface {
        void selectedPath(String videoPath, String videoName);
    }
}
