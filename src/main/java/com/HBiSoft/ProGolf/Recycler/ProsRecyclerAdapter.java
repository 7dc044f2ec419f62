/*
 * Drives a RecyclerView of pro videos. Tapping a row either downloads its video to the app's
 * external storage or opens it in the player, and a delete icon removes the local copy. Three
 * lists run in parallel by position: prosGetSets holds row data, isDownloading holds flags and
 * bars holds progress models, and runonce must fill the last two before any row is bound or
 * tapped. A background task publishes percentages into bars and the shared progressPercentage
 * field, then records the saved path in the database manager. That manager decides for each row
 * whether a local file exists. SharedPreferences carry a busy flag, a tap counter and purchase
 * state.
 */
package com.HBiSoft.ProGolf.Recycler;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.HBiSoft.ProGolf.DBManager;
import com.HBiSoft.ProGolf.Fragments.FragmentAdapter1;
import com.HBiSoft.ProGolf.MainActivity;
import com.HBiSoft.ProGolf.PlayerAnalysis;
import com.HBiSoft.ProGolf.R;
import com.HBiSoft.ProGolf.Utils.CircularImageView;
import com.HBiSoft.ProGolf.Utils.CircularProgressBar;
import com.HBiSoft.ProGolf.Utils.CustomToastMessage;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProsRecyclerAdapter extends RecyclerView.Adapter<ProsRecyclerAdapter.MyViewHolder> {

    /**
     * Last percentage string published by the running download. It is shared by every row in
     * onBindViewHolder rather than kept per position.
     */
    private String progressPercentage;
    private Context context;
    private DBManager manager;
    private ArrayList<ProsGetSet> prosGetSets;
    /**
     * Flags indexed by position. The background task sets a flag true, and completion sets it
     * false. downloadVideo skips a row whose flag is true. Only runonce fills this list.
     */
    private ArrayList<Boolean> isDownloading = new ArrayList<>();
    /**
     * Progress models indexed by position. A value of 1 marks a download that has just started,
     * values up to 100 come from published percentages, and 0 means idle.
     */
    private ArrayList<ProgressModel> bars = new ArrayList<>();
    private Typeface custom_font_desc;

    /**
     * Index 0 is the play icon for a downloaded row, and index 1 is the download icon.
     */
    private final int[] imgres = {R.drawable.play, R.drawable.download};
    /**
     * Index 0 is the grey delete icon. Index 1 is a transparent color used for rows without a
     * local file.
     */
    private final int[] delI = {R.drawable.ic_delete_grey_24dp, R.color.transparent};
    Activity activity;
    FragmentAdapter1 fragmentAdapter;
    /**
     * Set to "yes" after a failed download, and cleared by the next bind of a row whose action
     * icon is hidden.
     */
    private String networkFailed = "";
    /**
     * Counts row taps. It is reloaded from the Counter preferences on each bind and saved before a
     * download. Above 3 without a recorded purchase, a download opens the purchase dialog instead.
     */
    private int counter = 0;
    /**
     * Lets the 0% overlay for progress 1 be drawn only once per download. It is reset each time a
     * download starts.
     */
    private boolean wasProgreeOnePercentCalledBefore = false;
    /**
     * downloadPos is the row of the last started download. updatePosition is the row the running
     * task reports into. downloadId is the pro id used both for the file name and as the database
     * key.
     */
    int downloadPos =0, updatePosition, downloadId = 0;
    /**
     * True from the task's onPreExecute until its onPostExecute, and read through isDownloading().
     */
    boolean downloadActive = false;

    /**
     * Opens the database manager once for the adapter's lifetime and loads the light font used on
     * every row. prosList is kept by reference, so setter calls on its entries change what is
     * shown after the next notify.
     */
    public ProsRecyclerAdapter(Activity activity, Context context, ArrayList<ProsGetSet> prosList, FragmentAdapter1 fragmentAdapter1) {

        this.activity = activity;
        this.context = context;
        this.fragmentAdapter = fragmentAdapter1;
        manager = new DBManager(context);
        manager.open();
        this.prosGetSets = prosList;
        custom_font_desc = Typeface.createFromAsset(context.getAssets(),"fonts/KelsonSansLight.otf");
    }

    /**
     * Holds one row's views and routes clicks. A tap on the whole row goes to itemViewPressed, and
     * a tap on the delete button goes to delIconPressed. Both use the holder's current adapter
     * position.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener  {

        CircularProgressBar circularProgressBar;
        CircularImageView blackOverlay;
        ImageView image, dlImageHolder, newImageHolder, downloadPic;
        RelativeLayout deleteButton;
        TextView nameText, sizeText, percentageText;


        @Override
        public void onClick(View view) {

            if (view.getId() == itemView.getId()) {
               itemViewPressed(getBindingAdapterPosition());
            } else if (view.getId() == deleteButton.getId()) {
                delIconPressed(getBindingAdapterPosition());
            }
        }

        /**
         * Looks up each child view once, so binds don't repeat findViewById. The root view and the
         * delete button both use this holder as their listener.
         */
        MyViewHolder(View view) {
            super(view);

            nameText = view.findViewById(R.id.nameTxt);
            image = view.findViewById(R.id.Image);
            dlImageHolder = view.findViewById(R.id.dlimageholder);
            newImageHolder = view.findViewById(R.id.newimageholder);
            downloadPic = view.findViewById(R.id.downloadpic);
            circularProgressBar = view.findViewById(R.id.circularProgressBar1);
            percentageText = view.findViewById(R.id.percentage);
            blackOverlay = view.findViewById(R.id.blackOverlay);
            deleteButton= view.findViewById(R.id.deletebtn);
            sizeText = view.findViewById(R.id.sizeTxt);

            view.setOnClickListener(this);
            deleteButton.setOnClickListener(this);
        }
    }

    /*********************
     * Binds name, size and thumbnail of a row, sets the play/download and delete
     * icons depending on whether the video is present locally, and shows download progress.
     *********************/
    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, @SuppressLint("RecyclerView") int pos) {

        // Uses the holder's own position rather than pos, and the Picasso callback below captures
        // this value.
        int pos_ = holder.getBindingAdapterPosition();
        // Marks the holder as not recyclable, so the overlay and visibility changes made here are
        // never carried to another row through reuse.
        holder.setIsRecyclable(false);
        holder.nameText.setText(prosGetSets.get(pos_).getName());

        holder.sizeText.setText(prosGetSets.get(pos_).getSize());

        holder.nameText.setTypeface(custom_font_desc);
        holder.sizeText.setTypeface(custom_font_desc);


        // Reloads the tap counter on every bind. This replaces any in-memory increments from
        // itemViewPressed that downloadVideo has not yet saved.
        counter = context.getSharedPreferences("Counter", Context.MODE_PRIVATE).getInt("count", 0);


        // Tries the thumbnail from Picasso's caches only (NetworkPolicy.OFFLINE). If that fails,
        // onError retries while skipping the memory cache and without the offline restriction, so
        // the image can be fetched over the network.
        Picasso.get()
                .load(prosGetSets.get(pos_).getProImage())
                .noFade()
                .tag("tag")
                .resize(100, 100)
                .centerCrop()
                .networkPolicy(NetworkPolicy.OFFLINE)
                .placeholder(R.drawable.image_placeholder)   //default img thumbnail until the actual img is fetch
                .into((holder.image), new Callback(){

                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError(Exception e) {
                        Picasso.get()
                                .load(prosGetSets.get(pos_).getProImage())
                                .noFade()
                                .resize(100, 100)
                                .centerCrop()
                                .memoryPolicy(MemoryPolicy.NO_CACHE)
                                .placeholder(R.drawable.image_placeholder)   //default img thumbnail until the actual img is fetch
                                .into(holder.image);
                    }
                });

        // delImage is one of the two delI ids, set by runonce, downloadVideo, the delete dialog or
        // the download task.
        Picasso.get()
                .load(prosGetSets.get(pos_).getDelImage())
                .noFade()
                .into((holder.dlImageHolder));
        //picasso library that loads/fetches imgs - caching also handled
        Picasso.get()
                .load(prosGetSets.get(pos_).getImage())    //fetches appropriate img (play or download icon)
                .noFade()
                .placeholder(R.drawable.progress_animation)  //animated placeholder icon
                .into((holder.downloadPic));       //loads img into imgView
        // Progress of this row. Because 0 means idle, the next block changes views only for a row
        // whose download has started or is in flight.
        float progress_ = bars.get(pos_).getProgress_();


        // During a download the action icon is hidden and the overlay shows the shared percentage.
        // If no percentage has arrived yet, the icon stays visible and the text stays empty.
        if (progress_ > 0) {
            if (holder.downloadPic.getVisibility() == View.VISIBLE) {
                holder.downloadPic.setVisibility(View.INVISIBLE);
            }
            if (progressPercentage != null && !progressPercentage.isEmpty()) {
                if (holder.percentageText.getVisibility() == View.INVISIBLE)
                    holder.percentageText.setVisibility(View.VISIBLE);
                holder.percentageText.setText("");
                String percentage = progressPercentage + "%";
                holder.blackOverlay.setVisibility(View.VISIBLE);
                holder.percentageText.setText(percentage);
            } else {
                holder.percentageText.setText("");
                holder.downloadPic.setVisibility(View.VISIBLE);
            }
        }

        // Above 99 the download is treated as finished: the overlay is hidden and the icon
        // restored. For example, a published "100" makes progress_ 100 until onPostExecute resets
        // it to 0.
        if (progress_ > 99) {
            holder.percentageText.setText( "");
            holder.downloadPic.setVisibility(View.VISIBLE);
            holder.blackOverlay.setVisibility(View.GONE);
        }
        // When the shared percentage is exactly "100", the text is reset to 0% and hidden. This
        // applies to every row bound while the field holds that value.
        if (progressPercentage != null && !progressPercentage.isEmpty() && progressPercentage.equals(String.valueOf(100))) {
            holder.percentageText.setText("0%");
            holder.percentageText.setVisibility(View.GONE);
        }
        // After a network failure, the first bound row whose icon is hidden clears its text and
        // consumes the networkFailed flag. The icon ends up invisible again.
        if (holder.downloadPic.getVisibility() == View.INVISIBLE) {
            if (networkFailed.equals("yes")) {
                holder.percentageText.setText("");
                holder.downloadPic.setVisibility(View.VISIBLE);
                networkFailed = "";
                if (holder.downloadPic.getVisibility() == View.VISIBLE) {
                    holder.downloadPic.setVisibility(View.INVISIBLE);
                }
            }
        }
        // The ring mirrors the raw progress value, from 0 to 100.
        holder.circularProgressBar.setProgress(bars.get(pos_).getProgress_());
        // Progress 1 is the value downloadVideo sets right after starting the task, before any
        // percentage arrives. The flag limits this 0% overlay to one draw per download.
        if (bars.get(pos_).getProgress_() == 1 && !wasProgreeOnePercentCalledBefore) {
            if (holder.downloadPic.getVisibility() == View.VISIBLE) {
                holder.downloadPic.setVisibility(View.INVISIBLE);
            }

            holder.percentageText.setVisibility(View.VISIBLE);
            holder.percentageText.setText("0%");
            holder.blackOverlay.setVisibility(View.VISIBLE);
            wasProgreeOnePercentCalledBefore = true;
        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {

        // Inflates against the parent so its layout params apply, but with attachToRoot false
        // because RecyclerView attaches the view itself.
        View view = LayoutInflater
                .from(viewGroup.getContext())
                .inflate(R.layout.viewholder_pros, viewGroup, false);

        MyViewHolder viewHolder = new MyViewHolder(view);

        viewHolder.percentageText = view.findViewById(R.id.percentage);
        return viewHolder;
    }

    /**
     * Counts the tap, then proceeds if the row already has a stored path (play) or no download is
     * marked busy in preferences. Otherwise a toast refuses a second concurrent download.
     */
    private void itemViewPressed(int position) {

        counter ++ ;
        SharedPreferences sp = context.getSharedPreferences("busyDownloading", Context.MODE_PRIVATE);
        String isItBusy = sp.getString("isItBusy", "");
        if(manager.fetchVideoPath(prosGetSets.get(position).getProId()) != null || !isItBusy.equals("yes")){

            downloadVideo(position, prosGetSets.get(position).getVideo());
        } else {
            new CustomToastMessage(activity, "You can only download one file at a time...");
        }
    }


    /**
     * Asks for confirmation only if the database has a path and that file exists on disk.
     * Otherwise the tap does nothing.
     */
    private void delIconPressed(int position) {

        String pathR = manager.fetchVideoPath(prosGetSets.get(position).getProId());

        if (pathR != null && isFileExists(pathR)) {

            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(
                    context, R.style.myDialog));

            View layout = View.inflate(context, R.layout.dialog_image_or_video, null);
            TextView title = layout.findViewById(R.id.title);
            TextView description = layout.findViewById(R.id.dialog_desc);
            title.setText(R.string.mainfragmentalerttitle);
            description.setText(R.string.mainfragmentalertdesc);
            description.setGravity(Gravity.CENTER_HORIZONTAL);

            Typeface description_font = Typeface.createFromAsset(context.getAssets(), "fonts/KelsonSansLight.otf");
            Typeface title_font = Typeface.createFromAsset(context.getAssets(), "fonts/KelsonSansBoldRU.otf");
            title.setTypeface(title_font);
            description.setTypeface(description_font);

            // On Yes, removes the database entry, switches the row to the download icon with the
            // transparent delete icon, deletes the file and redraws all rows.
            builder.setPositiveButton("Yes", (dialog, which) -> {

                manager.deleteVideoPath(""+prosGetSets.get(position).getProId());
                prosGetSets.get(position).setImage(imgres[1]);
                prosGetSets.get(position).setDelImage(delI[1]);
                prodeleteFile(pathR);

                notifyDataSetChanged();
                new CustomToastMessage(activity, "Video Deleted");
            });

            builder.setNegativeButton("No", (dialog, which) -> {
                dialog.cancel();
            });

            builder.setView(layout);

            AlertDialog dialog1 = builder.create();
            dialog1.show();


            // getButton returns the dialog buttons only after show(), so they are styled after
            // dialog1.show().
            Button positiveButton = dialog1.getButton(DialogInterface.BUTTON_POSITIVE);
            positiveButton.setTypeface(title_font);
            Button negativeButton = dialog1.getButton(DialogInterface.BUTTON_NEGATIVE);
            negativeButton.setTypeface(title_font);
            positiveButton.setTextColor(context.getResources().getColor(R.color.dialog_buttons_blue));
            negativeButton.setTextColor(context.getResources().getColor(R.color.dialog_buttons_grey));
        }
    }



    /**
     * Without a stored path, starts a download unless this row is already downloading. With a
     * stored path, plays the file if it exists, or clears the stale entry if it does not.
     */
    private void downloadVideo(int position, String video) {
        if (manager.fetchVideoPath(prosGetSets.get(position).getProId()) == null) {
            if (!isDownloading.get(position)) {

                // Saves the tap counter before checking it, so the count survives the reload in
                // onBindViewHolder.
                SharedPreferences sharedPreferences = context.getSharedPreferences("Counter", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt("count", counter);
                editor.apply();

                SharedPreferences sp = context.getSharedPreferences("OpenClose", Context.MODE_PRIVATE);
                String isItBusy = sp.getString("purchasedSuccess", "");
                // Example: counter 0 in preferences, four taps, then counter is 4. That is above
                // 3, so without the purchaseWasMade value the purchase dialog opens instead of a
                // download.
                if (counter > 3 && !isItBusy.equals("purchaseWasMade")) {
                    purchaseDialog();
                } else {

                    downloadId = prosGetSets.get(position).getProId();
                    Log.e("IDs", "Download ID - " + downloadId + " Pos - " + position);
                    selectedDownloadPos(position);
                    wasProgreeOnePercentCalledBefore = false;
                    // Passes the position as a string, plus the URL, and runs on the shared thread
                    // pool rather than the serial executor.
                    new DownloadFileFromURL().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ("" + position), (video));
                    // Progress 1 marks the row as started, so the next bind draws the 0% overlay
                    // before the first real percentage arrives.
                    bars.set(position, new ProgressModel(position, 1f));
                    notifyDataSetChanged();
                }
            }
        } else {
            String pathR = manager.fetchVideoPath(prosGetSets.get(position).getProId());
            if (isFileExists(pathR)) {

                // Sets the FromMain preference before launching the player with the stored path
                // and the portrait orientation extra.
                SharedPreferences.Editor editor = context.getSharedPreferences("FromMain", Context.MODE_PRIVATE).edit();
                Intent intent = new Intent(context, PlayerAnalysis.class);
                intent.putExtra("videoUri", pathR);
                intent.putExtra("fromPros", "fromPros");
                intent.putExtra("proOrientation", "portrait");
                editor.putString("main", "yes");
                editor.apply();
                context.startActivity(intent);
            } else {
                // A stored path with no file behind it is removed from the database, and the row
                // reverts to the download state.
                new CustomToastMessage(activity,"File doesn't exists download again");
                manager.deleteVideoPath(""+prosGetSets.get(position).getProId());
                prosGetSets.get(position).setImage(imgres[1]);
                prosGetSets.get(position).setDelImage(delI[1]);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Downloads one video on a worker thread and returns "position,filePath", which onPostExecute
     * splits to record the path. The task reads and writes adapter fields, so concurrent runs
     * would share updatePosition and downloadId. The busy preference checked in itemViewPressed
     * guards against that.
     */
    @SuppressLint("StaticFieldLeak")
    private class DownloadFileFromURL extends AsyncTask<String, String, String> {

        File outputFile;

        @Override
        protected String doInBackground(String... str) {

            // The result starts as the position plus a comma. If anything throws before the path
            // is appended, "3,".split(",") yields one element, so st[1] in onPostExecute throws
            // and the error branch runs.
            String downlondingName = str[0] + ",";
            // Written here on the worker thread, and read by onProgressUpdate and onPostExecute on
            // the main thread.
            updatePosition = Integer.parseInt(str[0]);
            isDownloading.set(updatePosition, true);
            String path;

            try {
                URL url = new URL(str[1]);
                URLConnection conection = url.openConnection();
                conection.connect();
                int lenghtOfFile = conection.getContentLength();
                // Opens a second stream on the URL. The connection above is used only to read the
                // content length.
                InputStream input = new BufferedInputStream(url.openStream(), 8192);

                if (isCancelled()) {
                    return null;
                }

                // Output stream to write file
                File localFolder = context.getApplicationContext().getExternalFilesDir("ProVideos");

                path = getDownloadName(downloadId);
                outputFile = new File(localFolder, path);
                OutputStream output = new FileOutputStream(outputFile);

                byte data[] = new byte[1024];
                long total = 0;

                int count;
                while ((count = input.read(data)) != -1) {
                    total += count;

                    if (isCancelled()) {
                        input.close();
                        return null;
                    }

                    // Example: 512000 of 2048000 bytes read gives (512000*100)/2048000 = 25. total
                    // is a long, so total*100 does not overflow for large files.
                    String percent = "" + (int) ((total * 100) / lenghtOfFile);
                    // Publishes once per 1024-byte chunk, even when the integer percentage has not
                    // changed.
                    publishProgress(percent);
                    output.write(data, 0, count);
                }

                output.flush();

                downlondingName += outputFile;
                output.close();
                input.close();
                return downlondingName;
            } catch (Exception e) {
                // Any failure is only logged, and the returned string then lacks the file path.
                e.printStackTrace();
            }
            return downlondingName;
        }

        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            downloadActive = true;
            SharedPreferences.Editor editor = context.getSharedPreferences("busyDownloading", Context.MODE_PRIVATE).edit();
            editor.putString("isItBusy","yes");
            editor.apply();

        }

        @Override
        protected void onProgressUpdate(String... values) {
            progressPercentage = values[0];
            bars.get(updatePosition).setProgress_(Float.parseFloat(values[0]));

            if (bars.get(updatePosition).getProgress_() % 1 == 0) {
                notifyItemChanged(updatePosition);
            }
        }

        @Override
        protected void onPostExecute(String str) {

            downloadActive = false;
            String[] st = str.split(",");

            int pos_ = updatePosition;
            SharedPreferences.Editor editor = context.getSharedPreferences("busyDownloading", Context.MODE_PRIVATE).edit();
            editor.putString("isItBusy","no");
            editor.apply();

            try {
                prosGetSets.get(pos_).setImage(imgres[0]);
                prosGetSets.get(pos_).setDelImage(delI[0]);
                bars.get(pos_).setProgress_(0);

                // Keyed by downloadId as read at completion. st[1] is the absolute file path
                // appended in doInBackground.
                manager.insertVideoPath("" + downloadId, st[1]);
                notifyItemChanged(pos_);
                isDownloading.set(pos_, false);
                notifyDataSetChanged();

            } catch (Exception e) {
                new CustomToastMessage(activity,"Network Error..");
                progressPercentage = "";
                networkFailed = "yes";
                if(outputFile != null && isFileExists(outputFile.getPath())) {
                    prodeleteFile(outputFile.getPath());
                }

                try {
                    prosGetSets.get(pos_).setImage(imgres[1]);
                    prosGetSets.get(pos_).setDelImage(delI[1]);
                    bars.get(pos_).setProgress_(0);
                    notifyDataSetChanged();
                    isDownloading.set(pos_, false);
                } catch (Exception exception){
                    exception.printStackTrace();
                }
            }
        }
    }
    /**
     * Casts the context, so the purchase path requires the adapter to have been created with a
     * MainActivity context.
     */
    private void purchaseDialog(){
        MainActivity mainActivity = (MainActivity) context;
        mainActivity.adapterPurchaseDialog();
    }
    /**
     * Reads ProsJson/Pros.json from app external storage in one read sized by available() and
     * decodes it as UTF-8. Returns null on any error or when context is null.
     */
    private String loadJSONFromDrive() {

        String json = null;
        try {
            if(context !=null) {
                InputStream is = new FileInputStream(context.getExternalFilesDir("ProsJson") + "/" + "Pros.json");
                byte[] buffer = new byte[is.available()];
                @SuppressWarnings("unused") int read = is.read(buffer);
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
     * Returns the name of the players entry whose string id parses to downloadId. For example, an
     * entry with id "7" matches downloadId 7. A missing or malformed file, where a null JSON
     * string makes the constructor throw, or no match at all yields an empty string.
     */
    private String getDownloadName(int downloadId){

        String nameReturn = "";
        try {
            JSONObject obj = new JSONObject(loadJSONFromDrive());

            JSONArray array = obj.getJSONArray("players");

            for (int n = 0; n < array.length(); n++) {
                JSONObject subObj = array.getJSONObject(n);

                int idvalue = Integer.parseInt(subObj.getString("id"));

                if(idvalue == downloadId){
                    nameReturn = subObj.getString("name");
                    break;
                }
            }
        } catch (Exception exception){
            exception.printStackTrace();
        }
        return nameReturn;
    }



    /**
     * Records the row of the latest started download, exposed through getDownloadPosRef.
     */
    private void selectedDownloadPos(int position){
        downloadPos = position;
    }


    /**
     * Logs only on success, so a failed delete is silent.
     */
    private void prodeleteFile(String path) {

        File fdelete = new File(path);
        if (fdelete.delete()) {
            Log.i("RecyclerViewAdapter - ", "Video was deleted successfully");
        }
    }
    private static boolean isFileExists(String path) {
        File file = new File(path);
        return file.exists();
    }
    /**
     * True when the database holds any path for the pro id, whether or not the file still exists.
     */
    private boolean isPathRefInDatabase(int id) {

        return manager.fetchVideoPath(id) != null;
    }

    /**
     * Appends one false flag and one zero progress model per row, and sets each row's icons from
     * whether a stored path points to an existing file. Binding and tapping index into these
     * lists, so this must run before either.
     */
    public void runonce(){
        for (int i = 0; i < prosGetSets.size(); i++) {

            isDownloading.add(false);
            ProgressModel bar = new ProgressModel();
            bar.setId(i);
            bar.setProgress_(0f);
            if(isPathRefInDatabase(prosGetSets.get(i).getProId())){
                if (isFileExists(manager.fetchVideoPath(prosGetSets.get(i).getProId()))) {
                    prosGetSets.get(i).setImage(imgres[0]);
                    prosGetSets.get(i).setDelImage(delI[0]);
                } else {
                    prosGetSets.get(i).setImage(imgres[1]);
                    prosGetSets.get(i).setDelImage(delI[1]);
                }
            } else {
                prosGetSets.get(i).setImage(imgres[1]);
                prosGetSets.get(i).setDelImage(delI[1]);
            }
            bars.add(bar);
        }
    }

    public int getDownloadPosRef(){

        return downloadPos;
    }
    public boolean isDownloading(){
        if(downloadActive){
            return true;
        } else {
            return false;
        }
    }
    @Override
    public void registerAdapterDataObserver(@NonNull RecyclerView.AdapterDataObserver observer) {
        super.registerAdapterDataObserver(observer);
    }
    @Override
    public int getItemCount() {
        return prosGetSets.size();
    }
    @Override
    public void onViewRecycled(@NonNull MyViewHolder holder) {
        super.onViewRecycled(holder);
    }

    /**
     * Redirects which row the running task's progress updates and result are applied to.
     */
    public void setPositionToUpdateProgress(int i){
        updatePosition = i;
    }

    /**
     * Changes a row's progress without redrawing, so callers must notify the adapter for it to
     * show.
     */
    public void setProg(float prog, int downPos) {
        bars.get(downPos).setProgress_(prog);
    }

    /**
     * Returns the live list, so changes made by callers affect the next bind.
     */
    public ArrayList<ProgressModel>getBars(){
        return bars;
    }

    //filter recycler
    public void filterList(ArrayList<ProsGetSet> filteredList) {
        // isDownloading and bars are not rebuilt, so they are read at the filtered list's
        // positions.
        prosGetSets = filteredList;
        notifyDataSetChanged();
    }
    /**
     * Reverts one row to the download state with zero progress, clears its downloading flag, and
     * redraws just that row.
     */
    public void resetDownloadFilterPos(int position){
        prosGetSets.get(position).setImage(imgres[1]);
        prosGetSets.get(position).setDelImage(delI[1]);
        bars.get(position).setProgress_(0);
        notifyItemChanged(position);
        isDownloading.set(position, false);
    }
}
