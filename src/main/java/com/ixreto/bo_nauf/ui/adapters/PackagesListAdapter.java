/*
 * Shows packages as list rows. Each row has a title, subtitle, Picasso image, price block,
 * optional colored remark badge, and a type badge or sold-out label, and a row tap is reported to
 * a registered listener. setData replaces the adapter's own list and refreshes the view. getView
 * stores the row position as the container's tag, so onClick can look the package back up with
 * getItem. Out-of-stock rows show the sold-out label instead of the type, and their image goes to
 * App.setGrayScaleOrColor with false.
 */
package com.ixreto.bo_nauf.ui.adapters;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.ixreto.bo_nauf.App;
import com.ixreto.bo_nauf.R;
import com.ixreto.bo_nauf.network.responce.dto.Package;
import com.google.android.gms.security.ProviderInstaller;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PackagesListAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Starts empty and belongs to the adapter. setData adds the caller's entries into it, so later
     * changes to the caller's list show only after another setData.
     */
    private List<Package> mItems;
    private PackagesListAdapterItemClickListener mListener;

    public PackagesListAdapter() {
        mItems = new ArrayList<>(0);
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Package getItem(int i) {
        return mItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids change when setData reorders or replaces items.
        return i;
    }

    public void setData(List<Package> items) {
        mItems.clear();
        // Null or empty input leaves the list empty. notifyDataSetChanged runs in every case, so
        // the view redraws even when it is cleared.
        if (items != null && items.size() > 0) {
            mItems.addAll(items);
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The position must be inside mItems. It is looked up before inflation and used for every
        // field below.
        Package aPackage = getItem(position);
        HolderPackage holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.content_list_item, parent, false);
            holder = new HolderPackage(convertView);
            convertView.setTag(holder);
        } else {
            holder = (HolderPackage) convertView.getTag();
        }

        // Container - Click
        holder.container.setTag(position);
        holder.container.setOnClickListener(this);

        // Package Data
        holder.titleTextView.setText(aPackage.getTitle());
        holder.subTitleTextView.setText(aPackage.getSubtitle());

        // On KitKat only, Play Services is asked to update the security provider. Any exception is
        // ignored, so the image load still runs.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            try {
                ProviderInstaller.installIfNeeded(holder.container.getContext());
            } catch (Exception e) {

            }
        }

        Picasso.get().load(aPackage.getImage()).into(holder.packageImageView, new Callback() {
            @Override
            public void onSuccess() {
                Log.e("picasso", "imgae uploaded");
            }

            @Override
            public void onError(Exception e) {
                Log.e("picasso", e.getMessage());

            }
        });

        // When type or price is null, both price containers are hidden.
        setPriceLayout(aPackage, holder);

        // remarkTextView is null when the inflated layout has no view with that id, and then the
        // remark is skipped entirely.
        if (aPackage.getRemark() != null && holder.remarkTextView != null) {
            holder.remarkTextView.setVisibility(View.VISIBLE);
            GradientDrawable drawable = (GradientDrawable) holder.remarkTextView.getBackground();
            // The remark color must be a string Color.parseColor accepts, such as "#RRGGBB", or
            // this throws IllegalArgumentException. The background must be a GradientDrawable, or
            // the cast above throws.
            drawable.setColor(Color.parseColor(aPackage.getRemark().getColor()));
            holder.remarkTextView.setText(aPackage.getRemark().getTitle());
        } else if (aPackage.getRemark() == null && holder.remarkTextView != null) {
            holder.remarkTextView.setVisibility(View.INVISIBLE);
        }

        // Each branch sets the visibility of both the type badge and the sold-out label, so a
        // recycled row never keeps the previous package's badge.
        if (aPackage.isInStock()) {

            holder.soldOutText.setVisibility(View.INVISIBLE);

            if (TextUtils.isEmpty(aPackage.getType())) {
                holder.typeTextView.setVisibility(View.INVISIBLE);
            } else {

                // One fixed type value gets replacement text and a green text color; every other
                // type is shown as is, in the layout's dark color.
                if (aPackage.getType().equals("ספורט ואירועים")) {
                    holder.typeTextView.setText("כולל כרטיס לאירוע");
                    holder.typeTextView.setTextColor(ContextCompat.getColor(holder.container.getContext(), R.color.a_green));
                } else {
                    holder.typeTextView.setText(aPackage.getType());
                    holder.typeTextView.setTextColor(ContextCompat.getColor(holder.container.getContext(), R.color.text_dark));
                }

                holder.typeTextView.setVisibility(View.VISIBLE);
                // The type background must be a GradientDrawable. It is filled white each time the
                // badge is shown.
                GradientDrawable drawable = (GradientDrawable) holder.typeTextView.getBackground();
                drawable.setColor(Color.WHITE);
            }

        } else {
            holder.typeTextView.setVisibility(View.INVISIBLE);
            holder.soldOutText.setVisibility(View.VISIBLE);
        }

        // This runs for every row, so a recycled row's image turns back to color when the new
        // package is in stock.
        App.setGrayScaleOrColor(holder.packageImageView, aPackage.isInStock());

        return convertView;
    }

    private void setPriceLayout(Package aPackage, HolderPackage holder) {
        // After this guard, exactly one of the two price containers is visible. Type is trimmed
        // before the comparison, so a padded flight type still selects the flights layout with its
        // fixed extra text.
        if (aPackage.getType() == null || aPackage.getPrice() == null) {
            holder.flightsPriceContainer.setVisibility(View.GONE);
            holder.regularPriceContainer.setVisibility(View.GONE);
            return;
        }

        if (aPackage.getType().trim().equals("טיסה")) {

            holder.flightsPriceContainer.setVisibility(View.VISIBLE);
            holder.regularPriceContainer.setVisibility(View.GONE);
            holder.flightsPriceTextView.setText(App.getPriceChar(aPackage.getPrice()));
            holder.flightsAdditionalDataTextView.setText("כולל כבודה");

        } else {

            holder.flightsPriceContainer.setVisibility(View.GONE);
            holder.regularPriceContainer.setVisibility(View.VISIBLE);
            holder.startPriceTextView.setText(App.getPriceChar(aPackage.getPrice()));

        }
    }

    /**
     * Until a listener is set, onClick returns at once and taps do nothing.
     */
    public void setPackagesListAdapterItemClickListener(PackagesListAdapterItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (mListener == null)
            return;

        // The tag is the position set in getView, looked up in the current mItems.
        Package aPackage = getItem((int) v.getTag());
        mListener.onAdapterItemClicked(aPackage);

        // Logs the click time in seconds to three decimals. For example, 12345678 ms is logged as
        // "12345.678".
        Log.i(":::onPackageClicked", "Adapter + " + String.format(Locale.ENGLISH, "%.3f", (System.currentTimeMillis() / 1000.0)));
    }

    /**
     * One holder is built per inflated row and kept as the row's tag, so the findViewById lookups
     * run only when a row is inflated.
     */
    public static class HolderPackage {

        RelativeLayout container;
        ImageView packageImageView;
        LinearLayout regularPriceContainer;
        RelativeLayout flightsPriceContainer;
        TextView startPriceTextView;
        AppCompatTextView flightsPriceTextView;
        AppCompatTextView flightsAdditionalDataTextView;
        TextView remarkTextView;
        TextView soldOutText;
        TextView typeTextView;
        TextView titleTextView;
        TextView subTitleTextView;

        HolderPackage(View itemView) {
            container = itemView.findViewById(R.id.container);
            packageImageView = itemView.findViewById(R.id.package_image);
            regularPriceContainer = itemView.findViewById(R.id.item_package_price_regular);
            flightsPriceContainer = itemView.findViewById(R.id.item_package_price_flights_layout);
            startPriceTextView = itemView.findViewById(R.id.package_price_value_tv);
            flightsPriceTextView = itemView.findViewById(R.id.item_package_flights_price);
            flightsAdditionalDataTextView = itemView.findViewById(R.id.item_package_flights_additional_data);
            remarkTextView = itemView.findViewById(R.id.hint_remark_tv);
            soldOutText = itemView.findViewById(R.id.hint_type_sold_out);
            typeTextView = itemView.findViewById(R.id.hint_type);
            titleTextView = itemView.findViewById(R.id.package_title_tv);
            subTitleTextView = itemView.findViewById(R.id.package_subtitle_tv);
        }
    }

    public interface PackagesListAdapterItemClickListener {

        void onAdapterItemClicked(Package item);
    }
}
