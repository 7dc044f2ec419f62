/*
 * Lists a student's lessons, each row showing the lesson title and the date text after the last
 * slash of the matching entry in a parallel date list. While binding, it looks up the lesson id
 * from the title and the student id given by StudentProfilePage.mID(), reads the lesson's problem,
 * worked-on and work-to-do texts, and captures them in a click listener that opens
 * ViewStudentLesson with them as extras. The options popup's delete removes the lesson's
 * attachments and record, deletes its exported PDF, drops the entry from both lists and reports
 * the remaining count. onCreateViewHolder must set myLayoutView just before building a ViewHolder,
 * because the holder's field initializers read it.
 */
package com.HBiSoft.ProGolf.Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

import com.HBiSoft.ProGolf.PathModel;
import com.HBiSoft.ProGolf.R;
import com.HBiSoft.ProGolf.SQLiteHelper;
import com.HBiSoft.ProGolf.StudentProfilePage;
import com.HBiSoft.ProGolf.Utils.CustomToastMessage;
import com.HBiSoft.ProGolf.ViewStudentLesson;

import java.io.File;
import java.util.ArrayList;

public class LessonsAdapter extends RecyclerView.Adapter<LessonsAdapter.ViewHolder> {
    /**
     * Used as the host for the "Lesson Deleted" toast.
     */
    Activity activity;
    private EmptyLessonInterface emptyLessonlistner;
    private Context context;
    private ArrayList<PathModel> videoPathList;
    /**
     * Parallel to videoPathList: index i holds the date path for the lesson at index i.
     */
    private ArrayList<PathModel> lessonDate;
    /**
     * Holds the row view inflated most recently; the ViewHolder's field initializers find its
     * child views in it, so it must be the view being wrapped.
     */
    private View myLayoutView;
    private Typeface custom_font_light;

    public LessonsAdapter(Activity activity, Context context, ArrayList<PathModel> videoPathList, ArrayList<PathModel> lessonDate, EmptyLessonInterface listener) {
        this.activity = activity;
        this.context = context;
        this.videoPathList = videoPathList;
        this.lessonDate = lessonDate;
        // Loaded once here and applied to all five text views on each bind.
        this.custom_font_light = Typeface.createFromAsset(context.getAssets(), "fonts/KelsonSansLight.otf");
        this.emptyLessonlistner = listener;
    }

    //////////////////////RECYCLER VIEW IMPLEMENTATION/////////////////////////
    // inflate the layout from XML and return the holder
    @NonNull
    @Override
    public LessonsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(context);

        // Inflate the custom layout
        myLayoutView = inflater.inflate(R.layout.viewholder_student_lesson, parent, false);

