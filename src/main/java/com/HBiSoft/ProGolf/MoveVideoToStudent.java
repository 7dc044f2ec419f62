/*
 * Lists the students stored in the local database so the user can pick one for a video whose name,
 * video path and thumbnail path come in as intent extras. The activity passes itself to the
 * adapter as its MoveVideoCallback. MoveVideoOnPreExecute opens a progress dialog,
 * MoveVideoOnProgressUpdate fills its bar and label, and MoveVideoOnPostExecute closes it and, on
 * success, shows a toast and finishes. returnResultToPlayer instead hands a student ID back to the
 * calling activity as an OK result. The student lists are read from the database in onCreate and
 * again in every onResume.
 */
package com.HBiSoft.ProGolf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.HBiSoft.ProGolf.Adapters.MoveVideoToStudentAdapter;
import com.HBiSoft.ProGolf.Adapters.StudentAdapter3Model;
import com.HBiSoft.ProGolf.Utils.CustomToastMessage;
import com.HBiSoft.ProGolf.Utils.LightFont;

import java.util.ArrayList;

public class MoveVideoToStudent extends AppCompatActivity implements MoveVideoCallback {

    /**
     * True only when the "wasPlayerCalled" extra is exactly "yes"; a missing extra or any other
     * value gives false. The value is passed to the adapter.
     */
    boolean playerCalled = false;
    LightFont percentText;
    LightFont dialogInfo;
    ProgressBar progressBar;
    /**
     * Four lists with one column each, filled from SQLiteHelper. onResume reuses these same list
     * objects through clear and addAll.
     */
    private ArrayList<StudentAdapter3Model> studentName = new ArrayList<>();
    private ArrayList<StudentAdapter3Model> studentHandicap = new ArrayList<>();
    private ArrayList<StudentAdapter3Model> studentProfileImage = new ArrayList<>();
    private ArrayList<StudentAdapter3Model> studentID = new ArrayList<>();
    private SQLiteHelper sqLiteHelper;
    private RecyclerView mrecycler;
    String videoPath;
    String videoName;
    String imagePath;
    private MoveVideoToStudentAdapter adapter;
    private LightFont empty;
    /**
     * Guards that let each phase label be written to the dialog only the first time that phase
     * reports progress, instead of on every update.
     */
    boolean videoMessageShown = false;
    boolean thumbnailMessageShown = false;
    /**
     * Created in MoveVideoOnPreExecute and cancelled in MoveVideoOnPostExecute.
     */
    private AlertDialog mdialog;

    /**
     * Looks through the toolbar's children for the TextView whose text equals the toolbar title,
     * gives it the bold asset font and stops at the first match. The title must be set before this
     * runs, or no child will match.
     */
    private void applyFontForToolbarTitle(Activity context) {
        Toolbar toolbar = context.findViewById(R.id.app_bar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View view = toolbar.getChildAt(i);
            if (view instanceof TextView) {
                TextView tv = (TextView) view;
                Typeface titleFont = Typeface.createFromAsset(context.getAssets(), "fonts/KelsonSansBoldRU.otf");
                if (tv.getText().equals(toolbar.getTitle())) {
                    tv.setTypeface(titleFont);
                    break;
                }
            }
        }
    }


    private void init() {
        mrecycler = findViewById(R.id.mrecycler);
        empty = findViewById(R.id.esc);
    }

    @Override
    public void MoveVideoOnPostExecute(boolean result, String message) {
        // The dialog may never have been created or may already be gone, so it is cancelled only
        // when it is showing.
        if (mdialog != null && mdialog.isShowing()) {
            mdialog.cancel();
        }
        // On failure the dialog closes but the activity stays open; the message argument is not
        // shown here.
        if (result) {
            new CustomToastMessage(this, "Moved successfully");
            finish();
        }
    }

