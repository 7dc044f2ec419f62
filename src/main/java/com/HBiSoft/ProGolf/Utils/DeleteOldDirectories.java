package com.HBiSoft.ProGolf.Utils;

import android.content.Context;
import android.util.Log;

import java.io.File;

//Delete Directories that are no Longer used
public class DeleteOldDirectories {
    /**
     * child is a path relative to the app's external files folder. Recursion appends subfolder
     * names, e.g. "ThumbTemp/x". The result reflects only the final delete of this folder, or
     * false if listing fails.
     */
    public boolean deleteTemps(Context context, String child) {
        boolean deleted = false;

        File file = context.getExternalFilesDir(child);

        //--- Delete the given directory ---

        /*The listFiles() method actually returns us an array of the files that are in the directory that we are using it on. So, in our delete() method, we first check if our File object f is actually a directory or not when we are going through our array returned from listFiles(). If it is a directory then we call delete() recursively on it until we have deleted all of the files inside that directory and then after that we delete the directory itself (inside the isDirectory() if statement).*/

        //We check if we have a temporary directory
        if (file != null) {
            if (file.exists()) { // if it does exist then
                //In order to delete the files inside we have to retrieve an array of all of the files
                File[] files = file.listFiles();

                // The folder itself is then kept, even if it could have been deleted.
                if (files == null) return false; //There was an error listing the files in the directory

                for (File f : files) {
                    if (f.isDirectory()) { //Check if this file is a Directory
                        // The recursive result is ignored. A subfolder that fails leaves this
                        // folder non-empty, so its own delete below returns false.
                        deleteTemps(context, child + File.separator + f.getName()); //Call this delete method recursively on the sub directory to delete all of its files
                    } else { //Delete the File if it is Not a Directory
                        deleted = f.delete();
                        if (deleted) {
                            Log.i("Deleted ", "successfully");
                        }
                    }
                }
            }
            // File.delete removes only empty folders, so this succeeds only after every child is
            // gone. It also runs for a missing folder and returns false.
            deleted = file.delete(); //Lastly we also delete the temporary File
        }

        return deleted;
    }
}
