package com.store.mdp.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 文件工具: asset text and saving pictures.
 */
public class FileUtil {

    /**
     * The text of an asset file (UTF-8).
     */
    public static String getJson(Context context, String fileName) throws IOException {
        InputStream in = context.getAssets().open(fileName);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        IOUtil.copyAndClose(in, out);
        return out.toString("UTF-8");
    }

    /**
     * Saves the picture into the gallery folder (external storage DCIM/Camera), where the callers
     * point the media scanner. A null bitmap saves nothing.
     */
    public static void saveImage(Bitmap bitmap, String fileName) throws IOException {
        saveImage(bitmap, Environment.getExternalStorageDirectory() + File.separator + "DCIM/Camera" + File.separator, fileName);
    }

    /**
     * Saves the picture as dir/fileName, PNG for a ".png" name and JPEG otherwise.
     */
    public static void saveImage(Bitmap bitmap, String dir, String fileName) throws IOException {
        if (bitmap == null) {
            return;
        }
        File folder = new File(dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        FileOutputStream out = new FileOutputStream(new File(folder, fileName));
        try {
            if (fileName.toLowerCase().endsWith(".png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } else {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            }
            out.flush();
        } finally {
            out.close();
        }
    }
}
