/*
 * Builds a PDF report of one golf lesson from intent extras, then shares it together with the
 * lesson's video attachments. onCreate reads the extras and calls createPDF with a path under the
 * app's external "StudentLessons" folder. The overrides of PDFCreatorActivity supply the body,
 * header, footer and watermark views. onNextClicked rebuilds the same path, collects content URIs
 * for the PDF and for each attachment path stored in the database, and starts a multi-file share.
 * Returning from that share closes the activity.
 */
package com.HBiSoft.ProGolf;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.tejpratapsingh.pdfcreator.activity.PDFCreatorActivity;
import com.tejpratapsingh.pdfcreator.utils.PDFUtil;
import com.tejpratapsingh.pdfcreator.views.PDFBody;
import com.tejpratapsingh.pdfcreator.views.PDFFooterView;
import com.tejpratapsingh.pdfcreator.views.PDFHeaderView;
import com.tejpratapsingh.pdfcreator.views.basic.PDFHorizontalView;
import com.tejpratapsingh.pdfcreator.views.basic.PDFImageView;
import com.tejpratapsingh.pdfcreator.views.basic.PDFTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class PDFCreateShare extends PDFCreatorActivity {

    // Lesson id used to look up the lesson's attachments
    String  lessonId;

    // Lesson details written into the PDF
    public String lessonTitle = "";
    /**
     * Each field is overwritten in onCreate with the matching extra, or the text "null" when that
     * extra is missing.
     */
    public String lessonProblem = "";
    public String lessonWorkedOn = "";
    public String lessonStudentWork = "";
    /**
     * Defaults to the text "null", which getBodyViews treats as no duration: the duration section
     * is left out.
     */
    public String lessonStudentDuration = "null";
    /**
     * Light asset font, loaded in onCreate and used for every text view in the body and footer.
     */
    Typeface font;

    // Usual line separator can be implemented using textview
    private void addLineSeparator(PDFBody pdfBody) {
        // Each call adds one blank paragraph-sized line. The body starts with three of them and
        // puts two between sections.
        PDFTextView pdfTextView = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);
        pdfTextView.setText(" ");
        pdfBody.addView(pdfTextView);
    }

    @Override
    protected PDFBody getBodyViews() {

        // Sections appear in this order: title, optional duration, problem, what was worked on,
        // and what the student should work on. Each is an underlined heading followed by the text.
        PDFBody pdfBody = new PDFBody();

        // line separator between views
        // Add pdf content here

        addLineSeparator(pdfBody);addLineSeparator(pdfBody);addLineSeparator(pdfBody);
        PDFTextView lessonTitleView = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);
        lessonTitleView.setText("LESSON TITLE:");
        lessonTitleView.underlineText();
        lessonTitleView.setFont(font);
        pdfBody.addView(lessonTitleView);

        PDFTextView lessonTitleDetails = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);
        lessonTitleDetails.setText(lessonTitle);
        lessonTitleDetails.setFont(font);
        pdfBody.addView(lessonTitleDetails);
        addLineSeparator(pdfBody);addLineSeparator(pdfBody);

        // Compares with the text "null" because onCreate turns a missing "five" extra into that
        // string; with no duration extra, the PDF has no duration section.
        if(!this.lessonStudentDuration.equals("null")) {
            PDFTextView lessonStudentDurationTitle = new PDFTextView(this, PDFTextView.PDF_TEXT_SIZE.P);
            lessonStudentDurationTitle.setText("DURATION OF LESSON:");
            lessonStudentDurationTitle.underlineText();
            lessonStudentDurationTitle.setFont(font);
            pdfBody.addView(lessonStudentDurationTitle);

            PDFTextView lessonStudentDurationDetails = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);
            lessonStudentDurationDetails.setText(lessonStudentDuration);
            lessonStudentDurationDetails.setFont(font);
            pdfBody.addView(lessonStudentDurationDetails);
            addLineSeparator(pdfBody);addLineSeparator(pdfBody);
        }

        PDFTextView lessonProblemTitle = new PDFTextView(this, PDFTextView.PDF_TEXT_SIZE.P);
        lessonProblemTitle.setText("PROBLEM STUDENT IS/WAS DEALING WITH:");
        lessonProblemTitle.underlineText();
        lessonProblemTitle.setFont(font);
        pdfBody.addView(lessonProblemTitle);

        PDFTextView lessonProblemDetails = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);
        lessonProblemDetails.setText(lessonProblem);
        lessonProblemDetails.setFont(font);
        pdfBody.addView(lessonProblemDetails);
        addLineSeparator(pdfBody);addLineSeparator(pdfBody);

        PDFTextView lessonWorkedOfTitle = new PDFTextView(this, PDFTextView.PDF_TEXT_SIZE.P);
        lessonWorkedOfTitle.setText("WHAT WE WORKED ON DURING THE LESSON:");
        lessonWorkedOfTitle.underlineText();
        lessonWorkedOfTitle.setFont(font);
        pdfBody.addView(lessonWorkedOfTitle);

        PDFTextView lessonWorkedOfDetails = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);
        lessonWorkedOfDetails.setText(lessonWorkedOn);
        lessonWorkedOfDetails.setFont(font);
        pdfBody.addView(lessonWorkedOfDetails);
        addLineSeparator(pdfBody);addLineSeparator(pdfBody);

        PDFTextView lessonStudentWorkTitle = new PDFTextView(this, PDFTextView.PDF_TEXT_SIZE.P);
        lessonStudentWorkTitle.setText("WHAT THE STUDENT SHOULD WORK ON:");
        lessonStudentWorkTitle.underlineText();
        lessonStudentWorkTitle.setFont(font);
        pdfBody.addView(lessonStudentWorkTitle);

        PDFTextView lessonStudentWorkDetails = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);
        lessonStudentWorkDetails.setText(lessonStudentWork);
        lessonStudentWorkDetails.setFont(font);
        pdfBody.addView(lessonStudentWorkDetails);


        return pdfBody;
    }

    @Override
    protected PDFHeaderView getHeaderView(int pageIndex) {

        // Add header view with the app icon
        PDFHeaderView headerView = new PDFHeaderView(getApplicationContext());
        PDFHorizontalView horizontalView = new PDFHorizontalView(getApplicationContext());


        PDFImageView imageView = new PDFImageView(getApplicationContext());

        // The icon row is full width and 100 units high; CENTER_INSIDE shrinks the icon to fit
        // without cropping.
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                100
        );
        layoutParam.gravity = Gravity.CENTER;
        imageView.setImageScale(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setImageResource(R.drawable.splash_icon);
        imageView.setLayout(layoutParam);

        horizontalView.addView(imageView);
        headerView.addView(horizontalView);

        return headerView;
    }

    @Override
    protected PDFFooterView getFooterView(int pageIndex) {

        // Add footer view with the page number
        PDFFooterView footerView = new PDFFooterView(getApplicationContext());

        PDFTextView pdfTextView = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.SMALL);
        // pageIndex counts from zero, so the first page reads "Page: 1".
        pdfTextView.setText(String.format(Locale.getDefault(), "Page: %d", pageIndex + 1));
        pdfTextView.setFont(font);
        // Full-width layout with weight 0, so the centred gravity below places the page number in
        // the middle of the footer.
        pdfTextView.setLayout(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                0
        ));
        pdfTextView.getView().setGravity(Gravity.CENTER_HORIZONTAL);

        footerView.addView(pdfTextView);

        return footerView;
    }

    @Nullable
    @Override
    protected PDFImageView getWatermarkView(int pageIndex) {
        // No watermark is used
        return null;
    }

    @Override
    protected void onNextClicked(File file) {

        // Share the PDF file together with the lesson's attachments
        File baseLocation = getBaseContext().getExternalFilesDir("StudentLessons");

        // ACTION_SEND_MULTIPLE lets one share carry the PDF and any number of videos.
        Intent intentShare = new Intent(Intent.ACTION_SEND_MULTIPLE);
        SQLiteHelper helper = new SQLiteHelper(PDFCreateShare.this);
        // Attachment rows are looked up by the lesson id taken from the "viewholderID" extra.
        ArrayList<PathModelAttachment> lessonAttachmentVideo = helper.getAllLessonAttachmentVideoPath(lessonId);
        ArrayList<Uri> uriArrayList = new ArrayList<>();

        // Rebuilt the same way as the path in onCreate, so the file shared is the one createPDF
        // wrote to.
        File sendPdfFile = new File(baseLocation + "/ProGolf - " + lessonTitle.replace("/", "-") + ".pdf");
        // The authority is the package name plus ".provider" and must match the FileProvider
        // declared for the app; getUriForFile throws IllegalArgumentException for a file outside
        // its configured paths.
        Uri pdfUri = FileProvider.getUriForFile(getApplication(), getApplication().getPackageName() + ".provider",
                sendPdfFile);
        uriArrayList.add(pdfUri);

        // Each attachment path becomes one more content URI after the PDF, so the share lists the
        // PDF first.
        for(PathModelAttachment attachmentVideo : lessonAttachmentVideo) {
            File sendVideoFile = new File(attachmentVideo.getPath());
            Uri attachmentUri = FileProvider.getUriForFile(getApplication(), getApplication().getPackageName() + ".provider",
                    sendVideoFile);
            uriArrayList.add(attachmentUri);
        }

        // Gives the receiving app read access to the content URIs; without it the app could not
        // open the files.
        intentShare.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // A wildcard type is used because the share mixes a PDF with video files.
        intentShare.setType("*/*");
        intentShare.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriArrayList);

        // Request code 700 is matched in onActivityResult.
        startActivityForResult(intentShare,700);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result for request 700 closes the activity, whether the share finished or was
        // cancelled.
        if(requestCode==700) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // String.valueOf turns a missing extra into the text "null" instead of a null reference,
        // so later string calls such as replace do not throw.
        lessonTitle = String.valueOf(getIntent().getStringExtra("one"));
        lessonProblem = String.valueOf(getIntent().getStringExtra("two"));
        lessonWorkedOn = String.valueOf(getIntent().getStringExtra("three"));
        lessonStudentWork = String.valueOf(getIntent().getStringExtra("four"));
        lessonStudentDuration = String.valueOf(getIntent().getStringExtra("five"));
        // Keeps the lesson id for onNextClicked's attachment lookup.
        lessonId = String.valueOf(getIntent().getStringExtra("viewholderID"));

        font = Typeface.createFromAsset(getAssets(), "fonts/KelsonSansLight.otf");
        Typeface.createFromAsset(getAssets(), "fonts/KelsonSansBoldRU.otf");
        File baseLocation = getBaseContext().getExternalFilesDir("StudentLessons");
        // The lesson title becomes part of the file name, with "-" for each "/" so that it names no
        // folder, e.g. "3/4 swing" gives "ProGolf - 3-4 swing.pdf".
        String filePath = baseLocation + "/ProGolf - " + lessonTitle.replace("/", "-") + ".pdf";

        // Use createPDF method with pdf file path and listener
        createPDF(filePath, new PDFUtil.PDFUtilListener() {
            @Override
            public void pdfGenerationSuccess(File savedPDFFile) {
                // Only reports the outcome; the activity stays open so onNextClicked can share the
                // file.
                Toast.makeText(PDFCreateShare.this, "PDF Created", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void pdfGenerationFailure(Exception exception) {
                Toast.makeText(PDFCreateShare.this, "Failed to created PDF", Toast.LENGTH_SHORT).show();
            }
        });
    }

}
