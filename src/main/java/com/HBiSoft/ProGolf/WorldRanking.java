/*
 * Downloads a golf world-ranking list over HTTP and shows it in a scrolling list, with a no-data
 * panel and a bottom banner ad around it. onCreate binds the views, sets fonts, hides the banner
 * and starts a LoadRanking task; pull-to-refresh starts another task. Each task fetches the body
 * on a background thread, then parses it on the main thread into ScoresData rows for a
 * ScoresAdapter. A read failure closes the screen, while unparseable data switches to the no-data
 * panel. Banner callbacks pad the bottom of the list by the banner's height so rows are not hidden
 * under it.
 */
package com.HBiSoft.ProGolf;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.HBiSoft.ProGolf.Adapters.ScoresAdapter;
import com.HBiSoft.ProGolf.Adapters.ScoresData;
import com.HBiSoft.ProGolf.Utils.CustomToastMessage;
import com.HBiSoft.ProGolf.Utils.dpConvert;
import com.appodeal.ads.Appodeal;
import com.appodeal.ads.BannerCallbacks;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorldRanking extends AppCompatActivity {

    /**
     * Both values are in milliseconds, so connecting and reading each give up after three seconds;
     * a timeout reaches doInBackground as an IOException.
     */
    public static final int CONNECTION_TIMEOUT = 3000;
    public static final int READ_TIMEOUT = 3000;
    RelativeLayout infoLayout, noDataLayout, appBarContainer;
    TextView positionText, playerNameText, totalScoreText, playedText, noDataTitleText, noDataDescText;
    SwipeRefreshLayout refreshLayout;
    RecyclerView scoresList;
    /**
     * Banner height in pixels, stored by onBannerLoaded and applied by onBannerShown; it stays 0
     * until a banner has loaded.
     */
    int bannerHeight;

    /**
     * Searches the toolbar's direct children for the TextView whose text equals the toolbar title
     * and gives only that one the bold font, stopping at the first match; it must run after the
     * title is set, or no child matches and nothing changes.
     */
    public static void applyFontForToolbarTitle(Activity context) {
        Toolbar toolbar = context.findViewById(R.id.app_bar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View view = toolbar.getChildAt(i);
            if (view instanceof TextView) {
                TextView tv = (TextView) view;
                Typeface titleFont = Typeface.createFromAsset(context.getAssets(), "fonts/KelsonSansBoldRU.otf");
                if (tv.getText().equals(toolbar.getTitle())) {
                    tv.setTypeface(titleFont);
                    break;
                }
            }
        }
    }

    /**
     * Bottom padding keeps the last rows clear of the banner, and turning off clip-to-padding lets
     * rows still scroll through the padded strip instead of being cut off at its edge.
     */
    private void setRVPadding(int padding) {
        scoresList.setPadding(0, 0, 0, padding);
        scoresList.setClipToPadding(false);
    }

    /**
     * Keeps the list padding in step with the banner: a loaded banner records its height, a shown
     * banner applies it, and a failed load sets the padding back to 0; the remaining callbacks do
     * nothing.
     */
    private void setupBannerCallbacks() {
        Appodeal.setBannerCallbacks(new BannerCallbacks() {
            @Override
            public void onBannerLoaded(int height, boolean isPrecache) {
                // The reported height goes through the dp helper and is rounded, because view
                // padding takes whole pixels.
                float dp = dpConvert.convertDpToPixel(height);
                bannerHeight = Math.round(dp);
            }

            @Override
            public void onBannerFailedToLoad() {
                setRVPadding(0);
            }

            @Override
            public void onBannerShown() {
                setRVPadding(bannerHeight);
            }

            @Override
            public void onBannerShowFailed() {

            }

            @Override
            public void onBannerClicked() {
            }

            @Override
            public void onBannerExpired() {

            }
        });
    }


    /**
     * Binds the views, hides the header and the no-data panel until data arrives, sets the fonts,
     * keeps the banner hidden, then starts the first load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_world_ranking);

        infoLayout = findViewById(R.id.mRelInfo);
        // INVISIBLE keeps the header row's space reserved, so the list does not shift when
        // onPostExecute shows it; the no-data panel is GONE and takes no space.
        infoLayout.setVisibility(View.INVISIBLE);

        noDataLayout = findViewById(R.id.rel_no_data);
        noDataLayout.setVisibility(View.GONE);
        appBarContainer = findViewById(R.id.app_bar_container);
        refreshLayout = findViewById(R.id.simpleSwipeRefreshLayout);
        scoresList = findViewById(R.id.fishPriceList);

        positionText = findViewById(R.id.textPos);
        playerNameText = findViewById(R.id.textPlayerName);
        playedText = findViewById(R.id.txtPlayed);
        totalScoreText = findViewById(R.id.textTotalScore);

        noDataTitleText = findViewById(R.id.no_data_title);
        noDataDescText = findViewById(R.id.no_data_desc);

        noDataDescText.setText("There are no data currently available");
        noDataTitleText.setText("Oh shucks!");

        // The swipe spinner is cleared at once because the task's modal progress dialog shows the
        // loading state; each refresh builds a new task.
        refreshLayout.setOnRefreshListener(() -> {
            new LoadRanking().execute();
            refreshLayout.setRefreshing(false);
        });

        positionText.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/KelsonSansLight.otf"));
        playerNameText.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/KelsonSansLight.otf"));
        playedText.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/KelsonSansLight.otf"));
        totalScoreText.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/KelsonSansLight.otf"));

        noDataDescText.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/KelsonSansBoldRU.otf"));
        noDataTitleText.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/KelsonSansBoldRU.otf"));

        // The banner is used only while the "purchasedSuccess" preference is not
        // "purchaseWasMade"; it is hidden here and shown by onPostExecute after a successful
        // parse.
        SharedPreferences sharedPreferences = getSharedPreferences("OpenClose", MODE_PRIVATE);
        String splashscreen = sharedPreferences.getString("purchasedSuccess", "");

        if (!splashscreen.equals("purchaseWasMade")) {
            if (Appodeal.isInitialized(Appodeal.BANNER_VIEW)) {
                Appodeal.hide(this, Appodeal.BANNER_VIEW);
            }
        }

        new LoadRanking().execute();

    }

    /**
     * Fetches the ranking text off the main thread, then rebuilds the list in onPostExecute on the
     * main thread, using the enclosing activity's views directly.
     */
    @SuppressLint("StaticFieldLeak")
    private class LoadRanking extends AsyncTask<String, String, String> {
        /**
         * Each execute() needs a new LoadRanking, because an AsyncTask runs only once. The dialog
         * can't be cancelled, so it blocks the screen until onPostExecute dismisses it.
         */
        ProgressDialog progressDialog = new ProgressDialog(WorldRanking.this);
        HttpURLConnection connection;
        URL url = null;
        /**
         * Set to "error" only when the response read fails; the other failures return exception
         * text or "unsuccessful", which fail JSON parsing and lead to the no-data panel instead of
         * closing the screen.
         */
        String status = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("\tLoading...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                url = new URL("http://rankings.example/oer/getrankings.php");
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return e.toString();
            }
            try {
                connection = (HttpURLConnection) url.openConnection();
                connection.setReadTimeout(READ_TIMEOUT);
                connection.setConnectTimeout(CONNECTION_TIMEOUT);
                connection.setRequestMethod("GET");
                connection.setDoOutput(false);
            } catch (IOException e1) {
                e1.printStackTrace();
                return e1.toString();
            }
            try {

                // Any status other than 200 returns "unsuccessful", which is not JSON, so
                // onPostExecute shows the no-data panel.
                int response_code = connection.getResponseCode();

                if (response_code == HttpURLConnection.HTTP_OK) {
                    InputStream input = connection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(input));
                    StringBuilder result = new StringBuilder();
                    String line;
                    // readLine strips line breaks, so the body comes back as one joined string,
                    // which JSON parsing accepts.
                    while ((line = reader.readLine()) != null) {
                        result.append(line);
                    }
                    return (result.toString());
                } else {
                    return ("unsuccessful");
                }
            } catch (IOException e) {
                status = "error";
                e.printStackTrace();
                return e.toString();
            } finally {
                // Runs on every exit from this block, whether the result is a body, "unsuccessful"
                // or a read error.
                connection.disconnect();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // Dismissed first so the blocking dialog closes on every outcome, including the branch
            // that finishes the activity.
            progressDialog.dismiss();
            ArrayList<ScoresData> scores = new ArrayList<>();
            if (!status.equals("error")) {
                try {
                    // Expects an object whose "pos" array holds objects with the keys "golfer",
                    // "pos", "score" and "round"; non-JSON text or a missing key throws
                    // JSONException, and any rows parsed so far are dropped.
                    JSONObject obj = new JSONObject(result);

                    JSONArray jA = obj.getJSONArray("pos");

                    if (jA != null) {
                        for (int i = 0; i < jA.length(); i++) {
                            JSONObject jsonObject = jA.getJSONObject(i);
                            if (jsonObject != null) {

                                // The toolbar is set up inside the loop, so it gets its title and
                                // font only when at least one row exists; an empty array leaves an
                                // empty list and the header hidden.
                                Toolbar mToolbar = findViewById(R.id.app_bar);
                                setSupportActionBar(mToolbar);
                                if (getSupportActionBar() != null) {
                                    getSupportActionBar().setTitle("World Ranking");
                                    applyFontForToolbarTitle(WorldRanking.this);
                                }
                                ScoresData data = new ScoresData();

                                data.textPlayerName = jsonObject.getString("golfer");
                                data.textPos = jsonObject.getString("pos");
                                data.textTotalScore = jsonObject.getString("score");
                                data.textPlayed = jsonObject.getString("round");

                                infoLayout.setVisibility(View.VISIBLE);

                                scores.add(data);
                            }
                        }
                    }
                    RecyclerView r_view = findViewById(R.id.fishPriceList);
                    // A new adapter on each load replaces the previous rows instead of adding to
                    // them.
                    r_view.setAdapter(new ScoresAdapter(WorldRanking.this, scores));
                    r_view.setLayoutManager(new LinearLayoutManager(WorldRanking.this));

                    SharedPreferences sharedPreferences = getSharedPreferences("OpenClose", MODE_PRIVATE);
                    String splashscreen = sharedPreferences.getString("purchasedSuccess", "");

                    if (!splashscreen.equals("purchaseWasMade")) {
                        if (Appodeal.isInitialized(Appodeal.BANNER_VIEW)) {
                            Log.e("Appodeal = ", "WorldRankings");
                            // The banner is pointed at this screen's view, any existing banner is
                            // destroyed, then it is shown; the callbacks registered afterwards pad
                            // the list once it appears.
                            Appodeal.setBannerViewId(R.id.worldRankingsBannerView);
                            Appodeal.destroy(Appodeal.BANNER_VIEW);
                            Appodeal.show(WorldRanking.this, Appodeal.BANNER_VIEW);
                            setupBannerCallbacks();
                        }
                    }
                    // Undoes the no-data state left by an earlier refresh whose data could not be
                    // parsed.
                    if (noDataLayout.getVisibility() == View.VISIBLE) {
                        noDataLayout.setVisibility(View.GONE);
                        appBarContainer.setVisibility(View.VISIBLE);
                        scoresList.setVisibility(View.VISIBLE);
                        infoLayout.setVisibility(View.VISIBLE);
                    }

                } catch (JSONException e) {
                    // Unparseable data hides the app bar, list, header and banner, leaving only
                    // the no-data message.
                    noDataLayout.setVisibility(View.VISIBLE);
                    appBarContainer.setVisibility(View.GONE);
                    scoresList.setVisibility(View.GONE);
                    infoLayout.setVisibility(View.GONE);
                    if (Appodeal.isInitialized(Appodeal.BANNER_VIEW)) {
                        Appodeal.hide(WorldRanking.this, Appodeal.BANNER_VIEW);
                    }
                }

            } else {
                // Only a failed response read reaches this branch: a toast asks the user to check
                // the network, and the screen closes.
                new CustomToastMessage(WorldRanking.this, "Please check your network");
                finish();
            }
        }
    }
}
