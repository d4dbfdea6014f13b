package com.ixreto.bo_nauf.network;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.ixreto.bo_nauf.App;

/**
 * One Volley queue for the whole app, used to fetch small images into Bitmaps.
 */
public class VolleySinglton {

    private static VolleySinglton mInstance;
    private RequestQueue mRequestQueue;

    private VolleySinglton() {
        mRequestQueue = Volley.newRequestQueue(App.getInstance().getContext());
    }

    public static synchronized VolleySinglton getInstance() {
        if (mInstance == null) {
            mInstance = new VolleySinglton();
        }
        return mInstance;
    }

    /**
     * The listener is called on the main thread, with the full-size bitmap or on any error.
     */
    public void downloadImage(String url, final ImageDownloadListener listener) {
        ImageRequest request = new ImageRequest(url,
                bitmap -> listener.ImageDownloaded(bitmap),
                0, 0, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.ARGB_8888,
                error -> listener.onErrorDownloadingImage());
        mRequestQueue.add(request);
    }

    public interface ImageDownloadListener {
        void ImageDownloaded(Bitmap bitmap);

        void onErrorDownloadingImage();
    }
}
