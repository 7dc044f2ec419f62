/*
 * One shared flag plus one static listener; setting the flag always notifies the listener, which
 * reads the new value back with getState.
 */
package com.HBiSoft.ProGolf.VideoRangeTrimmer;

/**
 * Whether the trim bar is being touched (true while a thumb is held). The RangeSlider changes it
 * and tells the one listener, which it first sets to its screen when that screen listens.
 */
public class CustomModel {
    public interface OnCustomStateListener {
        void stateChanged();
    }

    /**
     * One instance for the whole process, so every RangeSlider writes the same flag.
     */
    private static final CustomModel instance = new CustomModel();
    /**
     * Static and single: a later setListener replaces the earlier listener.
     */
    private static OnCustomStateListener listener;
    private boolean state;

    private CustomModel() {
    }

    public static CustomModel getInstance() {
        return instance;
    }

    public static void setListener(OnCustomStateListener onCustomStateListener) {
        listener = onCustomStateListener;
    }

    public boolean getState() {
        return state;
    }

    /**
     * Package-private, so only code in this package can change the flag; the listener is notified
     * even when the value is unchanged.
     */
    void changeState(boolean state) {
        this.state = state;
        if (listener != null) {
            listener.stateChanged();
        }
    }
}
