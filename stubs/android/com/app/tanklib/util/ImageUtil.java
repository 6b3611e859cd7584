/*
 * Stand-in for the in-house library com.app.tanklib (not served by any registry): decoding a
 * picture scaled down to a size. Written from the app's callers.
 */
package com.app.tanklib.util;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ImageUtil {

    /** The picture at the uri with its long side at most maxDim px; square = cropped to its centre square. */
    public static Bitmap resampleImage(ContentResolver resolver, Uri uri, int maxDim, boolean square)
            throws FileNotFoundException {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        decode(resolver.openInputStream(uri), opts);
        opts.inSampleSize = sampleSize(opts, maxDim);
        opts.inJustDecodeBounds = false;
        return fit(decode(resolver.openInputStream(uri), opts), maxDim, square);
    }

    /** As above, for a file path. */
    public static Bitmap resampleImage(String path, int maxDim, boolean square) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        opts.inSampleSize = sampleSize(opts, maxDim);
        opts.inJustDecodeBounds = false;
        return fit(BitmapFactory.decodeFile(path, opts), maxDim, square);
    }

    private static Bitmap decode(InputStream in, BitmapFactory.Options opts) {
        try {
            return BitmapFactory.decodeStream(in, null, opts);
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static int sampleSize(BitmapFactory.Options opts, int maxDim) {
        int sample = 1;
        while (Math.max(opts.outWidth, opts.outHeight) / (sample * 2) >= maxDim) {
            sample *= 2;
        }
        return sample;
    }

    private static Bitmap fit(Bitmap bitmap, int maxDim, boolean square) {
        if (bitmap == null) {
            return null;
        }
        if (square) {
            int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
            bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
        }
        int longSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longSide <= maxDim) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * maxDim / longSide,
                bitmap.getHeight() * maxDim / longSide, true);
    }
}
