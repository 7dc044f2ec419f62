/*
 * Shows a list of lesson attachments, each row giving the file name from a video path and a
 * thumbnail loaded from the thumbnail path at the same index. The two lists are parallel: the
 * video list sets the row count, and index i of both lists describes one attachment. Tapping a
 * row's options button opens a popup whose delete item removes the database record by video path,
 * drops the entry from both lists, notifies the RecyclerView and reports the new count through the
 * listener, so the host can react when no attachments remain.
 */
package com.HBiSoft.ProGolf.Adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.HBiSoft.ProGolf.PathModelAttachment;
import com.HBiSoft.ProGolf.R;
import com.HBiSoft.ProGolf.SQLiteHelper;
import com.HBiSoft.ProGolf.Utils.CircularImageView;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class LessonAttachmentsAdapter extends RecyclerView.Adapter<LessonAttachmentsAdapter.ViewHolder> {
    private Context context;
    /**
     * Parallel to videoPathList. It must hold at least as many entries, since binding reads both
     * lists at the same position.
     */
    private ArrayList<PathModelAttachment> thumbPathList;
    private ArrayList<PathModelAttachment> videoPathList;
    /**
     * Set in the ViewHolder constructor, so it is loaded before any row is bound.
     */
    private Typeface custom_font_desc;
    /**
     * Told the remaining row count after each deletion.
     */
    private AttachmentsEmptyInterface listner;

    public LessonAttachmentsAdapter(Context context, ArrayList<PathModelAttachment> thumbPathList, ArrayList<PathModelAttachment> videoPathList, AttachmentsEmptyInterface listner) {
        this.context = context;
        this.thumbPathList = thumbPathList;
        this.videoPathList = videoPathList;
        this.listner = listner;
    }

    //////////////////////RECYCLER VIEW IMPLEMENTATION/////////////////////////
    // inflate the layout from XML and return the holder
    @NonNull
    @Override
    public LessonAttachmentsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Inflate the custom layout
        View contactView = inflater.inflate(R.layout.viewholder_lesson_attachments, parent, false);

        // Return a new holder instance
        return new ViewHolder(contactView);
    }

    // get data from ArrayList at specified position and bind to holder
    @Override
    public void onBindViewHolder(@NonNull LessonAttachmentsAdapter.ViewHolder holder, final int position) {
        PathModelAttachment path = videoPathList.get(position);
        PathModelAttachment thumbnailPath = thumbPathList.get(position);

        // The text after the last slash, e.g. "/a/b/swing.mp4" gives "swing.mp4". With no slash,
        // lastIndexOf gives -1, so the whole path is shown.
        String result = path.getPath().substring(path.getPath().lastIndexOf("/") + 1);
        holder.filePath.setText(result);
        Picasso.get()
                .load("file://"+thumbnailPath.getPath())
                .fit()
                .centerCrop()
                .placeholder(R.drawable.image_placeholder)
                .noFade()
                .memoryPolicy(MemoryPolicy.NO_CACHE)//skip the Picasso memory cache
                .into(holder.VideoThumbnail);
        holder.filePath.setTypeface(custom_font_desc);
        // onClick reads this tag back to know which list index the popup's delete applies to.
        holder.optionsButton.setTag(holder.getAdapterPosition());
    }

    @Override
    public int getItemCount() {
        return videoPathList.size();
    }

    // every position gets its own view type
    @Override
    public int getItemViewType(int position) {
        // RecyclerView reuses a holder only for the same view type, so a holder made for one
        // position is only bound at that position.
        return position;
    }

    ///////////////////////////
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView filePath;
        CircularImageView VideoThumbnail;
        ImageButton optionsButton;

        ViewHolder(View itemView) {
            super(itemView);
            // stores and recycles views as they are scrolled off screen
            optionsButton = (ImageButton) itemView.findViewById(R.id.viewholderOptions);
            filePath = (TextView) itemView.findViewById(R.id.FilePath);
            VideoThumbnail = (CircularImageView) itemView.findViewById(R.id.VideoThumbnail);
            optionsButton.setOnClickListener(this);
            itemView.setOnClickListener(this);

            // Runs for every new holder and overwrites the adapter-wide font field each time.
            custom_font_desc = Typeface.createFromAsset(context.getAssets(), "fonts/KelsonSansLight.otf");
        }

        ///////////EVENT ON CLICK BUTTON///////////////
        @Override
        public void onClick(View v) {

            // Whole-row clicks also arrive here but do nothing; only the options button opens the
            // menu.
            if (v == optionsButton) {
                final int viewholderPos = (int) v.getTag();
                showPopupMenu(optionsButton,viewholderPos);
            }

        }

    }

    private void applyFontToMenuItem(MenuItem mi){
        Typeface font = Typeface.createFromAsset(context.getAssets(),"fonts/KelsonSansLight.otf");
        SpannableString mNewTitle = new SpannableString(mi.getTitle());
        // The span covers the full title, start 0 to its length, so every character uses the light
        // font.
        mNewTitle.setSpan(new CustomTypeFaceSpan("", font), 0 , mNewTitle.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        mi.setTitle(mNewTitle);
    }

    /**
     * Lets the host learn the row count left after a deletion, where 0 means the list is empty.
     */
    public interface AttachmentsEmptyInterface{
        void isRecyclerviewEmpty(int attachmentsViewholderNum);
    }

    private void showPopupMenu(View view, int pos) {
        PopupMenu popup = new PopupMenu(view.getContext(), view);
        popup.setGravity(Gravity.END);//open menu at the end side
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.popup_delete, popup.getMenu());
        Menu m = popup.getMenu();
        for(int i = 0; i < m.size(); i++){
            MenuItem mi = m.getItem(i);
            applyFontToMenuItem(mi);
        }
        popup.show();
        popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu) {
                // Respond to popup being dismissed.
                popup.dismiss();
            }
        });

        // The path is read from videoPathList before the lists are edited, as the removal shifts
        // later entries down by one.
        popup.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.delete) {
                SQLiteHelper sqLiteHelper = new SQLiteHelper(context);
                sqLiteHelper.deleteLessonAttachment(videoPathList.get(pos).getPath());//get path with index number
                thumbPathList.remove(pos);
                videoPathList.remove(pos);
                notifyItemRemoved(pos);
                // Rows after the removed one are rebound so their options tags hold their new,
                // shifted positions.
                notifyItemRangeChanged(pos, thumbPathList.size());
                notifyItemRangeChanged(pos, videoPathList.size());
                sqLiteHelper.close();
                // Called after both removals, so the count already excludes the deleted
                // attachment.
                listner.isRecyclerviewEmpty(getItemCount());
            }
            return true;
        });
    }
}
