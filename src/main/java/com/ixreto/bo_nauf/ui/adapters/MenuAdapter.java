/*
 * Fills menu items with a title and a Picasso-loaded icon, and reports a tap on an icon to the
 * MenuStrip listener with the item's id and its shown title. Item width comes from the full
 * display width: exactly four fit when there are four or fewer items, and about four and a half
 * show when there are more. Each bind first resets visibility and the icon tag, and the icon
 * becomes clickable only after its image loads. On KitKat it asks Play Services to update the
 * security provider before loading and ignores any failure.
 */
package com.ixreto.bo_nauf.ui.adapters;

import android.content.res.Resources;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixreto.bo_nauf.R;
import com.ixreto.bo_nauf.network.responce.dto.MenuItem;
import com.ixreto.bo_nauf.ui.widget.MenuStrip;
import com.google.android.gms.security.ProviderInstaller;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.MenuViewHolder> {

    private List<MenuItem> list;
    MenuStrip.OnMenuStripListener mListener;

    public MenuAdapter(List<MenuItem> list, MenuStrip.OnMenuStripListener listener) {
        this.list = list;
        mListener = listener;
    }

    @Override
    public MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MenuViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_menu, parent, false));
    }

    @Override
    public void onBindViewHolder(MenuViewHolder viewHolder, int position) {
        try {
            MenuItem item = list.get(position);
            // The width is the whole display, not the parent's width. On a 1080 px screen, four or
            // fewer items get 1080 / 4 = 270 px each. Five or more get 1080 / 4.45 ≈ 242.7, cast
            // down to 242 px.
            if (list.size() <= 4) {
                viewHolder.itemContainer.setLayoutParams(new LinearLayout.LayoutParams(Resources.getSystem().getDisplayMetrics().widthPixels / 4, ViewGroup.LayoutParams.WRAP_CONTENT));
            } else {
                double itemWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
                itemWidth = itemWidth / 4.45;
                viewHolder.itemContainer.setLayoutParams(new LinearLayout.LayoutParams((int) itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            viewHolder.itemTitle.setText(item.getTitle());
            // A recycled holder may carry a hidden item or icon and the previous item's id.
            viewHolder.itemContainer.setVisibility(View.VISIBLE);
            viewHolder.itemImage.setVisibility(View.VISIBLE);
            viewHolder.itemImage.setTag(null);
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                // Any exception is swallowed, so the icon load below still runs even if the
                // provider update fails.
                try {
                    ProviderInstaller.installIfNeeded(viewHolder.itemContainer.getContext());
                } catch (Exception e) {

                }
            }

            Picasso.get().load(item.getIcon()).into(viewHolder.itemImage, new Callback() {
                @Override
                public void onSuccess() {
                    Log.e("picasso", "imgae uploaded");
                    // The click listener and the id tag are set only after the icon loads; until
                    // then the cleared tag makes a tap do nothing. If loading fails, the icon is
                    // hidden.
                    viewHolder.itemImage.setOnClickListener(v -> {
                        // A null tag means the icon has not finished loading for this binding, so
                        // the tap is ignored.
                        if (mListener != null && v.getTag() != null) {
                            try {
                                String id = (String) v.getTag();
                                // The title is read from the view at tap time, so it is whatever
                                // item is bound to the holder at that moment.
                                String menuTitle = viewHolder.itemTitle.getText().toString();
                                mListener.onMenuStripButtonClicked(id, menuTitle);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    viewHolder.itemImage.setTag(item.getId());
                }

                @Override
                public void onError(Exception e) {
                    Log.e("picasso", e.getMessage());
                    viewHolder.itemImage.setVisibility(View.INVISIBLE);
                }
            });
        } catch (NullPointerException | IndexOutOfBoundsException ignored) {
            viewHolder.itemContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // The list passed to the constructor must be non-null, or this call throws.
        return list.size();
    }

    class MenuViewHolder extends RecyclerView.ViewHolder {

        LinearLayout itemContainer;
        ImageView itemImage;
        TextView itemTitle;

        MenuViewHolder(View itemView) {
            super(itemView);

            itemContainer = itemView.findViewById(R.id.list_item_menu_container);
            itemImage = itemView.findViewById(R.id.list_item_menu_image);
            itemTitle = itemView.findViewById(R.id.list_item_menu_title);
        }

    }

}
