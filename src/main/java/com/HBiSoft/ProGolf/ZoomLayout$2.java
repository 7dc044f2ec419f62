package com.HBiSoft.ProGolf;

// Repeatedly seeks backward every 200 ms while the left edge is held
class ZoomLayout$2 implements Runnable {
    final ZoomLayout zoomLayout;

    ZoomLayout$2(ZoomLayout z_l) {
        zoomLayout = z_l;
    }

    @Override
    public void run() {
        // This stops only when ZoomLayout removes the callback on release.
        zoomLayout.seekListener.SeekBackward();
        zoomLayout.backwardHandler.postDelayed(this, 200);
    }
}
