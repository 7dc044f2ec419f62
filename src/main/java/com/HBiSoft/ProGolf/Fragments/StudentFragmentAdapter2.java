/*
 * Shows one student's saved images in a reversed, snapping list and lets the user open, share,
 * rename or delete each one. onCreateView parses the student id from StudentProfilePage.mID() and
 * fetches that student's image rows into text_path. The inner adapter holds that same list, so the
 * fragment's lifecycle methods and the view holder's popup menu both edit it in place and then
 * notify the RecyclerView. onPause and onResume re-apply the empty-state rule from the ViewStudent
 * preference, and onResume also refetches the rows and installs a fresh adapter. Tapping a row
 * either attaches the image to a lesson and finishes the activity, or opens ImageViewer, depending
 * on the FromStudentLesson preference.
 */
package com.HBiSoft.ProGolf.Fragments;

import static android.content.Context.INPUT_METHOD_SERVICE;
import static android.content.Context.MODE_PRIVATE;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.HBiSoft.ProGolf.Adapters.CustomTypeFaceSpan;
import com.HBiSoft.ProGolf.DBManager;
import com.HBiSoft.ProGolf.ImageViewer;
import com.HBiSoft.ProGolf.PathModel;
import com.HBiSoft.ProGolf.R;
import com.HBiSoft.ProGolf.SQLiteHelper;
import com.HBiSoft.ProGolf.StudentProfilePage;
import com.HBiSoft.ProGolf.Utils.CircularImageView;
import com.HBiSoft.ProGolf.Utils.CustomToastMessage;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

/**
 * {@link Fragment} that displays the saved images of a student.
 */

@SuppressWarnings({"unused", "deprecation"})
public class StudentFragmentAdapter2 extends Fragment {
    // Layout inflated in onCreateView and returned as this fragment's view.
    View rootView;
    private RecyclerView rV;
    private FloatingActionButton fab;
    // Image rows for the current student. The same list object is given to every MyImagesAdapter,
    // so the clear, addAll and remove calls in this class change what the adapter shows once it is
    // notified.
    private ArrayList<PathModel> text_path;
    // Student id parsed from StudentProfilePage.mID(). It is used for every refetch and is passed
    // to ImageViewer.
    private long _id;
    private DBManager dbManager;
    private MyImagesAdapter imagesAdapter;
    // Empty-state label, hidden whenever the list has at least one item.
    private TextView txtnoswings;
    // Helper used for the first fetch and for every later refetch, including the one after a
    // rename.
    private SQLiteHelper liteHelper;

