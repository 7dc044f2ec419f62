// Replacement for the PDF creator library's page footer (see activity/PDFCreatorActivity): elements
// stacked at the bottom of every page.
package com.tejpratapsingh.pdfcreator.views;

import android.content.Context;
import android.widget.LinearLayout;

import com.tejpratapsingh.pdfcreator.views.basic.PDFView;

public class PDFFooterView extends PDFView {
    public PDFFooterView(Context context) {
        super(new LinearLayout(context));
        ((LinearLayout) getView()).setOrientation(LinearLayout.VERTICAL);
    }
}
