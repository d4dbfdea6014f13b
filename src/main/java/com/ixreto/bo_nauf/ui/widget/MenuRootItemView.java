/*
 * Builds one expandable side-menu row for a menu item: a title, an icon loaded with Picasso and,
 * when the item has children, a hidden column of child rows. Tapping a row with children toggles
 * that column open or shut with slide animations and swaps the arrow image. Tapping a childless
 * row, or a child row, is passed to the OnMenuItemClickListener. initiate() builds the child rows
 * before setDisplayData fills their texts by position, so child row i shows child i.
 */
package com.ixreto.bo_nauf.ui.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixreto.bo_nauf.R;
import com.ixreto.bo_nauf.network.responce.dto.MenuItem;
import com.ixreto.bo_nauf.ui.utils.ViewAnimator;
import com.ixreto.bo_nauf.utils.Animator;
import com.google.android.gms.security.ProviderInstaller;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

public class MenuRootItemView extends LinearLayout {
    private MenuItem item;
    private TextView title;
    private ImageView leftArrow;
    private OnMenuItemClickListener onMenuItemClickListener;
    private ImageView icon;
    private LinearLayout childsListView;
    /**
     * True while the child column is open; it flips on each tap of a row with children.
     */
    private boolean isExpanded = false;
    private static RelativeLayout rl_discounts;
    private Context mContext;

    public MenuRootItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        item = null;
        mContext = context;
        initiate();
    }

    public MenuRootItemView(Context context, MenuItem item) {
        super(context);
        this.item = item;
        mContext = context;
        initiate();
    }

    private void initiate() {
        LayoutInflater.from(getContext()).inflate(R.layout.menu_root_item, this, true);
        title = findViewById(R.id.menu_root_item_title);
        setLeftArrow(findViewById(R.id.menu_root_item_arrow_icon));
        icon = findViewById(R.id.menu_root_item_icon);

        childsListView = findViewById(R.id.childsLinearLayout);
        childsListView.setVisibility(GONE);
        // The AttributeSet constructor has no item, so an empty one is used and no child rows are
        // built.
        if (item != null) {
            buildChilds(item.getChildren());
        } else {
            item = new MenuItem();
        }
        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // A row with children only expands or collapses and never reports its own click.
                if (item.getChildren() != null && item.getChildren().size() > 0) {
                    if (isExpanded) {
                        animateChilds(false);
                        leftArrow.setImageResource(R.drawable.ic_arrow_left);
                        isExpanded = false;
                    } else {
                        animateChilds(true);
                        leftArrow.setImageResource(R.drawable.bluearrow);
                        isExpanded = true;
                    }
                } else {
                    if (onMenuItemClickListener != null)
                        onMenuItemClickListener.onMenuItemClick(item);
                }
            }
        });
        setDisplayData(item);
    }

    /**
     * Animates a single child row in or out only if its current shown state differs. Returns true
     * when hiding and false when showing; animateChilds ignores the result.
     */
    private boolean showView(View v, boolean show) {
        if (!show) {

            // isShown also checks ancestors, so the child rows of a hidden column count as not
            // shown and get the slide-down on expand.
            if (v.isShown()) {
                ViewAnimator.slideUp(getContext(), v);
                v.setVisibility(View.GONE);
            }
            return true;
        } else {

            if (!v.isShown()) {
                ViewAnimator.slideDown(getContext(), v);
                v.setVisibility(View.VISIBLE);
            }
            return false;
        }
    }

    private void animateChilds(boolean show) {
        // The child rows are switched first, then the container itself is expanded or collapsed.
        if (show) {

            for (int i = 0; i < childsListView.getChildCount(); i++) {
                showView(childsListView.getChildAt(i), true);
            }

            Animator.expand(childsListView);
        } else {
            for (int i = 0; i < childsListView.getChildCount(); i++) {
                showView(childsListView.getChildAt(i), false);
            }

            Animator.collapse(childsListView);
        }
    }

    private void buildChilds(List<MenuItem> items) {
        // Rows are built from the field item's children in list order, which setDisplayData relies
        // on to match texts by index.
        if (item.getChildren() != null && item.getChildren().size() > 0) {
            for (final MenuItem menuItem : item.getChildren()) {
                // Inflated without a parent, so the row gets the container's default layout params
                // when added.
                LinearLayout layout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.menu_child_item, null);
                // Each child row starts hidden until the parent row is expanded.
                layout.setVisibility(GONE);
                layout.setOnClickListener(view -> {
                    if (onMenuItemClickListener != null)
                        onMenuItemClickListener.onMenuChildItemClicked(item, menuItem);
                });
                childsListView.addView(layout);
            }

        }
    }

    public void setDisplayData(final MenuItem item) {
        this.item = item;
        if (title != null && item.getTitle() != null) {
            title.setText(item.getTitle());
        }


        if (icon != null && item.getIcon() != null) {


            // On KitKat the Play services security provider is updated before the image request;
            // any failure is ignored and the load still runs.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                try {
                    ProviderInstaller.installIfNeeded(mContext);
                } catch (Exception e) {

                }
            }

            Picasso.get().load(item.getIcon()).into(icon, new Callback() {
                @Override
                public void onSuccess() {

                    Log.e("picasso", "image uploaded");
                }

                @Override
                public void onError(Exception ex) {
                    Log.e("picasso", String.valueOf(ex.getMessage()));
                    icon.setVisibility(View.INVISIBLE);
                }
            });

        }


        // The special button background applies only to the item with id "rate" that has a nonzero
        // rate icon.
        if (icon != null && item.getRateIcon() != 0 && item.getId().equals("rate")) {
            icon.setBackgroundResource(R.drawable.new_button_side_menu_button);
        }

        if (item.getChildren() != null && item.getChildren().size() > 0) {
            // Child rows are built only once; later calls just rewrite their texts.
            if (childsListView.getChildCount() == 0) {
                buildChilds(item.getChildren());
            }
            for (int i = 0; i < childsListView.getChildCount(); i++) {
                ((TextView) childsListView.getChildAt(i).findViewById(R.id.menu_child_text)).setText(item.getChildren().get(i).getTitle());
            }

        }
    }

    public MenuItem getItem() {
        return item;
    }

    public void setItem(MenuItem item) {
        // Only swaps the reference; unlike setDisplayData, it updates no views and builds no
        // children.
        this.item = item;
    }

    public ImageView getLeftArrow() {
        return leftArrow;
    }

    public void setLeftArrow(ImageView leftArrow) {
        this.leftArrow = leftArrow;
    }

    public OnMenuItemClickListener getOnMenuItemClickListener() {
        return onMenuItemClickListener;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        this.onMenuItemClickListener = onMenuItemClickListener;
    }


}
