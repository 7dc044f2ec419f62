// Replacement for the PDF creator library's writer (see activity/PDFCreatorActivity). Android's
// PdfDocument writes nothing on this host, so this writes the PDF itself from laid-out page views:
// each TextView line as PDF text (Helvetica, bold where the typeface is, underlined where the paint
// is) at its place, each ImageView as a picture drawn from the view.
package com.tejpratapsingh.pdfcreator.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.zip.DeflaterOutputStream;

public class PDFUtil {
    /** A4 in PDF points; a page view's pixels are points. */
    public static final int PAGE_WIDTH = 595;
    public static final int PAGE_HEIGHT = 842;
    /** The encoding that the fonts declare (WinAnsiEncoding). */
    private static final Charset WIN_ANSI = Charset.forName("windows-1252");

    public interface PDFUtilListener {
        void pdfGenerationSuccess(File savedPDFFile);

        void pdfGenerationFailure(Exception exception);
    }

    /** Writes one page per view (each laid out at PAGE_WIDTH x PAGE_HEIGHT) to file. */
    public static void generatePDFFromViews(File file, List<View> pages) throws IOException {
        List<byte[]> objects = new ArrayList<>();
        objects.add(null); // 1: catalog, 2: page tree, filled in below
        objects.add(null);
        objects.add(ascii("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>"));
        objects.add(ascii("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica-Bold /Encoding /WinAnsiEncoding >>"));
        StringBuilder kids = new StringBuilder();
        for (View page : pages) {
            StringBuilder content = new StringBuilder();
            StringBuilder images = new StringBuilder();
            draw(page, 0, 0, content, images, objects);
            // Characters that Windows-1252 cannot hold become '?' here, whereas drawing the
            // TextView on a canvas would keep them.
            objects.add(stream("", content.toString().getBytes(WIN_ANSI)));
            objects.add(ascii("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + PAGE_WIDTH + " " + PAGE_HEIGHT + "]"
                    + " /Resources << /Font << /F1 3 0 R /F2 4 0 R >> /XObject << " + images + ">> >>"
                    + " /Contents " + (objects.size()) + " 0 R >>"));
            kids.append(objects.size()).append(" 0 R ");
        }
        objects.set(0, ascii("<< /Type /Catalog /Pages 2 0 R >>"));
        objects.set(1, ascii("<< /Type /Pages /Kids [" + kids + "] /Count " + pages.size() + " >>"));

        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        pdf.write(ascii("%PDF-1.4\n"));
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.size(); i++) {
            xref.append(String.format(Locale.US, "%010d 00000 n \n", pdf.size()));
            pdf.write(ascii((i + 1) + " 0 obj\n"));
            pdf.write(objects.get(i));
            pdf.write(ascii("\nendobj\n"));
        }
        int xrefOffset = pdf.size();
        pdf.write(ascii(xref + "trailer\n<< /Size " + (objects.size() + 1) + " /Root 1 0 R >>\nstartxref\n" + xrefOffset + "\n%%EOF\n"));
        try (OutputStream out = new FileOutputStream(file)) {
            pdf.writeTo(out);
        }
    }

    /** Adds view and its children at (x, y) of the page, from the top left. */
    private static void draw(View view, float x, float y, StringBuilder content, StringBuilder images, List<byte[]> objects)
            throws IOException {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        x += view.getLeft();
        y += view.getTop();
        // Only TextView lines and ImageView pictures reach the page, so backgrounds, borders and
        // anything else a view draws are dropped, whereas the library draws each view onto an
        // Android PdfDocument page canvas, which keeps them.
        if (view instanceof TextView && ((TextView) view).getLayout() != null) {
            text((TextView) view, x, y, content);
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null
                && view.getWidth() > 0 && view.getHeight() > 0) {
            objects.add(picture(view));
            images.append("/Im").append(objects.size()).append(' ').append(objects.size()).append(" 0 R ");
            content.append(String.format(Locale.US, "q %d 0 0 %d %.2f %.2f cm /Im%d Do Q\n",
                    view.getWidth(), view.getHeight(), x, PAGE_HEIGHT - y - view.getHeight(), objects.size()));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                draw(group.getChildAt(i), x, y, content, images, objects);
            }
        }
    }

    private static void text(TextView view, float x, float y, StringBuilder content) {
        Layout layout = view.getLayout();
        CharSequence text = view.getText();
        int color = view.getCurrentTextColor();
        String rgb = String.format(Locale.US, "%.3f %.3f %.3f", Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(color) / 255f);
        float size = view.getTextSize();
        // Only boldness is taken from the typeface: every face becomes Helvetica or
        // Helvetica-Bold, so italic and custom fonts are lost, unlike drawing the TextView on a
        // canvas.
        int font = view.getTypeface() != null && view.getTypeface().isBold() ? 2 : 1;
        boolean underline = (view.getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG) != 0;
        for (int i = 0; i < layout.getLineCount(); i++) {
            String line = text.subSequence(layout.getLineStart(i), layout.getLineEnd(i)).toString().replaceAll("\\s+$", "");
            if (line.isEmpty()) {
                continue;
            }
            float left = x + view.getTotalPaddingLeft() + layout.getLineLeft(i);
            float base = PAGE_HEIGHT - (y + view.getTotalPaddingTop() + layout.getLineBaseline(i));
            content.append(String.format(Locale.US, "%s rg BT /F%d %.2f Tf %.2f %.2f Td (%s) Tj ET\n", rgb, font, size, left, base, escape(line)));
            if (underline) {
                float under = base - size / 8;
                content.append(String.format(Locale.US, "%s RG %.2f w %.2f %.2f m %.2f %.2f l S\n",
                        rgb, size / 16, left, under, left + layout.getLineWidth(i), under));
            }
        }
    }

    /** The view drawn into an RGB image over white, as a PDF image object. */
    private static byte[] picture(View view) throws IOException {
        int width = view.getWidth();
        int height = view.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        bitmap.recycle();
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        try (DeflaterOutputStream out = new DeflaterOutputStream(data)) {
            for (int pixel : pixels) {
                int alpha = Color.alpha(pixel);
                out.write((Color.red(pixel) * alpha + 255 * (255 - alpha)) / 255);
                out.write((Color.green(pixel) * alpha + 255 * (255 - alpha)) / 255);
                out.write((Color.blue(pixel) * alpha + 255 * (255 - alpha)) / 255);
            }
        }
        return stream("/Type /XObject /Subtype /Image /Width " + width + " /Height " + height
                + " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /FlateDecode ", data.toByteArray());
    }

    private static byte[] stream(String dictionary, byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(ascii("<< " + dictionary + "/Length " + data.length + " >>\nstream\n"));
        out.write(data);
        out.write(ascii("\nendstream"));
        return out.toByteArray();
    }

    /** A PDF string's inside; written in WinAnsi (Windows-1252), what it can't hold becomes '?'. */
    private static String escape(String text) {
        StringBuilder out = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (c == '(' || c == ')' || c == '\\') {
                out.append('\\').append(c);
            } else if (c >= ' ') {
                out.append(c);
            }
        }
        return out.toString();
    }

    private static byte[] ascii(String text) {
        return text.getBytes(StandardCharsets.ISO_8859_1);
    }
}
