/*
 * FreeDrawView calls onPathStart on touch down, and onNewPathDrawn once the stroke is kept.
 */
package com.HBiSoft.ProGolf.freedrawview;

/**
 * Told when a free-hand stroke starts and when it is finished and kept.
 */
public interface PathDrawnListener {
    void onNewPathDrawn();

    void onPathStart();
}
