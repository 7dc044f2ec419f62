/*
 * FreeDrawView calls both methods together, the undo count first, after every undo and every
 * finished stroke.
 */
package com.HBiSoft.ProGolf.freedrawview;

/**
 * Told how many strokes can be undone (the strokes drawn) and redone (the strokes undone).
 */
public interface PathRedoUndoCountChangeListener {
    void onRedoCountChanged(int redoCount);

    void onUndoCountChanged(int undoCount);
}
