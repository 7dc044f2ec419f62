/*
 * Shows one student lesson (date, title, problem, what was worked on, the student's work and a
 * duration) and lets each text field be edited in place. Tapping a card swaps its read-only label
 * for an EditText and raises the keyboard; tapping another card, or closing the keyboard, folds
 * the open editor back into its label, copies the text into the static lesson fields and saves
 * through SQLiteHelper.updateLesson. The static fields are shared by the click handlers, the
 * keyboard listener and the share path, which hands them to PDFCreateShare. Attachments are loaded
 * by the intent's "id_of_viewholder" extra in onCreate and reloaded in onResume, and their header
 * shows only while the list has items.
 */
package com.HBiSoft.ProGolf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.HBiSoft.ProGolf.Adapters.LessonAttachmentsAdapter;
import com.HBiSoft.ProGolf.Utils.BoldFont;
import com.HBiSoft.ProGolf.Utils.LightFont;
import com.appodeal.ads.Appodeal;

import java.io.File;
import java.util.ArrayList;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;

/**
 * Also receives the attachments adapter's empty-list callback through isRecyclerviewEmpty.
 */
public class ViewStudentLesson extends AppCompatActivity implements LessonAttachmentsAdapter.AttachmentsEmptyInterface {

    /**
     * Static, so the text stays on the class after this activity finishes; the next onCreate
     * overwrites it from the intent extras.
     */
    public static String lessonProblem = "";

    public static String lessonWorkedOn = "";

    public static String lessonStudentWork = "";

    public static String lessonTitle = "";

    /**
     * Starts as a prompt in onCreate and changes only when the duration editor has focus as the
     * keyboard closes; none of the updateLesson calls take it.
     */
    public static String lessonStudentDuration = "";

    SQLiteHelper database;

    EditText titleEditText;

    Toolbar titleToolbar;

    /**
     * Built once in onCreate from the title at that time. Slashes in the title become hyphens, so
     * "Grip/Stance" gives ".../StudentLessons/ProGolf - Grip-Stance.pdf" and the title cannot add
     * directory levels.
     */
    String pdfPath;

    RelativeLayout parentLayout, cancelIconLayout;

    Toolbar appToolbar;

    RecyclerView attachmentsRecyclerView;

    LinearLayoutManager attachmentsLayoutManager;

    LessonAttachmentsAdapter attachmentsAdapter;

    EditText problemEditText, workedOnEditText, studentWorkEditText, durationEditText;

    LightFont problemLabel, workedOnLabel, studentWorkLabel, durationLabel, dateLabel;

    RelativeLayout attachmentsTitleHolder;

    Typeface lightTypeface, boldTypeface;

    BoldFont problemTag;

    BoldFont workedOnTag;

    BoldFont studentWorkTag;

    CardView problemCard;

    CardView workedOnCard;

    CardView studentWorkCard;

    CardView durationCard;

    File lessonDirectory;

    /**
     * viewHolderId comes straight from the intent and keys the attachments and the share intent;
     * lessonViewHolderId is looked up by title and student and keys every updateLesson call.
     */
    String viewHolderId, lessonViewHolderId;

    String lessonDate = "";

    /**
     * Parallel path lists handed to the adapter; onResume clears and refills these same list
     * objects rather than replacing them.
     */
    ArrayList<PathModelAttachment> videoAttachments = new ArrayList<>();

    ArrayList<PathModelAttachment> thumbAttachments = new ArrayList<>();

    /**
     * Set to this in onCreate before the adapter is built, so the adapter's empty callback reaches
     * isRecyclerviewEmpty.
     */
    private LessonAttachmentsAdapter.AttachmentsEmptyInterface listner;

    DBManager dbManager;

