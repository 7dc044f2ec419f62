package com.HBiSoft.ProGolf.freedrawview;

/**
 * Behaviour of the current content of the view
 *
 */
public enum ResizeBehaviour {

    /**
     * Delete all the items
     */
    CLEAR,

    /**
     * Resize the content to fit
     */
    FIT_XY,

    /**
     * Resize the content by cropping it: 0 scaling
     */
    CROP
}
