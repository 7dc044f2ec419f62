/*
 * Lists students' recorded videos with each student's name and hands the chosen video's path to
 * the host activity. onCreateView reads thumbnail and video paths from the database as two lists
 * paired by position. It removes database entries whose thumbnail file no longer exists, reads
 * both lists again and looks up a name for each thumbnail. The three lists then go to the adapter,
 * and a tapped row comes back through selectedPath.
 */
package com.HBiSoft.ProGolf.Fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.HBiSoft.ProGolf.Adapters.ComparePickerStudentAdapter;
import com.HBiSoft.ProGolf.Adapters.StudentAdapter3Model;
import com.HBiSoft.ProGolf.DBManager;
import com.HBiSoft.ProGolf.PathModel;
import com.HBiSoft.ProGolf.R;
import com.HBiSoft.ProGolf.SQLiteHelper;
import com.HBiSoft.ProGolf.SelectCompareVideo;

import java.io.File;
import java.util.ArrayList;

public class ComparePickerStudentVideos extends Fragment implements ComparePickerStudentAdapter.PathInterface {

    private View rootView;
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private ComparePickerStudentAdapter comparePickerStudentAdapter;

    private DBManager dbManager;

    public TextView txtnoswings;
    private Typeface custom_font_desc;
    private ComparePickerStudentAdapter.PathInterface pathInterface;
    private long _id;

    private ArrayList<PathModel> videoPathList = new ArrayList<>();
    private ArrayList<PathModel> thumbPathList = new ArrayList<>();
    /**
     * Holds one entry per thumbnail, in the same order, carrying only the name; the other three
     * fields are empty strings.
     */
    private ArrayList<StudentAdapter3Model> studentName = new ArrayList<>();
    private SQLiteHelper sqLiteHelper;

    public ComparePickerStudentVideos() {

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = View.inflate(getContext(), R.layout.fragment_compare_picker_students, null);


        pathInterface = this;


        recyclerView = rootView.findViewById(R.id.rycledrills);

        if (recyclerView.getItemAnimator() != null) {
            recyclerView.getItemAnimator().setChangeDuration(0);
        }


        txtnoswings = rootView.findViewById(R.id.txtnoswings);

        if (getActivity() != null) {
            custom_font_desc = Typeface.createFromAsset(getActivity().getAssets(), "fonts/KelsonSansLight.otf");
            txtnoswings.setTypeface(custom_font_desc);
        }

        sqLiteHelper = new SQLiteHelper(getActivity());
        dbManager = new DBManager(getActivity());
        dbManager = dbManager.open();

        thumbPathList = sqLiteHelper.fetchAllStudentVideoThumbs();
        videoPathList = sqLiteHelper.fetchAllStudentVideos();

        // Deletes the entry pair when its thumbnail file is gone, using index i in both lists, so
        // the two queries must return videos in the same order. The lists are read once before the
        // loop, so deletions do not shift the indexes it uses.
        for (int i = 0; i < thumbPathList.size(); i++) {

            File thumbFile = new File(thumbPathList.get(i).getPath());

            if (thumbFile.exists()) {
Log.i("mLog -", "file exist");
            } else {

                SQLiteHelper sqLiteHelper = new SQLiteHelper(getActivity());
                sqLiteHelper.deleteStudentVideoThumbPath(thumbPathList.get(i).getPath());
                sqLiteHelper.deleteStudentVideoVideoPath(videoPathList.get(i).getPath());
                sqLiteHelper.close();

            }

        }

        // Read again so the lists no longer hold the entries just deleted.
        thumbPathList = sqLiteHelper.fetchAllStudentVideoThumbs();
        videoPathList = sqLiteHelper.fetchAllStudentVideos();


        // The name lookup goes thumbnail path, then student id, then name. A thumbnail with no id
        // gets an empty name, so studentName stays in step with thumbPathList (also when the view
        // is made again on the same fragment).
        studentName.clear();
        for (int i = 0; i < thumbPathList.size(); i++) {

            String tempvalue = thumbPathList.get(i).getPath();
            String tempid = sqLiteHelper.getStudentID(String.valueOf(tempvalue));
            String tempname = "";
            if (tempid != null) {
                // The stored id is parsed as an int, and a value that is not a number would throw
                // NumberFormatException here.
                tempname = sqLiteHelper.MAINStudentNameUsingId(Integer.parseInt(tempid));
            }
            studentName.add(new StudentAdapter3Model(tempname, "","",""));
        }


        comparePickerStudentAdapter = new ComparePickerStudentAdapter(getContext(), thumbPathList, videoPathList, studentName, pathInterface);
        layoutManager = new LinearLayoutManager(getActivity());
        // Reverse layout with stacking from the end lists the last stored video first, at the top.
        layoutManager.setStackFromEnd(true);
        layoutManager.setReverseLayout(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(comparePickerStudentAdapter);

        // The text is set before the count check, so it is ready when the list turns out empty.
        if (txtnoswings != null) {
            txtnoswings.setText(getString(R.string.no_student_videos));
        }

        if (recyclerView.getAdapter() != null) {
            if (recyclerView.getAdapter().getItemCount() > 0) {
                txtnoswings.setVisibility(View.GONE);
            } else {
                txtnoswings.setVisibility(View.VISIBLE);

            }
        }

        comparePickerStudentAdapter.notifyDataSetChanged();
        dbManager.close();
        sqLiteHelper.close();
        return rootView;

    }

    @Override
    public void selectedPath(String path) {

        SelectCompareVideo compareVideo = (SelectCompareVideo) getActivity();

        if (compareVideo != null) {
            compareVideo.sendVideoPathToCompareSwing(path);
        }
    }

    @NonNull
    @Override
    public String toString() {
        return "Students";
    }


}
