/*
 * Shows the user's own recorded videos as a picker list and hands the chosen video's path to the
 * host activity. Thumbnail and video paths are read from the database as two lists that the
 * adapter pairs by position. onCreateView builds the view and the first adapter. onResume runs
 * after it and reloads both lists in place, then sets a fresh adapter, so recordings added
 * elsewhere appear when the user returns. A tapped row comes back through onClick.
 */
package com.HBiSoft.ProGolf.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.HBiSoft.ProGolf.Adapters.ComparePickerMyVideosAdapter;
import com.HBiSoft.ProGolf.DBManager;
import com.HBiSoft.ProGolf.PathModel;
import com.HBiSoft.ProGolf.R;
import com.HBiSoft.ProGolf.SQLiteHelper;
import com.HBiSoft.ProGolf.SelectCompareVideo;
import com.HBiSoft.ProGolf.Utils.LightFont;

import java.util.ArrayList;

public class ComparePickerMyVideos extends Fragment implements ComparePickerMyVideosAdapter.onItemClickListner {


    View rootView;
    private RecyclerView recyclerView;
    private LightFont txtEmptyAdapter;
    private SQLiteHelper sqLiteHelper;
    private ComparePickerMyVideosAdapter videoAdapter;
    /**
     * Parallel to thumbPathList: entry i of each list describes the same video. onResume refills
     * these same list objects rather than replacing them.
     */
    private ArrayList<PathModel> videoPathList = new ArrayList<>();
    private ArrayList<PathModel> thumbPathList = new ArrayList<>();
    private ComparePickerMyVideosAdapter.onItemClickListner clickListner;

    public ComparePickerMyVideos() {

    }

    @Override
    public void onClick(String path) {

        SelectCompareVideo compareVideo = (SelectCompareVideo) getActivity();

        if (compareVideo != null) {
            compareVideo.sendVideoPathToCompareSwing(path);
        }
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = View.inflate(getContext(), R.layout.fragment_compare_picker_myvideos, null);

        clickListner = this;
        sqLiteHelper = new SQLiteHelper(getActivity());
        DBManager dbManager = new DBManager(getActivity()).open();


        thumbPathList = sqLiteHelper.MAINGetAllThumbPath();
        videoPathList = sqLiteHelper.MAINGetAllVideoPath();

        recyclerView = rootView.findViewById(R.id.compare2recycler);

        if (recyclerView.getItemAnimator() != null) {
            recyclerView.getItemAnimator().setChangeDuration(0);
        }

        txtEmptyAdapter = rootView.findViewById(R.id.txtEmptyAdapter);
        videoAdapter = new ComparePickerMyVideosAdapter(getActivity(), getContext(), thumbPathList, videoPathList, clickListner);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        // Reverse layout together with stacking from the end lists the last stored entry first, at
        // the top of the screen.
        linearLayoutManager.setStackFromEnd(true);
        linearLayoutManager.setReverseLayout(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(videoAdapter);

        // The empty-state text is shown only when the adapter has no rows, for example when no
        // recordings are stored yet.
        if (videoAdapter.getItemCount() > 0) {
           txtEmptyAdapter.setVisibility(View.GONE);
        } else {
            txtEmptyAdapter.setVisibility(View.VISIBLE);
        }
videoAdapter.notifyDataSetChanged();
        dbManager.close();
        sqLiteHelper.close();
        return rootView;
    }

    @Override
    public void onResume() {
        // Clearing before addAll keeps each video from being listed twice when the fragment
        // resumes again.
        super.onResume();
        thumbPathList.clear();
        videoPathList.clear();
        thumbPathList.addAll(sqLiteHelper.MAINGetAllThumbPath());
        videoPathList.addAll(sqLiteHelper.MAINGetAllVideoPath());

        videoAdapter = new ComparePickerMyVideosAdapter(getActivity(), getContext(), thumbPathList, videoPathList, clickListner);

        videoAdapter.notifyDataSetChanged();
        recyclerView.setAdapter(videoAdapter);
        sqLiteHelper.close();

        if (videoAdapter.getItemCount() > 0) {
           txtEmptyAdapter.setVisibility(View.GONE);
        } else {
            txtEmptyAdapter.setVisibility(View.VISIBLE);
        }

    }

    @NonNull
    @Override
    public String toString() {
        return "Videos";
    }


}
