/*
 * Inflates a sales menu row whose discounts area, when tapped, reports the current menu item's id
 * and title to the menu fragment's shared listener. It then signals the content activity's sales
 * header listener. setDisplayData fills the title and fetches the icon through the Volley-based
 * downloader, and the item it stores is what later taps report.
 */
package com.ixreto.bo_nauf.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixreto.bo_nauf.R;
import com.ixreto.bo_nauf.network.VolleySinglton;
import com.ixreto.bo_nauf.network.responce.dto.MenuItem;
import com.ixreto.bo_nauf.ui.ContentActivity;
import com.ixreto.bo_nauf.ui.fragment.MenuFragment;

public class MenuRootItemSalesView extends RelativeLayout {
    private MenuItem menuItem;
    private TextView title;
    private ImageView leftArrow;
    private OnMenuItemClickListener onMenuItemClickListener;
    private ImageView icon;
    private RelativeLayout rl_discounts;

    public MenuRootItemSalesView(Context context) {
        super(context);
        initiate();
    }

    public MenuRootItemSalesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initiate();
    }


    private void initiate() {
        LayoutInflater.from(getContext()).inflate(R.layout.menu_root_item_sales, this, true);
        // An empty placeholder item, so that a tap before setDisplayData still has an item to
        // read.
        menuItem = new MenuItem();
        title = findViewById(R.id.menu_root_item_title);
        leftArrow = findViewById(R.id.menu_root_item_arrow_icon);
        icon = findViewById(R.id.imageView1);

        rl_discounts = findViewById(R.id.rl_discounts);
        rl_discounts.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment listener is static and may be absent; the tap then reaches only the
                // sales listener.
                if (MenuFragment.getMenuFragmentListener() != null)
                    MenuFragment.getMenuFragmentListener().onMenuItemClick(menuItem.getId(), menuItem.getTitle());
                // Any exception from the sales call, including a missing listener, is printed
                // rather than crashing the tap.
                try {
                    ContentActivity.getSalesListener().onSalesHeaderClick();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void setDisplayData(MenuItem item) {
        menuItem = item;
        if (title != null)
            title.setText(item.getTitle());

        if (menuItem.getIcon() != null && icon != null) {
            VolleySinglton.getInstance().downloadImage(menuItem.getIcon(), new VolleySinglton.ImageDownloadListener() {

                @Override
                public void onErrorDownloadingImage() {
                    // INVISIBLE keeps the icon's space, so the title doesn't shift when the
                    // download fails.
                    icon.setVisibility(View.INVISIBLE);
                }


                @Override
                public void ImageDownloaded(Bitmap image) {
                    icon.setImageDrawable(new BitmapDrawable(image));
                }
            });

        }
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public OnMenuItemClickListener getOnMenuItemClickListener() {
        return onMenuItemClickListener;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        this.onMenuItemClickListener = onMenuItemClickListener;
    }

    public MenuItem getMenuItem() {
        return menuItem;
    }

    public void setMenuItem(MenuItem menuItem) {
        // Replaces only the item reported on tap; the title and icon shown are not refreshed.
        this.menuItem = menuItem;
    }


}
