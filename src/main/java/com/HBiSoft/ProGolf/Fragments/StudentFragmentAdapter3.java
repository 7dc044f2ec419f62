/*
 * Shows one student's lessons in a reversed, snapping list backed by LessonsAdapter. onCreateView
 * parses the student id from StudentProfilePage.mID() and fetches two lists from separate queries:
 * the lesson rows and their dates. onResume refills both lists in place and shows or hides the
 * empty-state label by item count. LessonsAdapter receives this fragment as its
 * EmptyLessonInterface and can report its item count through recyclerviewEmptyLesson.
 */
package com.HBiSoft.ProGolf.Fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.HBiSoft.ProGolf.Adapters.LessonsAdapter;
import com.HBiSoft.ProGolf.PathModel;
import com.HBiSoft.ProGolf.R;
import com.HBiSoft.ProGolf.SQLiteHelper;
import com.HBiSoft.ProGolf.StudentProfilePage;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Objects;

/**
 * {@link Fragment} that displays the lessons of a student.
 */

@SuppressWarnings({"unused", "deprecation"})
public class StudentFragmentAdapter3 extends Fragment implements LessonsAdapter.EmptyLessonInterface {
    private RecyclerView rV;
    private long _id;
    View rootView;
    // Lesson rows and their dates, fetched by separate queries for the same student and both
    // passed to LessonsAdapter.
    private ArrayList<PathModel> text_path, lesson_date;
    private FloatingActionButton fab;
    private LessonsAdapter lessonsAdapter;
    private TextView txtnolesson;
    private SQLiteHelper liteHelper;


    public StudentFragmentAdapter3() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = View.inflate(getContext(), R.layout.fragment_student_adapter3, null);
        rV = rootView.findViewById(R.id.student_image_rv);
        // requireNonNull throws if the RecyclerView has no item animator. Otherwise a change
        // duration of 0 turns off the change cross-fade.
        Objects.requireNonNull(rV.getItemAnimator()).setChangeDuration(0);
        if (getActivity() != null)
            fab = getActivity().findViewById(R.id.fab);

        liteHelper = new SQLiteHelper(getActivity());
        String studentId = StudentProfilePage.mID(); // Get student ID

        txtnolesson = rootView.findViewById(R.id.txtnolesson);
        if (getActivity() != null) {
            Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/KelsonSansLight.otf");
            txtnolesson.setTypeface(typeface);
        }

        // Parses the text id, so "12" becomes 12; text that is not a decimal number throws
        // NumberFormatException.
        _id = Long.parseLong(studentId);
        text_path = liteHelper.fetchStudentSpecificLessons(String.valueOf(_id));
        lesson_date = liteHelper.fetchStudentSpecificLessonsDate(String.valueOf(_id));
        // requireContext throws IllegalStateException if the fragment is not attached to a
        // context.
        lessonsAdapter = new LessonsAdapter(getActivity(), requireContext(), text_path, lesson_date, this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // Reversed layout draws position 0 at the bottom, and stackFromEnd sets which edge a short
        // list is anchored to.
        layoutManager.setStackFromEnd(true);
        layoutManager.setReverseLayout(true);
        rV.setLayoutManager(layoutManager);
        rV.setHasFixedSize(true);
        rV.setAdapter(lessonsAdapter);
        SnapHelper helper = new LinearSnapHelper(); // snaps the list to its items while scrolling
        helper.attachToRecyclerView(rV);
        rV.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // The floating button from the host activity is shown only while the list is at
                // rest.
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


        lessonsAdapter.notifyDataSetChanged();
        if(rV.getAdapter() != null)
            rV.getAdapter().notifyDataSetChanged();
        liteHelper.close();
        return rootView;
    }
    @Override
    public void onResume() {
        super.onResume();
        // Both lists are refilled in place, which keeps the same list objects that were given to
        // LessonsAdapter's constructor.
        text_path.clear();
        text_path.addAll(liteHelper.fetchStudentSpecificLessons(String.valueOf(_id)));
        lesson_date.clear();
        lesson_date.addAll(liteHelper.fetchStudentSpecificLessonsDate(String.valueOf(_id)));
        if (rV.getAdapter() != null) {
            // One or more lessons hides the label, and zero lessons shows it.
            if (rV.getAdapter().getItemCount() > 0) {
                txtnolesson.setVisibility(View.GONE);
            } else {
                txtnolesson.setVisibility(View.VISIBLE);
            }
        }
        lessonsAdapter.notifyDataSetChanged();
        rV.getAdapter().notifyDataSetChanged();
        rV.setAdapter(lessonsAdapter);
        liteHelper.close();
    }

    @NonNull
    @Override
    public String toString() {
        return "Lessons";
    }

    @Override
    public void recyclerviewEmptyLesson(int itemcount) {
        // Shows the label when the reported count drops below one. This method never hides it;
        // only onResume does that.
        if(itemcount < 1) {
            txtnolesson.setVisibility(View.VISIBLE);
        }
    }
}