    /**
     * Needs every toolbar, card, label and editor already looked up, since the handlers touch them
     * all. Each card handler follows one order: pull editor text into the static fields, collapse
     * every other open editor into its label, close the title editor, save, then open its own
     * editor.
     */
    private void ClickListeners() {

        // Tapping the app bar switches to the editable title toolbar.
        appToolbar.setOnClickListener(v -> {

            // Loads the displayed title into the editor first, so the setValuesWhenClicked call
            // below reads the current title rather than stale editor text.
            titleEditText.setText(appToolbar.getTitle().toString());

            // The exported PDF is named after the title, so the file under the current name is
            // removed before the title can change.
            deletePDF(pdfPath);

            setValuesWhenClicked();

            database.updateLesson(lessonViewHolderId, lessonTitle, lessonDate, lessonProblem, lessonWorkedOn, lessonStudentWork, pdfPath);

            titleEditText.setHint("Enter Title Here...");
            titleEditText.setText(lessonTitle);
            titleEditText.setTypeface(boldTypeface);
            // Puts the cursor at the end of the existing title.
            titleEditText.setSelection(titleEditText.getText().length());

            titleToolbar.setVisibility(View.VISIBLE);
            // Focus comes before showSoftInput so the keyboard attaches to this editor; closing it
            // later triggers the commit in onCreate's keyboard listener.
            titleEditText.requestFocus();
            InputMethodManager imm1 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm1.showSoftInput(titleEditText, InputMethodManager.SHOW_IMPLICIT);
        });

        problemCard.setOnClickListener(v -> {

            // Reads all editors, visible or not; a hidden editor still holds the last text typed
            // into it.
            setValuesWhenClicked();

            // Each open editor is folded back into its label so only one field is in edit mode at
            // a time.
            if (studentWorkEditText.getVisibility() == View.VISIBLE) {
                studentWorkEditText.setVisibility(View.GONE);
                studentWorkLabel.setText(studentWorkEditText.getText().toString());
                studentWorkLabel.setVisibility(View.VISIBLE);
            }

            if (workedOnEditText.getVisibility() == View.VISIBLE) {
                workedOnEditText.setVisibility(View.GONE);
                workedOnLabel.setText(workedOnEditText.getText().toString());
                workedOnLabel.setVisibility(View.VISIBLE);
            }

            if (durationEditText.getVisibility() == View.VISIBLE) {
                durationEditText.setVisibility(View.GONE);
                durationLabel.setText(durationEditText.getText().toString());
                durationLabel.setVisibility(View.VISIBLE);
            }

            // Moves the typed title onto the app bar before hiding the title editor; lessonTitle
            // itself was already updated above, unless the editor was empty.
            if (titleToolbar.getVisibility() == View.VISIBLE) {
                appToolbar.setTitle(titleEditText.getText().toString());
                titleToolbar.setVisibility(View.GONE);
            }

            // Saves before opening this field, so edits made in the field just collapsed are
            // persisted.
            database.updateLesson(lessonViewHolderId, lessonTitle, lessonDate, lessonProblem, lessonWorkedOn, lessonStudentWork, pdfPath);

            problemLabel.setVisibility(View.GONE);
            problemEditText.setVisibility(View.VISIBLE);
            problemEditText.requestFocus();
            InputMethodManager imm1 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm1.showSoftInput(problemEditText, InputMethodManager.SHOW_IMPLICIT);
        });

        // Same sequence as the problem card, collapsing the problem, student-work and duration
        // editors instead.
        workedOnCard.setOnClickListener(v -> {

            setValuesWhenClicked();

            if (problemEditText.getVisibility() == View.VISIBLE) {
                problemEditText.setVisibility(View.GONE);
                problemLabel.setText(problemEditText.getText().toString());
                problemLabel.setVisibility(View.VISIBLE);
            }

            if (studentWorkEditText.getVisibility() == View.VISIBLE) {
                studentWorkEditText.setVisibility(View.GONE);
                studentWorkLabel.setText(studentWorkEditText.getText().toString());
                studentWorkLabel.setVisibility(View.VISIBLE);
            }

            if (durationEditText.getVisibility() == View.VISIBLE) {
                durationEditText.setVisibility(View.GONE);
                durationLabel.setText(durationEditText.getText().toString());
                durationLabel.setVisibility(View.VISIBLE);
            }

            if (titleToolbar.getVisibility() == View.VISIBLE) {
                appToolbar.setTitle(titleEditText.getText().toString());
                titleToolbar.setVisibility(View.GONE);
            }

            database.updateLesson(lessonViewHolderId, lessonTitle, lessonDate, lessonProblem, lessonWorkedOn, lessonStudentWork, pdfPath);

            workedOnLabel.setVisibility(View.GONE);
            workedOnEditText.setVisibility(View.VISIBLE);
            workedOnEditText.requestFocus();
            InputMethodManager imm1 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm1.showSoftInput(workedOnEditText, InputMethodManager.SHOW_IMPLICIT);

        });

        // Same sequence, collapsing the problem, worked-on and duration editors.
        studentWorkCard.setOnClickListener(v -> {

            setValuesWhenClicked();

            if (problemEditText.getVisibility() == View.VISIBLE) {
                problemEditText.setVisibility(View.GONE);
                problemLabel.setText(problemEditText.getText().toString());
                problemLabel.setVisibility(View.VISIBLE);
            }

            if (workedOnEditText.getVisibility() == View.VISIBLE) {
                workedOnEditText.setVisibility(View.GONE);
                workedOnLabel.setText(workedOnEditText.getText().toString());
                workedOnLabel.setVisibility(View.VISIBLE);
            }

            if (durationEditText.getVisibility() == View.VISIBLE) {
                durationEditText.setVisibility(View.GONE);
                durationLabel.setText(durationEditText.getText().toString());
                durationLabel.setVisibility(View.VISIBLE);
            }

            if (titleToolbar.getVisibility() == View.VISIBLE) {
                appToolbar.setTitle(titleEditText.getText().toString());
                titleToolbar.setVisibility(View.GONE);
            }

            database.updateLesson(lessonViewHolderId, lessonTitle, lessonDate, lessonProblem, lessonWorkedOn, lessonStudentWork, pdfPath);

            studentWorkLabel.setVisibility(View.GONE);
            studentWorkEditText.setVisibility(View.VISIBLE);
            studentWorkEditText.requestFocus();
            InputMethodManager imm1 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm1.showSoftInput(studentWorkEditText, InputMethodManager.SHOW_IMPLICIT);
        });

        // Same sequence, collapsing the problem, worked-on and student-work editors.
        durationCard.setOnClickListener(v -> {

            setValuesWhenClicked();

            if (problemEditText.getVisibility() == View.VISIBLE) {
                problemEditText.setVisibility(View.GONE);
                problemLabel.setText(problemEditText.getText().toString());
                problemLabel.setVisibility(View.VISIBLE);
            }

            if (workedOnEditText.getVisibility() == View.VISIBLE) {
                workedOnEditText.setVisibility(View.GONE);
                workedOnLabel.setText(workedOnEditText.getText().toString());
                workedOnLabel.setVisibility(View.VISIBLE);
            }

            if (studentWorkEditText.getVisibility() == View.VISIBLE) {
                studentWorkEditText.setVisibility(View.GONE);
                studentWorkLabel.setText(studentWorkEditText.getText().toString());
                studentWorkLabel.setVisibility(View.VISIBLE);
            }

            if (titleToolbar.getVisibility() == View.VISIBLE) {
                appToolbar.setTitle(titleEditText.getText().toString());
                titleToolbar.setVisibility(View.GONE);
            }

            database.updateLesson(lessonViewHolderId, lessonTitle, lessonDate, lessonProblem, lessonWorkedOn, lessonStudentWork, pdfPath);

            durationLabel.setVisibility(View.GONE);
            durationEditText.setVisibility(View.VISIBLE);
            durationEditText.requestFocus();
            InputMethodManager imm1 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm1.showSoftInput(durationEditText, InputMethodManager.SHOW_IMPLICIT);

        });
    }

