package com.HBiSoft.ProGolf;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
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

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The leaderboard of the tournament named in the "tournamentName" extra, as TournamentAdapter
 * sends it, read from the golf API in the same form as the world ranking.
 */
public class PGAScores extends AppCompatActivity {

    RelativeLayout infoLayout, noDataLayout;
    RecyclerView scoresList;
    String tournamentName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pga_scores);
        tournamentName = getIntent().getStringExtra("tournamentName");

        Toolbar toolbar = findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(tournamentName);
        }
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
        WorldRanking.applyFontForToolbarTitle(this);

        infoLayout = findViewById(R.id.mRelInfo);
        noDataLayout = findViewById(R.id.rel_no_data);
        scoresList = findViewById(R.id.fishPriceList);
        scoresList.setLayoutManager(new LinearLayoutManager(this));
        ((TextView) findViewById(R.id.no_data_title)).setText("Oh shucks!");
        ((TextView) findViewById(R.id.no_data_desc)).setText("There are no scores for this tournament yet");
        // The fonts of WorldRanking's column headings and no-data texts.
        for (int id : new int[]{R.id.textPos, R.id.textPlayerName, R.id.txtPlayed, R.id.textTotalScore}) {
            ((TextView) findViewById(id)).setTypeface(Typeface.createFromAsset(getAssets(), "fonts/KelsonSansLight.otf"));
        }
        for (int id : new int[]{R.id.no_data_title, R.id.no_data_desc}) {
            ((TextView) findViewById(id)).setTypeface(Typeface.createFromAsset(getAssets(), "fonts/KelsonSansBoldRU.otf"));
        }

        SwipeRefreshLayout refreshLayout = findViewById(R.id.simpleSwipeRefreshLayout);
        refreshLayout.setOnRefreshListener(() -> {
            new LoadScores().execute();
            refreshLayout.setRefreshing(false);
        });

        new LoadScores().execute();
    }

    @SuppressLint("StaticFieldLeak")
    private class LoadScores extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog = new ProgressDialog(PGAScores.this);
        /**
         * Set to "error" only when the request fails; a reply that isn't the scores JSON shows the
         * no-data view instead.
         */
        String status = "";

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage("\tLoading...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            HttpURLConnection connection = null;
            try {
                URL url = new URL("https://golf-api.example/api?tournament=" + URLEncoder.encode(tournamentName, "UTF-8"));
                connection = (HttpURLConnection) url.openConnection();
                connection.setReadTimeout(WorldRanking.READ_TIMEOUT);
                connection.setConnectTimeout(WorldRanking.CONNECTION_TIMEOUT);
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return "unsuccessful";
                }
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuilder result = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }
                return result.toString();
            } catch (IOException e) {
                e.printStackTrace();
                status = "error";
                return e.toString();
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(String result) {
            progressDialog.dismiss();
            if (status.equals("error")) {
                new CustomToastMessage(PGAScores.this, "Please check your network");
                finish();
                return;
            }
            ArrayList<ScoresData> scores = new ArrayList<>();
            try {
                JSONArray positions = new JSONObject(result).getJSONArray("pos");
                for (int i = 0; i < positions.length(); i++) {
                    JSONObject position = positions.getJSONObject(i);
                    ScoresData data = new ScoresData();
                    data.textPlayerName = position.getString("golfer");
                    data.textPos = position.getString("pos");
                    data.textTotalScore = position.getString("score");
                    data.textPlayed = position.getString("round");
                    scores.add(data);
                }
            } catch (JSONException e) {
                // As in WorldRanking, a reply with any row missing a key shows the no-data view, not part of the list.
                e.printStackTrace();
                scores.clear();
            }
            scoresList.setAdapter(new ScoresAdapter(PGAScores.this, scores));
            boolean noScores = scores.isEmpty();
            noDataLayout.setVisibility(noScores ? View.VISIBLE : View.GONE);
            infoLayout.setVisibility(noScores ? View.GONE : View.VISIBLE);
            scoresList.setVisibility(noScores ? View.GONE : View.VISIBLE);
        }
    }
}
