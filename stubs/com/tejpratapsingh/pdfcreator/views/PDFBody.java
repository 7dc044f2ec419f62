// Replacement for the PDF creator library's body (see activity/PDFCreatorActivity): the elements
// that flow down the pages, in order.
package com.tejpratapsingh.pdfcreator.views;

import com.tejpratapsingh.pdfcreator.views.basic.PDFView;

import java.util.ArrayList;
import java.util.List;

public class PDFBody {
    private final List<PDFView> children = new ArrayList<>();

    public PDFBody addView(PDFView view) {
        children.add(view);
        return this;
    }

    public List<PDFView> getChildViewList() {
        return children;
    }
}
