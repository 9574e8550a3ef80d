/*
 * Builds MD5 hex names and reads or writes whole files as UTF-8 text; reading goes through
 * IOUtil.copyAndClose, so the stream is closed afterwards.
 */
package com.store.mdp.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;

/**
 * 文件工具: cache files and their names.
 */
public class FileUtils {

    /**
     * The MD5 of the text (UTF-8) as 32 lower-case hex digits.
     */
    public static String Md5(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff turns the signed byte into 0..255 and %02x pads it, so byte -1 gives
                // "ff" and 10 gives "0a".
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            // MD5 and UTF-8 are required on every Java platform, so a checked failure here is
            // rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    public static String readTextFile(File file) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        IOUtil.copyAndClose(new FileInputStream(file), out);
        return out.toString("UTF-8");
    }

    /**
     * Writes the text (UTF-8), replacing the file, and makes its folder when missing.
     */
    public static void writeTextFile(File file, String str) throws IOException {
        File dir = file.getParentFile();
        // getParentFile is null for a bare file name, and then no folder is made.
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(str.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    /**
     * Also true when a folder of that name exists.
     */
    public static boolean isFileExist(String dir, String fileName) {
        return new File(dir, fileName).exists();
    }
}
