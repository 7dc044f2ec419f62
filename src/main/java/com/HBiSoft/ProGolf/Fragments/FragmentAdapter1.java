/*
 * Shows the list of pros in a RecyclerView, built from a JSON file whose "players" array is
 * filtered and turned into ProsGetSet rows. On create, a background task checks that the server
 * answers, downloads the JSON into a side file in the app's external ProsJson folder and renames
 * it over Pros.json. On the main thread, the task's result picks the source: the downloaded copy
 * if one exists, else the copy bundled in assets. loadRecyclerView then builds a new adapter on
 * the shared categories list and hides the loading views. Pull-to-refresh runs the same task on a
 * fresh list, and onResume resets rows whose videos were deleted, as recorded in
 * SharedPreferences.
 */
package com.HBiSoft.ProGolf.Fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.HBiSoft.ProGolf.DownloadedPros;
import com.HBiSoft.ProGolf.R;
import com.HBiSoft.ProGolf.Recycler.ProsGetSet;
import com.HBiSoft.ProGolf.Recycler.ProsRecyclerAdapter;
import com.HBiSoft.ProGolf.Utils.CustomToastMessage;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.squareup.picasso.Picasso;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pro's {@link Fragment} subclass
 * Load recyclerview
 */
public class FragmentAdapter1 extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    RelativeLayout shimmerLayout;
    CardView downloadedProsCard;
    SwipeRefreshLayout swipeRefresh;
    /**
     * Root object of the most recently parsed JSON; readJson replaces it on each successful parse.
     */
    JSONObject prosJson;
    File jsonDir;
    View rootView;
    ProsRecyclerAdapter adapter;

    /**
     * readJson appends to this list and returns it, so the adapter holds this same object;
     * onResume edits its items and notifies the adapter by index.
     */
    private ArrayList<ProsGetSet> categories = new ArrayList<>();
    private RecyclerView rv;

    private FloatingActionButton fab;

    ArrayList<ProsGetSet> prosList = new ArrayList<>();

    public FragmentAdapter1() {
        //Require empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The result handler runs on the main thread and uses rv, swipeRefresh and shimmerLayout,
        // which are only set in onCreateView. The download writes into jsonDir from the start.
        jsonDir = getActivity().getExternalFilesDir("ProsJson");
        new RetrieveFeedTask().execute();

    }

    /**
     * Inflate layout, set up views and create the json folder on external storage
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = View.inflate(getContext(),R.layout.fragment_main_adapter1, null);

        // A retained fragment keeps its instance, and with it adapter and categories, across a
        // configuration change, and onCreate is not called again, so rotation starts no second
        // download.
        setRetainInstance(true);

        swipeRefresh = rootView.findViewById(R.id.swipe_container);

        shimmerLayout = rootView.findViewById(R.id.shimmerLoading);

        rv = rootView.findViewById(R.id.frag1recycler);

        downloadedProsCard = rootView.findViewById(R.id.downloaded_pros);

        // Opens DownloadedPros through the activity, so the result goes to the activity's
        // onActivityResult, not to this fragment's.
        downloadedProsCard.setOnClickListener(view -> {

            if (getActivity() != null){

                Intent i = new Intent(getActivity(), DownloadedPros.class);
                getActivity().startActivityForResult(i, 9244);

            }
        });

        if (getActivity() != null) {
            // The button belongs to the activity layout, not to rootView; both scroll listeners
            // show and hide it. It stays null when no activity is attached.
            fab = getActivity().findViewById(R.id.fab);
        }

        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(R.color.buttons_plus_blue, R.color.buttons_plus_blue, R.color.buttons_plus_blue, R.color.buttons_plus_blue);
        // Runs once, after the first layout. The listener removes itself first, then shows the
        // spinner unless the list is loaded. loadRecyclerView stops it when the list loads.
        swipeRefresh.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                swipeRefresh.removeOnLayoutChangeListener(this);
                if (adapter == null) swipeRefresh.setRefreshing(true);
            }
        });

        if (getActivity() != null) {

            // getExternalFilesDir can return null when shared storage is unavailable; the folder
            // check below is then skipped.
            jsonDir = getActivity().getExternalFilesDir("ProsJson");

            if (jsonDir != null && !jsonDir.exists()) {
                // Logs only when this call created the folder; when the folder already exists,
                // mkdir returns false and nothing is logged.
                if (jsonDir.mkdir()) Log.e("ProsJson", "created");
            }

        }

        // The kept instance's new views (rotation) get the list it loaded, read again from the copy
        // that the load used.
        if (adapter != null) {
            categories = new ArrayList<>();
            loadRecyclerView(!new File(jsonDir + "/Pros.json").exists());
        }

        return rootView;
    }

    @Override
    public void onRefresh() {
        // Fetches and reads the list again into a fresh list; loadRecyclerView stops the spinner.
        categories = new ArrayList<>();
        new RetrieveFeedTask().execute();
    }

    /**
     * Returns true only when the whole body was copied and the side file was renamed to Pros.json;
     * any exception gives false, and the caller then falls back to an earlier copy or the asset.
     */
    boolean downloadProsJson(){

        try {

            URL url = new URL("https://content.example/json/Pros.json");

            // This connects a first connection; url.openStream below opens its own connection for
            // the body.
            url.openConnection().connect();

            InputStream input = new BufferedInputStream(url.openStream(), 8192);

            // The download goes to a side file that replaces the earlier copy only once complete.
            OutputStream output = new FileOutputStream(jsonDir + "/Pros.json.part", false);

            byte[] data = new byte[1024];

            int count;

            // Copies 1024 bytes at a time until read returns -1 at the end of the stream.
            while ((count = input.read(data)) != -1) {

                output.write(data, 0, count);
            }

            output.flush();
            output.close();
            input.close();

            // The rename's result becomes the method's result, so a failed rename counts as a
            // failed download.
            return new File(jsonDir + "/Pros.json.part").renameTo(new File(jsonDir + "/Pros.json"));

        }catch (Exception e){
            return false;
        }
    }

    /**
     * Load json from assets folder
     */
    private String loadJSONFromAsset() {
       // Sizes the buffer by available() and fills it with a single read, then decodes it as
       // UTF-8. Returns null when no activity is attached or when any step throws.
       String json;
       try {

           if (getActivity() != null) {

               InputStream is = getActivity().getAssets().open("Pros.json");

               int size = is.available();

               byte[] buffer = new byte[size];

               is.read(buffer);

               is.close();

               json = new String(buffer, "UTF-8");

           }else json = null;

       } catch (Exception e) {
           e.printStackTrace();
           return null;
       }

       return json;
    }

    /**
     * Load json from drive
     */
    private String loadJSONFromStorageDrive() {
        // Same reading steps as the asset loader, for Pros.json in jsonDir. A missing file throws
        // inside the try and gives null, which readJson treats like an empty file and answers by
        // falling back to assets.
        String json;
        try {

            if (getActivity() != null){

                InputStream is = new FileInputStream(jsonDir + "/Pros.json");

                int size = is.available();

                byte[] buffer = new byte[size];

                is.read(buffer);

                is.close();

                json = new String(buffer, "UTF-8");

            }else json = null;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return json;
    }

    /**
     * Load recyclerview
     */
    private void loadRecyclerView(boolean fromAssets){

        // Each call builds a new adapter over the list readJson returns, which is the categories
        // field itself.
        ArrayList<ProsGetSet> jsonList = readJson(fromAssets);

        // The list must be non-null, non-empty and have a non-null first item; otherwise only a
        // message is shown, and the shimmer and spinner are left as they are.
        if (jsonList != null && !jsonList.isEmpty() && jsonList.get(0) != null) {

            adapter = new ProsRecyclerAdapter(getActivity(), getContext(), jsonList, FragmentAdapter1.this);
            // Called once on each new adapter, before it is attached.
            adapter.runonce();

            rv.setLayoutManager(new LinearLayoutManager(getActivity()));
            rv.setAdapter(adapter);
            rv.setItemAnimator(null);
            // Keeps up to 12 off-screen item views bound, so short scrolls back do not rebind
            // them.
            rv.setItemViewCacheSize(12);
            rv.setDrawingCacheEnabled(true);
            rv.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
            rv.setClipToPadding(false);
            // A pull-to-refresh loads the list again; the listener of the earlier load goes.
            rv.clearOnScrollListeners();
            rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {

                    // While the list moves, Picasso requests tagged with this context are paused;
                    // they resume once scrolling stops.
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

                    // && binds tighter than ||, so this reads dy > 0 || (dy < 0 && fab.isShown()):
                    // scrolling down always calls hide, and scrolling up calls it only while the
                    // button is showing.
                    if (dy > 0 || dy < 0 && fab.isShown()) fab.hide();
                }
            });



            //Hide shimmer loading
            swipeRefresh.setRefreshing(false);
            shimmerLayout.setVisibility(View.GONE);


        }else{
            // getActivity is checked because this can run after the screen has gone.
            if (getActivity() != null) new CustomToastMessage(getActivity(),"Could not get new pros");
        }

    }

    /**
     * Read json
     */
    private ArrayList<ProsGetSet> readJson(boolean fromAssets){

        // Source order: assets when asked; otherwise the downloaded file, and if that is null or
        // empty, the asset.
        try {

            // The asset loader gives null once the screen is gone.
            if (fromAssets) {
                String jsonFromAsset = loadJSONFromAsset();
                if (jsonFromAsset == null) return null;
                prosJson = new JSONObject( jsonFromAsset );
            }

            else {

                String jsonFromDrive = loadJSONFromStorageDrive();

                if (jsonFromDrive != null && jsonFromDrive.length() != 0) {

                    Log.e("jsonFromDrive", " --- B");

                    prosJson = new JSONObject( jsonFromDrive );
                }
                else {

                    if (loadJSONFromAsset() != null) {

                        Log.e("jsonFromDrive", " --- A");

                        prosJson = new JSONObject( loadJSONFromAsset() );
                    }else return null;
                }
            }

            // A missing "players" key throws JSONException, which skips the loop and returns
            // categories unchanged.
            JSONArray playersJson = prosJson.getJSONArray("players");

            for (int i = 0; i < playersJson.length(); i++) {

                JSONObject player = playersJson.getJSONObject(i);

                // Only players whose "isOldProGolfVideos" value is exactly "no" become rows; any
                // other value is skipped.
                if (player.getString("isOldProGolfVideos").equals("no")) {

                    String name = player.getString("display");
                    String thumb = player.getString("thumb");
                    String size = player.getString("size");
                    String videoUrl = player.getString("video");
                    String isNew = player.getString("new");
                    String isSlowMo = player.getString("isSlowMoVideo");
                    // The id is stored as a string in the JSON and parsed here; for example, "12"
                    // becomes 12.
                    int id = Integer.parseInt(player.getString("id"));

                    ProsGetSet getSet = new ProsGetSet(name, thumb, size, videoUrl, isNew, isSlowMo, id);

                    categories.add(getSet);
                    prosList.add(getSet);
                }
            }

        } catch (JSONException e) {

            // Reporting to Crashlytics is wrapped so that a failure there only prints its trace.
            try {

                if (fromAssets){
                    FirebaseCrashlytics.getInstance().log("Failed to load json from assets");
                    FirebaseCrashlytics.getInstance().recordException(e);
                } else {
                    FirebaseCrashlytics.getInstance().log("Failed to load json from drive");
                    FirebaseCrashlytics.getInstance().recordException(e);
                }

            }catch (Exception e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
        }

        // Returns the shared list, which can be empty after a parse error; loadRecyclerView then
        // shows its message.
        return categories;
    }


    /**
     * The inner class uses the fragment's fields and methods directly; the lint warning about that
     * is suppressed.
     */
    @SuppressLint("StaticFieldLeak")
    class RetrieveFeedTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {

            // Becomes "success" only when the reachability check and the download both succeed;
            // every other path, including an exception, gives "fail".
            String result;

            try {

                URL url = new URL("https://content.example/json/Pros.json");

                if (isUrlReachable(url)) {

                    boolean downloadJson = downloadProsJson();

                    if (downloadJson) result = "success";
                    else result = "fail";
                }
                else result = "fail";

            }catch (Exception e){

                e.printStackTrace();
                result = "fail";
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {

            Log.e("RESULT","--- "+result);
            if (result != null) {

                // After a successful download, the new Pros.json is read from the drive.
                if (result.equals("success")) loadRecyclerView(false);

                else { //Read json file

                    // On failure, a copy left by an earlier download is used if present, else the
                    // bundled asset.
                    File jsonFile = new File(jsonDir + "/Pros.json");

                    if (jsonFile.exists()) loadRecyclerView(false);

                    else loadRecyclerView(true);
                }

            }else { //Read json file

                File jsonFile = new File(jsonDir + "/Pros.json");

                if (jsonFile.exists()) loadRecyclerView(false);

                else loadRecyclerView(true);
            }
        }
    }

    /**
     * Check if url is reachable
     */
    boolean isUrlReachable(URL url) {

        // Gives true when a connection opens and connects without IOException. The response status
        // is not read, so any server that accepts the connection counts as reachable.
        boolean connected = false;
        HttpURLConnection con;

        try {

            con = (HttpURLConnection)url.openConnection();
            con.connect();
            con.disconnect();
            connected = true;

        } catch (IOException e) {

            e.printStackTrace();
        }

        return connected;
    }

    /**
     * Reset the download icons of pros whose videos were deleted
     */
    @Override
    public void onResume() {
        // Reads the "wasVideoDeleted" flag and the "deletedList" name set that other screens write
        // to the "DownloadedPros" preferences.
        super.onResume();

        if (getActivity() != null) {

            SharedPreferences prefs = getActivity().getSharedPreferences("DownloadedPros", Context.MODE_PRIVATE);
            boolean wasVideoDeleted = prefs.getBoolean("wasVideoDeleted", false);

            // Index 1 of each array is used below: the download icon and a transparent delete
            // image, which put a row back into its not-downloaded look.
            final int[] deleteToDownPlay = {R.drawable.play, R.drawable.download};
            final int[] deleteImageArray = {R.drawable.ic_delete_grey_24dp, R.color.transparent};

            if (wasVideoDeleted) {

                try {

                    Set<String> listString = prefs.getStringSet("deletedList", null);

                    if (listString != null) {

                        ArrayList<String> downloadedVideos = new ArrayList<>(listString);

                        for (int i = 0; i < downloadedVideos.size(); i++) {

                            String path = downloadedVideos.get(i);

                            for (int j = 0; j < categories.size(); j++){

                                String name = categories.get(j).getName();

                                // Entries are matched against each row's display name; for every
                                // match, its icons are reset and that position is redrawn.
                                if (name != null && name.equals(path)) {

                                    categories.get(j).setImage(deleteToDownPlay[1]);
                                    categories.get(j).setDelImage(deleteImageArray[1]);
                                    adapter.notifyItemChanged(j);
                                }
                            }
                        }
                    }

                } catch(Exception e) {
                    e.printStackTrace();
                }

                //Edit shared preferences file
                SharedPreferences.Editor editor = getActivity().getSharedPreferences("DownloadedPros", Context.MODE_PRIVATE).edit();
                editor.putBoolean("wasVideoDeleted", false);
                editor.remove("deletedList");
                editor.apply();
            }
        }

    }

    /**
     * @param padding Padding in pixels
     */
    public void setRVPadding(int padding) {

        // Does nothing before onCreateView has set rv.
        if (rv != null) {
            rv.setPadding(0,0,0,padding);
            // With clipping off, rows draw in the bottom padding while scrolling, instead of being
            // cut at its edge.
            rv.setClipToPadding(false);
        }
    }

    @NonNull
    @Override
    public String toString() {
        // Returns a fixed label; no state of the fragment is used.
        return "Pro's";
    }
}
