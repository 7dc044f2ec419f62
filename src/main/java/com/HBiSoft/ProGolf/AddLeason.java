/*
 * Records one lesson for a student. The screen has four note sections, each an included layout
 * with a heading, an EditText and a next arrow, styled with asset fonts. The arrows are chained so
 * each one scrolls to and focuses the following field, and the last arrow hides the keyboard.
 * Saving builds a PDF path from the title inside the external StudentLessons folder, stamps
 * today's date and stores everything through SQLiteHelper.insertStudentLesson under the student id
 * from the intent, then closes the activity. onCreate fills every field the listeners read, and
 * onDestroy resets a shared-preferences value.
 */
package com.HBiSoft.ProGolf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.appodeal.ads.Appodeal;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AddLeason extends AppCompatActivity {

    EditText titleEdit, workedOnEdit, problemEdit, studentWorkEdit;
    MyNestedScrollView scroller;
    Button saveButton;
    /**
     * Read from the "iddd" intent extra; it is null when the extra is absent and is stored as-is
     * with the lesson.
     */
    String studentId;
    SQLiteHelper dbHelper;
    /**
     * App-specific external folder; here it is only used to build the stored PDF path string.
     */
    File lessonsDir;


    /**
     * Finds the toolbar child TextView whose text equals the toolbar title and gives it the bold
     * asset font, stopping at the first match. The title must already be set, which is why
     * onCreate calls this after setTitle.
     */
    public static void applyFontForToolbarTitle(Activity context){
        Toolbar toolbar = context.findViewById(R.id.app_bar);
        for(int i = 0; i < toolbar.getChildCount(); i++){
            View view = toolbar.getChildAt(i);
            if(view instanceof TextView){
                TextView tv = (TextView) view;
                Typeface titleFont = Typeface.createFromAsset(context.getAssets(), "fonts/KelsonSansBoldRU.otf");
                if(tv.getText().equals(toolbar.getTitle())){
                    tv.setTypeface(titleFont);
                    break;
                }
            }
        }
    }

    private void focusOnProblemDealingWith(){
        // Posting to the scroll view defers the scroll and focus until after pending layout, so
        // getTop reads the laid-out position. The other two focus methods work the same way.
        scroller.post(() -> {
            scroller.scrollTo(0,problemEdit.getTop());
            problemEdit.requestFocus();
        });
    }

    private void focusOnWhatStudentShould(){
        scroller.post(() -> {
            scroller.scrollTo(0, studentWorkEdit.getTop());
            studentWorkEdit.requestFocus();
        });
    }

    private void focusOnWorkedOn(){
        scroller.post(() -> {
            scroller.scrollTo(0, workedOnEdit.getTop());
            workedOnEdit.requestFocus();
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_leason);

        Typeface typeofFont = Typeface.createFromAsset(getAssets(), "fonts/KelsonSansLight.otf");

        lessonsDir = getBaseContext().getExternalFilesDir("StudentLessons");

        scroller = findViewById(R.id.scroller);

        studentId = getIntent().getStringExtra("iddd");

        // Hides the Appodeal banner while this form is open, but only once the SDK reports banners
        // as initialized.
        if (Appodeal.isInitialized(Appodeal.BANNER_VIEW)) {
            Appodeal.hide(this, Appodeal.BANNER_VIEW);
        }

        /*Toolbar*/
        Toolbar toolbar = findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        if(getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("ADD LESSON");
            applyFontForToolbarTitle(this);
        }
        // The up arrow takes the normal back path, which leaves without saving.
        toolbar.setNavigationOnClickListener(view -> onBackPressed());

        /*Initialize database*/
        dbHelper = new SQLiteHelper(AddLeason.this);

        /*XML layout*/
        View title = findViewById(R.id.lessonTitle);
        // All four sections reuse one included layout. Each lookup of lessonTitleHeading,
        // noteEditText and clickfornext below is therefore scoped to its section root, so it
        // returns that section's own view.
        View workedOn = findViewById(R.id.lessonWorkedOn);
        View problemStudents = findViewById(R.id.lessonProbStu);
        View whatShouldStudentDo = findViewById(R.id.lessonWhatStudShouldWorkOn);

        //lesson title
        TextView headingTitle = (TextView)title.findViewById(R.id.lessonTitleHeading);
        headingTitle.setTypeface(typeofFont);
        titleEdit = (EditText)title.findViewById(R.id.noteEditText);
        titleEdit.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/KelsonSansLight.otf"));

        // Caps the title at 40 characters; the title also becomes the PDF file name.
        titleEdit.setFilters(new InputFilter[] {new InputFilter.LengthFilter(40)});
        ImageView nextTitle = (ImageView)title.findViewById(R.id.clickfornext);

        //problem student is dealing with
        TextView headingTitle2 = (TextView)problemStudents.findViewById(R.id.lessonTitleHeading);
        headingTitle2.setTypeface(typeofFont);
        problemEdit = (EditText)problemStudents.findViewById(R.id.noteEditText);
        problemEdit.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/KelsonSansLight.otf"));
        ImageView nextProblem = (ImageView)problemStudents.findViewById(R.id.clickfornext);

        //this is the area student worked on todays lesson
        TextView headingTitle3 = (TextView)workedOn.findViewById(R.id.lessonTitleHeading);
        headingTitle3.setTypeface(typeofFont);
        workedOnEdit = (EditText)workedOn.findViewById(R.id.noteEditText);
        workedOnEdit.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/KelsonSansLight.otf"));
        ImageView nextWorkedOn = (ImageView)workedOn.findViewById(R.id.clickfornext);

        //what student should work on
        TextView headingTitle4 = (TextView)whatShouldStudentDo.findViewById(R.id.lessonTitleHeading);
        headingTitle4.setTypeface(typeofFont);
        studentWorkEdit = (EditText)whatShouldStudentDo.findViewById(R.id.noteEditText);
        studentWorkEdit.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/KelsonSansLight.otf"));
        ImageView nextStudentWork = (ImageView)whatShouldStudentDo.findViewById(R.id.clickfornext);

        headingTitle.setText(getResources().getString(R.string.LessonTitle));
        // Replaces the light font set earlier with the bold one, so the heading ends up bold.
        headingTitle.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(),"fonts/KelsonSansBoldRU.otf"));
        titleEdit.setHint("Enter Title Here...");

        headingTitle2.setText(getResources().getString(R.string.LessonProblem));
        headingTitle2.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(),"fonts/KelsonSansBoldRU.otf"));
        problemEdit.setHint("Enter Text Here...");

        headingTitle3.setText(getResources().getString(R.string.LessonWorkedOn));
        headingTitle3.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(),"fonts/KelsonSansBoldRU.otf"));
        workedOnEdit.setHint("Enter Text Here...");

        headingTitle4.setText(getResources().getString(R.string.LessonStudentWork));
        headingTitle4.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(),"fonts/KelsonSansBoldRU.otf"));
        studentWorkEdit.setHint("Enter Text Here...");

        saveButton = findViewById(R.id.btnSaveLesson);
        saveButton.setTypeface(typeofFont);

        // The arrows form a chain: title goes to the problem field, problem goes to worked-on, and
        // worked-on goes to what the student should work on.
        nextTitle.setOnClickListener(view -> focusOnProblemDealingWith());

        nextWorkedOn.setOnClickListener(view -> focusOnWhatStudentShould());

        nextProblem.setOnClickListener(view -> focusOnWorkedOn());

        // The last section has no field after it, so its arrow only hides the soft keyboard from
        // the focused view; nothing happens when no view has focus.
        nextStudentWork.setOnClickListener(view -> {

            View currentFocusView = AddLeason.this.getCurrentFocus();
            if (currentFocusView != null) {
                InputMethodManager imm = (InputMethodManager) AddLeason.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(currentFocusView.getWindowToken(), 0);
                }
            }
        });

        saveButton.setOnClickListener(view -> {


            // Slashes in the title become dashes so the name cannot add directory levels; e.g. the
            // title "Driver 1/2" gives <lessonsDir>/ProGolf - Driver 1-2.pdf. Only this path
            // string is stored.
            String targetPdf = lessonsDir + "/ProGolf - " + titleEdit.getText().toString().replace("/", "-") + ".pdf";

            // The date is stored as text in year-month-day form, built with the device locale.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            Date date = new Date();
            String currentDate = dateFormat.format(date);

            // Any field may be empty; it is then saved as an empty string.
            dbHelper.insertStudentLesson(studentId, titleEdit.getText().toString(), currentDate
                    , problemEdit.getText().toString(), workedOnEdit.getText().toString()
                    , studentWorkEdit.getText().toString(), targetPdf);

            AddLeason.this.finish();
        });

    }

    @Override
    public void onDestroy(){
        super.onDestroy();

        // Writes an empty string under mysaved in the frommaintosaved preferences each time this
        // activity is destroyed, whether or not a lesson was saved; apply writes in the
        // background.
        SharedPreferences preferences = getSharedPreferences("frommaintosaved", 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("mysaved", "");
        editor.apply();
    }

}