    /**
     * Loads the attachment path lists by the intent's "id_of_viewholder" extra; String.valueOf
     * turns a missing extra into the text "null". Relies on database, listner and
     * attachmentsTitleHolder being set first.
     */
    private void RecyclerViewFileAttatchments() {

        thumbAttachments = database.getAllLessonAttachmentThumbPath(String.valueOf(getIntent().getStringExtra("id_of_viewholder")));

        videoAttachments = database.getAllLessonAttachmentVideoPath(String.valueOf(getIntent().getStringExtra("id_of_viewholder")));

        attachmentsAdapter = new LessonAttachmentsAdapter(this, thumbAttachments, videoAttachments, listner);

        attachmentsRecyclerView = (RecyclerView) findViewById(R.id.attechmentRecyclerView);

        // A zero change duration removes the cross-fade when an item changes; the null check
        // covers a RecyclerView whose item animator has been removed.
        if (attachmentsRecyclerView.getItemAnimator() != null)
            attachmentsRecyclerView.getItemAnimator().setChangeDuration(0);

        attachmentsLayoutManager = new LinearLayoutManager(this);
        attachmentsLayoutManager.setStackFromEnd(true);
        // Lays the items out in reverse adapter order.
        attachmentsLayoutManager.setReverseLayout(true);
        attachmentsRecyclerView.setLayoutManager(attachmentsLayoutManager);
        attachmentsRecyclerView.setAdapter(attachmentsAdapter);

        // VISIBLE when there are attachments, otherwise INVISIBLE, which hides the header but
        // keeps its space in the layout.
        if (attachmentsRecyclerView.getAdapter() != null) {
            if (attachmentsRecyclerView.getAdapter().getItemCount() > 0) {
                if (attachmentsTitleHolder != null) {
                    attachmentsTitleHolder.setVisibility(View.VISIBLE);
                }

            } else {
                if (attachmentsTitleHolder != null) {
                    attachmentsTitleHolder.setVisibility(View.INVISIBLE);
                }

            }
        }
    }

