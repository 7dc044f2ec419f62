/*
 * Lists saved videos from the SQLite store through MainActivityVideoAdapter, which gets two lists:
 * thumbnail paths and video paths. onResume refills those same list objects in place and then
 * notifies the adapter. The adapter reports its size back through recyclerviewOnUpdate, which
 * shows the empty label once no rows remain.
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
import androidx.recyclerview.widget.RecyclerView;

import com.HBiSoft.ProGolf.Adapters.MainActivityVideoAdapter;
import com.HBiSoft.ProGolf.DBManager;
import com.HBiSoft.ProGolf.PathModel;
import com.HBiSoft.ProGolf.R;
import com.HBiSoft.ProGolf.SQLiteHelper;

import java.util.ArrayList;

public class MySavedFilesVideosFragment extends Fragment implements MainActivityVideoAdapter.UpdateInterface {

    View rootView;
    private DBManager dbManager;
    private SQLiteHelper sqLiteHelper;
    private RecyclerView recyclerView;
    private MainActivityVideoAdapter videoAdapter;
    private TextView txtEmptyAdapter;

    /**
     * Both lists are replaced in onCreateView by the query results, and those objects are what the
     * adapter receives.
     */
    private ArrayList<PathModel> MAINVideoPathList = new ArrayList<>();
    private ArrayList<PathModel> MAINThumbPathList = new ArrayList<>();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = View.inflate(getContext(), R.layout.fragment_my_saved_files_videos, null);
        sqLiteHelper = new SQLiteHelper(getActivity());
        dbManager = new DBManager(getActivity());
        dbManager = dbManager.open();
        MAINThumbPathList = sqLiteHelper.MAINGetAllThumbPath();
        MAINVideoPathList = sqLiteHelper.MAINGetAllVideoPath();

        recyclerView = rootView.findViewById(R.id.frag2recycler);

        if (recyclerView.getItemAnimator() != null) {
            recyclerView.getItemAnimator().setChangeDuration(0);
        }

        txtEmptyAdapter = rootView.findViewById(R.id.txtEmptyAdapter);

        if (getActivity() != null) {
            Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/KelsonSansLight.otf");
            txtEmptyAdapter.setTypeface(typeface);
        }
        // Passing this as the UpdateInterface routes recyclerviewOnUpdate calls from the adapter
        // back here.
        videoAdapter = new MainActivityVideoAdapter(getActivity(), getContext(), MAINThumbPathList, MAINVideoPathList, MySavedFilesVideosFragment.this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        // Same reversed layout as the images list: the last entry is drawn nearest the top.
        linearLayoutManager.setStackFromEnd(true);
        linearLayoutManager.setReverseLayout(true);
        recyclerView.setLayoutManager(linearLayoutManager);

        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(videoAdapter);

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
        super.onResume();

        // Clearing and refilling keeps the references already handed to the adapter, so
        // notifyDataSetChanged picks up the new rows.
        MAINThumbPathList.clear();
        MAINVideoPathList.clear();
        MAINThumbPathList.addAll(sqLiteHelper.MAINGetAllThumbPath());
        MAINVideoPathList.addAll(sqLiteHelper.MAINGetAllVideoPath());

        if (videoAdapter.getItemCount() > 0) {
            txtEmptyAdapter.setVisibility(View.GONE);
        } else {
            txtEmptyAdapter.setVisibility(View.VISIBLE);
        }

        videoAdapter.notifyDataSetChanged();
        sqLiteHelper.close();
        dbManager.close();
    }

    @Override
    public void recyclerviewOnUpdate(int recyclerviewSize) {
        // Only shows the label; hiding it again is left to onResume.
        if (recyclerviewSize < 1) {
            txtEmptyAdapter.setVisibility(View.VISIBLE);
        }
    }

    @Override
    @NonNull
    public String toString() {
        return "Videos";
    }

    /**
     * Bottom padding with clip-to-padding off, so the last row can scroll clear of the padded
     * area. It has no effect before onCreateView.
     */
    public void setRVPadding(int bottom) {
        if (recyclerView != null) {
            recyclerView.setPadding(0, 0, 0, bottom);
            recyclerView.setClipToPadding(false);
        }
    }
}
