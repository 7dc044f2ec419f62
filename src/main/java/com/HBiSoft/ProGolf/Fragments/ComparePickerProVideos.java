/*
 * Lists the pro swing videos that have been downloaded, pairs each with a thumbnail and display
 * name looked up in a players JSON, and hands the chosen video's path to the host activity.
 * onCreateView fetches the stored pro video paths and calls readJson for each one, which loads the
 * JSON text and starts a LongRunningTask. Each task scans the players array for entries whose name
 * equals the video's file name and appends them to combinedPathList, a list shared by all tasks.
 * Only the task for the last video reports back, through addAdapter, which builds the adapter from
 * that list and hides the progress bar.
 */
package com.HBiSoft.ProGolf.Fragments;

import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.HBiSoft.ProGolf.Adapters.ComparePickerProsAdapter;
import com.HBiSoft.ProGolf.DBManager;
import com.HBiSoft.ProGolf.PathModel;
import com.HBiSoft.ProGolf.PathModelDownloadedPros;
import com.HBiSoft.ProGolf.R;
import com.HBiSoft.ProGolf.SQLiteHelper;
import com.HBiSoft.ProGolf.SelectCompareVideo;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComparePickerProVideos extends Fragment implements ComparePickerProsAdapter.PathInterface, PickProCallback {


    ComparePickerProsAdapter prosAdapter;
    private TextView txtnoswings;
    private RecyclerView recyclerView;

    private ProgressBar mPLoad;
    private DBManager dbManager;
    private File imageThumbsDirectory;
    private SQLiteHelper sqLiteHelper;

    private ComparePickerProsAdapter.PathInterface pathInterface;
    private ArrayList<PathModel> videoPathList = new ArrayList<>();
    private ArrayList<PathModel> thumbPathList = new ArrayList<>();
    /**
     * Filled by the background tasks with one row per matching JSON player entry, so a video with
     * no match gets no row and a name listed twice gets two.
     */
    private ArrayList<PathModelDownloadedPros> combinedPathList = new ArrayList<>();
    File prosJsonDirectory;
    File prosJsonFile;
    private int mNumberRef = 0;
    private String loadedJson = "";


    public ComparePickerProVideos() {

    }


    /**
     * Reads the bundled Pros.json in one read sized by available() and decodes it as UTF-8. Any
     * exception is printed and yields null.
     */
    private String loadJSONFromAsset() {
        String json = null;
        try {
            InputStream is = getActivity().getAssets().open("Pros.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");

        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    /**
     * Uses the same single-read load as the asset version, but from the stored copy of Pros.json.
     * With no activity attached it returns null without reading.
     */
    private String loadJSONFromStorageDrive() {
        String json = null;
        try {
            if (getActivity() != null) {
                InputStream is = new FileInputStream(prosJsonFile);
                int size = is.available();
                byte[] buffer = new byte[size];
                is.read(buffer);
                is.close();
                json = new String(buffer, "UTF-8");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }


    /**
     * Picks the JSON source for one video: the stored copy when the external directory is there
     * and the file exists, otherwise the bundled asset. The text is read again for every video and
     * then handed, with the video's index, to its own task.
     */
    private void readJson(String DisplayName, boolean lastVideo, int videoIndex) {


        if (prosJsonDirectory != null) {

            if (prosJsonFile.exists()) {
                loadedJson = loadJSONFromStorageDrive();
            } else {
                loadedJson = loadJSONFromAsset();
            }

        } else {
            loadedJson = loadJSONFromAsset();
        }
        // A stored copy that can't be read falls back to the bundled asset, as on the Pros tab.
        if (loadedJson == null) {
            loadedJson = loadJSONFromAsset();
        }

        LongRunningTask getJsonTask = new LongRunningTask(DisplayName, dbManager, thumbPathList, videoPathList, combinedPathList, loadedJson, lastVideo,
                ComparePickerProVideos.this, videoIndex);
        // execute() runs tasks one at a time on AsyncTask's serial executor, in the order they
        // were started, so the task marked as last finishes its scan after all earlier ones.
        getJsonTask.execute();

    }

    @Override
    public void addAdapter() {


        prosAdapter = new ComparePickerProsAdapter(getActivity(), combinedPathList, pathInterface, getActivity(), false);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setStackFromEnd(true);
        linearLayoutManager.setReverseLayout(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(prosAdapter);

        if (mPLoad.getVisibility() == View.VISIBLE) {
            mPLoad.setVisibility(View.GONE);
        }

        if (txtnoswings != null) {
            // The empty text is set first, so it is ready whenever the count below is zero. The
            // view's own resources are used: the user may have left the picker, and the fragment
            // with it, before this last task ended.
            txtnoswings.setText(R.string.no_downloaded_pro_videos_found);
        }

        // The empty text shows when no downloaded video matched a JSON entry, even though videos
        // exist.
        if (recyclerView.getAdapter() != null) {
            if (recyclerView.getAdapter().getItemCount() > 0) {
                txtnoswings.setVisibility(View.GONE);
            } else {
                txtnoswings.setVisibility(View.VISIBLE);

            }
        }
        prosAdapter.notifyDataSetChanged();
        sqLiteHelper.close();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = View.inflate(getContext(), R.layout.fragment_compare_picker_pros, null);

        if (getActivity() != null) {
            prosJsonDirectory = getActivity().getExternalFilesDir("ProsJson");
            // The stored copy is looked for at ProsJson/Pros.json in the app's external files
            // directory, and readJson falls back to the asset when it is absent.
            prosJsonFile = new File(prosJsonDirectory + "/Pros.json");
        }
        pathInterface = this;
        // A view made again on the same fragment lists its pros once, not after the earlier rows.
        combinedPathList.clear();
        mPLoad = rootView.findViewById(R.id.mPLoad);


        if (getActivity() != null) {
            imageThumbsDirectory = getActivity().getExternalFilesDir("proTempThumb");
        }
        recyclerView = rootView.findViewById(R.id.rycledrills);
        if (recyclerView.getItemAnimator() != null) {
            recyclerView.getItemAnimator().setChangeDuration(0);
        }

        txtnoswings = rootView.findViewById(R.id.txtnoswings);

        if (getActivity() != null) {
            Typeface custom_font_desc = Typeface.createFromAsset(getActivity().getAssets(), "fonts/KelsonSansLight.otf");
            txtnoswings.setTypeface(custom_font_desc);
        }
        sqLiteHelper = new SQLiteHelper(getActivity());
        dbManager = new DBManager(getActivity());
        dbManager.open();
        videoPathList = dbManager.fetchProVideoPath();

        int number = 0;

        // Worked example: with three stored videos, number runs 1, 2, 3, so only i = 2 gets
        // lastVideo true and only its task calls addAdapter.
        for (int i = 0; i < videoPathList.size(); i++) {

            number++;

            File file = new File(videoPathList.get(i).getPath());
            String DisplayName = file.getName();

            boolean lastVideo = (number == videoPathList.size());

            readJson(DisplayName, lastVideo, i);

        }

        // Reassigning the field here does not touch the tasks, which keep the earlier list. The
        // fresh copy is only used for the size check below.
        videoPathList = dbManager.fetchProVideoPath();


        dbManager.close();

        // With no stored videos no task is started and addAdapter never runs, so the progress bar
        // and empty text are handled here instead.
        if (videoPathList.size() == 0) {

            if (mPLoad.getVisibility() == View.VISIBLE) {
                mPLoad.setVisibility(View.GONE);
            }

            if (txtnoswings != null) {
                txtnoswings.setText(getString(R.string.no_downloaded_pro_videos_found));
            }
        }


        return rootView;
    }

    @Override
    public void selectedPath(String path, String videoName) {

        SelectCompareVideo compareVideo = (SelectCompareVideo) getActivity();

        if (compareVideo != null) {
            compareVideo.sendVideoPathToCompareSwing(path);
        }
    }

    @NonNull
    @Override
    public String toString() {
        return "PRO'S";
    }

    /**
     * Static, so it holds no hidden reference to the fragment and reaches it only through the
     * PickProCallback delegate.
     */
    private static class LongRunningTask extends AsyncTask<String, String, String> {

        String DisplayName;
        ArrayList<PathModel> thumbPathList;
        ArrayList<PathModel> videoPathList;
        ArrayList<PathModelDownloadedPros> combinedPathList;
        String loadedJson;
        boolean lastVideo;
        int videoIndex;
        private PickProCallback delegate = null;

        public LongRunningTask(String DisplayName, DBManager dbManager, ArrayList<PathModel> thumbPathList, ArrayList<PathModel> videoPathList, ArrayList<PathModelDownloadedPros> combinedPathList,
                               String loadedJson, boolean lastVideo, PickProCallback delegate, int videoIndex) {
            this.DisplayName = DisplayName;
            this.thumbPathList = thumbPathList;
            this.videoPathList = videoPathList;
            this.combinedPathList = combinedPathList;
            this.loadedJson = loadedJson;
            this.lastVideo = lastVideo;
            this.delegate = delegate;
            this.videoIndex = videoIndex;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {

            try {

                JSONObject obj = new JSONObject(loadedJson);
                JSONArray m_jArry = obj.getJSONArray("players");

                for (int j = 0; j < m_jArry.length(); j++) {

                    JSONObject jo_inside = m_jArry.getJSONObject(j);

                    // The stored file name must equal the player's name field exactly; the
                    // comparison is case-sensitive.
                    if (DisplayName.equals(jo_inside.getString("name"))) {


                        thumbPathList.add(new PathModel(jo_inside.getString("thumb"), jo_inside.getString("display")));

                        combinedPathList.add(new PathModelDownloadedPros(videoPathList.get(videoIndex).getPath(), jo_inside.getString("thumb"), jo_inside.getString("display")));
                    }
                }

                // The result string only tells onPostExecute whether this was the last video. A
                // JSON parse failure returns error instead, and if that happens on the last video
                // addAdapter is not called.
                if (lastVideo) {
                    return "yes";
                } else {
                    return "no";
                }


            } catch (JSONException e) {
                e.printStackTrace();
                return "error";
            }


        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);


            Log.e("onPostExecute", "CALLED");
            if (result.equals("yes")) {

                Log.e("onPostExecute", "DONE");
                delegate.addAdapter();

            }

        }
    }
}