    /**
     * Refreshes the lesson directory, then shares whatever the static fields hold at this moment.
     */
    private void StartSharingPDF() {

        lessonDirectory = getBaseContext().getExternalFilesDir("StudentLessons");

        startShareIntent(lessonTitle, lessonProblem, lessonWorkedOn, lessonStudentWork);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_student_lesson);

        // The info dialog shows on every open until the user ticks its check box, which stores
        // "yes" under "dialogInfo".
        SharedPreferences getPrefs = getSharedPreferences("ViewStudent", Context.MODE_PRIVATE);

        String dialogInfo = getPrefs.getString("dialogInfo", "");

        if (!dialogInfo.equals("yes")) {
            dialogEditsCanBeMade();
        }

        // Hides the banner ad only when the ad SDK has initialised the banner type.
        if (Appodeal.isInitialized(Appodeal.BANNER_VIEW)) {

            Appodeal.hide(this, Appodeal.BANNER_VIEW);

        }

        // Must precede RecyclerViewFileAttatchments, which passes listner to the adapter.
        listner = this;

        // Looked up before the attachments are loaded so the header visibility can be set right
        // away.
        attachmentsTitleHolder = (RelativeLayout) findViewById(R.id.attachmentsTitleHolder);

        // The helper must exist before RecyclerViewFileAttatchments queries it.
        database = new SQLiteHelper(this);
        dbManager = new DBManager(this);
        dbManager = dbManager.open();

        RecyclerViewFileAttatchments();

        lightTypeface = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/KelsonSansLight.otf");
        boldTypeface = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/KelsonSansBoldRU.otf");

