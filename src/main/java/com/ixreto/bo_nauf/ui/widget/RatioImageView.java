/*
 * An ImageView that, after normal measuring, can recompute its height from its width using a fixed
 * width-to-height ratio or a lower bound on that ratio, read from XML attributes or set in code.
 */
package com.ixreto.bo_nauf.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.ixreto.R;

public class RatioImageView extends AppCompatImageView {


    /**
     * Both sentinels are -1, so passing -1 to a setter turns that rule off.
     */
    public static final float NO_MAX_RATIO = -1f;
    public static final float DEFAULT_RATIO = -1f;

    private float mMaxRatio;
    private float mImageRatio;

    public RatioImageView(Context context) {
        this(context, null);
    }

    public RatioImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RatioImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RatioImageView);
        mMaxRatio = ta.getFloat(R.styleable.RatioImageView_riv_maxRatio, NO_MAX_RATIO);
        mImageRatio = ta.getFloat(R.styleable.RatioImageView_riv_imageRatio, DEFAULT_RATIO);
        ta.recycle();
    }


    /**
     * A new ratio asks for a new measure pass, which applies it.
     */
    public void setMaxRatio(float maxRatio) {
        if (maxRatio != mMaxRatio) {
            mMaxRatio = maxRatio;
            requestLayout();
        }
    }

    public void setImageRatio(float ratio) {
        if (mImageRatio != ratio) {
            mImageRatio = ratio;
            requestLayout();
        }
    }

    public float getImageRatio() {
        return mImageRatio;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Without a fixed ratio, the measured shape is kept unless a max ratio is set and the
        // height is non-zero, which also avoids dividing by zero below.
        if (mImageRatio == DEFAULT_RATIO && (getMeasuredHeight() == 0 || mMaxRatio == NO_MAX_RATIO)) {
            return;
        }

        final int originalWidth = getMeasuredWidth();

        float ratio = mImageRatio == DEFAULT_RATIO ? originalWidth / (float) getMeasuredHeight() : mImageRatio;
        // The larger ratio wins, so the height never exceeds width / maxRatio: a width of 300 and
        // a measured height of 200 give 1.5, a max ratio of 2 raises it to 2, and the height
        // becomes 150.
        ratio = Math.max(ratio, mMaxRatio);
        final int calculatedHeight = (int) (originalWidth / ratio);
        setMeasuredDimension(originalWidth, calculatedHeight);
    }
}
