/*
 * Shows the tournaments of one tour, named by the tour intent extra, using JSON fetched over HTTP.
 * onCreate puts that name in the toolbar and starts LoadTournaments, an AsyncTask. The task shows
 * a blocking progress dialog, downloads the response body on a background thread, and then, on the
 * main thread, keeps the events whose tour field matches and lists them in a RecyclerView. A
 * failed read or an unparseable response shows a toast and closes the activity.
 */
package com.HBiSoft.ProGolf;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.HBiSoft.ProGolf.Adapters.TournamentAdapter;
import com.HBiSoft.ProGolf.Adapters.TournamentData;
import com.HBiSoft.ProGolf.Utils.CustomToastMessage;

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

public class Tournament extends AppCompatActivity {

    /**
     * Both limits are in milliseconds, so a connect or read stall longer than three seconds ends
     * in an IOException.
     */
    public static final int READ_TIMEOUT = 3000;
    public static final int CONNECTION_TIMEOUT = 3000;
    ArrayList<TournamentData> tournaments = new ArrayList<>();
    String tourName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tournament);

        // Chooses the filter below: exactly "PGA Tour" selects US PGA Tour events, and any other
        // value selects European Tour events.
        tourName = getIntent().getStringExtra("tour");

        Toolbar myToolbar = findViewById(R.id.app_bar);
        setSupportActionBar(myToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        myToolbar.setNavigationOnClickListener(view -> onBackPressed());
        getSupportActionBar().setTitle(tourName);
        applyFontForToolbarTitle(Tournament.this);

        new LoadTournaments().execute();
    }

    /**
     * Looks for the literal text "tour":"value" in the serialized array. This works because
     * JSONArray.toString writes pairs without spaces around the colon.
     */
    private boolean tourexists(JSONArray jsonArray, String value) {
        return jsonArray.toString().contains("\"tour\":\"" + value + "\"");
    }

    /**
     * The result string holds the response body, the word unsuccessful, or an exception message.
     * Only an IOException while sending or reading sets status to error. Every other failure
     * reaches JSON parsing and ends in the "No data available" path.
     */
    @SuppressLint("StaticFieldLeak")
    private class LoadTournaments extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog = new ProgressDialog(Tournament.this);
        HttpURLConnection connection;
        URL url = null;
        String status = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("\tLoading...");
            // Not cancelable, so the user waits until the request finishes or times out.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                url = new URL("https://golf-api.example/api");
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return e.toString();
            }
            try {
                // Setup HttpURLConnection
                connection = (HttpURLConnection) url.openConnection();
                connection.setReadTimeout(READ_TIMEOUT);
                connection.setConnectTimeout(CONNECTION_TIMEOUT);
                connection.setRequestMethod("GET");
            } catch (IOException e) {
                e.printStackTrace();
                return e.toString();
            }
            try {
                // getResponseCode sends the request. Any status other than 200 yields the word
                // unsuccessful, which later fails JSON parsing.
                int response_code = connection.getResponseCode();
                // Check if successful connection made
                if (response_code == HttpURLConnection.HTTP_OK) {
                    // Read data sent from server
                    InputStream input = connection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(input));
                    StringBuilder sb = new StringBuilder();
                    String line = null;

                    // readLine drops line breaks, so the lines are joined without separators; the
                    // JSON parser does not need them.
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                    // Pass data to onPostExecute method
                    return (sb.toString());
                } else {
                    return ("unsuccessful");
                }
            } catch (IOException e) {
                e.printStackTrace();
                status = "error";
                return e.toString();
            } finally {
                // Runs on every exit from this try, so the connection is released after a success,
                // a non-200 status or an error.
                connection.disconnect();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            Log.e(">>> ", result + "");
            // Check if progress dialog is showing then cancel it
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // Starts a fresh list, so each load replaces any earlier rows.
            tournaments = new ArrayList<>();

            if (status.equals("error")) {
                // If error then send toast message
                new CustomToastMessage(Tournament.this, "Please check your network");
                finish();
            } else {
                try {
                    // Transfer string to json
                    JSONArray jArray = new JSONObject(result).getJSONArray("events");
                    if (jArray != null) {
                        boolean hasTournament = false;
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject json_data = jArray.getJSONObject(i);
                            if (json_data != null) {
                                // The tour field is compared exactly. With tourName "PGA Tour", an
                                // event whose tour is "US PGA Tour" is kept and one whose tour is
                                // "European Tour" is skipped.
                                if (tourName.equals("PGA Tour")) {
                                    if (tourexists(jArray, "US PGA Tour") && json_data.getString("tour").equals("US PGA Tour")) {
                                        hasTournament = true;

                                        String tournamentName = json_data.getString("name");
                                        // Keeps the first ten characters of each time value, and
                                        // the row's date text is the start value, a dash, then the
                                        // end value.
                                        String start_date = json_data.getString("start_time").substring(0, 10);
                                        String end_date = json_data.getString("end_time").substring(0, 10);
                                        String tournamentDate = start_date + " - " + end_date;

                                        Log.e("tournamentName - ", tournamentName + "");

                                        TournamentData tourn = new TournamentData();
                                        tourn.tournamentName = tournamentName;
                                        tourn.tournamentDate = tournamentDate;

                                        tournaments.add(tourn);
                                    }
                                } else { // European Tour
                                    if (tourexists(jArray, "European Tour") && json_data.getString("tour").equals("European Tour")) {
                                        hasTournament = true;

                                        String tournamentName = json_data.getString("name");
                                        String start_date = json_data.getString("start_time").substring(0, 10);
                                        String end_date = json_data.getString("end_time").substring(0, 10);
                                        String tournamentDate = start_date + " - " + end_date;

                                        Log.e("tournamentName - ", tournamentName + "");

                                        TournamentData tourn = new TournamentData();
                                        tourn.tournamentName = tournamentName;
                                        tourn.tournamentDate = tournamentDate;

                                        tournaments.add(tourn);
                                    }
                                }
                            }
                        }

                        // The adapter is set only when at least one event matched; otherwise the
                        // list stays empty and no message is shown.
                        if (hasTournament) {
                            RecyclerView mRv = findViewById(R.id.mRv);
                            mRv.setAdapter(new TournamentAdapter(Tournament.this, tournaments, tourName));
                            mRv.setLayoutManager(new LinearLayoutManager(Tournament.this));
                        }
                    }
                } catch (JSONException e) {
                    new CustomToastMessage(Tournament.this, "No data available");
                    finish();
                }
            }
        }
    }

    /**
     * Must run after setTitle(tourName), because it finds the title TextView by comparing its text
     * with the toolbar title.
     */
    private void applyFontForToolbarTitle(Activity context) {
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
}
