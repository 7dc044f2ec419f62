// Replacement for the mindorks screenshot library, which no registry serves here: draws the given
// view into a bitmap, mirrored as asked.
package com.mindorks;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.mindorks.properties.Flip;
import com.mindorks.properties.Quality;

public class Screenshot {
    public static final Screenshot INSTANCE = new Screenshot();

    private View view;
    private Quality quality = Quality.HIGH;
    private Flip flip;

    public Screenshot with(Activity activity) {
        view = activity.getWindow().getDecorView();
        flip = null;
        return this;
    }

    public Screenshot setView(View view) {
        this.view = view;
        return this;
    }

    public Screenshot setQuality(Quality quality) {
        this.quality = quality;
        return this;
    }

    public Screenshot setFlip(Flip flip) {
        this.flip = flip;
        return this;
    }

    public Bitmap getScreenshot() {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), quality.config);
        Canvas canvas = new Canvas(bitmap);
        if (flip == Flip.HORIZONTALLY) {
            canvas.scale(-1, 1, view.getWidth() / 2f, 0);
        }
        view.draw(canvas);
        return bitmap;
    }
}
