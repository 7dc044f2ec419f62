// Replacement for the PDF creator library (not served here; see activity/PDFCreatorActivity): one
// element of a PDF page, an Android view that the page lays out and PDFUtil writes.
package com.tejpratapsingh.pdfcreator.views.basic;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class PDFView {
    private final View view;

    protected PDFView(View view) {
        this.view = view;
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public View getView() {
        return view;
    }

    public PDFView setLayout(LinearLayout.LayoutParams layoutParams) {
        view.setLayoutParams(layoutParams);
        return this;
    }

    /** For the elements that hold others: header, footer and row. */
    public PDFView addView(PDFView child) {
        ((ViewGroup) view).addView(child.getView());
        return this;
    }
}
