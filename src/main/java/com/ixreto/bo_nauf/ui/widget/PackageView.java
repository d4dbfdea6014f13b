/*
 * Binds a Package to a row layout, by default content_list_item or one passed to the constructor.
 * setDisplaytData fills the price text, a remark badge with an icon fetched through
 * VolleySinglton, a type or sold-out badge, and the title and subtitle. Each view is null-checked,
 * so a layout may leave any of them out. The displayData field remembers the last bound package so
 * that a late icon download can be ignored.
 */
package com.ixreto.bo_nauf.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ixreto.bo_nauf.App;
import com.ixreto.bo_nauf.R;
import com.ixreto.bo_nauf.network.VolleySinglton;
import com.ixreto.bo_nauf.network.responce.dto.Package;

public class PackageView extends RelativeLayout {
    private ImageView packageImageView;
    private TextView startPriceTextView;
    private TextView remarkTextView;
    private TextView typeTextView;
    private TextView soldOutText;
    private TextView titleTextView;
    private TextView subTitleTextView;

    private Package displayData;
    /**
     * Field initializers run before the constructor body, so the two-argument constructor's
     * assignment replaces this default before initiate inflates.
     */
    private int displayLayoutId = R.layout.content_list_item;

    public PackageView(Context context) {
        super(context);
        initiate();
    }

    public PackageView(Context context, int displayLayoutId) {
        super(context);
        this.displayLayoutId = displayLayoutId;
        initiate();
    }

    public PackageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initiate();
    }

    private void initiate() {

        LayoutInflater.from(getContext()).inflate(displayLayoutId, this, true);
        displayData = new Package();

        packageImageView = findViewById(R.id.package_image);
        startPriceTextView = findViewById(R.id.package_price_value_tv);
        remarkTextView = findViewById(R.id.hint_remark_tv);
        soldOutText = findViewById(R.id.hint_type_sold_out);
        typeTextView = findViewById(R.id.hint_type);
        titleTextView = findViewById(R.id.package_title_tv);
        subTitleTextView = findViewById(R.id.package_subtitle_tv);
    }


    public void setDisplaytData(Package displayData) {
        // Stored before the download starts, so the icon callback can compare by identity against
        // the latest bound package.
        this.displayData = displayData;
        if (startPriceTextView != null) {
            startPriceTextView.setText(App.getPriceChar(displayData.getPrice()));
        }

        if (displayData.getRemark() != null && remarkTextView != null) {
            // The badge background must be a GradientDrawable, and the remark color must be a
            // string Color.parseColor accepts, such as "#FF0000", or it throws.
            remarkTextView.setVisibility(VISIBLE);
            ((GradientDrawable) remarkTextView.getBackground()).setColor(Color.parseColor(displayData.getRemark().getColor()));
            remarkTextView.setText(displayData.getRemark().getTitle());
            // Clears any icon left from an earlier bind of this view, so the old icon does not
            // show while the new one downloads.
            remarkTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            // The icon arrives asynchronously and goes in the end (right) compound drawable slot,
            // unless the row was bound to another package meanwhile. On error no icon is set.
            VolleySinglton.getInstance().downloadImage(displayData.getRemark().getIcon(), new VolleySinglton.ImageDownloadListener() {
                @Override
                public void ImageDownloaded(Bitmap bitmap) {
                    if (PackageView.this.displayData == displayData)
                        remarkTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, new BitmapDrawable(getResources(), bitmap), null);
                }

                @Override
                public void onErrorDownloadingImage() {

                }
            });
        } else if (displayData.getRemark() == null) {
            // INVISIBLE keeps the badge's space; a remark that is present when the layout has no
            // badge view changes nothing.
            if (remarkTextView != null) {
                remarkTextView.setVisibility(View.INVISIBLE);
            }
        }

        if (typeTextView != null) {
            // When in stock, the sold-out label is hidden and the type badge shows with a white
            // background, or stays hidden if the type is empty. When out of stock, the type badge
            // is hidden and the sold-out label shows.
            if (displayData.isInStock()) {
                if (soldOutText != null) {
                    soldOutText.setVisibility(View.INVISIBLE);
                }
                if (TextUtils.isEmpty(displayData.getType())) {
                    typeTextView.setVisibility(View.INVISIBLE);
                } else {
                    typeTextView.setText(displayData.getType());
                    typeTextView.setVisibility(View.VISIBLE);
                    ((GradientDrawable) typeTextView.getBackground()).setColor(Color.WHITE);
                }
            } else {
                typeTextView.setVisibility(View.INVISIBLE);
                if (soldOutText != null) {
                    soldOutText.setVisibility(VISIBLE);
                }
            }
            // The stock flag reaches App.setGrayScaleOrColor only when the layout has a type view,
            // because this call sits inside that check.
            App.setGrayScaleOrColor(packageImageView, displayData.isInStock());
        }

        if (titleTextView != null) {
            titleTextView.setText(displayData.getTitle());
        }

        if (subTitleTextView != null) {
            subTitleTextView.setText(displayData.getSubtitle());
        }
    }
}
