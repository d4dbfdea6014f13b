/*
 * Makes a blurred copy, at a quarter of the size, of a bitmap or of a view's current drawing,
 * using the RenderScript blur intrinsic.
 */
package com.ixreto.bo_nauf.ui.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.View;

public class BlurBuilder {
    /**
     * Shrinking before blurring means fewer pixels to process, and the fixed radius then covers
     * more of the picture.
     */
    private static final float BITMAP_SCALE = 0.25f;
    /**
     * 25 is the largest radius ScriptIntrinsicBlur accepts.
     */
    private static final float BLUR_RADIUS = 25f;


    public static Bitmap blur(View v) {
        return blur(v.getContext(), getScreenshot(v));
    }

    /**
     * Returns a new bitmap at a quarter of the width and height, e.g. 1080x1920 gives 270x480. A
     * side under 2 pixels rounds to 0, which createScaledBitmap rejects.
     */
    public static Bitmap blur(Context ctx, Bitmap smallBitmap) {
        int width;
        int height;

        width = Math.round(smallBitmap.getWidth() * BITMAP_SCALE);
        height = Math.round(smallBitmap.getHeight() * BITMAP_SCALE);

        smallBitmap = Bitmap.createScaledBitmap(smallBitmap, width, height, false);

        // A separate copy receives the blurred pixels, because the input and output allocations
        // are distinct.
        Bitmap bitmap = Bitmap.createBitmap(smallBitmap);

        RenderScript rs = RenderScript.create(ctx);

        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        Allocation tmpIn = Allocation.createFromBitmap(rs, smallBitmap);
        Allocation tmpOut = Allocation.createFromBitmap(rs, bitmap);
        theIntrinsic.setRadius(BLUR_RADIUS);
        theIntrinsic.setInput(tmpIn);
        theIntrinsic.forEach(tmpOut);
        tmpOut.copyTo(bitmap);
        // Releases the RenderScript objects once the result has been copied back.
        tmpIn.destroy();
        tmpOut.destroy();
        theIntrinsic.destroy();
        rs.destroy();

        return bitmap;
    }

    private static Bitmap getScreenshot(View v) {
        // ARGB_8888 matches the U8_4 element the blur uses. The view must already be laid out,
        // since a zero width or height makes createBitmap fail.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        v.draw(c);
        return b;
    }

    private Bitmap scaleDownSize(Bitmap bitmapToScale) {
        return bitmapToScale;
    }
}
