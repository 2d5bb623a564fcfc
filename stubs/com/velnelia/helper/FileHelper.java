package com.velnelia.helper;

import java.io.File;

/**
 * Stand-in for the maker's helper library: file checks.
 */
public class FileHelper {
    /**
     * False for a null or empty path and for a file that is not there.
     */
    public static boolean checkFileExistence(String path) {
        return path != null && !path.isEmpty() && new File(path).exists();
    }
}