        parentLayout = (RelativeLayout) findViewById(R.id.viewStudentLessonParent);

        problemTag = (BoldFont) findViewById(R.id.tagProblem);
        workedOnTag = (BoldFont) findViewById(R.id.tagWorkedOn);
        studentWorkTag = (BoldFont) findViewById(R.id.tagStudentWork);

        lessonDirectory = getBaseContext().getExternalFilesDir("StudentLessons");

        // A missing extra becomes the text "null" here.
        viewHolderId = String.valueOf(getIntent().getStringExtra("id_of_viewholder"));

        // Records this lesson's id in the "ViewHolderID" preferences under "id".
        SharedPreferences sp = getSharedPreferences("ViewHolderID", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("id", viewHolderId);
        editor.apply();

        // Missing extras become the text "null", so the labels below would show that word.
        lessonTitle = String.valueOf(getIntent().getStringExtra("lessonTitle"));
        lessonProblem = String.valueOf(getIntent().getStringExtra("lessonProblem"));
        lessonWorkedOn = String.valueOf(getIntent().getStringExtra("lessonWorkedOn"));
        lessonStudentWork = String.valueOf(getIntent().getStringExtra("lessonStudentWork"));
        lessonStudentDuration = "How long did this lesson last?";

        // Looked up by the profile's student and the title, so lessonTitle must be set first.
        lessonViewHolderId = database.getLessonViewHolderID(lessonTitle, StudentProfilePage.mID());

        // The same file name that deletePDF removes when the title is tapped.
        pdfPath = lessonDirectory + "/ProGolf - " + lessonTitle.replace("/", "-") + ".pdf";

        lessonDate = String.valueOf(getIntent().getStringExtra("lessonDate"));

        appToolbar = (Toolbar) findViewById(R.id.app_bar);

        titleToolbar = (Toolbar) findViewById(R.id.app_bar_with_cancel);

        // The title editor and cancel icon live in the second toolbar, which stays hidden until
        // the app bar is tapped.
        titleEditText = (EditText) titleToolbar.findViewById(R.id.m_app_bar_title_txt);

        cancelIconLayout = (RelativeLayout) titleToolbar.findViewById(R.id.cancel_icon);

        cancelIconLayout.setVisibility(View.GONE);

        setSupportActionBar(appToolbar);

        if (getSupportActionBar() != null) {
            // The title must be set before applyFontForToolbarTitle, which finds the title view by
            // matching this text.
            getSupportActionBar().setTitle(lessonTitle);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            applyFontForToolbarTitle(this);
        }

        // Routes the up arrow through the onBackPressed override, which copies the edited title
        // into lessonTitle first.
        appToolbar.setNavigationOnClickListener(v -> onBackPressed());

        dateLabel = (LightFont) findViewById(R.id.date);
        problemLabel = (LightFont) findViewById(R.id.tvProblem);
        workedOnLabel = (LightFont) findViewById(R.id.tvWorkedOn);
        studentWorkLabel = (LightFont) findViewById(R.id.tvStudentWork);
        durationLabel = (LightFont) findViewById(R.id.tvStudentDuration);

        dateLabel.setText(lessonDate);

        problemLabel.setText(lessonProblem);
        workedOnLabel.setText(lessonWorkedOn);
        studentWorkLabel.setText(lessonStudentWork);
        durationLabel.setText(lessonStudentDuration);

        problemEditText = (EditText) findViewById(R.id.etProblem);
        workedOnEditText = (EditText) findViewById(R.id.etWorkedOn);
        studentWorkEditText = (EditText) findViewById(R.id.etStudentWork);
        durationEditText = (EditText) findViewById(R.id.etStudentDuration);

        problemEditText.setHint("Enter Text Here...");
        // Each editor starts with its label's text and the cursor at the end, so opening it
        // continues the existing text.
        problemEditText.setText(problemLabel.getText());
        problemEditText.setTypeface(lightTypeface);
        problemEditText.setSelection(problemEditText.getText().length());

        workedOnEditText.setHint("Enter Text Here...");
        workedOnEditText.setText(workedOnLabel.getText());
        workedOnEditText.setTypeface(lightTypeface);
        workedOnEditText.setSelection(workedOnEditText.getText().length());

        studentWorkEditText.setHint("Enter Text Here...");
        studentWorkEditText.setText(studentWorkLabel.getText());
        studentWorkEditText.setTypeface(lightTypeface);
        studentWorkEditText.setSelection(studentWorkLabel.getText().length());

        durationEditText.setHint("Enter Text Here...");
        // The duration editor starts empty, so its label keeps the prompt until something is
        // typed.
        durationEditText.setText("");
        durationEditText.setTypeface(lightTypeface);

        // Cards must be found before ClickListeners registers handlers on them.
        problemCard = (CardView) findViewById(R.id.cardProblem);
        workedOnCard = (CardView) findViewById(R.id.cardWorkedOn);
        studentWorkCard = (CardView) findViewById(R.id.cardStudentWork);
        durationCard = (CardView) findViewById(R.id.cardStudentDuration);

        ClickListeners();

        lessonDirectory = getBaseContext().getExternalFilesDir("StudentLessons");

        // Computed once from the title at creation; later title edits do not change this local, so
        // every keyboard-close save passes this original path.
        String pdfFilePath = lessonDirectory + "/ProGolf - " + lessonTitle.replace("/", "-") + ".pdf";

        // When the keyboard closes, commit whichever field was being edited and save the lesson
        KeyboardVisibilityEvent.setEventListener(this, isOpen -> {
            // Runs only when the keyboard closes. The focused editor's text is committed to its
            // static field and label, and the editor is hidden again.
            if (!isOpen) {

                if (titleEditText.hasFocus()) {

                    // Unlike setValuesWhenClicked, an empty title is stored as is here.
                    lessonTitle = titleEditText.getText().toString();
                    appToolbar.setTitle(titleEditText.getText());
                    titleEditText.clearFocus();

                    titleToolbar.setVisibility(View.GONE);
                }

                if (problemEditText.hasFocus()) {
                    lessonProblem = problemEditText.getText().toString();
                    problemLabel.setText(problemEditText.getText());
                    problemEditText.clearFocus();

                    problemLabel.setVisibility(View.VISIBLE);
                    problemEditText.setVisibility(View.GONE);
                }

                if (workedOnEditText.hasFocus()) {
                    lessonWorkedOn = workedOnEditText.getText().toString();
                    workedOnLabel.setText(workedOnEditText.getText());
                    workedOnEditText.clearFocus();

                    workedOnLabel.setVisibility(View.VISIBLE);
                    workedOnEditText.setVisibility(View.GONE);
                }

                if (studentWorkEditText.hasFocus()) {
                    lessonStudentWork = studentWorkEditText.getText().toString();
                    studentWorkLabel.setText(studentWorkEditText.getText());
                    studentWorkEditText.clearFocus();

                    studentWorkLabel.setVisibility(View.VISIBLE);
                    studentWorkEditText.setVisibility(View.GONE);
                }

                if (durationEditText.hasFocus()) {
                    lessonStudentDuration = durationEditText.getText().toString();
                    durationLabel.setText(durationEditText.getText());
                    durationEditText.clearFocus();

                    durationLabel.setVisibility(View.VISIBLE);
                    durationEditText.setVisibility(View.GONE);
                }

                // Saves after the commit so the record holds the text just typed.
                database.updateLesson(lessonViewHolderId, lessonTitle, lessonDate, lessonProblem, lessonWorkedOn, lessonStudentWork, pdfFilePath);

                database.close();

            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_view_student, menu);
        // Returning true shows the inflated menu.
        return true;
    }

    /**
     * The open action shows a two-button dialog: one shares the lesson as a PDF, the other opens
     * StudentSelectVidImg to add media. Every other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.action_open) {

            View mView = View.inflate(getApplicationContext(), R.layout.dialog_view_students, null);

            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.NewDialog);

            final AlertDialog dialog = builder.create();

            RelativeLayout transitionLayout = (RelativeLayout) mView.findViewById(R.id.transi);

            // "#00000000" is fully transparent ARGB, so only the buttons are visible.
            transitionLayout.setBackgroundColor(Color.parseColor("#00000000"));

            Button btnAdd1 = (Button) mView.findViewById(R.id.btnAdd1);
            Button btnAdd2 = (Button) mView.findViewById(R.id.btnAdd2);

            btnAdd1.setTypeface(boldTypeface);
            btnAdd2.setTypeface(boldTypeface);

            btnAdd1.setOnClickListener(v -> {

                StartSharingPDF();
                dialog.dismiss();

            });

            btnAdd2.setOnClickListener(v -> {

                // Marks the picker launch as coming from a student lesson; onResume clears the
                // flag to "" when this screen returns.
                SharedPreferences preferences = getSharedPreferences("FromStudentLesson", MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("isFromStudentLesson", "true");
                editor.apply();

                final Intent intent = new Intent(this, StudentSelectVidImg.class);
                startActivity(intent);
                dialog.dismiss();
            });

            dialog.setView(mView);

            // A transparent window background leaves only the inflated layout visible.
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }

            dialog.show();

            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Walks the app bar's children and gives the bold font to the first TextView whose text equals
     * the toolbar title. If the title is unset or no child matches, nothing changes.
     */
    public static void applyFontForToolbarTitle(Activity context) {
        Toolbar toolbar = (Toolbar) context.findViewById(R.id.app_bar);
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

    /**
     * Clears the lesson-origin flag, reloads both attachment lists from the database, sets a fresh
     * adapter and recomputes the header before calling the superclass.
     */
    @Override
    public void onResume() {

        SharedPreferences preferences = getSharedPreferences("FromStudentLesson", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("isFromStudentLesson", "");
        editor.apply();

        // Clears and refills the lists in place, so any holder of these list references sees the
        // new paths.
        thumbAttachments.clear();
        videoAttachments.clear();

        thumbAttachments.addAll(database.getAllLessonAttachmentThumbPath(String.valueOf(getIntent().getStringExtra("id_of_viewholder"))));
        videoAttachments.addAll(database.getAllLessonAttachmentVideoPath(String.valueOf(getIntent().getStringExtra("id_of_viewholder"))));

        attachmentsAdapter = new LessonAttachmentsAdapter(this, thumbAttachments, videoAttachments, listner);
        attachmentsAdapter.notifyDataSetChanged();
        attachmentsRecyclerView.setAdapter(attachmentsAdapter);


        if (attachmentsRecyclerView.getAdapter() != null) {
            if (attachmentsRecyclerView.getAdapter().getItemCount() > 0) {
                if (attachmentsTitleHolder != null) {
                    attachmentsTitleHolder.setVisibility(View.VISIBLE);
                }

            } else {
                if (attachmentsTitleHolder != null) {
                    attachmentsTitleHolder.setVisibility(View.INVISIBLE);
                }

            }
        }

        // The superclass is called last, after the attachments are refreshed.
        super.onResume();
    }

    @Override
    public void onPause() {

        super.onPause();

        // Recomputes the header with the same items-versus-empty rule used in onResume.
        if (attachmentsRecyclerView.getAdapter() != null) {
            if (attachmentsRecyclerView.getAdapter().getItemCount() > 0) {
                if (attachmentsTitleHolder != null) {
                    attachmentsTitleHolder.setVisibility(View.VISIBLE);
                }

            } else {
                if (attachmentsTitleHolder != null) {
                    attachmentsTitleHolder.setVisibility(View.INVISIBLE);
                }

            }
        }
    }

    /**
     * Deletes only an existing file and logs only when deletion succeeds; a missing file or failed
     * delete passes silently.
     */
    private void deletePDF(String path) {
        File file = new File(path);
        boolean deleted = file.exists() && file.delete();
        if (deleted) {
            Log.e("PDF", "was deleted");
        }
    }

    /**
     * An empty title editor is ignored so the lesson keeps its previous title; the other three
     * fields are copied even when empty. Duration is not copied here.
     */
    private void setValuesWhenClicked() {

        if (!titleEditText.getText().toString().equals("")) {
            lessonTitle = titleEditText.getText().toString();
        }
        lessonProblem = problemEditText.getText().toString();
        lessonWorkedOn = workedOnEditText.getText().toString();
        lessonStudentWork = studentWorkEditText.getText().toString();

    }

    /**
     * Extras "one" to "four" carry the title, problem, worked-on and student-work text. "five" is
     * the typed duration, or the text "null" when the duration editor is empty.
     */
    private void startShareIntent(String thisLessonTitle, String thisLessonProblem, String thisLessonWorkedOn, String thisLessonStudentWork) {
        Intent i = new Intent(this, PDFCreateShare.class);
        i.putExtra("one", thisLessonTitle);
        i.putExtra("two", thisLessonProblem);
        i.putExtra("three", thisLessonWorkedOn);
        i.putExtra("four", thisLessonStudentWork);

        if (!durationEditText.getText().toString().equals("")) {
            i.putExtra("five", durationEditText.getText().toString());
        } else {
            i.putExtra("five", "null");
        }

        // Sends the intent's own id, not the database-looked-up lessonViewHolderId.
        i.putExtra("viewholderID", viewHolderId);
        startActivity(i);
    }

    /**
     * A non-cancelable info dialog; ticking its check box before OK stores "yes" so onCreate skips
     * it next time.
     */
    public void dialogEditsCanBeMade() {

        Typeface boldFont = Typeface.createFromAsset(getAssets(), "fonts/KelsonSansBoldRU.otf");

        LayoutInflater inflate = LayoutInflater.from(this);

        final View mView = inflate.inflate(R.layout.dialog_view_student_info, null);

        AlertDialog.Builder msg = new AlertDialog.Builder(
                new ContextThemeWrapper(ViewStudentLesson.this,
                        R.style.myDialog));

        msg.setView(mView);

        AppCompatCheckBox showMyDialog = (AppCompatCheckBox) mView.findViewById(R.id.appCompatCheckBox);

        msg.setCancelable(false);

        msg.setPositiveButton("OK", (dialog, which) -> {

            if (showMyDialog.isChecked()) {

                SharedPreferences sharedPreferences = getSharedPreferences("ViewStudent", Context.MODE_PRIVATE);

                SharedPreferences.Editor editor = sharedPreferences.edit();

                editor.putString("dialogInfo", "yes");

                editor.apply();

            }

            dialog.dismiss();

        });

        final AlertDialog d2 = msg.create();

        // Buttons exist only after show, so the positive button is styled afterwards.
        d2.show();

        Button b1 = d2.getButton(AlertDialog.BUTTON_POSITIVE);

        b1.setTextColor(getResources().getColor(R.color.dialog_buttons_blue));
        b1.setTypeface(boldFont);

    }

    /**
     * Only hides the header for an empty list; a non-empty size leaves the current visibility
     * unchanged.
     */
    @Override
    public void isRecyclerviewEmpty(int size) {
        if (size < 1) {
            if (attachmentsTitleHolder != null) {
                attachmentsTitleHolder.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Updates only the static lessonTitle, ignoring an empty editor; no database write happens on
     * this path.
     */
    @Override
    public void onBackPressed() {

        if (!titleEditText.getText().toString().equals("")) {
            lessonTitle = titleEditText.getText().toString();
        }

        super.onBackPressed();
    }
}
