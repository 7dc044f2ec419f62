// Replacement for the mindorks screenshot library's mirroring setting (see Screenshot).
package com.mindorks.properties;

public enum Flip {
    HORIZONTALLY
}