    public StudentFragmentAdapter2() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = View.inflate(getContext(), R.layout.fragment_student_adapter2, null);
        rV = rootView.findViewById(R.id.student_image_rv);
        // A change duration of 0 stops the cross-fade that notifyItemChanged would otherwise play
        // when a renamed row is rebound.
        if (rV.getItemAnimator() != null) {
            rV.getItemAnimator().setChangeDuration(0);
        }
        // The floating button belongs to the host activity's layout, so it is looked up there. The
        // scroll listener below shows and hides it.
        if (getActivity() != null)
            fab = getActivity().findViewById(R.id.fab);
        txtnoswings = rootView.findViewById(R.id.txtnoimage);
        if (getActivity() != null) {
            Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/KelsonSansLight.otf");
            txtnoswings.setTypeface(typeface);
        }
        // mID() gives the id as text; the Long.parseLong call below turns "12" into 12 and throws
        // NumberFormatException for text that is not a decimal number.
        String studentId = StudentProfilePage.mID();
        liteHelper = new SQLiteHelper(getActivity());
        dbManager = new DBManager(getActivity());
        dbManager = dbManager.open();
        _id = Long.parseLong(studentId);
        text_path = liteHelper.fetchStudentSpecific(String.valueOf(_id));
        imagesAdapter = new MyImagesAdapter(text_path, getContext());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // With reverseLayout, position 0 is drawn at the bottom and the last fetched row at the
        // top; stackFromEnd sets which edge a short list is anchored to.
        layoutManager.setStackFromEnd(true);
        layoutManager.setReverseLayout(true);
        rV.setLayoutManager(layoutManager);
        // Tells RecyclerView that item changes never alter its own size, so it can skip a full
        // relayout on each notify.
        rV.setHasFixedSize(true);
        rV.setAdapter(imagesAdapter);
        // After a fling, the snap helper settles the list with the nearest item centred.
        SnapHelper helper = new LinearSnapHelper();
        helper.attachToRecyclerView(rV);
        rV.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // The button is shown only when the list is at rest and hidden while it is being
                // dragged or is settling.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    fab.show();
                } else {

                    fab.hide();
                }
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override

            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            }
        });

        if (txtnoswings != null) {
            // Default empty-state text; it is replaced below when the ViewStudent preference says
            // the student is only being viewed.
            txtnoswings.setText(getString(R.string.saved_images_will_be_displayed_here_student_adapter_2));
        }
        // Defaults to "" so that a missing preference or a missing context counts as not viewing.
        String isViewing = "";
        if (getContext() != null) {
            SharedPreferences sharedPreferences = getContext().getSharedPreferences("ViewStudent", MODE_PRIVATE);
            isViewing = sharedPreferences.getString("isViewing", "");
        }
        if (rV.getAdapter() != null) {
            // One or more items hides the label. With zero items the label is shown, and an
            // isViewing value of "yes" switches it to the add_attachment_no_images text.
            if (rV.getAdapter().getItemCount() > 0) {
                txtnoswings.setVisibility(View.GONE);
            } else {
                txtnoswings.setVisibility(View.VISIBLE);
                if (isViewing.equals("yes")) {
                    txtnoswings.setText(getString(R.string.add_attachment_no_images));
                }
            }
        }

        imagesAdapter.notifyDataSetChanged();
        rV.getAdapter().notifyDataSetChanged();
        // The rows are already copied into text_path, so the helpers are closed before the view is
        // returned.
        liteHelper.close();
        dbManager.close();
        return rootView;
    }

    @Override
    public void onPause() {
        // Re-applies the same empty-state rule as onCreateView, so the label matches the list's
        // current count.
        super.onPause();
        if (txtnoswings != null) {
            txtnoswings.setText(getString(R.string.saved_images_will_be_displayed_here_student_adapter_2));
        }
        String isViewing = "";
        if (getContext() != null) {
            SharedPreferences sharedPreferences = getContext().getSharedPreferences("ViewStudent", MODE_PRIVATE);
            isViewing = sharedPreferences.getString("isViewing", "");
        }
        if (rV.getAdapter() != null) {
            if (rV.getAdapter().getItemCount() > 0) {
                txtnoswings.setVisibility(View.GONE);
            } else {
                txtnoswings.setVisibility(View.VISIBLE);
                if (isViewing.equals("yes")) {
                    txtnoswings.setText(getString(R.string.add_attachment_no_images));
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is refilled in place rather than replaced, because the current adapter and the
        // popup menu handlers all read this same text_path object.
        text_path.clear();
        text_path.addAll(liteHelper.fetchStudentSpecific(String.valueOf(_id)));
        if (txtnoswings != null) {
            txtnoswings.setText(getString(R.string.saved_images_will_be_displayed_here_student_adapter_2));
        }
        String isViewing = "";
        if (getContext() != null) {
            SharedPreferences sharedPreferences = getContext().getSharedPreferences("ViewStudent", MODE_PRIVATE);
            isViewing = sharedPreferences.getString("isViewing", "");
        }
        if (rV.getAdapter() != null) {
            if (rV.getAdapter().getItemCount() > 0) {
                txtnoswings.setVisibility(View.GONE);
            } else {
                txtnoswings.setVisibility(View.VISIBLE);
                if (isViewing.equals("yes")) {
                    txtnoswings.setText(getString(R.string.add_attachment_no_images));
                }
            }
        }
        imagesAdapter.notifyDataSetChanged();
        rV.getAdapter().notifyDataSetChanged();
        // A new adapter over the same list is installed. setAdapter creates and binds fresh rows,
        // so each options button tag again holds its row's current position.
        imagesAdapter = new MyImagesAdapter(text_path, getContext());
        imagesAdapter.notifyDataSetChanged();
        rV.setAdapter(imagesAdapter);
        liteHelper.close();
        dbManager.close();
    }

    @NonNull
    @Override
    public String toString() {
        // Fixed label for this fragment, the same whatever the student or image count.
        return "Images";
    }

    // Binds each PathModel to an imagesViewHolder: the file name as text, the image loaded from
    // disk as a thumbnail, and a row click whose action depends on shared preferences. It reads
    // the list by reference, so it shows the fragment's edits after a notify call.
    private final class MyImagesAdapter extends RecyclerView.Adapter<imagesViewHolder> {
        ArrayList<PathModel> items;
        Context context;
        /**
         * Loaded once in the constructor; it stays null when no context was given, and
         * onBindViewHolder then skips setting it.
         */
        Typeface typeface;

        private MyImagesAdapter(ArrayList<PathModel> items, Context cont) {
            this.items = items;
            this.context = cont;
            // Load the typeface from the asset folder
            if (context != null) {
                typeface = Typeface.createFromAsset(this.context.getAssets(), "fonts/KelsonSansLight.otf");
            }
        }

        @Override
        public int getItemCount() {

            return items.size();
        }

        @Override
        public void onBindViewHolder(imagesViewHolder holder, int position) {
            PathModel item = items.get(position);
            // Only the part after the last '/' is shown. For example, /d/SavedImages/swing1.jpeg
            // shows swing1.jpeg, and a path with no '/' gives lastIndexOf -1 and shows the whole
            // path.
            String fileName = item.getPath().substring(item.getPath().lastIndexOf("/") + 1);
            holder.pathText.setText(fileName);
            if (context != null) {
                holder.pathText.setTypeface(typeface);
            }
            Picasso.get()
                    .load("file://" + item.getPath())
                    .fit()
                    .centerCrop()
                    .placeholder(R.drawable.image_placeholder)
                    .noFade()
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .into(holder.thumb);
            // set the tag and on click listener for the options button
            holder.optionsButton.setTag(position);
            // The position used by this listener is the one captured at bind time. After a delete,
            // notifyItemRangeChanged rebinds the later rows, so this value is refreshed.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences sharedPreferences = context.getSharedPreferences("FromStudentLesson", MODE_PRIVATE);
                    // The value "true" means the screen was opened to pick an attachment for a
                    // lesson. Any other value, including a missing one, opens the viewer instead.
                    String check = sharedPreferences.getString("isFromStudentLesson", "");
                    if(check.equals("true")){
                        SharedPreferences preferences = context.getSharedPreferences("ViewHolderID", MODE_PRIVATE);
                        // The lesson id comes from the ViewHolderID preference and is "" when that
                        // key was never written.
                        String LessonViewID = preferences.getString("id", "");
                        String text = item.getPath();
                        // The thumbnail path is made by swapping ".mp4" for ".jpg". An image path
                        // such as a.jpeg contains no ".mp4", so it is stored unchanged as both the
                        // thumbnail and the file.
                        String thumbpath = text.replace(".mp4" , ".jpg");
                        DBManager dbManager = new DBManager(context);
                        dbManager.open();
                        // The attachment row records the lesson id, the thumbnail path and the
                        // file path. The helper is opened and closed around this single insert.
                        dbManager.insertAttachment(LessonViewID, thumbpath, item.getPath());
                        dbManager.close();
                        if (getActivity() != null) {
                            new CustomToastMessage(getActivity(), "Image Added");
                        }
                        ((Activity) context).finish();
                    }else {
                        // Normal mode: the image path, its position and the student id are handed
                        // to ImageViewer.
                        String text = item.getPath();
                        Intent intent = new Intent(getContext(), ImageViewer.class);
                        intent.putExtra("selectedStudentVid", text);
                        // The viewer receives a 1-based position, so the row at adapter position 0
                        // is sent as 1.
                        intent.putExtra("_idd", (position + 1));
                        intent.putExtra("id", _id);
                        context.startActivity(intent);
                    }
                }
            });
        }

        @NonNull
        @Override
        public imagesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Passing attachToRoot false lets RecyclerView add the row itself, while the parent
            // still supplies the layout params.
            View view = LayoutInflater.from(context).inflate(R.layout.viewholder_images, parent, false);
            return new imagesViewHolder(view, context);
        }
    }

    // Holds one row's views and handles its options button. The button's tag carries the bound
    // position, which onClick passes to showPopupMenu, and that menu then shares, renames or
    // deletes the matching text_path entry.
    class imagesViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        CircularImageView thumb;
        TextView pathText;
        ImageButton optionsButton;
        String position;
        Context context;
        imagesViewHolder(View v, Context context) {
            super(v);
            pathText = v.findViewById(R.id.imagepath);
            thumb = v.findViewById(R.id.ImageThumb);
            optionsButton = v.findViewById(R.id.viewholderOptions);
            this.context = context;
            // The holder itself is the listener, so onClick has to check which view was clicked.
            optionsButton.setOnClickListener(this);
        }
        /**
         * Menu items accept no Typeface directly, so the title is wrapped in a SpannableString
         * with a CustomTypeFaceSpan over its whole length. If the fragment has no activity, the
         * title is left as it is.
         */
        private void applyFontToMenuItem(MenuItem mi) {
            if (getActivity() != null) {
                Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/KelsonSansLight.otf");
                SpannableString mNewTitle = new SpannableString(mi.getTitle());
                mNewTitle.setSpan(new CustomTypeFaceSpan("", font), 0, mNewTitle.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                mi.setTitle(mNewTitle);
            }
        }
        /**
         * Shows a dialog asking for a new name. On OK it renames the file at text_path[posit] on
         * disk, updates the student image row and the lesson attachment paths, then refetches the
         * list. Empty input or a name that is already taken reopens the dialog by calling this
         * method again.
         */
        private void renameImage(final int posit) {

            Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/KelsonSansLight.otf");
            Typeface font_bold = Typeface.createFromAsset(context.getAssets(), "fonts/KelsonSansBoldRU.otf");

            // A one-element array lets the anonymous click listener replace the name, because
            // locals captured by a listener must be effectively final.
            final String[] input = {"newname.mp4"};
            View view = View.inflate(getContext(), R.layout.dialog_image_or_video_alternate, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setView(view);
            final EditText editText = view.findViewById(R.id.input_text);
            TextView title = view.findViewById(R.id.title);
            title.setText(getResources().getString(R.string.Student_fragment2_rename_image));
            editText.setHint("Enter new name here..");

            // Apply the fonts to the input and the title
            editText.setTypeface(font);
            title.setTypeface(font_bold);

            // Not cancelable, so Back or a tap outside does not close the dialog; only OK or
            // Cancel does.
            builder.setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, int id) {

                            // Store user's message (input)
                            if (editText.getEditableText().toString().isEmpty()) { // If user didn't insert anything using the inputBox

                                // The OK click has already dismissed this dialog, so a new one is
                                // built for the same position.
                                renameImage(posit);
                                if (getActivity() != null) {
                                    new CustomToastMessage(getActivity(), "Please enter an image name");
                                }

                            } else {
                                input[0] = editText.getEditableText().toString();
                                // Apostrophes are removed, for example "Tom's drive" becomes "Toms
                                // drive".
                                if (input[0].contains("\'")) {
                                    input[0] = input[0].replace("\'", "");
                                }
                                // ".jpeg" is appended unless the name already ends with it. For
                                // example, "drive" becomes "drive.jpeg", "drive.jpeg" stays as it
                                // is, and "drive.jpg" becomes "drive.jpg.jpeg".
                                if (!input[0].endsWith(".jpeg")) {
                                    input[0] = input[0] + ".jpeg";
                                }
                                // Checks for a clash inside the app's SavedImages folder in
                                // external files storage.
                                String filePathToBeCreated = context.getExternalFilesDir("SavedImages") + "/" + input[0]; // new filename

                                final File newfile = new File(filePathToBeCreated);
                                if (newfile.exists()) { // check if a file with the new name already exists
                                    renameImage(posit);
                                    if (getActivity() != null) {
                                        new CustomToastMessage(getActivity(), "Name already exist");
                                    }
                                } else {
                                    SQLiteHelper lite = new SQLiteHelper(context);
                                    String fullpath = text_path.get(posit).getPath(); //full path and extension

                                    // For /d/SavedImages/a.jpeg renamed to b.jpeg:
                                    // nameExtensiononly is a.jpeg, the new path is
                                    // /d/SavedImages/b.jpeg, and the old path rebuilds to
                                    // /d/SavedImages/a.jpeg.
                                    String nameExtensiononly = fullpath.substring(fullpath.lastIndexOf("/") + 1);
                                    String inputpathwithnewname_with_extension = new File(fullpath).getParent() + "/" + input[0];
                                    String inputpathwitholdname = new File(fullpath).getParent() + "/" + nameExtensiononly;

                                    // The row id is looked up by the old path before anything
                                    // changes, because after updateStudentImagePath that path no
                                    // longer matches.
                                    String imageId = lite.getStudentImageID(text_path.get(posit).getPath());
                                    // A rename that fails (e.g. a read-only folder or a name
                                    // with "/") leaves the rows and the list as they are.
                                    if (!fileRename(inputpathwitholdname, input[0])) { // rename
                                        lite.close();
                                        return;
                                    }
                                    // Both row updates use the imageId found earlier, and they run
                                    // only after the file move has succeeded.
                                    lite.updateStudentImageNames(input[0], imageId); // update name in db
                                    lite.updateStudentImagePath(inputpathwithnewname_with_extension, imageId); // update path in db
                                    // update in lessons db
                                    lite.updateLessonAttachmentImagePath(inputpathwithnewname_with_extension ,inputpathwithnewname_with_extension, fullpath, fullpath );
                                    // A new SQLiteHelper is made for each rename and is closed
                                    // once these updates are done.
                                    lite.close();
                                    // The list is refilled in place from the database, so the
                                    // adapter's list now carries the new path.
                                    text_path.clear();
                                    text_path.addAll(liteHelper.fetchStudentSpecific(String.valueOf(_id)));
                                    // Only the renamed row is rebound, which refreshes its
                                    // displayed file name.
                                    if (rV.getAdapter() != null)
                                        rV.getAdapter().notifyItemChanged(posit); // notify change

                                    if (getActivity() != null) {
                                        new CustomToastMessage(getActivity(), "Image Renamed");
                                    }

                                    // To hide keypad
                                    InputMethodManager imm = (InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE);
                                    if (imm != null) {
                                        // Hides the soft keyboard that the dialog's text field
                                        // opened.
                                        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                                    }
                                }
                            }
                        }
                    }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // To hide keypad
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                    }
                    // cancel() closes the dialog, and nothing is renamed.
                    dialog.cancel();
                }
            });
            // getButton returns null until the dialog is shown, so the button colours and fonts
            // are set after show().
            AlertDialog alert = builder.create();
            alert.show();
            Button positive = alert.getButton(DialogInterface.BUTTON_POSITIVE);
            positive.setTextColor(context.getResources().getColor(R.color.dialog_buttons_blue));
            Button negative = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
            negative.setTextColor(context.getResources().getColor(R.color.dialog_buttons_grey));
            alert.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(font_bold);
            alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTypeface(font_bold);

            editText.setOnEditorActionListener(new EditText.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // The Enter key or the keyboard's Done action does the same as tapping OK.
                    // Returning false lets the default editor action run as well.
                    if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                    }
                    return false;
                }
            });

        }

        /**
         * p is the position read from the options button's tag; every menu action below works on
         * text_path.get(p).
         */
        private void showPopupMenu(View view, final int p) {
            // inflate menu
            PopupMenu popup = new PopupMenu(view.getContext(), view);
            // Aligns the popup with the end edge of the options button.
            popup.setGravity(Gravity.END);
            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(R.menu.popup_image, popup.getMenu());

            Menu menu = popup.getMenu();
            for (int i = 0; i < menu.size(); i++)
                applyFontToMenuItem(menu.getItem(i));

            popup.show();
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.share:

                            if (getContext() != null) {
                                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                Uri screenshotUri;
                                String path = text_path.get(p).getPath();

                                String imageInternalUri = "file://" + path;
                                if (Build.VERSION.SDK_INT < 19) {
                                    screenshotUri = Uri.parse(imageInternalUri);
                                } else {
                                    File imageFileToShare = new File(path);
                                    // Share through a content URI from the FileProvider
                                    screenshotUri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".provider",
                                            imageFileToShare);

                                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    // this will allow the receiving app to read the content URI we created
                                }
                                // Declared as image/jpeg whatever the file's actual extension.
                                shareIntent.setType("image/jpeg");
                                shareIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
                                startActivity(Intent.createChooser(shareIntent, "Share image using"));
                            }
                            break;
                        case R.id.rename:

                            renameImage(p);

                            break;
                        case R.id.delete:

                            // The database row and the lesson attachment are removed by path, and
                            // the file is deleted, before the list entry is removed, because all
                            // three read text_path.get(p).
                            SQLiteHelper helper = new SQLiteHelper(getContext());
                            helper.deleteStudentSpesificImage(text_path.get(p).getPath()); // delete record from db
                            helper.deleteLessonAttachment(text_path.get(p).getPath());
                            deleteFile(text_path.get(p).getPath()); // delete file from location
                            helper.close();
                            // After removal, notifyItemRangeChanged rebinds the rows from p
                            // onward. This moves each later row's tag and click position down by
                            // one.
                            text_path.remove(p);
                            if (rV.getAdapter() != null) {
                                rV.getAdapter().notifyItemRemoved(p);
                                rV.getAdapter().notifyItemRangeChanged(p, text_path.size()); // rearrange
                                rV.getAdapter().notifyItemRangeChanged(p, text_path.size());
                            }
                            // When the last image is gone, the label is shown using the same text
                            // rule as the lifecycle methods.
                            if (text_path.size() < 1) {
                                if (txtnoswings != null) {
                                    txtnoswings.setText(getString(R.string.saved_images_will_be_displayed_here_student_adapter_2));
                                }
                                String isViewing = "";
                                if (getContext() != null) {
                                    SharedPreferences sharedPreferences = getContext().getSharedPreferences("ViewStudent", MODE_PRIVATE);
                                    isViewing = sharedPreferences.getString("isViewing", "");
                                }
                                if (isViewing.equals("yes")) {
                                    txtnoswings.setText(getString(R.string.add_attachment_no_images));
                                }

                                txtnoswings.setVisibility(View.VISIBLE);
                            }

                            if (getActivity() != null) {
                                new CustomToastMessage(getActivity(), "Image Deleted");
                            }

                            break;
                    }
                    // Returning true marks the menu click as handled.
                    return true;
                }
            });
        }

        /**
         * Deletes the file only if it exists. The result is just logged, so the caller goes on
         * whether or not the file was removed.
         */
        void deleteFile(String path_for_deleting) {
            File delete = new File(path_for_deleting);
            if (delete.exists()) {
                if (delete.delete()) {
                    Log.i("File", "was deleted");
                }
            }
        }
        /**
         * Renames within the file's current directory. Returns whether the file was renamed.
         */
        boolean fileRename(String path_old, String new_name) {
            File oldFile = new File(path_old);
            // renameTo returns false when the move fails, and that result is passed back to the
            // caller.
            if (oldFile.renameTo(new File(oldFile.getParent() + "/" + new_name))) {
                Log.i("File", "was renamed");
                return true;
            }
            return false;
        }

        @Override
        public void onClick(View v) {
            if (v == optionsButton) {
                // The tag is the Integer set in onBindViewHolder, and the cast unboxes it to the
                // row position.
                int pos = (int) v.getTag();
                position = String.valueOf(getBindingAdapterPosition());
                showPopupMenu(optionsButton, pos);
            }
        }
    }
}
