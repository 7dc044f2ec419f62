package com.HBiSoft.ProGolf;

// Repeatedly seeks forward every 200 ms while the right edge is held
class ZoomLayout$1 implements Runnable {
    final ZoomLayout zoomLayout;

    ZoomLayout$1(ZoomLayout z_l) {
        zoomLayout = z_l;
    }

    @Override
    public void run() {
        // SeekFoward is the listener's own spelling and must match it.
        zoomLayout.seekListener.SeekFoward();
        zoomLayout.forwardHandler.postDelayed(this, 200);
    }
}
