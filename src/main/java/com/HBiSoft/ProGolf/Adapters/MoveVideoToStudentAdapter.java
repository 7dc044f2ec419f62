/*
 * Lists students by name, handicap and profile picture, and on a tap either returns the chosen
 * student's id or moves a video and its thumbnail into the app's external "StudentVideos" folder.
 * The move runs as two chained AsyncTasks. MoveThumbnail copies the thumbnail and, on success,
 * starts MoveVideo. MoveVideo copies the video, stores both new paths against the student through
 * DBManager, then deletes the source files and their old database entries. Adapter fields carry
 * state from the click through both tasks, and every progress and result report goes to the
 * MoveVideoCallback.
 */
package com.HBiSoft.ProGolf.Adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.HBiSoft.ProGolf.DBManager;
import com.HBiSoft.ProGolf.MoveVideoCallback;
import com.HBiSoft.ProGolf.R;
import com.HBiSoft.ProGolf.SQLiteHelper;
import com.HBiSoft.ProGolf.Utils.CircularImageView;
import com.HBiSoft.ProGolf.Utils.LightFont;
import com.squareup.picasso.Picasso;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

//this adapter shows a list of students to move a video (and its thumbnail) to.
// When "wasCalledFromPlayer" is set, the chosen student's id is returned through moveVideoCallback.returnResultToPlayer(id)
// instead of moving the files
public class MoveVideoToStudentAdapter extends RecyclerView.Adapter<MoveVideoToStudentAdapter.ViewHolder> {

    String newVideoPath;
    /**
     * Set by MoveThumbnail.onPostExecute just before MoveVideo starts, and read when MoveVideo
     * writes the database row.
     */
    String newThumbPath;
    /**
     * Set in onClick before MoveThumbnail starts, but read only when MoveVideo finishes, so a
     * second tap during a move changes which student receives the row.
     */
    String studentId;
    private boolean wasCalledFromPlayer = false;
    private Context context;
    /**
     * The four lists are read in step by adapter position; the row count comes from studentName,
     * so each other list needs at least as many entries.
     */
    private ArrayList<StudentAdapter3Model> studentName;
    private ArrayList<StudentAdapter3Model> studentHandicap;
    private ArrayList<StudentAdapter3Model> studentProfileImage;
    private ArrayList<StudentAdapter3Model> studentID;
    /**
     * The copied video is renamed to this name, while the copied thumbnail keeps the file name of
     * its source path.
     */
    String videoFileName;
    String sourceVideoPath;
    String sourceThumbPath;
    private MoveVideoCallback moveVideoCallback;

    public MoveVideoToStudentAdapter(Context context, ArrayList<StudentAdapter3Model> studentName, ArrayList<StudentAdapter3Model> studentHandicap, ArrayList<StudentAdapter3Model> studentProfileImage, ArrayList<StudentAdapter3Model> studentID, String videoFileName, String sourceVideoPath, String sourceThumbPath, MoveVideoCallback moveVideoCallback, boolean wasCalledFromPlayer) {
        this.context = context;
        this.studentName = studentName;
        this.studentHandicap = studentHandicap;
        this.studentProfileImage = studentProfileImage;
        this.studentID = studentID;
        this.videoFileName = videoFileName;
        this.sourceVideoPath = sourceVideoPath;
        this.sourceThumbPath = sourceThumbPath;
        this.moveVideoCallback = moveVideoCallback;
        this.wasCalledFromPlayer = wasCalledFromPlayer;
    }

    /**
     * Returns false both when the file is absent and when File.delete fails, so callers cannot
     * tell those cases apart.
     */
    private boolean moveVideoAdapterdeleteFile(String path) {
        boolean result = false;
        File file = new File(path);
        if (file.exists()) {
            result = file.delete();
        }
        return result;
    }

