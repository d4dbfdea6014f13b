/*
 * Stand-in for android-gif-drawable's GifImageView, written from this app's layouts and calls. The
 * served library decodes through a native library built for Android devices only, which does not
 * load on the JVM. Here it is a plain ImageView.
 */
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
