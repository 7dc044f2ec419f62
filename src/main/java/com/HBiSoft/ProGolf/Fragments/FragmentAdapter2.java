/*
 * Shows the user's recorded videos from the local database in a RecyclerView and drops database
 * entries whose video file is gone. onCreateView loads the thumbnail and video path lists, which
 * the code treats as paired by index. For each missing video it deletes the rows at that index,
 * along with the .jpg beside the video, then reloads both lists and binds them to
 * MainActivityVideoAdapter. onResume refills the same lists and sets a new adapter, and the
 * adapter reports its size back through recyclerviewOnUpdate so the empty-state text can appear.
 */
package com.HBiSoft.ProGolf.Fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.HBiSoft.ProGolf.Adapters.MainActivityVideoAdapter;
import com.HBiSoft.ProGolf.DBManager;
import com.HBiSoft.ProGolf.PathModel;
import com.HBiSoft.ProGolf.R;
import com.HBiSoft.ProGolf.SQLiteHelper;
import com.HBiSoft.ProGolf.Utils.LightFont;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

/**
 * @description: Load "My Videos" page
 */
public class FragmentAdapter2 extends Fragment implements MainActivityVideoAdapter.UpdateInterface{

    View rootView;
    private LightFont txtEmptyAdapter;

    private SQLiteHelper sqLiteHelper;
    private ArrayList<PathModel> MAINThumbPathList = new ArrayList<>();
    private ArrayList<PathModel> MAINVideoPathList = new ArrayList<>();
    private RecyclerView recyclerView;
    private MainActivityVideoAdapter videoAdapter;
    private FloatingActionButton fab;
    private MainActivityVideoAdapter.UpdateInterface listner;

    public FragmentAdapter2() {
        //Require empty public constructor
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = View.inflate(getContext(),R.layout.fragment_main_adapter2, null);

        // The adapter receives this fragment as its update callback.
        listner = this;

        if (getActivity() != null) {
            fab = getActivity().findViewById(R.id.fab);
        }

        sqLiteHelper = new SQLiteHelper(getActivity());
        // This manager stays open until the end of onCreateView; each missing file below gets its
        // own short-lived manager.
        DBManager dbManager = new DBManager(getActivity()).open();

        MAINThumbPathList = sqLiteHelper.MAINGetAllThumbPath();
        MAINVideoPathList = sqLiteHelper.MAINGetAllVideoPath();

        try {

            for (int i = 0; i < MAINVideoPathList.size(); i++){

                // The check uses the in-memory lists, so deleting rows inside the loop does not
                // shift the indexes being walked.
                File videoOnSDCard = new File(MAINVideoPathList.get(i).getPath());

                if (videoOnSDCard.exists()) {

                    Log.i("mLog -", "file exist");
                } else {

                    DBManager dbManager1 = new DBManager(getActivity());
                    dbManager1.open();
                    // Removes the row for the video path, then calls the same method with the
                    // thumbnail path at the same index i.
                    dbManager1.deleteMainVideoPathUsingPath(MAINVideoPathList.get(i).getPath());
                    dbManager1.deleteMainVideoPathUsingPath(MAINThumbPathList.get(i).getPath());
                    dbManager1.close();

                    // The thumbnail file is taken to sit beside the video with .mp4 replaced by
                    // .jpg; for example, "/v/clip.mp4" becomes "/v/clip.jpg".
                    String replaceMp4toJpg = MAINVideoPathList.get(i).getPath().replace(".mp4", ".jpg");
                    File thumbOnSDCard = new File(replaceMp4toJpg);

                    fragmentTwodeleteFile(thumbOnSDCard);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reloaded so that rows deleted in the loop no longer appear.
        MAINThumbPathList = sqLiteHelper.MAINGetAllThumbPath();
        MAINVideoPathList = sqLiteHelper.MAINGetAllVideoPath();

        recyclerView = rootView.findViewById(R.id.frag2recycler);

        if (recyclerView.getItemAnimator() != null) {
            recyclerView.getItemAnimator().setChangeDuration(0);
        }

        txtEmptyAdapter = rootView.findViewById(R.id.txtEmptyAdapter);

        videoAdapter = new MainActivityVideoAdapter(getActivity(), getContext(), MAINThumbPathList, MAINVideoPathList, listner);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // With both flags set, the entry with the highest index is drawn at the top.
        layoutManager.setStackFromEnd(true);
        layoutManager.setReverseLayout(true);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(videoAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {

                    Picasso picasso = Picasso.get();
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {

                        if (getContext() != null) {
                            picasso.resumeTag(getContext());
                            fab.show();
                        }

                    } else {

                        if (getContext() != null) picasso.pauseTag(getContext());
                    }
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {

                    // && binds tighter than ||, so scrolling down always calls hide, and scrolling
                    // up calls it only while the button is showing.
                    if(dy > 0 || dy < 0 && fab.isShown()) fab.hide();
                }
            });

        if (videoAdapter.getItemCount() > 0) txtEmptyAdapter.setVisibility(View.GONE);

        else txtEmptyAdapter.setVisibility(View.VISIBLE);

        videoAdapter.notifyDataSetChanged();
        dbManager.close();
        sqLiteHelper.close();

        return rootView;
    }

    /**
     * A null or absent file is ignored; "file exist" is logged when deletion fails.
     */
    private void fragmentTwodeleteFile(File file) {

        if (file != null) {

            if (file.exists()) {

                if (file.delete()) Log.i("MyVideos", "file deleted");
                else Log.i("MyVideos", "file exist");

            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The same list objects are cleared and refilled, then handed to a fresh adapter; on first
        // display this repeats the load just done in onCreateView.
        MAINThumbPathList.clear();
        MAINVideoPathList.clear();
        MAINThumbPathList.addAll(sqLiteHelper.MAINGetAllThumbPath());
        MAINVideoPathList.addAll(sqLiteHelper.MAINGetAllVideoPath());

        videoAdapter = new MainActivityVideoAdapter(getActivity(), getContext(), MAINThumbPathList, MAINVideoPathList, listner);
        videoAdapter.notifyDataSetChanged();
        recyclerView.setAdapter(videoAdapter);
        sqLiteHelper.close();

        if (videoAdapter.getItemCount() > 0) txtEmptyAdapter.setVisibility(View.GONE);

        else txtEmptyAdapter.setVisibility(View.VISIBLE);
    }

    @Override
    public void recyclerviewOnUpdate(int size) {

        // Only shows the empty text when the size drops below 1; it never hides it.
        if (size < 1)
            txtEmptyAdapter.setVisibility(View.VISIBLE);
    }

    /**
     * @param padding Padding in pixels
     */
    public void setRVPadding(int padding) {

        // Does nothing before onCreateView has set recyclerView.
        if (recyclerView != null) {

            recyclerView.setPadding(0, 0, 0, padding);
            recyclerView.setClipToPadding(false);
        }
    }
    
    @NonNull
    @Override
    public String toString() {
        return "Videos";
    }
}
