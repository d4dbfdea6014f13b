/*
 * Shows one package's details in a header: initiate inflates a fixed layout and looks up its child
 * views, then setDisplayData fills them from a GetPackageDataResponce. The image loads through
 * Picasso. The remark and type badges are shown, hidden or recolored, and the title and subtitle
 * are copied. setPriceLayout then picks a flight-style or a regular price block. The response
 * passed in is read but not stored; the displayData field only holds the empty one made in
 * initiate.
 */
package com.ixreto.bo_nauf.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.ixreto.bo_nauf.App;
import com.ixreto.bo_nauf.R;
import com.ixreto.bo_nauf.network.responce.GetPackageDataResponce;
import com.google.android.gms.security.ProviderInstaller;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class PackageInfoView extends RelativeLayout {
    private RelativeLayout flightsPriceContainer;
    private LinearLayout regularPriceContainer;

    private ImageView packageImageView;

    private TextView startPriceTextView;
    private AppCompatTextView flightsPriceTextView;
    private AppCompatTextView flightsAdditionalDataTextView;
    private TextView remarkTextView;
    private TextView typeTextView;
    private TextView soldOutText;
    private TextView titleTextView;
    private TextView subTitleTextView;

    private GetPackageDataResponce displayData;

    public PackageInfoView(Context context) {
        super(context);
        initiate();
    }

    public PackageInfoView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initiate();
    }

    private void initiate() {
        LayoutInflater.from(getContext()).inflate(R.layout.info_package_top_bar, this, true);
        // Every view field is still null here, because the lookups come after this call, so the
        // null-guarded updates in setDisplayData skip their views.
        displayData = new GetPackageDataResponce();

        setDisplayData(displayData);

        packageImageView = findViewById(R.id.info_package_image);
        regularPriceContainer = findViewById(R.id.info_package_price_regular);
        flightsPriceContainer = findViewById(R.id.info_package_price_flights_layout);
        startPriceTextView = findViewById(R.id.info_package_price_value_tv);
        flightsPriceTextView = findViewById(R.id.info_package_flights_price);
        flightsAdditionalDataTextView = findViewById(R.id.info_package_flights_additional_data);
        remarkTextView = findViewById(R.id.hint_remark_tv);
        typeTextView = findViewById(R.id.hint_type);
        soldOutText = findViewById(R.id.hint_type_sold_out);
        titleTextView = findViewById(R.id.package_title_tv);
        subTitleTextView = findViewById(R.id.package_subtitle_tv);
    }


    public void setDisplayData(GetPackageDataResponce displayData) {
        if (packageImageView != null) {
            // On KitKat (API 19) only, ProviderInstaller asks Google Play services to update the
            // security provider before the image is fetched; any exception is ignored and loading
            // goes on.
            if (android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                try {
                    ProviderInstaller.installIfNeeded(packageImageView.getContext());
                } catch (Exception e) {
                }
            }

            Picasso.get().load(displayData.getImage()).into(packageImageView, new Callback() {
                @Override
                public void onSuccess() {
                    Log.e("picasso", "imgae uploaded");
                }

                @Override
                public void onError(Exception e) {
                    Log.e("picasso", String.valueOf(e.getMessage()));
                }
            });
        }
        if (displayData.getRemark() != null && remarkTextView != null) {
            // The badge background must be a GradientDrawable, and the remark color must be a
            // string Color.parseColor accepts, such as "#FF0000", or it throws
            // IllegalArgumentException.
            remarkTextView.setVisibility(VISIBLE);
            ((GradientDrawable) remarkTextView.getBackground()).setColor(Color.parseColor(displayData.getRemark().getColor()));
            remarkTextView.setText(displayData.getRemark().getTitle());
        } else if (displayData.getRemark() == null) {
            // INVISIBLE keeps the badge's layout space; a remark that is present when the layout
            // has no badge view changes nothing.
            if (remarkTextView != null) {
                remarkTextView.setVisibility(View.INVISIBLE);
            }
        }

        if (typeTextView != null) {
            // When in stock, the sold-out label is hidden and the type badge shows unless the type
            // is empty; when out of stock, the type badge is hidden and the sold-out label shows.
            // Either way the stock flag goes to App.setGrayScaleOrColor, but only when the type
            // view exists.
            if (displayData.isInStock()) {
                if (soldOutText != null) {
                    soldOutText.setVisibility(View.INVISIBLE);
                }
                if (TextUtils.isEmpty(displayData.getType())) {
                    typeTextView.setVisibility(View.INVISIBLE);
                } else {
                    // One exact Hebrew type value is replaced by a fixed caption in green; any
                    // other type is shown as sent, in dark text. This match does not trim, unlike
                    // the one in setPriceLayout.
                    if (displayData.getType().equals("ספורט ואירועים")) {
                        typeTextView.setText("כולל כרטיס לאירוע");
                        typeTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.a_green));
                    } else {
                        typeTextView.setText(displayData.getType());
                        typeTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_dark));
                    }
                    // The white background is reset on each bind and must also be a
                    // GradientDrawable.
                    typeTextView.setVisibility(View.VISIBLE);
                    ((GradientDrawable) typeTextView.getBackground()).setColor(Color.WHITE);
                }
            } else {
                typeTextView.setVisibility(View.INVISIBLE);
                if (soldOutText != null) {
                    soldOutText.setVisibility(VISIBLE);
                }
            }
            App.setGrayScaleOrColor(packageImageView, displayData.isInStock());
        }

        if (titleTextView != null) {
            titleTextView.setText(displayData.getTitle());
        }

        if (subTitleTextView != null) {
            subTitleTextView.setText(displayData.getSubtitle());
        }

        setPriceLayout(displayData);
    }

    /**
     * Does nothing unless type and price are both non-null, so the containers keep their earlier
     * visibility. Otherwise exactly one price container shows; the other is GONE and takes no
     * space.
     */
    private void setPriceLayout(GetPackageDataResponce displayData) {
        if (displayData.getType() != null && displayData.getPrice() != null) {
            // A trimmed type equal to the flight value wins over the transfer flag; flights and
            // transfers share the flights container and differ only in the fixed caption.
            if (displayData.getType().trim().equals("טיסה")) {
                flightsPriceContainer.setVisibility(VISIBLE);
                regularPriceContainer.setVisibility(View.GONE);
                flightsPriceTextView.setText(App.getPriceChar(displayData.getPrice()));
                flightsAdditionalDataTextView.setText("כולל כבודה");
            } else if (displayData.isTransfer()) {
                flightsPriceContainer.setVisibility(VISIBLE);
                regularPriceContainer.setVisibility(View.GONE);
                flightsPriceTextView.setText(App.getPriceChar(displayData.getPrice()));
                flightsAdditionalDataTextView.setText("כולל העברות");
            } else {
                flightsPriceContainer.setVisibility(View.GONE);
                regularPriceContainer.setVisibility(VISIBLE);
                startPriceTextView.setText(App.getPriceChar(displayData.getPrice()));
            }
        }
    }
}
