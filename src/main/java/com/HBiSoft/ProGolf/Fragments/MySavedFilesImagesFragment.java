/*
 * Shows the saved images recorded in the SQLite store as a list in which each row has a Picasso
 * thumbnail loaded from the file path and the file name as its label. The fragment owns one list,
 * text_path. The adapter holds that list by reference, and the popup actions index into it by row
 * position. onCreateView fills the list. onResume refills it in place and installs a new adapter
 * over it. Each row's options button opens a popup that deletes, renames or shares the entry at
 * that position, and tapping the row opens ImageViewer. An empty-state label is shown whenever the
 * list has no rows.
 */
package com.HBiSoft.ProGolf.Fragments;

import android.annotation.SuppressLint;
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
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.HBiSoft.ProGolf.Adapters.CustomTypeFaceSpan;
import com.HBiSoft.ProGolf.DBManager;
import com.HBiSoft.ProGolf.ImageViewer;
import com.HBiSoft.ProGolf.PathModel;
import com.HBiSoft.ProGolf.R;
import com.HBiSoft.ProGolf.SQLiteHelper;
import com.HBiSoft.ProGolf.Utils.CircularImageView;
import com.HBiSoft.ProGolf.Utils.CustomToastMessage;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

/**
 * Suppresses the lint warning for switching on R.id values, which showPopupMenu does.
 */
@SuppressLint("NonConstantResourceId")
public class MySavedFilesImagesFragment extends Fragment {

    View rootView;
    /**
     * Empty-state label: visible when the list has no rows, hidden otherwise.
     */
    public TextView txtnoswings;
    private DBManager dbManager;
    private SQLiteHelper liteHelper;
    private MyImagesAdapter imagesAdapter;
    private RecyclerView imagesRecyclerView;
    /**
     * Shared with the adapter by reference, so it is always refilled with clear/addAll rather than
     * reassigned. Positions stored in row tags index into it.
     */
    private ArrayList<PathModel> text_path;
    /**
     * Set to 1 in onCreateView and sent unchanged as the "id" extra on every row click.
     */
    private long _id;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = View.inflate(getContext(), R.layout.fragment_my_saved_files_images, null);
        imagesRecyclerView = rootView.findViewById(R.id.student_image_rv);

        // A zero change duration makes notifyItemChanged rebind a row without a cross-fade.
        if (imagesRecyclerView.getItemAnimator() != null) {
            imagesRecyclerView.getItemAnimator().setChangeDuration(0);
        }


        txtnoswings = rootView.findViewById(R.id.txtnoimage);
        // getContext() is null when the fragment is detached, so the font is only applied when a
        // context exists.
        if (getContext() != null) {
            Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/KelsonSansLight.otf");
            txtnoswings.setTypeface(typeface);
        }

        // liteHelper stays in a field and is queried again by onResume and by the rename dialog.
        liteHelper = new SQLiteHelper(getActivity());
        dbManager = new DBManager(getActivity());
        dbManager = dbManager.open();
        _id = Long.parseLong("1");

        // The returned list object becomes text_path, the same object the adapter is built with
        // below.
        text_path = liteHelper.fetchMainImage();

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        // Combined with the reverse layout on the next line, this draws the list in reverse of the
        // order fetchMainImage returns, with the last entry nearest the top.
        linearLayoutManager.setStackFromEnd(true);
        linearLayoutManager.setReverseLayout(true);
        imagesRecyclerView.setLayoutManager(linearLayoutManager);
        imagesRecyclerView.setHasFixedSize(true);
        imagesRecyclerView.setItemAnimator(null);
        // Up to 12 rows scrolled off screen stay bound, so scrolling back to them does not rebind
        // or reload their thumbnails.
        imagesRecyclerView.setItemViewCacheSize(12);
        imagesRecyclerView.setDrawingCacheEnabled(true);
        imagesRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
        imagesAdapter = new MyImagesAdapter(text_path, getContext());
        imagesRecyclerView.setAdapter(imagesAdapter);

        // The empty label's visibility is set from the adapter count after the adapter is
        // attached.
        if (imagesAdapter.getItemCount() > 0) {
            txtnoswings.setVisibility(View.GONE);
        } else {
            txtnoswings.setVisibility(View.VISIBLE);
        }

