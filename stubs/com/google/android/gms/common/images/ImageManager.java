// Stand-in for the Google Play services image loader: loads the image that a file: Uri names.
package com.google.android.gms.common.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.IOException;

public class ImageManager {
    public interface OnImageLoadedListener {
        void onImageLoaded(Uri uri, Drawable drawable, boolean isRequestedDrawable);
    }

    private final Context mContext;

    private ImageManager(Context context) {
        mContext = context;
    }

    public static ImageManager create(Context context) {
        return new ImageManager(context);
    }

    /**
     * Loads at once and only from file: Uris, whereas Play services loads in the background and
     * calls the listener later.
     */
    public void loadImage(OnImageLoadedListener listener, Uri uri) {
        Bitmap bitmap = null;
        if ("file".equals(uri.getScheme())) {
            try (FileInputStream in = new FileInputStream(uri.getPath())) {
                // a decoded image always has a MIME type; data that is no image has none
                BitmapFactory.Options options = new BitmapFactory.Options();
                bitmap = BitmapFactory.decodeStream(in, null, options);
                if (options.outMimeType == null) {
                    bitmap = null;
                }
            } catch (IOException e) {
                // no such file: no image
            }
        }
        listener.onImageLoaded(uri, bitmap != null ? new BitmapDrawable(mContext.getResources(), bitmap) : null,
                bitmap != null);
    }
}
