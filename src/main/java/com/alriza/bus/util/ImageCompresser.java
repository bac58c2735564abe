package com.alriza.bus.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Makes a photo small enough to upload: a JPEG copy in the cache folder, its longer side halved
 * until it is at most 1280 pixels.
 */
public class ImageCompresser {

    private static final int MAX_SIDE = 1280;
    private static final int QUALITY = 80;
    private final Context context;

    public ImageCompresser(Context context) {
        this.context = context;
    }

    /** Returns the copy's path, or srcPath itself when the photo cannot be decoded or written. */
    public String compressImage(String srcPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
        if (bitmap == null) {
            return srcPath;
        }
        String name = new File(srcPath).getName().replaceAll("\\.\\w+$", "");
        File out = new File(Constants.getCachePath(context) + "upload_" + System.currentTimeMillis() + "_" + name + ".jpg");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, stream);
        } catch (IOException e) {
            S.i(e);
            return srcPath;
        } finally {
            bitmap.recycle();
        }
        return out.getPath();
    }
}
