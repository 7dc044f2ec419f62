// Replacement for the Uri-to-path library's callbacks (see PickiT).
package com.hbisoft.pickit;

import java.util.ArrayList;

public interface PickiTCallbacks {
    /** A content Uri was handed over; its file has to be copied first. */
    void PickiTonUriReturned();

    /** Copying begins. */
    void PickiTonStartListener();

    /** Percent of the copy done. */
    void PickiTonProgressUpdate(int progress);

    void PickiTonCompleteListener(String path, boolean wasDriveFile, boolean wasUnknownProvider, boolean wasSuccessful, String reason);

    void PickiTonMultipleCompleteListener(ArrayList<String> paths, boolean wasSuccessful, String reason);
}