        imagesAdapter.notifyDataSetChanged();
        if (imagesRecyclerView.getAdapter() != null) {
            imagesRecyclerView.getAdapter().notifyDataSetChanged();
        }

        liteHelper.close();
        dbManager.close();

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Reloads the list every time the fragment resumes. If the "mySavedFilesRefresh" preference
     * holds "yes", the flag is cleared first, so only one resume sees it. Both branches repeat the
     * same reload and install a new adapter. The second branch wraps the steps in try/catch and
     * prints any exception instead of letting it propagate.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (getActivity() != null) {
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("FromMain", Context.MODE_PRIVATE);
            String myVidSharedPrefMessage = sharedPreferences.getString("mySavedFilesRefresh", "");

            if (myVidSharedPrefMessage.equals("yes")) {

                // The flag is reset to an empty string with apply(), which writes asynchronously
                // but updates the in-memory preferences at once.
                SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
                sharedPreferencesEditor.putString("mySavedFilesRefresh", "");
                sharedPreferencesEditor.apply();
                // Clearing and refilling in place keeps the list identity that the adapter and the
                // popup handlers rely on.
                text_path.clear();
                text_path.addAll(liteHelper.fetchMainImage());

                if (imagesRecyclerView.getAdapter() != null) {
                    if (imagesRecyclerView.getAdapter().getItemCount() > 0) {
                        txtnoswings.setVisibility(View.GONE);
                    } else {
                        txtnoswings.setVisibility(View.VISIBLE);
                    }
                } else {
                    txtnoswings.setVisibility(View.GONE);
                }

                imagesAdapter.notifyDataSetChanged();
                imagesRecyclerView.getAdapter().notifyDataSetChanged();
                // A fresh adapter wraps the same text_path list; setAdapter then rebinds every
                // visible row.
                imagesAdapter = new MyImagesAdapter(text_path, getContext());
                imagesAdapter.notifyDataSetChanged();
                imagesRecyclerView.setAdapter(imagesAdapter);
                liteHelper.close();
                dbManager.close();

            } else {
                try {
                    text_path.clear();
                    text_path.addAll(liteHelper.fetchMainImage());

                    if (imagesRecyclerView.getAdapter() != null) {
                        if (imagesRecyclerView.getAdapter().getItemCount() > 0) {
                            txtnoswings.setVisibility(View.GONE);
                        } else {
                            txtnoswings.setVisibility(View.VISIBLE);
                        }
                    } else {
                        txtnoswings.setVisibility(View.GONE);
                    }

                    imagesAdapter.notifyDataSetChanged();
                    imagesRecyclerView.getAdapter().notifyDataSetChanged();
                    imagesAdapter = new MyImagesAdapter(text_path, getContext());
                    imagesAdapter.notifyDataSetChanged();
                    imagesRecyclerView.setAdapter(imagesAdapter);
                    liteHelper.close();
                    dbManager.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    @Override
    @NonNull
    public String toString() {
        return "Images";
    }

    /**
     * Adds bottom padding and turns off clip-to-padding, so rows still draw under the padded strip
     * and the last row can scroll above it. It does nothing if called before onCreateView has set
     * the RecyclerView.
     */
    public void setRVPadding(int bottom) {
        if (imagesRecyclerView != null) {
            imagesRecyclerView.setPadding(0, 0, 0, bottom);
            imagesRecyclerView.setClipToPadding(false);
        }
    }

    /**
     * Binds PathModel entries to rows. The list is the fragment's text_path by reference, so
     * in-place edits show after a notify call. The font is loaded once per adapter and reused on
     * every row.
     */
    private final class MyImagesAdapter extends RecyclerView.Adapter<imagesViewHolder> {

        ArrayList<PathModel> paths;
        Context context;
        Typeface typeface;

        private MyImagesAdapter(ArrayList<PathModel> paths, Context context) {
            this.paths = paths;
            this.context = context;
            // If the fragment is detached here, typeface stays null; onBindViewHolder also skips
            // setting it when getActivity() is null.
            if (getActivity() != null) {
                typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/KelsonSansLight.otf");
            }
        }

        @Override
        public int getItemCount() {
            return paths.size();
        }


        @Override
        public void onBindViewHolder(imagesViewHolder holder, final int position) {
            final PathModel studentModel = paths.get(position);
            // The label is the text after the last slash: "/a/b/swing1.jpeg" gives "swing1.jpeg".
            // With no slash, lastIndexOf returns -1, +1 gives 0, and the whole path is shown.
            String imageName = studentModel
                    .getPath()
                    .substring(studentModel
                            .getPath()
                            .lastIndexOf("/") + 1);
            holder.imagePath.setText(imageName);

            if (getActivity() != null) {
                holder.imagePath.setTypeface(typeface);
            }

            Picasso
                    .get()
                    .load("file://" + paths.get(position).getPath())
                    .fit()
                    .centerCrop()
                    .placeholder(R.drawable.image_placeholder)
                    .noFade()
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .into(holder.thumb);
            // The tag records this row's adapter position at bind time. onClick reads it back as
            // the index into text_path for delete, rename and share.
            holder.optionsButton.setTag(holder.getBindingAdapterPosition());

            // Passes the path as "selectedStudentVid" and the 1-based position as "_idd" (row 2
            // sends 3), along with the fixed _id.
            holder.itemView.setOnClickListener(view -> {
                String selectedImagePath = studentModel.getPath();

                Intent intent = new Intent(getContext(), ImageViewer.class);
                intent.putExtra("selectedStudentVid", selectedImagePath);
                intent.putExtra("_idd", holder.getBindingAdapterPosition() + 1);
                intent.putExtra("id", _id);
                context.startActivity(intent);

            });

        }

        @Override
        public imagesViewHolder onCreateViewHolder(@NonNull ViewGroup parent, final int viewType) {
            // Inflates against the parent without attaching, so the RecyclerView adds the view
            // itself and the parent's layout params apply.
            View view = LayoutInflater.from(context).inflate(R.layout.viewholder_images, parent, false);
            return new imagesViewHolder(view, context);
        }

    }


    /**
     * Row view holder that also handles its own options button. The popup actions change the
     * fragment's text_path and RecyclerView directly.
     */
    private class imagesViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView imagePath;
        ImageButton optionsButton;
        CircularImageView thumb;

        String position;
        Context context;

        private imagesViewHolder(View itemView, Context context) {
            super(itemView);

            imagePath = itemView.findViewById(R.id.imagepath);
            thumb = itemView.findViewById(R.id.ImageThumb);
            optionsButton = itemView.findViewById(R.id.viewholderOptions);
            optionsButton.setOnClickListener(this);
            this.context = context;
        }

        /**
         * Wraps the title in a span covering its full length, so the whole item text uses the
         * light font. The font is read from assets on each call.
         */
        private void applyFontToMenuItem(MenuItem mi) {
            Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/KelsonSansLight.otf");
            SpannableString mNewTitle = new SpannableString(mi.getTitle());
            mNewTitle.setSpan(new CustomTypeFaceSpan("", font), 0, mNewTitle.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            mi.setTitle(mNewTitle);
        }

        /**
         * The new name is placed in the same directory as inFile. Returns whether renameTo
         * succeeded.
         */
        private boolean fileRename(String inFile, String outFile) {

            File file = new File(inFile);
            // The target is built by joining the parent folder and outFile with "/": inFile
            // "/a/b/old.jpeg" and outFile "new.jpeg" give "/a/b/new.jpeg".
            File to = new File(file.getParent() + "/" + outFile);

            if (file.renameTo(to)) {
                Log.i("File Renamed to", to.getPath());
                return true;
            }
            return false;
        }


        /**
         * Deletes only if the file exists. A failed delete is only visible through the missing log
         * line; nothing is returned.
         */
        private void imageAdapterdeleteFile(String inputPath) {
            File file = new File(inputPath);
            if (file.exists()) {
                boolean deleted = file.delete();
                if (deleted) {
                    Log.i("File", "was deleted");
                }
            }
        }


        /**
         * Shows a rename dialog for the entry at button_position. On OK, empty input or a name
         * already in use closes this dialog and opens a fresh one via recursion. A valid name
         * renames the file, then updates the row's name and path, then reloads text_path.
         */
        private void renameImage(int button_position) {

            Typeface typefaceLight = Typeface.createFromAsset(context.getAssets(), "fonts/KelsonSansLight.otf");
            Typeface typefaceBold = Typeface.createFromAsset(context.getAssets(), "fonts/KelsonSansBoldRU.otf");
            // A one-element array lets the OK lambda assign the name, because lambdas may only
            // capture effectively final locals. The initial value is always overwritten before
            // use.
            String[] newName = {"newname.mp4"};
            View view = View.inflate(getContext(), R.layout.dialog_image_or_video_alternate, null);
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            alertDialogBuilder.setView(view);
            EditText userInput = view.findViewById(R.id.input_text);
            TextView title = view.findViewById(R.id.title);
            title.setText(getResources().getString(R.string.Student_fragment2_rename_image));
            userInput.setHint("Enter new name here..");
            userInput.setTypeface(typefaceLight);
            title.setTypeface(typefaceBold);

            alertDialogBuilder
                    .setCancelable(false)
                    .setPositiveButton("OK",
                            (dialog, id) -> {
                                if (userInput.getEditableText().toString().isEmpty()) {
                                    renameImage(button_position);
                                    if (getActivity() != null) {
                                        new CustomToastMessage(getActivity(), "Please enter an image name");
                                    }

                                } else {

                                    newName[0] = userInput.getEditableText().toString();
                                    // Apostrophes are stripped from the name: "Tom's swing"
                                    // becomes "Toms swing".
                                    if (newName[0].contains("'")) {
                                        newName[0] = newName[0].replace("'", "");
                                    }
                                    // ".jpeg" is appended unless already present: "swing" becomes
                                    // "swing.jpeg", "swing.jpeg" is kept, and "swing.jpg" becomes
                                    // "swing.jpg.jpeg".
                                    if (!newName[0].endsWith(".jpeg")) {
                                        newName[0] = newName[0] + ".jpeg";
                                    }
                                    // The name-collision check looks in the app's external
                                    // "SavedImages" folder.
                                    String secondName = context.getExternalFilesDir("SavedImages") + "/" + newName[0];
                                    File file = new File(secondName);

                                    if (file.exists()) {
                                        renameImage(button_position);
                                        if (getActivity() != null) {
                                            new CustomToastMessage(getActivity(), "Image name already exist");
                                        }

                                    } else {
                                        SQLiteHelper sqLiteHelper = new SQLiteHelper(getContext());
                                        String savedImagePath = text_path.get(button_position).getPath();
                                        String getOnlyImageName = savedImagePath.substring(savedImagePath.lastIndexOf("/") + 1);

                                        String imageWithExtension = new File(savedImagePath).getParent() + "/" + newName[0];

                                        String strPath = new File(savedImagePath).getParent() + "/" + getOnlyImageName;
                                        // The row ID is looked up by the current path before the
                                        // rename, because after it the old path no longer matches.
                                        String strImageId = sqLiteHelper.getMainImageID(text_path.get(button_position).getPath());

                                        // The row follows only a rename that took place.
                                        if (!fileRename(strPath, newName[0])) return;

                                        //rename image name & path in Database
                                        sqLiteHelper.updateMainImageNames(newName[0], strImageId);
                                        sqLiteHelper.updateMainImagePath(imageWithExtension,
                                                strImageId);


                                        sqLiteHelper.close();
                                        // liteHelper is the field opened in onCreateView. Only the
                                        // renamed position is then rebound with notifyItemChanged.
                                        text_path.clear();
                                        text_path.addAll(liteHelper.fetchMainImage());

                                        if (imagesRecyclerView.getAdapter() != null) {
                                            imagesRecyclerView.getAdapter().notifyItemChanged(button_position);
                                        }
                                        if (getActivity() != null) {
                                            new CustomToastMessage(getActivity(), "Image renamed");
                                        }

                                        // The soft keyboard stays up after the dialog closes
                                        // unless hidden explicitly against the input's window
                                        // token.
                                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                                        if (imm != null) {
                                            imm.hideSoftInputFromWindow(userInput.getWindowToken(), 0);
                                        }


                                    }
                                }
                            })
                    .setNegativeButton("Cancel",
                            (dialog, id) -> {
                                // Cancel hides the keyboard in the same way before dismissing.
                                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                                if (imm != null) {
                                    imm.hideSoftInputFromWindow(userInput.getWindowToken(), 0);
                                }
                                dialog.cancel();
                            });

            // Button styling has to follow show(), because AlertDialog creates its buttons only
            // when shown and getButton returns null before that.
            final AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();

            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).
                    setTextColor(context.getResources().getColor(R.color.dialog_buttons_blue));
            alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).
                    setTextColor(context.getResources().getColor(R.color.dialog_buttons_grey));
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                    .setTypeface(typefaceBold);
            alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                    .setTypeface(typefaceBold);

            // Enter or the IME Done action acts like tapping OK. Returning false leaves the key
            // for default handling as well.
            userInput.setOnEditorActionListener((v, actionId, event) -> {

                // event is null for IME actions, which is why it is null-checked before reading
                // the key code and actionId is tested separately.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || actionId == EditorInfo.IME_ACTION_DONE) {

                    alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                            .performClick();

                }

                return false;
            });
        }

        @SuppressLint("NonConstantResourceId")
        private void showPopupMenu(View view, int button_position) {

            // Create a PopupMenu, giving it the clicked view for an anchor
            PopupMenu popup = new PopupMenu(view.getContext(), view);

            popup.setGravity(Gravity.END);

            // Inflate our menu resource into the PopupMenu's Menu
            popup.getMenuInflater().inflate(R.menu.popup_image, popup.getMenu());
            Menu m = popup.getMenu();
            for (int i = 0; i < m.size(); i++) {
                MenuItem mi = m.getItem(i);
                applyFontToMenuItem(mi);
            }

            popup.show();

            popup.setOnMenuItemClickListener(item -> {

                switch (item.getItemId()) {

                    case R.id.delete:
                        // Delete order matters: the DB row and the file are removed by the path
                        // read from text_path before the entry itself is removed from the list.
                        SQLiteHelper sqLiteHelper3 = new SQLiteHelper(getContext());
                        sqLiteHelper3.deleteMainImage(text_path.get(button_position).getPath());
                        imageAdapterdeleteFile(text_path.get(button_position).getPath());
                        sqLiteHelper3.close();
                        text_path.remove(button_position);
                        if (imagesRecyclerView.getAdapter() != null) {
                            // After the removal notice, the range change rebinds the rows that
                            // follow, so their tags are refreshed to their new positions.
                            imagesRecyclerView.getAdapter().notifyItemRemoved(button_position);
                            imagesRecyclerView.getAdapter().notifyItemRangeChanged(button_position, text_path.size());
                            imagesRecyclerView.getAdapter().notifyItemRangeChanged(button_position, text_path.size());
                        }
                        // Deleting the last entry brings back the empty-state label.
                        if (text_path.size() < 1) {
                            txtnoswings.setVisibility(View.VISIBLE);
                        }
                        if (getActivity() != null) {
                            new CustomToastMessage(getActivity(), "Image Deleted");
                        }

                        break;

                    case R.id.rename:
                        renameImage(button_position);
                        break;

                    case R.id.share: {
                        String thePath = text_path.get(button_position).getPath();
                        String fileUri = "file://" + thePath;
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        Uri uri;

                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                            uri = Uri.parse(fileUri);
                        } else {
                            File newFile = new File(thePath);
                            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", newFile);
                            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }

                        shareIntent.setType("image/jpeg");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        startActivity(Intent.createChooser(shareIntent, "Share image using"));
                        break;
                    }
                }
                // Returning true marks every menu click as handled.
                return true;
            });
        }


        @Override
        public void onClick(View v) {
            if (v == optionsButton) {
                int button_position = (int) v.getTag();
                position = String.valueOf(getBindingAdapterPosition());

                // Open popup menu
                showPopupMenu(optionsButton, button_position);
            }
        }
    }
}
