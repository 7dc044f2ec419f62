/*
 * Shows saved swing videos as list rows, each with a file name and a thumbnail, and lets the user
 * open, move, share, rename or delete each one. Rows are built from two lists of paths read at the
 * same position: the video list sets the row count, and the thumbnail list must be at least as
 * long. A row tap opens PlayerAnalysis, or, if the video file is gone, shows a dialog that removes
 * its records and reloads both lists from SQLiteHelper. The options button opens a popup menu
 * whose rename and delete actions change the files, the database rows and the list entries at that
 * position. After a menu delete, the UpdateInterface listener gets the new item count.
 */
package com.HBiSoft.ProGolf.Adapters;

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
import android.view.ContextThemeWrapper;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.MenuCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.HBiSoft.ProGolf.MainActivity;
import com.HBiSoft.ProGolf.MoveVideoToStudent;
import com.HBiSoft.ProGolf.PathModel;
import com.HBiSoft.ProGolf.PlayerAnalysis;
import com.HBiSoft.ProGolf.R;
import com.HBiSoft.ProGolf.SQLiteHelper;
import com.HBiSoft.ProGolf.StudentsActivity;
import com.HBiSoft.ProGolf.Utils.CircularImageView;
import com.HBiSoft.ProGolf.Utils.CustomToastMessage;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class MainActivityVideoAdapter extends RecyclerView.Adapter<MainActivityVideoAdapter.MenuViewHolder> {
    /**
     * Videos by row position. getItemCount uses this list's size, so each position here needs a
     * thumbnail at the same index in the other list.
     */
    private ArrayList<PathModel> swingVideoPathList;
    /**
     * Thumbnails by row position, kept index-aligned with the video list by every insert, remove
     * and reload in this class.
     */
    private ArrayList<PathModel> swingThumbPathList;
    private Context context;
    /**
     * Called only after a successful delete from the popup menu, with the remaining item count.
     */
    private UpdateInterface listner;
    /**
     * Used only as the host for CustomToastMessage toasts.
     */
    Activity activity;

    /**
     * The lists are kept by reference, not copied, so the clear/addAll and remove calls below also
     * change the caller's lists.
     */
    public MainActivityVideoAdapter(Activity activity, Context context, ArrayList<PathModel> thumbPathList, ArrayList<PathModel> videoPathList, UpdateInterface listener) {
        this.activity = activity;
        this.context = context;
        this.swingThumbPathList = thumbPathList;
        this.swingVideoPathList = videoPathList;
        this.listner = listener;
    }

    /**
     * Swaps in new list references and redraws every row. No animations are run, since the whole
     * data set is marked changed.
     */
    public void updateItems(ArrayList<PathModel> thumbPathList,ArrayList<PathModel> videoPathList) {
        this.swingThumbPathList = thumbPathList;
        this.swingVideoPathList = videoPathList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public MenuViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view  = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.viewholder_videos, viewGroup, false);
        return new MenuViewHolder(view);
    }

    /**
     * Holds one row's views. Its click handler only acts on the options button, because
     * onBindViewHolder replaces the row's own listener.
     */
    class MenuViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView fileNameText;
        ImageButton optionsButton;
        CircularImageView thumbnailView;
        MenuViewHolder(View itemView) {
            super(itemView);

            optionsButton  = itemView.findViewById(R.id.viewholderOptions);
            fileNameText   = itemView.findViewById(R.id.FilePath);
            thumbnailView = itemView.findViewById(R.id.VideoThumbnail);


            // Overwritten on every bind by the listener set in onBindViewHolder, so row taps never
            // reach this class's onClick.
            itemView.setOnClickListener(this);
            optionsButton.setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {
           if( v == optionsButton){
               // The tag holds the position stored by onBindViewHolder when the row was last
               // bound. It is not read from the holder here.
               int adapterPosition= (int) v.getTag();
               showPopupMenu(optionsButton, adapterPosition, fileNameText.getText().toString());
           }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final MenuViewHolder menuViewholder, final int adapterPosition) {

        // Loads the font from assets on every bind. Nothing is cached between rows.
        final Typeface face11 = Typeface.createFromAsset(context.getAssets(), "fonts/KelsonSansLight.otf");

        final PathModel videoModel = swingVideoPathList.get(adapterPosition);
        final PathModel imagePath = swingThumbPathList.get(adapterPosition);
        // Only the last path segment is shown, e.g. "/files/MyVideos/swing.mp4" shows "swing.mp4".
        final String fileName =  new File(videoModel.getPath()).getName();
        menuViewholder.fileNameText.setText(fileName);
        menuViewholder.fileNameText.setTypeface(face11);
        // NO_CACHE makes Picasso skip its memory cache for both lookup and storage, so a file
        // rewritten at the same path is read again. The placeholder shows until the file loads.
        Picasso.get().load("file://" + imagePath.getPath()).fit().centerCrop().placeholder(R.drawable.image_placeholder).noFade().memoryPolicy(MemoryPolicy.NO_CACHE).into(menuViewholder.thumbnailView);


        // Stored so the options button's click can find its row. It is refreshed only when the row
        // is bound again.
        menuViewholder.optionsButton.setTag(menuViewholder.getBindingAdapterPosition());


        // Replaces the holder's own row listener for this binding.
        menuViewholder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Re-read at click time rather than using the bound parameter, because rows shift
                // after deletes; the binding position can also be NO_POSITION while the adapter is
                // updating (e.g. a row that a delete takes away), and then the tap does nothing.
                final int adapterPosition = menuViewholder.getBindingAdapterPosition();
                if (adapterPosition == RecyclerView.NO_POSITION) return;

                SQLiteHelper sqLiteHelper = new SQLiteHelper(context);
                String thumbPath = swingThumbPathList.get(adapterPosition).getPath();
                // The database ID is found by the thumbnail path, so the path must match the
                // stored row exactly.
                String ID = sqLiteHelper.getMainThumbID(thumbPath);

                // videoModel is the one captured at bind time, while the thumbnail path above is
                // read at the click-time position.
                String videoPath = videoModel.getPath();
                String finalUri = "file://" +  videoPath;

                // A missing video file leads to the cleanup dialog instead of the player.
                if(!new File(videoPath).exists()){

                    Typeface face1 = Typeface.createFromAsset(context.getAssets(), "fonts/KelsonSansLight.otf");
                    Typeface face3 = Typeface.createFromAsset(context.getAssets(), "fonts/KelsonSansBoldRU.otf");
                    View dialogView = LayoutInflater.from(context).inflate(R.layout.activity_custom_dialog, null);
                    AlertDialog.Builder dialog = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.myDialog));
                    dialog.setView(dialogView);

                    TextView titleText = dialogView.findViewById(R.id.title);
                    final EditText edt = dialogView.findViewById(R.id.edit1);
                    TextView alertdesc = dialogView.findViewById(R.id.alertdesc);
                    // The shared dialog layout has an input field that this message does not need.
                    edt.setVisibility(View.GONE);
                    titleText.setText(context.getResources().getString(R.string.problem_delete_video_title));
                    alertdesc.setText(context.getResources().getString(R.string.problem_delete_video_desc));
                    titleText.setTypeface(face3);
                    alertdesc.setTypeface(face1);
                    alertdesc.setGravity(Gravity.CENTER_HORIZONTAL);
                    // Not cancelable, so OK is the only way out, and it always runs the cleanup.
                    dialog.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            SharedPreferences sharedPrefs = context.getSharedPreferences("frommaintosaved",  Context.MODE_PRIVATE);
                            // An unset value reads as "", which leads to MainActivity below.
                            String fromsaved = sharedPrefs.getString("mysaved", "");

                            SQLiteHelper sqLiteHelper = new SQLiteHelper(context);
                            // Both rows are deleted by the paths at the click-time position,
                            // before the lists are cleared.
                            sqLiteHelper.deleteMainThumbPath(swingThumbPathList.get(adapterPosition).getPath());
                            sqLiteHelper.deleteMainVideoPath(swingVideoPathList.get(adapterPosition).getPath());
                            // Clearing and refilling keeps the same list objects, so any holder of
                            // these references sees the reloaded data.
                            swingThumbPathList.clear();
                            swingVideoPathList.clear();
                            swingThumbPathList.addAll(sqLiteHelper.MAINGetAllThumbPath());
                            swingVideoPathList.addAll(sqLiteHelper.MAINGetAllVideoPath());
                            // updateItems already calls notifyDataSetChanged, so the next call
                            // repeats the full redraw.
                            updateItems(swingThumbPathList,swingVideoPathList);
                            notifyDataSetChanged();

                            // Only "yes" sends the user to StudentsActivity. REORDER_TO_FRONT
                            // brings an existing instance of the target forward instead of
                            // stacking a new one.
                            if(!fromsaved.equals("yes")){
                                Intent stop = new Intent(context, MainActivity.class);
                                stop.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                context.startActivity(stop);
                            } else {
                                Intent stop = new Intent(context, StudentsActivity.class);
                                stop.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                context.startActivity(stop);
                            }
                            // The video is already absent, so only the thumbnail file is left to
                            // remove.
                            mainVideodeleteFile(thumbPath);
                            new CustomToastMessage(activity, "Video Deleted");
                            sqLiteHelper.close();

                        }
                    });
                    final AlertDialog missingVideoDialog= dialog.create();
                    missingVideoDialog.show();
                    // Dialog buttons exist only after show(), so the colour is set here.
                    Button button = missingVideoDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    button.setTextColor(ContextCompat.getColor(context, R.color.dialog_buttons_blue));

                }else{
                    Intent intent = new Intent(context, PlayerAnalysis.class);
                    intent.putExtra("selectedStudentVid", videoPath);
                    intent.putExtra("videoUri",videoPath);
                    intent.putExtra("trueUri", finalUri);

                    // The extra is one-based: the first row (position 0) sends "1".
                    String oneBasedPosition = String.valueOf(adapterPosition + 1);
                    intent.putExtra("_idd", oneBasedPosition);
                    intent.putExtra("imageid", ID);
                    intent.putExtra("fromFA2", "fromFA2");

                    // Sets the "main" flag before the player starts, so it is written by the time
                    // PlayerAnalysis launches.
                    SharedPreferences mainpref = context.getSharedPreferences("FromMain", Context.MODE_PRIVATE); // 0 - for private mode
                    SharedPreferences.Editor editor = mainpref.edit();
                    editor.putString("main", "yes");
                    editor.apply();
                    context.startActivity(intent);
                }
            }
        });

    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, and RecyclerView reuses holders only within a
        // type, so a row's holder is never handed to another position.
        return position;
    }

    @Override
    public int getItemCount() {
        // The row count comes from the video list alone.
        return swingVideoPathList.size();
    }

    /**
     * Renames within the source file's own directory, e.g. "/d/a.mp4" with "b.mp4" gives
     * "/d/b.mp4". Returns null when File.renameTo fails, including when the source does not exist.
     */
    private String fileRename(String from,String to) {
        File fromFile = new File(from);
        File toFile = new File(fromFile.getParent() +  "/" + to);

        if (fromFile.renameTo(toFile)) {
            return toFile.getPath();
        }

        return null;
    }

    /**
     * Returns false for a missing file as well as for a failed delete, so callers cannot tell the
     * two apart.
     */
    private boolean mainVideodeleteFile(String inputFilePath){
        File file = new File(inputFilePath);
        return file.exists() && file.delete();
    }



    /**
     * subposition is the bind-time tag and indexes both lists. fileNAME is the text shown in the
     * row at the time of the click.
     */
    private void showPopupMenu(View view, final int subposition, final String fileNAME) {
        // inflate menu
        PopupMenu popup = new PopupMenu(view.getContext(), view);
        popup.setGravity(Gravity.END);

        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.popup_menu_main, popup.getMenu());

        Menu menu = popup.getMenu();

        // Draws dividers between the menu resource's item groups.
        MenuCompat.setGroupDividerEnabled(menu, true);
        // Each title is restyled before show() so the menu appears in the custom font.
        for (int i = 0; i < menu.size(); i++) {
            applyFontToMenuItem(menu.getItem(i));
        }
        popup.show();
        // Set after show(), which still works because selection only happens after user input.
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {

                    case R.id.move:
                        // The move screen gets both paths, the name and the position, with "no"
                        // marking that it was not opened from the player.
                        Intent moveIntent = new Intent(context,MoveVideoToStudent.class );
                        moveIntent.putExtra("wasPlayerCalled", "no");
                        moveIntent.putExtra("mVideoPath", swingVideoPathList.get(subposition).getPath());
                        moveIntent.putExtra("mImagePath", swingThumbPathList.get(subposition).getPath());
                        moveIntent.putExtra("mVideoName", fileNAME);
                        moveIntent.putExtra("mAdapterPosition", subposition);
                        context.startActivity(moveIntent);
                        return true;

                    case R.id.share:

                        android.content.Intent i = new android.content.Intent(android.content.Intent.ACTION_SEND);
                        Uri uri;

                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                            uri = Uri.parse("file://" + swingVideoPathList.get(subposition).getPath());

                        } else {
                            File file = new File(swingVideoPathList.get(subposition).getPath());

                            uri = FileProvider.getUriForFile(context, context.getPackageName()   + ".provider", file);
                            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }

                        // The MIME type is fixed to video/mp4 whatever the file's real format.
                        i.setType("video/mp4");
                        i.putExtra(Intent.EXTRA_STREAM, uri);
                        context.startActivity(Intent.createChooser(i, "Share video using"));
                        return true;

                    case R.id.rename:
                        renameVideo(subposition);
                        return true;

                    // Order matters: the thumbnail is deleted only if the video file was deleted,
                    // and the database rows and list entries are removed only if both files are
                    // gone (a missing thumbnail counts as gone). If the video file is already
                    // missing, nothing changes.
                    case R.id.delete:
                        if(mainVideodeleteFile(swingVideoPathList.get(subposition).getPath())){
                            if(mainVideodeleteFile(swingThumbPathList.get(subposition).getPath()) || !new File(swingThumbPathList.get(subposition).getPath()).exists()){
                                SQLiteHelper sqLiteHelper = new SQLiteHelper(context);
                                sqLiteHelper.deleteMainThumbPath(swingThumbPathList.get(subposition).getPath());
                                sqLiteHelper.deleteMainVideoPath(swingVideoPathList.get(subposition).getPath());
                                // Removing at the same index from both lists keeps them aligned.
                                swingThumbPathList.remove(subposition);
                                swingVideoPathList.remove(subposition);
                                notifyItemRemoved(subposition);
                                // Rebinds the rows after the removed one so their stored position
                                // tags shift down by one.
                                notifyItemRangeChanged(subposition, swingThumbPathList.size());
                                notifyItemRangeChanged(subposition, swingVideoPathList.size());
                                // Reports the count after removal, e.g. 4 rows become 3.
                                listner.recyclerviewOnUpdate(getItemCount());
                                new CustomToastMessage(activity, "Video Deleted");
                                sqLiteHelper.close();
                            }
                        }
                        return true;

                    default:
                        return true;
                } }
        } );

    }

    /**
     * Wraps the whole title, from index 0 to its length, in a CustomTypeFaceSpan carrying the
     * light font. The inclusive-inclusive span also covers text inserted at either end.
     */
    private void applyFontToMenuItem(MenuItem mi) {
        Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/KelsonSansLight.otf");
        SpannableString mNewTitle = new SpannableString(mi.getTitle());
        mNewTitle.setSpan(new CustomTypeFaceSpan("", font), 0 , mNewTitle.length(),  Spannable.SPAN_INCLUSIVE_INCLUSIVE );
        mi.setTitle(mNewTitle);
    }

    /**
     * Shows a name prompt for the video at subposition. On invalid input it opens a fresh copy of
     * the same dialog instead of keeping this one open.
     */
    private void renameVideo(final int subposition) {
        /** RENAME **/
        final Typeface face1 = Typeface.createFromAsset(context.getAssets(), "fonts/KelsonSansLight.otf");
        Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/KelsonSansBoldRU.otf");
        // An array lets the anonymous listener write the value. The default "newname.mp4" is also
        // treated as "no rename" below.
        final String[] newName = {"newname.mp4"};

        LayoutInflater li = LayoutInflater.from(context);
        View promptsView = li.inflate(R.layout.dialog_image_or_video_alternate, null);
        AlertDialog.Builder alertDialogBuilder2 = new AlertDialog.Builder(context);
        alertDialogBuilder2.setView(promptsView);
        alertDialogBuilder2.setCancelable(false);
        final EditText userInput = promptsView.findViewById(R.id.input_text);
        final TextView title = promptsView.findViewById(R.id.title);
        title.setTypeface(font);
        userInput.setTypeface(face1);

        alertDialogBuilder2
                .setCancelable(false)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                newName[0] = userInput.getEditableText().toString();

                                // Empty input reopens the prompt and shows a toast. Nothing is
                                // renamed.
                                if(userInput.getEditableText().toString().isEmpty()){
                                    renameVideo(subposition);
                                    String message = "Please enter a video name";
                                    new CustomToastMessage(activity, message);

                                }else {
                                    // Apostrophes are stripped and ".mp4" is added when missing,
                                    // e.g. "Bob's swing" becomes "Bobs swing.mp4".
                                    if(newName[0].contains("'")){
                                        newName[0] = newName[0].replace("'", "");
                                    }
                                    if (!newName[0].endsWith(".mp4"))
                                        newName[0] = newName[0] + ".mp4";
                                    // The clash check looks in the app's external "MyVideos"
                                    // directory. fileRename works in the directory of the current
                                    // video.
                                    String newPath = context.getExternalFilesDir("MyVideos") + "/" + newName[0];
                                    File inputfile = new File(newPath);
                                    if (inputfile.exists()) {
                                        renameVideo(subposition);
                                        String message = "File name already exist";
                                        new CustomToastMessage(activity, message);

                                    }else{
                                        // A name equal to the default, ignoring case, closes the
                                        // dialog with no change and no message.
                                        if(!newName[0].equalsIgnoreCase("newname.mp4")){
                                            String videoUri = fileRename(swingVideoPathList.get(subposition).getPath(), newName[0]);

                                            // The thumbnail's current path is derived from the
                                            // video path by replacing ".mp4" with ".jpg", e.g.
                                            // "/d/a.mp4" becomes "/d/a.jpg". String.replace
                                            // changes every occurrence.
                                            String thumbnail = fileRename(swingVideoPathList.get(subposition).getPath().replace(".mp4", ".jpg"), newName[0].replace(".mp4", ".jpg"));

                                            // A thumbnail that could not be renamed (e.g. a missing
                                            // one) keeps its path. The lists and database change
                                            // when the video's rename returns a path; otherwise
                                            // nothing is updated and no message is shown.
                                            if (thumbnail == null) thumbnail = swingThumbPathList.get(subposition).getPath();
                                            if (videoUri != null) {
                                                SQLiteHelper sqLiteHelper = new SQLiteHelper(context);
                                                PathModel videoPath = new PathModel();
                                                videoPath.setPath(videoUri);

                                                PathModel thumbnailPath = new PathModel();
                                                thumbnailPath.setPath(thumbnail);

                                                // The ID must be looked up by the old thumbnail path
                                                // before the list entry is replaced, because the
                                                // lookup is by path.
                                                String PlayerID = sqLiteHelper.getMainThumbID(swingThumbPathList.get(subposition).getPath());
                                                swingVideoPathList.set(subposition, videoPath);
                                                swingThumbPathList.set(subposition, thumbnailPath);
                                                // Both database rows are updated under the same ID
                                                // with the new paths.
                                                sqLiteHelper.updateMainThumbPath(thumbnail, videoUri,PlayerID);
                                                sqLiteHelper.updateMainVideoPath(swingVideoPathList.get(subposition).getPath(),PlayerID);
                                                sqLiteHelper.close();
                                                notifyItemChanged(subposition);
                                                new CustomToastMessage(activity, "Video Renamed");
                                                // The soft keyboard is hidden only after a
                                                // successful rename.
                                                InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
                                                if(imm!=null) imm.hideSoftInputFromWindow(userInput.getWindowToken(), 0);
                                            }
                                        }
                                    }
                                }
                            }
                        })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
                                if(imm!=null) imm.hideSoftInputFromWindow(userInput.getWindowToken(), 0);
                                dialog.cancel();
                            }
                        });

        // Button colours and fonts are applied after show(), since the buttons do not exist
        // before.
        final AlertDialog renameDialog = alertDialogBuilder2.create();
        renameDialog.show();
        Button button = renameDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        Button button1 = renameDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        button.setTextColor(context.getResources().getColor(R.color.dialog_buttons_blue));
        button1.setTextColor(context.getResources().getColor(R.color.dialog_buttons_grey));
        button.setTypeface(font);
        button1.setTypeface(font);
        // The label text only sets what the keyboard's action key shows.
        userInput.setImeActionLabel("whatever", EditorInfo.IME_ACTION_DONE);
        userInput.setOnEditorActionListener((v, actionId, event) -> {
            // Both the hardware Enter key and the IME Done action trigger the OK button, which
            // runs the same validation as tapping it. Returning false leaves the event to the
            // default handling.
            if( (event!= null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE) ){
                renameDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            }
            return false;
        });
    }

    /**
     * Implemented by the host screen to react when a delete changes the number of rows.
     */
    public interface UpdateInterface{
        void recyclerviewOnUpdate(int itemCount);
    }
}
