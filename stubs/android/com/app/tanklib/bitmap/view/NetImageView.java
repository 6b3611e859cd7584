/*
 * Stand-in for the in-house library com.app.tanklib (not served by any registry): an ImageView
 * that loads a picture from a URL in the background, with a shared memory cache. Written from the
 * app's callers.
 */
package com.app.tanklib.bitmap.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetImageView extends ImageView {
    /** Pictures by URL, up to 8 MB. */
    public static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(8 << 20) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    /** The URL this view shows now; a load finishing for another URL is dropped. */
    String url;

    public NetImageView(Context context) {
        super(context);
    }

    public NetImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the picture at the URL (type: the kind of picture, unused here). */
    public void setImageUrl(String url, int type) {
        this.url = url;
        Bitmap cached = url == null ? null : CACHE.get(url);
        if (cached != null) {
            setImageBitmap(cached);
        } else if (url != null) {
            new LoadTask(url).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private class LoadTask extends AsyncTask<Void, Void, Bitmap> {
        private final String src;

        LoadTask(String src) {
            this.src = src;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(src).openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(30000);
                try {
                    InputStream in = conn.getInputStream();
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    return bitmap;
                } finally {
                    conn.disconnect();
                }
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap != null) {
                CACHE.put(src, bitmap);
                if (src.equals(url)) {
                    setImageBitmap(bitmap);
                }
            }
        }
    }
}
