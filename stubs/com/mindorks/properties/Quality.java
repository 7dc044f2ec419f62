// Replacement for the mindorks screenshot library's quality setting (see Screenshot).
package com.mindorks.properties;

import android.graphics.Bitmap;

public enum Quality {
    HIGH(Bitmap.Config.ARGB_8888);

    public final Bitmap.Config config;

    Quality(Bitmap.Config config) {
        this.config = config;
    }
}
