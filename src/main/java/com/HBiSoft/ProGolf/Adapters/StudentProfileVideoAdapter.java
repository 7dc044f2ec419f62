/*
 * Shows a student's recorded videos as rows with file name and circular thumbnail, and acts on
 * them from a tap or a popup menu. The video and thumbnail lists run in parallel: the entries at
 * one index describe the same recording, and delete and rename change both at that index. A row
 * tap either attaches the video to a lesson and closes the screen, or opens PlayerAnalysis,
 * depending on a flag in SharedPreferences. Delete and rename change files on disk first, then the
 * database rows, then the lists, and then notify the RecyclerView. After a deletion the host gets
 * the new item count through EmptyInterface.
 */
package com.HBiSoft.ProGolf.Adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.HBiSoft.ProGolf.DBManager;
import com.HBiSoft.ProGolf.PathModel;
import com.HBiSoft.ProGolf.PlayerAnalysis;
import com.HBiSoft.ProGolf.R;
import com.HBiSoft.ProGolf.SQLiteHelper;
import com.HBiSoft.ProGolf.Utils.CircularImageView;
import com.HBiSoft.ProGolf.Utils.CustomToastMessage;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class StudentProfileVideoAdapter extends RecyclerView.Adapter<StudentProfileVideoAdapter.ViewHolder> {

    /**
     * Parallel to thumbPathList by index; getItemCount uses this list, and onBindViewHolder reads
     * thumbPathList at the same position, so the thumbnail list must be at least as long.
     */
    private ArrayList<PathModel> videoPathList;
    private ArrayList<PathModel> thumbPathList;
    private Context context;
    /**
     * Called with the remaining item count after each successful delete, so the host can react
     * when the list becomes empty.
     */
    private EmptyInterface listner;
    Activity activity;
    /**
     * Assigned in the ViewHolder constructor, so it is set before the first onBindViewHolder
     * applies it to the file name text.
     */
    private Typeface custom_font_desc;

    public interface EmptyInterface {
        public void recyclerviewEmpty(int size);
    }

    public StudentProfileVideoAdapter(Activity activity, Context context, ArrayList<PathModel> thumbPathList, ArrayList<PathModel> videoPathList, final EmptyInterface listner) {
        this.activity = activity;
        this.context = context;

        this.thumbPathList = thumbPathList;
        this.videoPathList = videoPathList;
        this.listner = listner;
    }

    @Override
    public int getItemCount() {
        return videoPathList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final PathModel videoPathModel = videoPathList.get(position);
        final PathModel thumbPathModel = thumbPathList.get(position);

        // Only the file name after the last slash is shown, e.g. ".../StudentVideos/drive.mp4"
        // gives "drive.mp4"; with no slash, lastIndexOf returns -1 and the whole path is kept.
        int substringStartIndexOfFilePath = videoPathModel.getPath().lastIndexOf("/");
        String substringFilePath = videoPathModel.getPath().substring(substringStartIndexOfFilePath + 1);

        holder.filePathText.setText(substringFilePath);
        // Skipping the memory cache makes a thumbnail replaced under the same path load again from
        // disk instead of showing the stale bitmap.
        Picasso.get().load("file://" + thumbPathModel.getPath())
                .fit().centerCrop().placeholder(R.drawable.image_placeholder)
                .noFade().memoryPolicy(MemoryPolicy.NO_CACHE)
                .into(holder.thumbnailImage);

        holder.filePathText.setTypeface(custom_font_desc);
        // The tag carries the row position into ViewHolder.onClick for the popup menu; after a
        // delete, the range-change notifications rebind the later rows so their tags move down by
        // one.
        holder.optionsButton.setTag(holder.getBindingAdapterPosition());

        // Replaces the listener the ViewHolder constructor put on itemView, so row taps end up
        // here and not in ViewHolder.onClick.
        holder.itemView.setOnClickListener(v ->
        {

            SharedPreferences fromStudentLesson = context.getSharedPreferences("FromStudentLesson", Context.MODE_PRIVATE);
            String isFromStudentLesson = fromStudentLesson.getString("isFromStudentLesson", "");
            // When the screen was opened to pick a video for a lesson, the tap stores an
            // attachment for the lesson id saved under "ViewHolderID" and does not start playback.
            if (isFromStudentLesson != null && isFromStudentLesson.equals("true")) {
                SharedPreferences sharedPreferences = context.getSharedPreferences("ViewHolderID", Context.MODE_PRIVATE);
                String id = sharedPreferences.getString("id", "");
                // Derived from the video path, e.g. "/x/swing.mp4" becomes "/x/swing.jpg"; replace
                // changes every ".mp4" in the path, not only the extension.
                String thumbpath = videoPathModel.getPath().replace(".mp4", ".jpg");
                // attachment is thumb path;
                // attachment path is video path.

                DBManager dbManager = new DBManager(context);
                dbManager.open();
                dbManager.insertAttachment(id, thumbpath, videoPathModel.getPath());
                dbManager.close();

                new CustomToastMessage(activity, "Video Added");

                ((Activity) context).finish();
                // The cast requires the adapter's context to be an Activity; the return skips the
                // playback branch below.
                return;
            }

            SQLiteHelper db = new SQLiteHelper(context);
            // The owning student is looked up by the thumbnail path at the holder's current
            // position, not the one captured at bind time.
            String ownerStudentId = db.getStudentID(thumbPathList.get(holder.getBindingAdapterPosition()).getPath());
            SharedPreferences preferences = context.getSharedPreferences("StudentID", Context.MODE_PRIVATE);
            String savedStudentId = preferences.getString("studentid", "");
            // The "main" entry in "FromMain" is cleared before PlayerAnalysis starts.
            SharedPreferences sharedPreferences = context.getSharedPreferences("FromMain", Context.MODE_PRIVATE);
            SharedPreferences.Editor myEdit = sharedPreferences.edit();
            myEdit.putString("main", "");
            myEdit.apply();

            String uri = videoPathModel.getPath();
            Intent intent = new Intent(context, PlayerAnalysis.class);
            intent.putExtra("selectedStudentVid", uri);
            intent.putExtra("videoUri", uri);
            intent.putExtra("_idd", savedStudentId);
            intent.putExtra("imageid", ownerStudentId);
            intent.putExtra("fromStudentAdapter", "yes");
            // NEW_TASK lets startActivity work from a non-Activity context; CLEAR_TOP removes
            // activities above an existing PlayerAnalysis instance.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            context.startActivity(intent);
            db.close();

        });

    }

    @NonNull
    @Override
    public StudentProfileVideoAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.viewholder_videos, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type
        return position;
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView filePathText;
        CircularImageView thumbnailImage;
        ImageButton optionsButton;

        ViewHolder(@NonNull View itemView) {
            super(itemView);

            optionsButton = (ImageButton) itemView.findViewById(R.id.viewholderOptions);
            filePathText = (TextView) itemView.findViewById(R.id.FilePath);
            thumbnailImage = (CircularImageView) itemView.findViewById(R.id.VideoThumbnail);

            optionsButton.setOnClickListener(this);
            itemView.setOnClickListener(this);
            // The font asset is loaded again for every holder created; the last load is the one
            // onBindViewHolder applies.
            custom_font_desc = Typeface.createFromAsset(context.getAssets(), "fonts/KelsonSansLight.otf");
        }

        @Override
        public void onClick(View v) {
            // Only the options button is handled here; the tag holds the position set in
            // onBindViewHolder.
            if (v == optionsButton)
                showPopupMenu(optionsButton, (int) v.getTag());
        }
    }


    /**
     * Renames inside the source file's own directory, e.g. "/a/old.mp4" with "new.mp4" becomes
     * "/a/new.mp4"; returns the new path, or null when renameTo fails.
     */
    private String fileRename(String fromFileName, String toFileName) {
        File from = new File(fromFileName);
        File to = new File(from.getParent() + "/" + toFileName);
        if (from.renameTo(to))
            return to.getPath();
        return null;
    }

    /**
     * True only when the file existed and was deleted; a missing file returns false without error.
     */
    private boolean studentAdapterdeleteFile(String filename) {

        File file = new File(filename);
        if (file.exists()) {
            if (file.delete()) {

                return true;
            }
        }
        return false;
    }

    private void showPopupMenu(View view, final int position) {
        PopupMenu popup = new PopupMenu(view.getContext(), view);

        popup.setGravity(Gravity.END);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.popup_menu, popup.getMenu());
        Menu menuOpts = popup.getMenu();

        // Sets the custom font on every inflated menu title before the popup is shown.
        for (int i = 0; i < menuOpts.size(); i++) {
            MenuItem menuItem = menuOpts.getItem(i);
            applyFontToMenuItem(menuItem);
        }
        popup.show();

        popup.setOnDismissListener(menu -> popup.dismiss());

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.share:

                        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        Uri uri;
                        if (Build.VERSION.SDK_INT < 19) {
                            uri = Uri.parse("file://" + videoPathList.get(position).getPath());
                        } else {
                            final File fileToShare = new File(videoPathList.get(position).getPath());
                            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", fileToShare);
                            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }
                        shareIntent.setType("video/mp4");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        context.startActivity(Intent.createChooser(shareIntent, "Share video using"));

                        break;

                    case R.id.rename:
                        renameVideo(position);
                        break;

                    case R.id.delete:
                        // Database rows and list entries are removed once the video is deleted
                        // from disk, whether or not its thumbnail could be deleted too.
                        if (studentAdapterdeleteFile(videoPathList.get(position).getPath())) {
                            studentAdapterdeleteFile(thumbPathList.get(position).getPath());

                            // The database rows are removed by path while the list entries still
                            // exist, so these lookups must happen before the removals below.
                            SQLiteHelper db = new SQLiteHelper(context);
                            db.deleteStudentVideoThumbPath(thumbPathList.get(position).getPath());
                            db.deleteStudentVideoVideoPath(videoPathList.get(position).getPath());
                            db.deleteLessonAttachment(videoPathList.get(position).getPath());
                            // Both lists lose the same index, which keeps them parallel.
                            thumbPathList.remove(position);
                            videoPathList.remove(position);
                            notifyItemRemoved(position);
                            // Rebinding the shifted rows refreshes their position tags for later
                            // popup actions.
                            notifyItemRangeChanged(position, thumbPathList.size());
                            notifyItemRangeChanged(position, videoPathList.size());
                            listner.recyclerviewEmpty(getItemCount());

                            new CustomToastMessage(activity, "Video Deleted");
                            db.close();

                        }
                        break;
                }
                return true;
            }
        });
    }

    private void applyFontToMenuItem(MenuItem mi) {
        Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/KelsonSansLight.otf");
        SpannableString mNewTitle = new SpannableString(mi.getTitle());
        mNewTitle.setSpan(new CustomTypeFaceSpan("", font), 0, mNewTitle.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        mi.setTitle(mNewTitle);

    }

    /**
     * Asks for a new name in a dialog and renames the video and its thumbnail on disk, then
     * updates the lists and the database; invalid input reopens the dialog.
     */
    private void renameVideo(int position) {
        Typeface fontLight = Typeface.createFromAsset(context.getAssets(), "fonts/KelsonSansLight.otf");
        Typeface fontBold = Typeface.createFromAsset(context.getAssets(), "fonts/KelsonSansBoldRU.otf");

        // A one-element array so the dialog lambdas can change the name; "newname.mp4" also serves
        // as the value that means nothing to rename.
        final String[] resultName = {"newname.mp4"};

        LayoutInflater layout_Inflater = LayoutInflater.from(context);
        @SuppressLint("InflateParams") View view_Dialog = layout_Inflater.inflate(R.layout.dialog_image_or_video_alternate, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view_Dialog);

        final EditText videoName = (EditText) view_Dialog.findViewById(R.id.input_text);
        TextView title = (TextView) view_Dialog.findViewById(R.id.title);

        title.setTypeface(fontBold);
        videoName.setTypeface(fontLight);

        builder.setCancelable(false).setPositiveButton("OK", (dialog, which) -> {
            resultName[0] = videoName.getEditableText().toString();
            // An empty name reopens the dialog with a toast, and nothing is renamed.
            if (videoName.getEditableText().toString().isEmpty()) {
                renameVideo(position);

                new CustomToastMessage(activity, "Please enter a video name");
            } else {
                // Apostrophes are removed and ".mp4" is appended when missing, e.g. "Bob's swing"
                // becomes "Bobs swing.mp4".
                if (resultName[0].contains("'"))
                    resultName[0] = resultName[0].replace("'", "");

                if (!resultName[0].endsWith(".mp4"))
                    resultName[0] = resultName[0] + ".mp4";

                // The clash check looks in the app's external "StudentVideos" directory, whatever
                // folder the current file is in.
                String targetPath = context.getExternalFilesDir("StudentVideos") + "/" + resultName[0];

                if (new File(targetPath).exists()) {
                    renameVideo(position);
                    new CustomToastMessage(activity, "File name already exist");

                } else {
                    // A name equal to "newname.mp4", ignoring case, closes the dialog without a
                    // rename.
                    if (!resultName[0].equalsIgnoreCase("newname.mp4")) {

                        final String videoPathOld = videoPathList.get(position).getPath();
                        // The old paths are kept for the lesson-attachment update once the list
                        // entries are replaced.
                        final String thumbPathOld = videoPathList.get(position).getPath().replace(".mp4", ".jpg");

                        String videoPath = fileRename(videoPathList.get(position).getPath(), resultName[0]);
                        // The thumbnail is found by changing the video path's extension to ".jpg"
                        // and is renamed to the new name with ".jpg".
                        String thumbPath = fileRename(videoPathList.get(position).getPath().replace(".mp4", ".jpg"), resultName[0].replace(".mp4", ".jpg"));
                        // A thumbnail that is missing or can't be renamed keeps its old path, so
                        // the renamed video's row still follows it.
                        if (thumbPath == null)
                            thumbPath = thumbPathList.get(position).getPath();
                        // The lists and the database change only when the video rename succeeded.
                        if (videoPath != null) {

                            SQLiteHelper db = new SQLiteHelper(context);
                            PathModel videoData = new PathModel();
                            videoData.setPath(videoPath);
                            PathModel thumbData = new PathModel();
                            thumbData.setPath(thumbPath);

                            // The id is looked up by the old thumbnail path, before thumbPathList
                            // is overwritten below.
                            String id = db.getStudentThumbID(thumbPathList.get(position).getPath());

                            videoPathList.set(position, videoData);
                            thumbPathList.set(position, thumbData);

                            db.updateStudentThumbPath(thumbPath, videoPath, id);
                            // Lesson attachments that stored the old video and thumbnail paths are
                            // moved to the new ones.
                            db.updateLessonAttachmentPaths(thumbPath, videoPath, videoPathOld, thumbPathOld);


                            Log.e("ttththththt === ", "VID OLD = " + videoPathOld + " VID NEW =" + videoPath + "   THUMB OLD=" + thumbPathOld + " THUMB NEW = " + thumbPath);

                            db.close();

                            notifyItemChanged(position);
                            notifyItemChanged(position);

                            new CustomToastMessage(activity,"Video Renamed");

                            //hide soft keyboard
                            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (imm != null)
                                imm.hideSoftInputFromWindow(videoName.getWindowToken(), 0);
                        }
                    }
                }
            }
        }).setNegativeButton("Cancel", (dialog, which) ->
        {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.hideSoftInputFromWindow(videoName.getWindowToken(), 0);
            dialog.cancel();
        });

        AlertDialog dialog = builder.create();
        dialog.show();
        // The dialog's buttons exist only after show(), so colours and fonts are set after it.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.dialog_buttons_blue));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(context.getResources().getColor(R.color.dialog_buttons_grey));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(fontBold);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTypeface(fontBold);

        videoName.setOnEditorActionListener((v, actionID, event) -> {
            // Pressing Enter or the IME Done action clicks OK, so the name is checked and applied
            // as with a tap.
            if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionID == EditorInfo.IME_ACTION_DONE)) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
            return false;
        });

    }
}
