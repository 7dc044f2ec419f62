/*
 * Lets the user change or delete one student. onCreate opens a DBManager, loads the current image
 * by the "idk" extra and keeps the "iddd" extra both as a string and, parsed, as the STUDENTS row
 * id. Tapping the image checks storage permissions and opens the gallery; PickiT resolves the
 * pick, and its completion callback decodes a preview and, on success, records the path and sets
 * isSelect to "yes". Update saves the two text fields as name and age, plus the new path only in
 * that case. Delete asks first, removes the student's files and rows, then returns to
 * MainActivity.
 */
package com.HBiSoft.ProGolf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.HBiSoft.ProGolf.Utils.CustomToastMessage;
import com.appodeal.ads.Appodeal;
import com.hbisoft.pickit.PickiT;
import com.hbisoft.pickit.PickiTCallbacks;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class EditStudent extends Activity implements View.OnClickListener, EasyPermissions.PermissionCallbacks, PickiTCallbacks {

    private EditText titleText;
    private EditText descText;
    /**
     * Parsed from the "iddd" extra in onCreate; selects the STUDENTS row for update and delete.
     */
    private long studentRowId;
    /**
     * The same id as a string, used for the per-student tables and the path lookups.
     */
    String studentId;
    private DBManager dbManager;
    private ImageView imageView;
    PickiT pickiT;
    Uri selectedImageUri;
    /**
     * Empty until a picked image decodes; written to imagepath only when isSelect is "yes".
     */
    private String profileImagePath = "";
    /**
     * "" before any pick, "yes" after a pick that decoded, "no" after one that did not; onClick
     * treats anything but "yes" as keeping the old image.
     */
    private String isSelect = "";

    /**
     * EasyPermissions calls this method again once request 100 is granted, so after the user
     * allows access the gallery opens without another tap; the pick comes back through
     * onActivityResult.
     */
    @AfterPermissionGranted(100)
    private void SelectProfile(){
        String galleryPerm[] = {READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(this, galleryPerm)) {
            Intent gallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(gallery, 2);
        } else {
            EasyPermissions.requestPermissions(this, "ProGolf needs permission to select a image from your phone",100, galleryPerm);
        }
    }

    /**
     * Builds the confirmation dialog from a custom layout; only the Yes button leads to
     * deleteStudent, while No just cancels.
     */
    private void delIconPressed(){
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(EditStudent.this,R.style.myDialog));
        View customTitle = View.inflate(this,R.layout.dialog_image_or_video,null);
        TextView title = customTitle.findViewById(R.id.title);
        TextView dialog_desc = customTitle.findViewById(R.id.dialog_desc);
        title.setText("Delete Student");
        dialog_desc.setText("Are you sure you want to delete this student?");
        dialog_desc.setGravity(Gravity.CENTER_HORIZONTAL);
        Typeface kelSonsLight = Typeface.createFromAsset(getAssets(),"fonts/KelsonSansLight.otf");
        Typeface kelSonsBold = Typeface.createFromAsset(getAssets(),"fonts/KelsonSansBoldRU.otf");
        title.setTypeface(kelSonsBold);
        dialog_desc.setTypeface(kelSonsLight);

        builder.setPositiveButton("Yes", (dialog, which) -> deleteStudent());
        builder.setNegativeButton("No", (dialog, which) -> dialog.cancel());
        builder.setView(customTitle);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // The buttons are styled only after show(), because the dialog's button views exist once
        // it is shown.
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(kelSonsBold);
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTypeface(kelSonsBold);
        int positiveButtonBlue = getResources().getColor(R.color.dialog_buttons_blue);
        int negativeButtonGrey = getResources().getColor(R.color.dialog_buttons_grey);
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(positiveButtonBlue);
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(negativeButtonGrey);
    }

    /**
     * Builds its own SQLiteHelper for the path lookups and the video-row delete, while the row
     * deletes in step 2 go through dbManager.
     */
    private void deleteStudent(){

//        1. Delete the student's images, videos and lessons from storage

        SQLiteHelper dbHelper = new SQLiteHelper(getApplicationContext());

        //Paths of the student's saved files
        ArrayList<PathModel> deleteImages = dbHelper.fetchStudentSpecific(studentId);

        //Paths of the student's thumbnails
        ArrayList<PathModel> allthumbsPaths = dbHelper.getAllThumbPath(studentId);

        //Paths of the student's videos
        ArrayList<PathModel> allvideoPaths = dbHelper.getAllVideoPath(studentId);

        //Paths of the student's lessons
        ArrayList<PathModel> allLessonPaths = dbHelper.fetchStudentLessonPdfPaths(studentId);

        //loop through images and delete each file
        for (PathModel model : deleteImages){
            // Null entries in the lists are skipped rather than dereferenced.
            if (model == null) continue;
            String path = model.getPath();
            // Logs only when a file existed and was actually removed.
            if (editStudentdeleteFile(path))
                Log.d("FileDeleted", "Students images,videos,lessonns");
        }

        //loop through thumbnails and delete each file
        for (PathModel model : allthumbsPaths){
            if (model == null) continue;
            String path = model.getPath();
            if (editStudentdeleteFile(path))
                Log.d("FileDeleted", "Students images,videos,lessonns");
        }

        //loop through video paths and delete each file
        for (PathModel model : allvideoPaths){
            if (model == null) continue;
            String path = model.getPath();
            // Its row in THUMBNAILS, with the thumbnail's path beside it.
            dbHelper.deleteStudentVideoVideoPath(path);
            // The video's row is removed before the file, whether or not the file still exists.
            if (editStudentdeleteFile(path))
                Log.d("FileDeleted", "Students images,videos,lessonns");
        }

        //loop through lesson paths and delete each file
        for (PathModel model : allLessonPaths){
            if (model == null) continue;
            String path = model.getPath();
            if (editStudentdeleteFile(path))
                Log.d("FileDeleted", "Students images,videos,lessonns");
        }
//        2. Delete records from database
        dbManager.delete(studentRowId);
        // These tables are keyed by the studentId string, while STUDENTS is deleted by
        // studentRowId, the same value parsed to a long.
        dbManager.deleteStudentSpecific(studentId);
        // A delete that matches no rows removes nothing, so a student without saved items or
        // lessons goes through the same steps.
        dbManager.deleteStudentSpecificLesson(studentId);

//        3. Send success message to user
        new CustomToastMessage(EditStudent.this, "Student deleted");
        // Goes back to MainActivity, whose CLEAR_TOP flag also takes this activity off the stack.
        returnHome();
    }

    /**
     * Gives true only when the file existed and delete() succeeded; a missing file and a failed
     * delete both give false.
     */
    private boolean editStudentdeleteFile(String path){
        File file = new File(path);
        if (file.exists()) {
            return file.delete();
        }
        return false;
    }

    /**
     * Decodes the preview from the URI kept by onActivityResult but stores the path PickiT
     * resolved; the decode result alone decides isSelect.
     */
    @Override
    public void PickiTonCompleteListener(String path, boolean wasDriveFile, boolean wasUnknownProvider, boolean wasSuccessful, String Reason) {
        // Nothing happens if no URI was stored.
        if (selectedImageUri != null) {
            Bitmap picture = loadScaledBitmap(selectedImageUri);
            try {
                if (picture != null) {
                    isSelect = "yes";
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                picture.compress(Bitmap.CompressFormat.PNG, 100, baos);
                byte[] imageInByte = baos.toByteArray();
                    // The resolved file path, not the URI, is what updateStudent later saves.
                    profileImagePath = path;
                }
                else {
                    isSelect = "no";
                }
            }
            catch (Exception ex) {
                Log.d("ImageEX", ex.toString());
            }
            imageView.setImageBitmap(picture);
        }
    }

    /**
     * The remaining PickiT callbacks need no action here.
     */
    @Override
    public void PickiTonUriReturned() {

    }

    @Override
    public void PickiTonStartListener() {

    }

    @Override
    public void PickiTonProgressUpdate(int progress) {

    }

    @Override
    public void PickiTonMultipleCompleteListener(ArrayList<String> paths, boolean wasSuccessful, String Reason) {

    }

    /**
     * Two-pass decode. The first pass reads only the dimensions, then a power-of-two sample size
     * is chosen that keeps both sides at least 400 px. Example: 3000x2000 halves to 1500x1000,
     * then 750x500; the next halving would give 375, so sampleSize = 4 and the bitmap decodes at
     * about 750x500.
     */
    protected Bitmap loadScaledBitmap(Uri path) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();

            // First pass: with inJustDecodeBounds set, decodeStream fills only outWidth and
            // outHeight and returns no bitmap; the stream is closed and a new one opened for the
            // second pass.
            options.inJustDecodeBounds = true;
            try (InputStream in = this.getContentResolver().openInputStream(path)) {
                BitmapFactory.decodeStream(in, null, options);
            }

            int sampleSize = 1;
            int width = options.outWidth;
            int height = options.outHeight;

            while (true) {
                // Images under 800 px on either side are never halved: 1000x700 gives 700/2 = 350
                // < 400, so sampleSize stays 1.
                if (width / 2 < 400 || height / 2 < 400) {
                    break;
                }
                width /= 2;
                height /= 2;
                sampleSize *= 2;
            }

            // Fresh options, so inJustDecodeBounds is false and the second pass decodes pixels.
            options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;

            try (InputStream in = this.getContentResolver().openInputStream(path)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        }
        catch (Exception ee) {
            ee.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a confirmed pick is handled; a cancelled pick keeps the earlier choice.
        if(resultCode == Activity.RESULT_OK) {
            selectedImageUri = data.getData();
            // PickiT turns the content URI into a file path and reports it through
            // PickiTonCompleteListener.
            pickiT.getPath(data.getData(), Build.VERSION.SDK_INT);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_update:
                // The two fields are stored as the student's name and age.
                String title = titleText.getText().toString();
                String desc = descText.getText().toString();
                if (isSelect.equals("yes")){
                    dbManager.updateStudent(studentRowId,title,desc, profileImagePath);
                }
                else {
                    dbManager.updateStudentWithoutImage(studentRowId,title,desc);
                }
                new CustomToastMessage(EditStudent.this,"Student updated");
                returnHome();
                break;

            case R.id.btn_delete:
                delIconPressed();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_student);
        pickiT = new PickiT(this, this, this);

        // Hides the banner ad here only if the ad SDK has initialised the banner type.
        if (Appodeal.isInitialized(Appodeal.BANNER_VIEW)) {
            Appodeal.hide(this, Appodeal.BANNER_VIEW);
        }
        Typeface kelSonsLight = Typeface.createFromAsset(getAssets(),"fonts/KelsonSansLight.otf");
        // open() must run before getStudentImagePath below, since DBManager needs its helper.
        dbManager = new DBManager(this);
        dbManager.open();
        imageView = findViewById(R.id.imageView);

        titleText = findViewById(R.id.subject_edittext);
        descText = findViewById(R.id.description_edittext);
        titleText.setTypeface(kelSonsLight);
        descText.setTypeface(kelSonsLight);
        Button updateButton = findViewById(R.id.btn_update);
        Button deleteButton = findViewById(R.id.btn_delete);
        updateButton.setTypeface(kelSonsLight);
        deleteButton.setTypeface(kelSonsLight);

        Intent extras = getIntent();
        String id = extras.getStringExtra("idk");
        String title = extras.getStringExtra("title");
        String desc = extras.getStringExtra("desc");

        // The image lookup uses the "idk" extra, parsed to an int, while update and delete use
        // "iddd".
        String path = dbManager.getStudentImagePath(Integer.parseInt(id));
        // A null or empty stored path shows the default profile drawable; both branches load at
        // 800x800 with centre crop.
        if (path == null || path.equals("")){
            Picasso.get().load(R.drawable.profile).placeholder(R.drawable.profile)
                    .resize(800, 800)
                    .centerCrop()
                    .into(imageView);
        }
        else {
            File file = new File(path);
            Picasso.get().load(file).placeholder(R.drawable.profile)
                    .resize(800, 800)
                    .centerCrop()
                    .into(imageView);
        }
        // Tapping the image starts the permission check and gallery pick.
        imageView.setOnClickListener( view -> SelectProfile());

        studentId = getIntent().getStringExtra("iddd");
        studentRowId = Long.parseLong(studentId);
        titleText.setText(title);
        descText.setText(desc);

        /*
            This will set the text cursor position to the end of the text
         */
        titleText.setSelection(titleText.getText().length());
        descText.setSelection(descText.getText().length());

        updateButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

    }

    /**
     * Resets the "mysaved" entry of the "frommaintosaved" preferences to an empty string each time
     * this activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        SharedPreferences sharedP = getSharedPreferences("frommaintosaved", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit2 = sharedP.edit();
        edit2.putString("mysaved", "");
        edit2.apply();
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> list) {

    }

    /**
     * When the user has chosen never to be asked again, sends them to the app settings screen
     * instead.
     */
    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> list) {
        if (EasyPermissions.somePermissionPermanentlyDenied(this, list)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * With CLEAR_TOP, if MainActivity is already in the task, the activities above it, including
     * this one, are finished and it is brought forward.
     */
    public void returnHome() {
        Intent in = new Intent(getApplicationContext(),MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(in);
    }
}
