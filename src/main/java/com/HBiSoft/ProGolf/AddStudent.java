/*
 * Creates a student from a name, a handicap and an optional profile picture. Tapping the picture
 * area calls SelectProfile, which gets storage permission through EasyPermissions and opens the
 * gallery. onActivityResult keeps the chosen URI and hands it to PickiT. PickiT's completion
 * callback decodes a downscaled, EXIF-rotated bitmap, shows it, and keeps its PNG bytes and file
 * path. The add button checks the fields, rejects a name that already exists and inserts through
 * DBManager, which onCreate opens before any click is possible.
 */
package com.HBiSoft.ProGolf;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.exifinterface.media.ExifInterface;

import com.HBiSoft.ProGolf.Utils.CircularImageView;
import com.HBiSoft.ProGolf.Utils.CustomToastMessage;
import com.appodeal.ads.Appodeal;
import com.hbisoft.pickit.PickiT;
import com.hbisoft.pickit.PickiTCallbacks;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class AddStudent extends AppCompatActivity implements EasyPermissions.PermissionCallbacks, PickiTCallbacks {

    EditText nameEdit, handicapEdit;
    Button addButton;
    private DBManager dbManager;
    TextView bubbleText;
    CircularImageView profileImage;
    RelativeLayout selectProfileLayout;
    RelativeLayout speechBubbleLayout;
    Typeface typeface;

    /**
     * Turns a picked content URI into a file path and reports back through this activity's
     * PickiTCallbacks methods.
     */
    PickiT uriResolver;
    /**
     * Set in onActivityResult before path resolution starts; the completion callback decodes
     * pixels from this URI and uses the resolved path only to read EXIF orientation.
     */
    Uri selectedImageUri;

    /**
     * PNG bytes of the shown picture; they stay null when no picture was chosen and are passed to
     * insertStudent either way.
     */
    byte[] profileImageBytes;

    /**
     * Stays empty until a picture is decoded; the add button uses that emptiness to store the
     * default drawable URI instead.
     */
    private String profileImagePath = "";


    //offers the app settings if a permission was permanently denied
    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }



    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) { }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the result lets EasyPermissions fire the callbacks above and rerun methods
        // annotated with @AfterPermissionGranted.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }


    //asks for storage permission, then opens the image picker
    @AfterPermissionGranted(100)
    private void SelectProfile() {

        // The annotation reruns this method once request code 100 is granted, so the code passed
        // to requestPermissions must stay 100; the picker itself uses request code 2.
        String[] perms = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
        if (EasyPermissions.hasPermissions(this, perms)) {

            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(photoPickerIntent, 2);
        }
        else {
            EasyPermissions.requestPermissions(this, "The app needs permission to select a image from your phone",
                    100, perms);
        }
    }

    /**
     * Reads the EXIF orientation tag from a file path and maps the three plain rotations to 90,
     * 180 or 270 degrees. Mirrored orientations, a missing tag or an unreadable file all give 0.
     */
    private int getImageOrientation(String imagePath){
        int rotate = 0;
        try {

            ExifInterface exif = new ExifInterface(imagePath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return rotate;
    }

    private void init()
    {
        nameEdit = findViewById(R.id.edtName);
        handicapEdit = findViewById(R.id.edtPrice);
        addButton = findViewById(R.id.btnAdd);
        profileImage = findViewById(R.id.imageView);
        bubbleText = findViewById(R.id.bubble);
    }

    @Override
    public void PickiTonStartListener() { }

    @Override
    public void PickiTonProgressUpdate(int progress) { }

    @Override
    public void PickiTonCompleteListener(String path, boolean wasDriveFile, boolean wasUnknownProvider, boolean wasSuccessful, String Reason) {

        // Decoding happens only after a successful resolution with a stored URI. A failed
        // resolution shows a toast, while a null URI is passed over silently.
        if (wasSuccessful) {

            if (selectedImageUri != null) {
                try {

                    Bitmap bitmap = decodeScaledBitmap(selectedImageUri, path);
                    if (bitmap != null) {
                        speechBubbleLayout.setVisibility(View.GONE);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            // PNG is lossless, so the quality value 100 is ignored; these bytes
                            // are what insertStudent stores.
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                            profileImageBytes = stream.toByteArray();
                            profileImagePath = path;
                        } else {
                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                            profileImageBytes = stream.toByteArray();
                            profileImagePath = path;
                        }

                        profileImage.setImageBitmap(bitmap);

                    }
                } catch (Exception e) { new CustomToastMessage(this, "Could not get image"); }
            }
        } else { new CustomToastMessage(this, "Could not get image"); }
    }


    @Override
    public void PickiTonMultipleCompleteListener(ArrayList<String> paths, boolean wasSuccessful, String Reason) { }

    @Override
    public void PickiTonUriReturned() { }

    /**
     * Decodes in two passes: first the bounds only, then the pixels with a power-of-two sample
     * size. The stream is reopened for each pass because the first read consumes it. The result is
     * then rotated by the EXIF angle found at uriPath. Any exception or a null decode gives null.
     */
    protected Bitmap decodeScaledBitmap(Uri uri, String uriPath) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            int width = options.outWidth, height = options.outHeight;
            int scale = 1;
            // Keeps halving while both halved sides stay at least 400; e.g. 3000x2000 goes to
            // 1500x1000 and then 750x500, stopping before 375x250, so scale is 4. An image under
            // 800 on either side keeps scale 1.
            while (true) {
                if (width / 2 < 400 || height / 2 < 400)
                    break;
                width /= 2;
                height /= 2;
                scale *= 2;
            }
            BitmapFactory.Options scaleOptions = new BitmapFactory.Options();
            scaleOptions.inSampleSize = scale;

            Bitmap scaledBitmap;
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                scaledBitmap = BitmapFactory.decodeStream(in, null, scaleOptions);
            }

            int rotation = getImageOrientation(uriPath);
            Matrix matrix = new Matrix();
            // createBitmap with this matrix and filtering yields an upright copy; an angle of 0
            // leaves the matrix as identity.
            matrix.postRotate(rotation);
            if (scaledBitmap != null) {
                return Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any OK result is handled as a picker result, whatever the request code; the resolved
        // path arrives later in PickiTonCompleteListener.
        if (resultCode == RESULT_OK){
            selectedImageUri = data.getData();
            uriResolver.getPath(data.getData(), Build.VERSION.SDK_INT);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_student);

        uriResolver = new PickiT(this, this, this);

        typeface = Typeface.createFromAsset(getAssets(),"fonts/KelsonSansLight.otf");

        init();

        dbManager = new DBManager(this);
        dbManager.open();

        speechBubbleLayout = findViewById(R.id.speechBubble);
        nameEdit = findViewById(R.id.edtName);
        handicapEdit = findViewById(R.id.edtPrice);
        profileImage = findViewById(R.id.imageView);
        selectProfileLayout = findViewById(R.id.reladd);

        nameEdit.setTypeface(typeface);
        handicapEdit.setTypeface(typeface);
        addButton.setText("Add");
        addButton.setTypeface(typeface);
        bubbleText.setTypeface(typeface);

        selectProfileLayout.setOnClickListener(view -> { SelectProfile(); });

        //prefill name and handicap if passed from previous activity
        Bundle extras = getIntent().getExtras();

        if (Appodeal.isInitialized(Appodeal.BANNER_VIEW)) {
            Appodeal.hide(this, Appodeal.BANNER_VIEW);
        }

        // The studentname and studenthandicap extras prefill the fields; a missing key reads as
        // null.
        if(extras != null){
            String previousName = extras.getString("studentname");
            String previousHandicap = extras.getString("studenthandicap");
            nameEdit.setText(previousName, TextView.BufferType.EDITABLE);
            handicapEdit.setText(previousHandicap, TextView.BufferType.EDITABLE);
        }

        addButton.setOnClickListener(view -> {

            // Checks run in order, name then handicap, each trimmed so that whitespace alone
            // counts as empty; the database is touched only when both pass.
            if(nameEdit.getText().toString().trim().length() == 0){ new CustomToastMessage(AddStudent.this,
                    "Please provide a student name"); }
            else if(handicapEdit.getText().toString().trim().length() == 0) {new CustomToastMessage(AddStudent.this,
                    "Please provide a student handicap"); }
            else {
                try {

                    String cust_name = nameEdit.getText().toString().trim();
                    String cust_handicap = handicapEdit.getText().toString().trim();

                    // The duplicate check uses the trimmed name, and a match stops the insert with
                    // a toast.
                    if(dbManager.doesStudentExistAlready(cust_name)){
                        new CustomToastMessage(AddStudent.this, "This student name already exist");
                    }
                    else {

                        //if profile image path is empty use default image
                        if(profileImagePath.isEmpty()){

                            Uri defaultImage = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE +"://"+ AddStudent.this.getResources().getResourcePackageName(R.drawable.profile)
                                    +'/'+ AddStudent.this.getResources().getResourceTypeName(R.drawable.profile) +
                                    '/'+ AddStudent.this.getResources().getResourceEntryName(R.drawable.profile) );

                            dbManager.insertStudent(cust_name, cust_handicap, profileImageBytes, defaultImage.toString());
                        }
                        //else we have a real image path
                        else {
                            dbManager.insertStudent(cust_name, cust_handicap, profileImageBytes, profileImagePath);
                        }
                        new CustomToastMessage(AddStudent.this, "New student added");
                        AddStudent.this.finish();
                    }
                } catch (Exception e) { e.printStackTrace(); }

            }
        });

    }

    @Override
    public void onDestroy(){
        super.onDestroy();

        // Sets isOpen to "no" in the OpenClose preferences each time this activity is destroyed,
        // whether or not a student was added.
        SharedPreferences preferences = getSharedPreferences("OpenClose", 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("isOpen", "no");
        editor.apply();
    }

}
