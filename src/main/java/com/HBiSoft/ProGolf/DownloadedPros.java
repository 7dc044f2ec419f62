package com.HBiSoft.ProGolf;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.HBiSoft.ProGolf.Adapters.ComparePickerProsAdapter;
import com.HBiSoft.ProGolf.Utils.CustomToastMessage;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * The pro videos downloaded from the Pro's tab. A row press offers to delete that download; what
 * was deleted is recorded in the "DownloadedPros" preferences, which the Pro's tab reads on resume
 * to show those pros as not downloaded again.
 */
public class DownloadedPros extends AppCompatActivity implements ComparePickerProsAdapter.PathInterface {

    private final ArrayList<PathModelDownloadedPros> downloads = new ArrayList<>();
    private ComparePickerProsAdapter adapter;
    private TextView emptyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_compare_picker_pros);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Downloaded Pros");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        ProgressBar loading = findViewById(R.id.mPLoad);
        loading.setVisibility(View.GONE);
        emptyText = findViewById(R.id.txtnoswings);
        emptyText.setText(getString(R.string.no_downloaded_pro_videos_found));

        loadDownloads();

        adapter = new ComparePickerProsAdapter(this, downloads, this, this, true);
        RecyclerView recyclerView = findViewById(R.id.rycledrills);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        emptyText.setVisibility(downloads.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * Each downloaded file is named after its pro's "name" in Pros.json, the stored copy or else
     * the bundled one, which gives the row its thumbnail and display name.
     */
    private void loadDownloads() {
        DBManager dbManager = new DBManager(this).open();
        ArrayList<PathModel> videoPaths = dbManager.fetchProVideoPath();
        dbManager.close();
        try {
            File stored = new File(getExternalFilesDir("ProsJson"), "Pros.json");
            InputStream in = stored.length() > 0 ? new FileInputStream(stored) : getAssets().open("Pros.json");
            byte[] buffer = new byte[in.available()];
            in.read(buffer);
            in.close();
            JSONArray players = new JSONObject(new String(buffer, "UTF-8")).getJSONArray("players");
            for (PathModel videoPath : videoPaths) {
                String fileName = new File(videoPath.getPath()).getName();
                for (int i = 0; i < players.length(); i++) {
                    JSONObject player = players.getJSONObject(i);
                    if (fileName.equals(player.getString("name"))) {
                        downloads.add(new PathModelDownloadedPros(videoPath.getPath(), player.getString("thumb"), player.getString("display")));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void selectedPath(String videoPath, String videoName) {
        new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.myDialog))
                .setTitle("Delete " + videoName + "?")
                .setMessage("The downloaded video is removed from this device.")
                .setPositiveButton("Delete", (dialog, which) -> deleteDownload(videoPath, videoName))
                .setNegativeButton("Cancel", null)
                .show();
    }

    private void deleteDownload(String videoPath, String videoName) {
        if (!new File(videoPath).delete()) {
            new CustomToastMessage(this, "Could not delete the video");
            return;
        }
        DBManager dbManager = new DBManager(this).open();
        dbManager.deleteVideoPathUsingPath(videoPath);
        dbManager.close();

        SharedPreferences prefs = getSharedPreferences("DownloadedPros", MODE_PRIVATE);
        Set<String> deletedList = new HashSet<>(prefs.getStringSet("deletedList", new HashSet<>()));
        deletedList.add(videoName);
        prefs.edit().putBoolean("wasVideoDeleted", true).putStringSet("deletedList", deletedList).apply();

        for (int i = 0; i < downloads.size(); i++) {
            if (downloads.get(i).getVideoPath().equals(videoPath)) {
                downloads.remove(i);
                adapter.notifyItemRemoved(i);
                break;
            }
        }
        emptyText.setVisibility(downloads.isEmpty() ? View.VISIBLE : View.GONE);
        setResult(RESULT_OK);
    }
}
