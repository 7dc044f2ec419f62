/*
 * Shows a list of students read from the SQLite helper, and a search bar that filters it by name.
 * onCreateView calls init to look up the views, then builds the students list by pairing four
 * separate query results by index. It then attaches the adapter and a scroll listener that pauses
 * Picasso loads and hides the activity's FAB while scrolling. onResume rebuilds the same list and
 * creates a fresh adapter. Both methods hide or show the empty label and the app bar depending on
 * the item count.
 */
package com.HBiSoft.ProGolf.Fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.HBiSoft.ProGolf.Adapters.StudentAdapter3Model;
import com.HBiSoft.ProGolf.Adapters.StudentData;
import com.HBiSoft.ProGolf.Adapters.StudentsAdapter;
import com.HBiSoft.ProGolf.DBManager;
import com.HBiSoft.ProGolf.R;
import com.HBiSoft.ProGolf.SQLiteHelper;
import com.HBiSoft.ProGolf.Utils.LightFont;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class FragmentAdapter3 extends Fragment {
    private RecyclerView mrecycler;
    private LightFont empty;
    private SQLiteHelper sqLiteHelper;
    private FloatingActionButton fab;
    private StudentsAdapter adapter;
    CardView downloadedCard;
    Toolbar searchToolbar;
    RelativeLayout cancelIcon;
    EditText searchText;
    View rootView;
    AppBarLayout appBar;
    /**
     * Full, unfiltered source list. It is passed to each adapter that is created, and filter reads
     * from it, so filtering never removes entries from it.
     */
    ArrayList<StudentData> students = new ArrayList<>();

    @NonNull
    @Override
    public String toString() {
        return "STUDENTS";
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = View.inflate(getContext(), R.layout.fragment_main_adapter3, null);
        // Must run before the code below, because init assigns appBar, mrecycler and empty, which
        // are used next.
        init(rootView);

        //Users list FAB
        if (getActivity() != null)
            fab = getActivity().findViewById(R.id.fab);

        sqLiteHelper = new SQLiteHelper(getActivity());
        DBManager dbManager = new DBManager(getActivity()).open();
        // Four parallel result lists. The loops treat index i in each one as the same student, so
        // hcps, prof and id need at least as many entries as names. For example, with 3 names the
        // loop reads indices 0 to 2 from all four lists.
        ArrayList<StudentAdapter3Model> names = sqLiteHelper.MAINStudentName();
        ArrayList<StudentAdapter3Model> hcps = sqLiteHelper.MAINStudentHandicap();
        ArrayList<StudentAdapter3Model> prof = sqLiteHelper.MAINStudentProfile();
        ArrayList<StudentAdapter3Model> id = sqLiteHelper.MAINStudentID();

        if ((names != null && names.size() != 0)) {
            // This is provisional: the item-count check after the adapter is set up sets the app
            // bar visibility again.
            appBar.setVisibility(View.VISIBLE);
        } else {
            appBar.setVisibility(View.GONE);
        }

        if (names != null) {
            for (int i = 0; i < names.size(); i++) {
                StudentData student_data = new StudentData();
                student_data.studentName = names.get(i).getSname();
                student_data.studentHandicap = hcps.get(i).getShandicap();
                student_data.studentProfileImage = prof.get(i).getSprofileImage();
                student_data.studentID = id.get(i).getSid();
                students.add(student_data);
            }
        }

        adapter = new StudentsAdapter(getContext(), students);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        // With reverseLayout, adapter position 0 is drawn at the bottom, so the last student in
        // the list appears at the top.
        linearLayoutManager.setStackFromEnd(true);
        linearLayoutManager.setReverseLayout(true);
        mrecycler.setLayoutManager(linearLayoutManager);
        mrecycler.setAdapter(adapter);

        mrecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView rv, int newState) {
                // Pausing and resuming by tag only affects Picasso requests tagged with this
                // fragment's context, so images stop loading while the list moves.
                Picasso picasso = Picasso.get();
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (getContext() != null) {
                        picasso.resumeTag(getContext());
                    }
                    // The FAB comes back only once scrolling has fully stopped.
                    fab.show();
                } else {
                    if (getContext() != null) {
                        picasso.pauseTag(getContext());
                    }
                }
                super.onScrollStateChanged(rv, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                // && binds tighter than ||, so any downward scroll (for example dy = 5) hides the
                // FAB whether or not it is shown. An upward scroll hides it only if it is shown.
                if (dy > 0 || dy < 0 && fab.isShown()) {
                    fab.hide();
                }
            }
        });

        //set visibility of students
        if (adapter.getItemCount() > 0) {
            empty.setVisibility(View.GONE);
            appBar.setVisibility(View.VISIBLE);
        } else {
            empty.setVisibility(View.VISIBLE);
            appBar.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
        dbManager.close();
        sqLiteHelper.close();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs after onCreateView, so on first display the list is built twice.
        ArrayList<StudentAdapter3Model> names = sqLiteHelper.MAINStudentName();
        ArrayList<StudentAdapter3Model> hcps = sqLiteHelper.MAINStudentHandicap();
        ArrayList<StudentAdapter3Model> prof = sqLiteHelper.MAINStudentProfile();
        ArrayList<StudentAdapter3Model> id = sqLiteHelper.MAINStudentID();

        // Clearing first prevents each resume from appending a duplicate copy of every student.
        students.clear();

        for (int i = 0; i < names.size(); i++) {
            StudentData student_data = new StudentData();
            student_data.studentName = names.get(i).getSname();
            student_data.studentHandicap = hcps.get(i).getShandicap();
            student_data.studentProfileImage = prof.get(i).getSprofileImage();
            student_data.studentID = id.get(i).getSid();
            students.add(student_data);

        }
        // A new adapter is created on each resume, so the adapter field, and therefore filter,
        // always refers to the latest one.
        adapter = new StudentsAdapter(getContext(), students);
        adapter.notifyDataSetChanged();
        mrecycler.setAdapter(adapter);
        sqLiteHelper.close();

        if (adapter.getItemCount() > 0) {
            empty.setVisibility(View.GONE);
            appBar.setVisibility(View.VISIBLE);
        } else {
            empty.setVisibility(View.VISIBLE);
            appBar.setVisibility(View.GONE);
        }
    }

    private void init(View inflate) {
        appBar = inflate.findViewById(R.id.a_bar);
        mrecycler = inflate.findViewById(R.id.mrecycler);
        empty = inflate.findViewById(R.id.esc);
        downloadedCard = inflate.findViewById(R.id.downloaded_pros);
        searchToolbar = inflate.findViewById(R.id.mapp_bar_search);
        cancelIcon = searchToolbar.findViewById(R.id.cancel_icon);
        searchText = searchToolbar.findViewById(R.id.m_app_bar_title_txt);
        // Needs an attached context, which holds here because init is only called from
        // onCreateView.
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/KelsonSansLight.otf");
        searchText.setTypeface(typeface);

        downloadedCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the card swaps it for the search toolbar and asks the keyboard to
                // appear.
                downloadedCard.setVisibility(View.GONE);

                searchToolbar.setVisibility(View.VISIBLE);
                searchToolbar.requestFocus();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                }


                // Each tap on the card adds another watcher, so after two taps every edit calls
                // filter twice.
                searchText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        filter(s.toString());
                    }
                });

            }
        });

        // Clearing the text fires the watcher, which calls filter with empty text. That matches
        // every name, so the full list is restored before the toolbar is hidden.
        cancelIcon.setOnClickListener(v -> {
            searchText.setText("");

            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // The toolbar is swapped back to the card only when the input method service is
            // available.
            if (imm != null) {
                imm.hideSoftInputFromWindow(searchToolbar.getWindowToken(), 0);
                searchToolbar.setVisibility(View.GONE);
                downloadedCard.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Keeps students whose name contains the text, ignoring case, and scans the full students list
     * each time. For example, "an" matches both "Dan" and "ANNA". The result goes to the adapter's
     * filterList, and students itself is left unchanged.
     */
    private void filter(String text) {
        //new array list that will hold the filtered data
        ArrayList<StudentData> filteredList = new ArrayList<>();

        //looping through existing elements
        for (StudentData s : students) {
            //if the existing elements contains the search input
            if (s.studentName.toLowerCase().contains(text.toLowerCase())) {
                //adding the element to filtered list
                filteredList.add(s);
            }
        }

        //calling a method of the adapter class and passing the filtered list
        adapter.filterList(filteredList);
    }

    /**
     * Adds bottom padding only. Turning off clipToPadding lets rows draw into the padded area
     * while still letting the last row scroll clear of it. This does nothing if called before
     * onCreateView has assigned mrecycler.
     */
    public void setRVPadding(int padding) {
        if (mrecycler != null) {
            mrecycler.setPadding(0, 0, 0, padding);
            mrecycler.setClipToPadding(false);
        }
    }
}