    @Override
    public void MoveVideoOnPreExecute() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(MoveVideoToStudent.this, R.style.myDialog));
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.dialog_pickit, null);
        percentText = dialogView.findViewById(R.id.percentText);
        progressBar = dialogView.findViewById(R.id.mProgressBar);
        dialogInfo = dialogView.findViewById(R.id.dialog_info);
        // A maximum of 100 makes the value a percentage: 40 fills the bar to 40% and shows "40%".
        progressBar.setMax(100);

        builder.setView(dialogView);
        mdialog = builder.create();
        mdialog.show();
    }

    @Override
    public void MoveVideoOnProgressUpdate(int value, boolean check) {
        // check true means the video phase and false means the thumbnail phase; the label changes
        // at most once for each.
        String percent = value + "%";
        percentText.setText(percent);
        progressBar.setProgress(value);
        if (check) {
            if (!videoMessageShown) {
                dialogInfo.setText("Moving Video");
                videoMessageShown = true;
            }
        } else {
            if (!thumbnailMessageShown) {
                dialogInfo.setText("Moving thumbnail");
                thumbnailMessageShown = true;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_move_video_to_student);
        Toolbar toolbarLayout = findViewById(R.id.app_bar);
        setSupportActionBar(toolbarLayout);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbarLayout.setNavigationOnClickListener(view -> onBackPressed());
        // The title is set before applyFontForToolbarTitle because that method finds the title
        // view by matching its text.
        getSupportActionBar().setTitle("Select Student");
        applyFontForToolbarTitle(this);


        init();
        videoName = getIntent().getStringExtra("mVideoName");
        videoPath = getIntent().getStringExtra("mVideoPath");
        imagePath = getIntent().getStringExtra("mImagePath");
        String playerCalledExtra = getIntent().getStringExtra("wasPlayerCalled");
        if (playerCalledExtra != null) {
            playerCalled = playerCalledExtra.equals("yes");
        } else {
            playerCalled = false;
        }

        sqLiteHelper = new SQLiteHelper(this);
        // A DBManager is opened here and closed after the first load at the end of onCreate.
        DBManager dbManager = new DBManager(this).open();
        studentName = sqLiteHelper.MAINStudentName();
        studentHandicap = sqLiteHelper.MAINStudentHandicap();
        studentProfileImage = sqLiteHelper.MAINStudentProfile();
        studentID = sqLiteHelper.MAINStudentID();
        adapter = new MoveVideoToStudentAdapter(this, studentName, studentHandicap, studentProfileImage, studentID,
                videoName, videoPath, imagePath, this, playerCalled);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Together these lay the list out in reverse order, so the last row returned appears
        // first.
        layoutManager.setStackFromEnd(true);
        layoutManager.setReverseLayout(true);
        mrecycler.setLayoutManager(layoutManager);
        mrecycler.setAdapter(adapter);
        // Shows the "empty" view only when there are no students.
        if (adapter.getItemCount() > 0) {
            empty.setVisibility(View.GONE);
        } else {
            empty.setVisibility(View.VISIBLE);
        }

        adapter.notifyDataSetChanged();
        dbManager.close();
        sqLiteHelper.close();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refills the same lists and builds a new adapter, so students added or removed while the
        // activity was in the background appear. onResume also runs right after onCreate, so the
        // first display reads the database twice.
        studentName.clear();
        studentHandicap.clear();
        studentProfileImage.clear();
        studentID.clear();
        studentName.addAll(sqLiteHelper.MAINStudentName());
        studentHandicap.addAll(sqLiteHelper.MAINStudentHandicap());
        studentProfileImage.addAll(sqLiteHelper.MAINStudentProfile());
        studentID.addAll(sqLiteHelper.MAINStudentID());
        adapter = new MoveVideoToStudentAdapter(this, studentName, studentHandicap, studentProfileImage, studentID, videoName
                , videoPath, imagePath, this, playerCalled);
        adapter.notifyDataSetChanged();
        mrecycler.setAdapter(adapter);
        sqLiteHelper.close();
        if (adapter.getItemCount() > 0) {
            empty.setVisibility(View.GONE);
        } else {
            empty.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void returnResultToPlayer(String studentID) {
        // Sends the student ID back under "studentId" with RESULT_OK and closes, handing control
        // back to the activity that started this one for a result.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("studentId", studentID);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }
}
