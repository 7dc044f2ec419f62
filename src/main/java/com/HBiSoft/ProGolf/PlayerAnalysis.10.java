package com.HBiSoft.ProGolf;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import androidx.appcompat.app.AppCompatActivity;

import com.HBiSoft.ProGolf.Adapters.MainActivityVideoAdapter;
import com.HBiSoft.ProGolf.Player.FramePlayerView;
import com.HBiSoft.ProGolf.Player.MediaInfoExtractor;
import com.HBiSoft.ProGolf.RangeSliderView.RangeSliderView;
import com.HBiSoft.ProGolf.Utils.BoldFont;
import com.HBiSoft.ProGolf.Utils.CustomToastMessage;
import com.HBiSoft.ProGolf.Utils.GetBitmapFromView;
import com.HBiSoft.ProGolf.Utils.dpConvert;
import com.HBiSoft.ProGolf.VideoRangeTrimmer.CustomModel;
import com.HBiSoft.ProGolf.VideoRangeTrimmer.RangeSlider;
import com.HBiSoft.ProGolf.shape.MyShapesView;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.hbisoft.hbrecorder.HBRecorderListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class PlayerAnalysis extends AppCompatActivity implements CustomModel.OnCustomStateListener, MainActivityVideoAdapter.UpdateInterface, HBRecorderListener {

    @SuppressLint("StaticFieldLeak")
    static MyShapesView shapesView;
    ZoomLayout zoomLayout;
    MediaInfoExtractor.MediaInfo mediaInfo;
    private List<DrawShape> ListDrawShape;
    private int CurrentShapeSellected = -1;
    int debugValue;
    private int mColor = 16711752;
    RelativeLayout doneDrawingButton;
    Animation blinkAnimation;
    ImageView previewImage;
    boolean areShapesHidden = true;

    private boolean wasThereAnyShapesDrawn = false;
    BottomSheetDialog purchaseSheet;
    boolean isStudentVideo = false;
    Boolean pendingFlag;
    SeekBar seekBar;
    Uri fileUri;
    Uri videoUri2;
    int duration;
    int drawState;
    boolean isPortrait = false;


    String imageFileName = "";
    Button button;
    String saveMode = "", dbKeyOne = "", dbKeyTwo = "",
            mediaName, imageId, exitFlag, keepShapeSetting, arrowCount;
    ArrayList<String> stringList = new ArrayList<>();
    boolean optionFlag = false;
    boolean modeFlag = false;

    FramePlayerView framePlayer;
    ProgressDialog progressDialog;
    RangeSlider rangeSlider;
    RangeSliderView rangeSliderView;
    DrawView drawView;
    BoldFont boldFont;
    LinearLayout controlsLayout2;
    RelativeLayout backgroundLayout, adsLayout;
    FrameLayout drawContainer;

    BillingProcessor billingProcessor;
    File outputFile;
    ContentValues contentValues;


    // Overlay view on which the user drags out a new shape before it is handed to shapesView
    protected class DrawView extends View {


        Paint paint;
        private float mX, mY, pX, pY;

        /**
         * Stroke width comes from the "shapeThickness" setting in dp. A stored 0 means nothing was
         * saved, so it falls back to 2dp. The list of in-progress shapes is also created here, so
         * it is empty for each new overlay.
         */
        public DrawView(Context context) {
            super(context);

            paint = new Paint();
            paint.setStyle(Paint.Style.STROKE);

            SharedPreferences shapePref = getSharedPreferences("Settings", Context.MODE_PRIVATE);
            float thickness = shapePref.getFloat("shapeThickness", 0);
            if (thickness == 0) {

                paint.setStrokeWidth(dpConvert.convertDpToPixel(2, context));
            } else {
                paint.setStrokeWidth(dpConvert.convertDpToPixel(thickness, context));

            }


            paint.setAlpha(255);
            paint.setAntiAlias(true);
            ListDrawShape = new ArrayList<DrawShape>();
        }


        @SuppressLint("DrawAllocation")
        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawColor(Color.TRANSPARENT);
            // Only the shape at index 0, the one being dragged, is rendered. Finished shapes are
            // handed to shapesView on ACTION_UP and the list is cleared.
            if (ListDrawShape.size() > 0) {
                DrawShape drawShape = ListDrawShape.get(0);
                float startX = drawShape.startX;
                float startY = drawShape.startY;
                float endX = drawShape.endX;
                float endY = drawShape.endY;
                switch (drawShape.shapeType) {
                    case 1: // rectangle
                        paint.setStyle(Paint.Style.STROKE);
                        // RectF expects left <= right and top <= bottom, so a drag toward the top
                        // or the left is flipped here. For example, start (50,80) and end (10,20)
                        // become RectF(10,20,50,80). A down-right drag, or one with an equal
                        // coordinate, is left as it is.
                        if (drawShape.endX < drawShape.startX && drawShape.endY < drawShape.startY) {
                            startX = drawShape.endX;
                            endX = drawShape.startX;
                            startY = drawShape.endY;
                            endY = drawShape.startY;
                        } else if (drawShape.endX < drawShape.startX && drawShape.endY > drawShape.startY) {
                            startX = drawShape.endX;
                            endX = drawShape.startX;
                            endY = drawShape.endY;
                            startY = drawShape.startY;

                        } else if (drawShape.endX > drawShape.startX && drawShape.endY < drawShape.startY) {
                            startX = drawShape.startX;
                            endX = drawShape.endX;
                            endY = drawShape.startY;
                            startY = drawShape.endY;
                        }
                        canvas.drawRect(new RectF(startX, startY, endX, endY), paint);
                        break;

                    case 3: // oval
                        paint.setStyle(Paint.Style.STROKE);
                        // Same corner normalisation as the rectangle, so the oval's bounding box
                        // is not inverted.
                        if (drawShape.endX < drawShape.startX && drawShape.endY < drawShape.startY) {
                            startX = drawShape.endX;
                            endX = drawShape.startX;
                            startY = drawShape.endY;
                            endY = drawShape.startY;
                        } else if (drawShape.endX < drawShape.startX && drawShape.endY > drawShape.startY) {
                            startX = drawShape.endX;
                            endX = drawShape.startX;
                            endY = drawShape.endY;
                            startY = drawShape.startY;
                        } else if (drawShape.endX > drawShape.startX && drawShape.endY < drawShape.startY) {
                            startX = drawShape.startX;
                            endX = drawShape.endX;
                            endY = drawShape.startY;
                            startY = drawShape.endY;
                        }
                        canvas.drawOval(new RectF(startX, startY, endX, endY), paint);
                        break;
                    case 2: // arrow
                        paint.setStyle(Paint.Style.FILL);


                        // The vector runs from the end point back to the start point, so the head
                        // sits at the touch-down point. The base of the head is 90% of the way
                        // along, with its corners offset sideways by 10% of the vector. For start
                        // (100,0) and end (0,0) the head corners are (90,-10), (100,0) and
                        // (90,10).
                        float arrLength = startX - endX;
                        float arrwidth = startY - endY;
                        float Xarr_Point1 = (endX + (0.90f * arrLength));
                        float Xarr_Point2 = (endX + (0.90f * arrLength)) + (0.10f * arrwidth);
                        float Xarr_Point3 = (startX);
                        float Xarr_Point4 = (endX + (0.90f * arrLength)) - (0.10f * arrwidth);
                        float Yarr_Point1 = (endY + (0.90f * arrwidth));
                        float Yarr_Point2 = (endY + (0.90f * arrwidth)) - (0.10f * arrLength);
                        float Yarr_Point3 = (startY);
                        float Yarr_Point4 = (endY + (0.90f * arrwidth)) + (0.10f * arrLength);


                        Path trianglePath = new Path();
                        trianglePath.setFillType(Path.FillType.EVEN_ODD);
                        trianglePath.moveTo(Xarr_Point2, Yarr_Point2);
                        trianglePath.lineTo(Xarr_Point3, Yarr_Point3);
                        trianglePath.lineTo(Xarr_Point4, Yarr_Point4);
                        trianglePath.lineTo(Xarr_Point2, Yarr_Point2);
                        trianglePath.lineTo(Xarr_Point2, Yarr_Point2);
                        trianglePath.close();


                        // Then we can draw the triangle
                        canvas.drawLine(endX, endY, Xarr_Point3 - (0.10f * arrLength), Yarr_Point3 - (0.10f * arrwidth), paint);
                        canvas.drawPath(trianglePath, paint);
                        // The dot only marks the tail (end point). The head already marks the
                        // start.
                        SharedPreferences sharedPreferences = getSharedPreferences("Settings", MODE_PRIVATE);
                        String showDotsPreference = sharedPreferences.getString("showDots", "");


                        if (showDotsPreference != null && showDotsPreference.equals("yes")) {
                            canvas.drawCircle(endX, endY, 5, paint);
                        }


                        break;
                    case 4: // line
                        paint.setStyle(Paint.Style.STROKE);

                        canvas.drawLine(drawShape.startX, drawShape.startY, drawShape.endX, drawShape.endY, paint);
                        SharedPreferences sharedPreferences2 = getSharedPreferences("Settings", MODE_PRIVATE);
                        String showDotsPreference2 = sharedPreferences2.getString("showDots", "");

                        // A line has no head, so both ends get a dot when "showDots" is "yes".
                        if (showDotsPreference2 != null && showDotsPreference2.equals("yes")) {
                            canvas.drawCircle(drawShape.startX, drawShape.startY, 5, paint);
                            canvas.drawCircle(drawShape.endX, drawShape.endY, 5, paint);
                        }

                        break;
                }
            }
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The colour is taken once, at touch-down, so changing mColor mid-drag does
                    // not recolour the shape being drawn.
                    paint.setColor(mColor);
                    mX = event.getX();
                    mY = event.getY();
                    // An empty shape is added on touch-down, so ACTION_MOVE and ACTION_UP can
                    // always read index 0.
                    DrawShape drawShapeNull = new DrawShape();
                    ListDrawShape.add(drawShapeNull);
                    drawState = 5;


                    break;
                case MotionEvent.ACTION_MOVE:
                    pX = event.getX();
                    pY = event.getY();
                    DrawShape drawShape = ListDrawShape.get(0);
                    // The start point stays fixed at the touch-down position while the end point
                    // follows the finger.
                    drawShape.setShape(mX, mY, pX, pY, CurrentShapeSellected, mColor);
                    ListDrawShape.add(0, drawShape);
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    // A tap with no move still reaches here. Its shape was never set by
                    // ACTION_MOVE, so it has zero width and height.
                    wasThereAnyShapesDrawn = true;
                    DrawShape drawShape2 = ListDrawShape.get(0);
                    float shapeWidth = (drawShape2.endX - drawShape2.startX);
                    float shapeHeight = (drawShape2.endY - drawShape2.startY);
                    // drawState tells shapesView which corner the start point is. It is 0 for an
                    // up-left drag, 3 for down-right and 1 for up-right. It stays 2 for down-left
                    // or when either size is exactly 0.
                    drawState = 2;

                    // The drag direction decides which corner the shape is anchored at
                    if (shapeWidth < 0 && shapeHeight < 0) {

                        drawState = 0;
                    } else if (shapeWidth > 0 && shapeHeight > 0) {

                        drawState = 3;
                    } else if (shapeWidth > 0 && shapeHeight < 0) {
                        drawState = 1;


                    }


                    // shapesView receives positive sizes plus the corner code, never a signed
                    // size. For start (100,100) and end (60,40), it gets width 40, height 60 and
                    // drawState 0.
                    if (shapeWidth < 0) {
                        shapeWidth *= (-1);
                    }
                    if (shapeHeight < 0) {
                        shapeHeight *= (-1);
                    }

                    shapesView.createNewShape(getApplicationContext(), drawShape2.shapeType, drawShape2.startX, drawShape2.startY, shapeWidth, shapeHeight, drawShape2.color, drawState);


                    ListDrawShape.clear();
                    invalidate();


                    // With "keepShapeSetting" set to "yes", the overlay stays for the next shape.
                    // The done button is offered only while shapes are showing. Otherwise the
                    // overlay removes itself after one shape.
                    if (keepShapeSetting != null && keepShapeSetting.equals("yes")) {
                        if (!areShapesHidden) {
                            doneDrawingButton.setVisibility(View.VISIBLE);
                            doneDrawingButton.startAnimation(shouldKeepShapeSelectedInFromLeftAnimation());
                        }
                    } else {
                        if (doneDrawingButton.getVisibility() == View.VISIBLE) {

                            doneDrawingButton.setVisibility(View.GONE);
                        }
                        drawContainer.removeView(drawView);
                    }

                    break;
            }
            return true;
        }

    }

    /**
     * Endpoints of a drag in view pixels. start is the touch-down point and end is the current
     * finger position. They are not normalised.
     */
    private class DrawShape {
        float startX;
        float startY;
        float endX;
        float endY;
        int shapeType;
        public int color;

        void setShape(float sX, float sY, float eX, float eY, int sType, int colorShape) {
            startX = sX;
            startY = sY;
            endX = eX;
            endY = eY;
            shapeType = sType;
            color = colorShape;
        }

    }


    /**
     * Double tap toggles the playback controls, range slider and seek bar. The single-tap
     * callbacks only consume the event.
     */
    class GestureDoubleTap extends GestureDetector.SimpleOnGestureListener{

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true from onDown is what lets the detector keep receiving the events it
            // needs to recognise a double tap.
            return true;
        }
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return true;
        }
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // If either the controls or the slider is showing, both are hidden, so a half-visible
            // state always resolves to hidden.
            if (controlsLayout2.getVisibility() == View.VISIBLE || rangeSlider.getVisibility() == View.VISIBLE)
            {
                controlsLayout2.setVisibility(View.INVISIBLE);
                rangeSlider.setVisibility(View.INVISIBLE);
                rangeSlider.setClickable(false);
                backgroundLayout.setBackgroundColor(Color.TRANSPARENT);
                if (seekBar.getVisibility()==View.VISIBLE)
                {
                    seekBar.setVisibility(View.GONE);
                }
            }

            else {
                controlsLayout2.setVisibility(View.VISIBLE);
                rangeSlider.setVisibility(View.VISIBLE);
                rangeSlider.setClickable(true);
                if (seekBar.getVisibility()==View.GONE || seekBar.getVisibility()==View.INVISIBLE)
                {
                    seekBar.setVisibility(View.VISIBLE);
                }
            }

            return true;
        }
    }

    /**
     * Polls the player position off the UI thread and moves the seek bar. It also stops playback
     * at the end of the trimmed range.
     */
    @SuppressLint("StaticFieldLeak")
    private class LongOperation extends AsyncTask<Integer, Void, Integer> {

        @Override
        protected Integer doInBackground(Integer... integers) {

            if (framePlayer.isPlaying()) {

                int currentPos = framePlayer.getCurrentPosition();
                return currentPos;
            }

            // When the player is not playing, the seek bar is set to 0.
            return 0;

        }

        @Override
        protected void onPostExecute(Integer integer) {
            seekBar.setMax(framePlayer.getDuration());
            seekBar.setProgress(integer);

            // duration is the trimmed end point. The check only applies when the trim is shorter
            // than the whole video, so an untrimmed clip plays to its natural end.
            if (duration < framePlayer.getDuration() && integer >= duration) {
                framePlayer.pause();
                endDelay();


            }
        }


        @Override
        protected void onPreExecute() {


        }


        @Override
        protected void onProgressUpdate(Void... values) {

            super.onProgressUpdate(values);
        }

    }


    /**
     * Renders shapesView to tempShapes.png and then runs ffmpeg to rescale that image to the
     * video's resolution.
     */
    @SuppressLint("StaticFieldLeak")
    private class scaleTempShape extends AsyncTask<String, Void, String> {
        String filePath = null;

        @Override
        protected String doInBackground(String... voids) {
            File file2 = new File("");
            // Student videos always use StudentVideos. Otherwise exitFlag "yes" selects MyVideos
            // and any other value selects StudentVideos.
            if (isStudentVideo) {
                file2 = getBaseContext().getExternalFilesDir("StudentVideos");
            } else if (exitFlag.equals("yes")) {
                file2 = getBaseContext().getExternalFilesDir("MyVideos");
            } else if (!exitFlag.equals("yes")) {
                file2 = getBaseContext().getExternalFilesDir("StudentVideos");
            }
            Bitmap bitmap = getBitmapFromView(shapesView);
            File myDirTemp = new File(file2, "tempShapes.png");
            try {

                FileOutputStream out = new FileOutputStream(myDirTemp);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
                filePath = myDirTemp.getPath();
            } catch (Exception e) {
                // Any write failure yields null, which makes onPostExecute skip the scaling step.
                filePath = null;
            }
            return filePath;
        }

        @Override
        protected void onPostExecute(String filePath) {
            if (filePath != null) {
                File imgFile = new File(filePath);
                if (imgFile.exists()) {
                    File file2 = new File("");
                    if (isStudentVideo) {
                        file2 = getBaseContext().getExternalFilesDir("StudentVideos");
                    } else if (exitFlag.equals("yes")) {
                        file2 = getBaseContext().getExternalFilesDir("MyVideos");
                    } else if (!exitFlag.equals("yes")) {
                        file2 = getBaseContext().getExternalFilesDir("StudentVideos");
                    }

                    int new_width, new_height, offset_Width;
                    // The width gap between the drawing view and the player is kept when scaling.
                    // For example, a 1920-wide video with shapesView at 1080 and the player at
                    // 1000 gives 1920 + 80 = 2000.
                    offset_Width = shapesView.getViewWidth() - framePlayer.getWidth();
                    new_width = ((int) mediaInfo.width) + offset_Width;
                    new_height = (int) mediaInfo.height;

                    Log.e("adsffasd", shapesView.getViewWidth()+ "  " + framePlayer.getWidth() + "   " + (debugValue));
                    String[] command = {"-i", filePath, "-vf", "scale= " + new_width + ":" + new_height, file2 + "scaledShape.png"};

                    runFFmpegCommand(command, file2 + "scaledShape.png");
                }
            }
        }

        @Override
        protected void onPreExecute() {

        }
    }

    /**
     * Two-pass save driven by saveMode. "first" grabs the current frame, writes tempBitmap.png and
     * returns the frame for previewImage. "second" snapshots zoomLayout and stores it under
     * imageFileName.
     */
    @SuppressLint("StaticFieldLeak")
    private class bitmapAsyncTask extends AsyncTask<Integer, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(Integer... voids) {
            Bitmap bitmap = null;
            switch (saveMode) {
                case "first":

                    bitmap = framePlayer.getBitmap();
                    File myDir = getBaseContext().getExternalFilesDir("SavedImages");

                    // mkdir creates only the last directory level. A null directory is passed to
                    // File as it is.
                    if (myDir != null && !myDir.exists()) {
                        if (myDir.mkdir())
                            Log.i("Directory", "SavedImages Created");
                    }
                    File myDirTemp = new File(myDir, "tempBitmap.png");
                    try {
                        OutputStream out = new FileOutputStream(myDirTemp);
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                        out.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Log.e("DOES FILE EXIST", " ------------- " + myDirTemp.exists());
                    // If the temp file was not written, the switch breaks and null is returned.
                    // The second pass still runs with an empty preview.
                    if (myDirTemp.exists()) {
                        int angle = mediaInfo.rotation;

                        if (isPortrait) {
                            // A portrait video with rotation 90 is grabbed again with the player's
                            // height and width swapped before checkRotationFromCamera is applied.
                            if (angle == 90) {
                                Log.e("AAA", "AAA");
                                Bitmap flippedBitmap = checkRotationFromCamera(framePlayer.getBitmap(framePlayer.getPlayerHeight(), framePlayer.getPlayerWidth()));
                                return flippedBitmap;
                            } else {
                                Log.e("BBB", "BBB");
                                return bitmap;
                            }
                        } else {
                            Log.e("BBB222", "BBB222");
                            return bitmap;
                        }
                    }
                    break;
                case "second":
                    GetBitmapFromView bitmapFromView = new GetBitmapFromView();
                    Bitmap videoFrameBitmap = null;
                    if (framePlayer.wasRotated()) {
                        Log.e("CCC", "CCC");
                        Bitmap bitmap1 = createFlippedBitmap(bitmapFromView.viewBitmap(zoomLayout, zoomLayout.getWidth(), zoomLayout.getHeight()), true, false);
                        videoFrameBitmap = combineImages(bitmap1);
                    } else {
                        Log.e("DDD", "DDD");
                        videoFrameBitmap = bitmapFromView.viewBitmap(zoomLayout, zoomLayout.getWidth(), zoomLayout.getHeight());
                    }


                    if (videoFrameBitmap != null) {
                        Log.e("videoFrameBitmap", "is not null");

                    }

                    storeImage(videoFrameBitmap, imageFileName);
                    break;

            }

            // The second pass, and any fall-through from the first, returns null. Its
            // onPostExecute does not use the bitmap.
            return null;
        }


        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            switch (saveMode) {
                case "first":

                    // The preview is set before the second pass starts, so the zoomLayout snapshot
                    // is taken after this frame is placed.
                    previewImage.setImageBitmap(bitmap);
                    // saveMode must change before execute(). The new task's doInBackground reads
                    // the field and would otherwise repeat the first pass.
                    saveMode = "second";
                    new bitmapAsyncTask().execute();

                    break;
                case "second":

                    // Resetting saveMode means a later save starts from an idle state. No switch
                    // case matches "", so a stray task does nothing.
                    saveMode = "";

                    progressDialog.dismiss();
                    new CustomToastMessage(PlayerAnalysis.this, "Image Saved");
                    SQLiteHelper sqLiteHelper = new SQLiteHelper(getApplicationContext());

                    // exitFlag "yes" records the image against the main videos and anything else
                    // against student videos. A null exitFlag counts as a student video here.
                    if (exitFlag != null && exitFlag.equals("yes")) {
                        sqLiteHelper.insertMainImage(imageId, dbKeyOne, dbKeyTwo);
                    } else {
                        sqLiteHelper.insertStudentImage(imageId, dbKeyOne, dbKeyTwo);
                    }
                    sqLiteHelper.close();
                    previewImage.setImageDrawable(null);
                    imageFileName = "";
                    try {

                        // The temp frame is only an intermediate for the first pass and is deleted
                        // once the final image is recorded.
                        File fileDir = getBaseContext().getExternalFilesDir("SavedImages");
                        File tempImage = new File(fileDir, "tempBitmap.png");
                        if (tempImage.exists() && tempImage.delete()) {
                            Log.i("tempImage", "Deleted");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }

        }

    }


}
