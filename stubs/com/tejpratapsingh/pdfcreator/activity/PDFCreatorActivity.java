// Replacement for the PDF creator library (PDFCreatorAndroid), which no registry serves here (and the
// app calls members that no release has). A subclass gives the header, body and footer views;
// createPDF lays the body out over A4 pages, each with its header at the top, footer at the bottom
// and watermark behind, writes them as a PDF at the path given (PDFUtil), shows the pages, and
// hands the file to onNextClicked when the Next button is tapped.
package com.tejpratapsingh.pdfcreator.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.HBiSoft.ProGolf.R;
import com.tejpratapsingh.pdfcreator.utils.PDFUtil;
import com.tejpratapsingh.pdfcreator.views.PDFBody;
import com.tejpratapsingh.pdfcreator.views.PDFFooterView;
import com.tejpratapsingh.pdfcreator.views.PDFHeaderView;
import com.tejpratapsingh.pdfcreator.views.basic.PDFImageView;
import com.tejpratapsingh.pdfcreator.views.basic.PDFView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class PDFCreatorActivity extends AppCompatActivity {
    private static final int MARGIN = 36;

    private File savedPDFFile;

    protected abstract PDFHeaderView getHeaderView(int pageIndex);

    protected abstract PDFBody getBodyViews();

    protected abstract PDFFooterView getFooterView(int pageIndex);

    @Nullable
    protected PDFImageView getWatermarkView(int pageIndex) {
        return null;
    }

    protected abstract void onNextClicked(File savedPDFFile);

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pdf_creator_preview);
        findViewById(R.id.pdfNextButton).setOnClickListener(v -> {
            if (savedPDFFile != null) {
                onNextClicked(savedPDFFile);
            }
        });
    }

    /** Makes the PDF at filePath and reports to listener. */
    protected void createPDF(String filePath, PDFUtil.PDFUtilListener listener) {
        // filePath is used as the whole output path here, whereas the library's createPDF takes a
        // file name and places the file in a folder of its own.
        try {
            List<PDFView> body = getBodyViews().getChildViewList();
            List<View> pages = new ArrayList<>();
            int next = 0;
            while (next < body.size() || pages.isEmpty()) {
                int pageIndex = pages.size();
                LinearLayout column = new LinearLayout(this);
                column.setOrientation(LinearLayout.VERTICAL);
                PDFHeaderView header = getHeaderView(pageIndex);
                PDFFooterView footer = getFooterView(pageIndex);
                int room = PDFUtil.PAGE_HEIGHT - 2 * MARGIN - height(header) - height(footer);
                if (header != null) {
                    column.addView(header.getView());
                }
                // Whole elements fill the page; one that doesn't fit starts the next page.
                for (int used = 0; next < body.size(); next++) {
                    View view = body.get(next).getView();
                    int height = height(body.get(next));
                    if (used > 0 && used + height > room) {
                        break;
                    }
                    column.addView(view);
                    used += height;
                }
                column.addView(new View(this), new LinearLayout.LayoutParams(0, 0, 1));
                if (footer != null) {
                    column.addView(footer.getView());
                }
                FrameLayout page = new FrameLayout(this);
                page.setPadding(MARGIN, MARGIN, MARGIN, MARGIN);
                PDFImageView watermark = getWatermarkView(pageIndex);
                if (watermark != null) {
                    page.addView(watermark.getView(), new FrameLayout.LayoutParams(-1, -1));
                }
                page.addView(column, new FrameLayout.LayoutParams(-1, -1));
                page.measure(View.MeasureSpec.makeMeasureSpec(PDFUtil.PAGE_WIDTH, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(PDFUtil.PAGE_HEIGHT, View.MeasureSpec.EXACTLY));
                page.layout(0, 0, PDFUtil.PAGE_WIDTH, PDFUtil.PAGE_HEIGHT);
                pages.add(page);
            }
            File file = new File(filePath);
            file.getParentFile().mkdirs();
            PDFUtil.generatePDFFromViews(file, pages);
            savedPDFFile = file;
            showPages(pages);
            listener.pdfGenerationSuccess(file);
        } catch (Exception e) {
            listener.pdfGenerationFailure(e);
        }
    }

    /** The element's height on a page, or 0 for none. */
    private int height(@Nullable PDFView element) {
        if (element == null) {
            return 0;
        }
        View view = element.getView();
        ViewGroup.LayoutParams params = view.getLayoutParams();
        int width = PDFUtil.PAGE_WIDTH - 2 * MARGIN;
        view.measure(ViewGroup.getChildMeasureSpec(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), 0, params.width),
                ViewGroup.getChildMeasureSpec(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), 0, params.height));
        return view.getMeasuredHeight();
    }

    private void showPages(List<View> pages) {
        LinearLayout preview = findViewById(R.id.pdfPreviewPages);
        for (View page : pages) {
            Bitmap bitmap = Bitmap.createBitmap(PDFUtil.PAGE_WIDTH, PDFUtil.PAGE_HEIGHT, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            page.draw(new Canvas(bitmap));
            ImageView image = new ImageView(this);
            image.setAdjustViewBounds(true);
            image.setImageBitmap(bitmap);
            preview.addView(image);
        }
    }
}
