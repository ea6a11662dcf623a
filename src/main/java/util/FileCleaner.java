/*
 * Deletes depth-first, because File.delete cannot remove a directory that still has entries.
 */
package util;

import java.io.File;

/**
 * Deletes a directory with everything in it.
 */
public class FileCleaner {

    public static void deleteDirectory(File dir) {
        File[] files = dir.listFiles();
        // Null for a plain file or an unreadable directory; then only dir itself is deleted.
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteDirectory(file);
                } else {
                    file.delete();
                }
            }
        }
        dir.delete();
    }
}