    @Override
    public int getItemCount() {
        return studentName.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        StudentAdapter3Model sname = this.studentName.get(position);
        StudentAdapter3Model shandicap = this.studentHandicap.get(position);
        StudentAdapter3Model sImage = this.studentProfileImage.get(position);
        String studentName = sname.getSname();
        String studentHandicap = shandicap.getShandicap();

        holder.nameView.setText(studentName);
        // The handicap text is shown in the view held as ageView.
        holder.ageView.setText(studentHandicap);

        // A stored path whose file no longer exists falls back to the bundled profile drawable,
        // the same as a null path.
        if (sImage.getSprofileImage() != null) {
            File file = new File(sImage.getSprofileImage());
            if (file.exists()) {
                Picasso.get()
                        .load(file)
                        .fit()
                        .centerCrop()
                        .placeholder(R.drawable.profile)
                        .noFade()
                        .into(holder.imageView);
            } else {
                Picasso.get()
                        .load(R.drawable.profile)
                        .fit()
                        .centerCrop()
                        .placeholder(R.drawable.profile)
                        .noFade()
                        .into(holder.imageView);
            }
        } else {
            Picasso.get()
                    .load(R.drawable.profile)
                    .fit()
                    .centerCrop()
                    .placeholder(R.drawable.profile)
                    .noFade()
                    .into(holder.imageView);
        }
    }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder (@NonNull ViewGroup parent,int viewType){

            // Passing false leaves attaching the row to the RecyclerView, which adds it itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.viewholder_main_students, parent, false);
            return new ViewHolder(view);

        }


    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        LightFont nameView, ageView, rowIdView, handicapView;
        CircularImageView imageView;

        ViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.txtName);
            ageView = itemView.findViewById(R.id.studentage);
            rowIdView = itemView.findViewById(R.id.rowid);
            imageView = itemView.findViewById(R.id.imgFood);
            handicapView = itemView.findViewById(R.id.currenthandicap);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (view.getId() == itemView.getId()) {
                    if (wasCalledFromPlayer) {
                        moveVideoCallback.returnResultToPlayer(studentID.get(getBindingAdapterPosition()).id);
                    } else {
                        // The id must be stored before the task starts, because
                        // MoveVideo.onPostExecute reads it later to write the database row.
                        studentId = studentID.get(getBindingAdapterPosition()).id;
                        new MoveThumbnail().execute();
                    }
            }
        }
    }

    /**
     * Second stage of a move, started only from MoveThumbnail.onPostExecute once the thumbnail
     * copy exists.
     */
    @SuppressLint("StaticFieldLeak")
    private class MoveVideo extends AsyncTask<String, Integer, String> {
        private InputStream is = null;

        @Override
        protected String doInBackground(String... params) {
            File mFile = null;
            try {

                File videoInputFile = new File(sourceVideoPath);
                // The destination file name comes from videoFileName, not from the source path.
                mFile = new File(context.getExternalFilesDir("StudentVideos") + "/" + videoFileName);

                // The stream is opened in onPreExecute; if that failed, is is null, the buffered
                // read throws an IOException, and the catch below returns null.
                InputStream inputStream = new BufferedInputStream(is);
                FileOutputStream outputStream = new FileOutputStream(mFile);

                long total = 0;
                final long fileLength = videoInputFile.length();
                final byte data[] = new byte[1024];
                int count;
                while ((count = inputStream.read(data)) != -1) {
                    // After cancellation the remaining chunks are still read but no longer written
                    // or reported.
                    if (!isCancelled()) {
                        total += count;
                        if (fileLength != -1) {
                            try {
                                // Percent copied so far: 512 bytes of a 2048-byte file gives 51200
                                // / 2048 = 25. A zero length would throw ArithmeticException and
                                // publish 0 instead.
                                publishProgress((int) ((total * 100) / fileLength));
                            } catch (Exception e) {
                                publishProgress(0);
                            }
                        }
                        outputStream.write(data, 0, count);
                    }
                }
                outputStream.flush();
                outputStream.close();

            } catch (Exception e) {
                e.printStackTrace();
                // A copy that broke off is no move: no path, so onPostExecute reports failure.
                return null;
            }
            return mFile.getAbsolutePath();
        }

        @Override
        protected void onPostExecute(String newPath) {
            // Only a copy that produced a readable path and an existing file reaches the database
            // and deletion steps.
            if (newPath != null) {
                newVideoPath = newPath;
                File file = new File(newVideoPath);
                if (file.exists()) {
                    DBManager DbManager = new DBManager(context);
                    DbManager.open();
                    DbManager.insertThumb(studentId, newThumbPath, newVideoPath);
                    DbManager.close();
                    // The thumbnail source is deleted only after the video source is, and the old
                    // database entries are cleared only when both deletions succeed.
                    if (moveVideoAdapterdeleteFile(sourceVideoPath)) {
                        if (moveVideoAdapterdeleteFile(sourceThumbPath)) {
                            SQLiteHelper sqLiteHelper = new SQLiteHelper(context);
                            sqLiteHelper.deleteMainThumbPath(sourceThumbPath);
                            sqLiteHelper.deleteMainVideoPath(sourceVideoPath);
                            sqLiteHelper.close();
                        }
                    }
                    // Success is reported even if either deletion failed, because the copy and the
                    // new database row already exist.
                    moveVideoCallback.MoveVideoOnPostExecute(true, "");
                }
            } else {
                moveVideoCallback.MoveVideoOnPostExecute(false, "");
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);

            int currentProgress = progress[0];
            // The true flag marks these updates as coming from the video stage.
            moveVideoCallback.MoveVideoOnProgressUpdate(currentProgress, true);
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground, so the stream exists before copying
            // starts.
            try {
                is = new FileInputStream(sourceVideoPath);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * First stage of a move, started from onClick; it owns the single MoveVideoOnPreExecute call
     * for the whole move.
     */
    @SuppressLint("StaticFieldLeak")
    private class MoveThumbnail extends AsyncTask<String, Integer, String> {
        private InputStream is = null;

        @Override
        protected String doInBackground(String... params) {
            File mFile = null;
            try {



                File thumbInputFile = new File(sourceThumbPath);
                // Keeps only the part after the last slash, so "/a/b/clip.jpg" becomes "clip.jpg";
                // a path without a slash gives -1 + 1 = 0 and is kept whole.
                String thumbPathName = sourceThumbPath.substring(sourceThumbPath.lastIndexOf("/") + 1);
                mFile = new File(context.getExternalFilesDir("StudentVideos") + "/" + thumbPathName);

                InputStream inputStream = new BufferedInputStream(is);
                FileOutputStream outputStream = new FileOutputStream(mFile);

                long total = 0;
                final long fileLength = thumbInputFile.length();
                final byte data[] = new byte[1024];
                int count;
                while ((count = inputStream.read(data)) != -1) {
                    if (!isCancelled()) {
                        total += count;

                        if (fileLength != -1) {
                            try {
                                publishProgress((int) ((total * 100) / fileLength));
                            } catch (Exception e) {
                                publishProgress(0);
                            }
                        }

                        outputStream.write(data, 0, count);
                    }
                }
                outputStream.flush();
                outputStream.close();

            } catch (Exception e) {
                e.printStackTrace();
                // A thumbnail copy that broke off stops the move before the video is touched.
                return null;
            }
            return mFile.getAbsolutePath();
        }

        @Override
        protected void onPostExecute(String newPath) {
            if (newPath != null) {
                File file = new File(newPath);
                if (file.exists()) {
                    // newThumbPath must be set before MoveVideo starts, since MoveVideo's
                    // onPostExecute stores it.
                    newThumbPath = newPath;
                    new MoveVideo().execute();
                }
            } else {
                moveVideoCallback.MoveVideoOnPostExecute(false, "");
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);

            int currentProgress = progress[0];
            // The false flag marks these updates as coming from the thumbnail stage.
            moveVideoCallback.MoveVideoOnProgressUpdate(currentProgress, false);
            Log.e("PROGRESS -", progress[0] + "");
        }

        @Override
        protected void onPreExecute() {
            moveVideoCallback.MoveVideoOnPreExecute();
            try {
                is = new FileInputStream(sourceThumbPath);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

}
