/*
 * Writes a directory tree into one zip archive by walking it depth-first and adding an entry for
 * each regular file.
 */
package com.obvifen.base_lib;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

    /** Zips the folder's files, recursively, with paths relative to the folder, into zipPath. */
    public static void ZipFolder(String folder, String zipPath) throws Exception {
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipPath));
        try {
            // An empty prefix makes entry names relative to the folder, so a file shows as
            // sub/a.txt rather than under the folder's own path.
            addFiles(out, new File(folder), "");
        } finally {
            out.close();
        }
    }

    private static void addFiles(ZipOutputStream out, File dir, String prefix) throws Exception {
        File[] files = dir.listFiles();
        // listFiles gives null when dir is not a readable directory; the exception stops the walk,
        // and ZipFolder's finally still closes the archive.
        if (files == null) {
            throw new java.io.FileNotFoundException(dir.getPath());
        }
        for (File f : files) {
            String name = prefix + f.getName();
            if (f.isDirectory()) {
                // Directories get no entry of their own; only their files appear, under name plus
                // a slash.
                addFiles(out, f, name + "/");
                continue;
            }
            out.putNextEntry(new ZipEntry(name));
            InputStream in = new FileInputStream(f);
            try {
                Unity3DHelper.copy(in, out);
            } finally {
                in.close();
            }
            out.closeEntry();
        }
    }
}
