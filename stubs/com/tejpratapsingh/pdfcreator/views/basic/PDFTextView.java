// Replacement for the PDF creator library's text (see activity/PDFCreatorActivity); sizes are in PDF
// points.
package com.tejpratapsingh.pdfcreator.views.basic;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.TextView;

public class PDFTextView extends PDFView {
    public enum PDF_TEXT_SIZE {
        P(12), SMALL(9);

        final float points;

        PDF_TEXT_SIZE(float points) {
            this.points = points;
        }
    }

    public PDFTextView(Context context, PDF_TEXT_SIZE size) {
        super(new TextView(context));
        getView().setTextSize(TypedValue.COMPLEX_UNIT_PX, size.points);
        getView().setTextColor(Color.BLACK);
    }

    @Override
    public TextView getView() {
        return (TextView) super.getView();
    }

    public PDFTextView setText(String text) {
        getView().setText(text);
        return this;
    }

    public PDFTextView underlineText() {
        getView().setPaintFlags(getView().getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        return this;
    }

    public PDFTextView setFont(Typeface typeface) {
        getView().setTypeface(typeface);
        return this;
    }
}
