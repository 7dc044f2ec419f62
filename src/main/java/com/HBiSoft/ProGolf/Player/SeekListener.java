/*
 * Callbacks for stepping the video one way or the other while held.
 */
package com.HBiSoft.ProGolf.Player;

/**
 * Steps the player while an edge of the ZoomLayout is held (ZoomLayout calls it every 200 ms).
 */
public interface SeekListener {
    void SeekFoward();

    void SeekBackward();
}
