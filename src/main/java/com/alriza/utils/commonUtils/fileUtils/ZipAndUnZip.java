/*
 * Extracts every zip entry whose canonical path lies inside the target folder, creating folders as
 * needed and overwriting existing files. The path form opens the file and hands it to the stream
 * form, whose ZipInputStream close also closes that file stream.
 */
package com.alriza.utils.commonUtils.fileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipAndUnZip {

    /** Unpacks the zip file into the folder; false if it cannot be read. */
    public static boolean unZip(String zipPath, String destDir) {
        try {
            return unZip(new FileInputStream(zipPath), destDir);
        } catch (Exception e) {
            return false;
        }
    }

    /** Unpacks the zip read from the stream into the folder; false if it cannot be read. */
    public static boolean unZip(InputStream in, String destDir) {
        try {
            ZipInputStream zip = new ZipInputStream(in);
            try {
                File dir = new File(destDir).getCanonicalFile();
                byte[] buffer = new byte[8192];
                ZipEntry entry;
                while ((entry = zip.getNextEntry()) != null) {
                    File file = new File(dir, entry.getName()).getCanonicalFile();
                    // Entries resolving outside the folder are skipped: "../a.txt" under /data/x
                    // becomes /data/a.txt and fails the prefix test, and the separator keeps
                    // /data/xy from passing as inside /data/x.
                    if (!file.getPath().startsWith(dir.getPath() + File.separator)) {
                        continue;
                    }
                    if (entry.isDirectory()) {
                        file.mkdirs();
                        continue;
                    }
                    file.getParentFile().mkdirs();
                    OutputStream out = new FileOutputStream(file);
                    try {
                        int len;
                        // read returns -1 at the end of the current entry, not of the whole
                        // archive.
                        while ((len = zip.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                        }
                    } finally {
                        out.close();
                    }
                }
            } finally {
                zip.close();
            }
            return true;
        } catch (Exception e) {
            // Any failure gives false, possibly after some entries were already written.
            return false;
        }
    }
}