        // Return a new holder instance
        return new ViewHolder(myLayoutView);
    }

    // get data from ArrayList at specified position and bind to holder
    @Override
    public void onBindViewHolder(@NonNull LessonsAdapter.ViewHolder holder, final int position) {
        PathModel path = videoPathList.get(position);
        PathModel datePath = lessonDate.get(position);//dateadded test

        holder.noteTitle = (TextView) holder.itemView.findViewById(R.id.tvNoteTitle);
        holder.dateAdded = (TextView) holder.itemView.findViewById(R.id.tvDateAdded);


        // The title is shown whole, "/" included, as the lesson id look-up below needs it.
        String resultLessonTitle = path.getPath();
        // Keeps the text after the last slash, e.g. "a/b" gives "b"; with no slash the whole
        // string is kept.
        String resultDateAdded = datePath.getPath().substring(datePath.getPath().lastIndexOf("/") + 1);//dateadded test

        //pos test
        holder.itemView.setTag(holder.getBindingAdapterPosition());
        holder.dateAdded.setText(resultDateAdded);//dateadded test
        holder.noteTitle.setText(resultLessonTitle);

        //pass viewholders lesson ID
        SQLiteHelper sqLiteHelper = new SQLiteHelper(context);
        // The lesson id is looked up by the profile's student and the title just shown, and the
        // click handler below passes it on.
        String id_of_viewholder = sqLiteHelper.getLessonViewHolderID(holder.noteTitle.getText().toString(), StudentProfilePage.mID());

        // Read back in the holder's onClick and passed to the popup, which uses it as the list
        // index to delete.
        holder.optionsButton.setTag(holder.getBindingAdapterPosition());//pos test

        holder.mainTitle.setTypeface(custom_font_light);
        holder.noteTag.setTypeface(custom_font_light);
        holder.addedTag.setTypeface(custom_font_light);
        holder.noteTitle.setTypeface(custom_font_light);
        holder.dateAdded.setTypeface(custom_font_light);
        String recyclerTitle = holder.noteTitle.getText().toString();//title main vh
        // These three look-ups use the lesson id found above; the helper is closed only after all
        // of them.
        String recyclerLessonProblem = sqLiteHelper.getLessonProblem(id_of_viewholder);
        String recyclerLessonWorkedOn = sqLiteHelper.getLessonWorkedOn(id_of_viewholder);
        String recyclerLessonStudentWork= sqLiteHelper.getLessonWorkToDo(id_of_viewholder);
        String recyclerLessonDate = holder.dateAdded.getText().toString();
        sqLiteHelper.close();

        // A view keeps one click listener, so this replaces the holder's own listener on the row;
        // the values sent are the ones read at bind time.
        holder.itemView.setOnClickListener(v -> {
            Intent intent = new Intent(context, ViewStudentLesson.class);
            intent.putExtra("id_of_viewholder",id_of_viewholder);

            intent.putExtra("lessonTitle",recyclerTitle);

            intent.putExtra("lessonProblem",recyclerLessonProblem);

            intent.putExtra("lessonWorkedOn",recyclerLessonWorkedOn);

            intent.putExtra("lessonStudentWork",recyclerLessonStudentWork);

            intent.putExtra("lessonDate",recyclerLessonDate);

            // NEW_TASK allows starting from a non-Activity context; CLEAR_TOP removes activities
            // above an existing ViewStudentLesson instead of stacking another.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        });
    }

    ///////////////////////////
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView noteTitle;
        TextView dateAdded;

        /**
         * Field initializers run inside the constructor right after super(), so they read the
         * myLayoutView that onCreateViewHolder has just assigned.
         */
        ImageButton optionsButton = (ImageButton) myLayoutView.findViewById(R.id.viewholderOptions);
        TextView noteTag = (TextView) myLayoutView.findViewById(R.id.tagNote);
        TextView addedTag = (TextView) myLayoutView.findViewById(R.id.tagAdded);
        TextView mainTitle = (TextView) myLayoutView.findViewById(R.id.lessonMainTitle);

        ViewHolder(View itemView) {
            super(itemView);
            // stores and recycles views as they are scrolled off screen

            noteTitle = (TextView) myLayoutView.findViewById(R.id.FilePath);
            optionsButton.setOnClickListener(this);
            itemView.setOnClickListener(this);

        }

        ///////////EVENT ON CLICK BUTTON///////////////
        @Override
        public void onClick(View v) {
            if (v == optionsButton) {
                // The position is passed on as text, and showPopupMenu turns it back into an int
                // with Integer.parseInt for each use.
                final String viewholderPos = String.valueOf((int) v.getTag());//pos test
                showPopupMenu(optionsButton, viewholderPos);
            }

        }

    }

    private void applyFontToMenuItem(MenuItem mi) {
        Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/KelsonSansLight.otf");
        SpannableString mNewTitle = new SpannableString(mi.getTitle());
        mNewTitle.setSpan(new CustomTypeFaceSpan("", font), 0, mNewTitle.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        mi.setTitle(mNewTitle);
    }

    private void showPopupMenu(View view, String pPos) {
        PopupMenu popup = new PopupMenu(view.getContext(), view);
        popup.setGravity(Gravity.END);//open menu at the end side
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.student_lesson_popup, popup.getMenu());
        Menu m = popup.getMenu();
        for (int i = 0; i < m.size(); i++) {
            MenuItem mi = m.getItem(i);
            applyFontToMenuItem(mi);
        }
        popup.show();

        popup.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.student_lesson_delete) {
                SQLiteHelper sqLiteHelper = new SQLiteHelper(context);
                // Attachments are deleted first because finding their lesson id needs the lesson
                // record, which is deleted on the next line.
                sqLiteHelper.deleteLessonAttachmentUsingID(sqLiteHelper.getLessonViewHolderID(videoPathList.get(Integer.parseInt(pPos)).getPath(), StudentProfilePage.mID()));
                sqLiteHelper.deleteStudentLesson(videoPathList.get(Integer.parseInt(pPos)).getPath(), StudentProfilePage.mID());

                File studentsFolderPath = context.getExternalFilesDir("StudentLessons");
                String lessonTitle = videoPathList.get(Integer.parseInt(pPos)).getPath();
                // Builds the exported file name, e.g. title "Driving/Irons" becomes "ProGolf -
                // Driving-Irons.pdf" inside the app's "StudentLessons" folder; slashes are swapped
                // so they are not read as folders.
                String pathToFile = studentsFolderPath + "/" + "ProGolf - " + lessonTitle.replace("/", "-") + ".pdf";
                lessonsAdapterdeleteFile(pathToFile);

                // Both lists are shortened only after every read of the title above, since removal
                // shifts later entries down by one.
                lessonDate.remove(Integer.parseInt(pPos));
                videoPathList.remove(Integer.parseInt(pPos));
                notifyItemRemoved(Integer.parseInt(pPos));
                // Rows after the removed one are rebound so their tags and captured values match
                // their new positions.
                notifyItemRangeChanged(Integer.parseInt(pPos), lessonDate.size());
                notifyItemRangeChanged(Integer.parseInt(pPos), videoPathList.size());
                // The count passed is taken after removal, so 0 tells the host no lessons remain.
                emptyLessonlistner.recyclerviewEmptyLesson(getItemCount());
                new CustomToastMessage(activity,"Lesson Deleted");
                sqLiteHelper.close();
            }
            return true;
        });
    }

    /**
     * Returns true only when the file exists and File.delete succeeds, otherwise false.
     */
    private boolean lessonsAdapterdeleteFile(String file) {
        boolean deleted = false;
        File root_path = new File(file);
        if (root_path.exists()) {
            deleted = root_path.delete();
            return deleted;
        } else {
            return false;
        }
    }

    @Override
    public int getItemCount() {
        return videoPathList.size();
    }

    /**
     * Lets the host learn the lesson count left after a deletion.
     */
    public interface EmptyLessonInterface {
        void recyclerviewEmptyLesson(int studentViewholderNum);
    }
}
