// Replacement for the PDF creator library's row of elements (see activity/PDFCreatorActivity).
package com.tejpratapsingh.pdfcreator.views.basic;

import android.content.Context;
import android.widget.LinearLayout;

public class PDFHorizontalView extends PDFView {
    public PDFHorizontalView(Context context) {
        super(new LinearLayout(context));
        ((LinearLayout) getView()).setOrientation(LinearLayout.HORIZONTAL);
    }
}
