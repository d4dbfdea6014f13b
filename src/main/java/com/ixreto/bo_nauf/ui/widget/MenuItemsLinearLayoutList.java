/*
 * Shows a vertical list of expandable menu rows, one MenuRootItemView per data item. Any change to
 * the data rebuilds every row. Each row's leaf and child clicks are forwarded, together with the
 * row view, to a single OnItemClickListener.
 */
package com.ixreto.bo_nauf.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.ixreto.bo_nauf.network.responce.dto.MenuItem;

import java.util.ArrayList;
import java.util.List;

public class MenuItemsLinearLayoutList extends LinearLayout {

    private List<MenuItem> dataItems = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    public List<MenuItem> getDataItems() {
        return dataItems;
    }

    public void setDataItems(List<MenuItem> dataItems) {
        // Keeps the caller's list itself rather than a copy, then rebuilds the rows from it.
        this.dataItems = dataItems;
        buildList();
    }

    public void addDataItem(MenuItem item) {
        // Appending rebuilds all rows, not just the new one.
        dataItems.add(item);
        buildList();
    }

    public MenuItemsLinearLayoutList(Context context) {
        super(context);
        init();
    }

    public MenuItemsLinearLayoutList(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MenuItemsLinearLayoutList(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Full width, with the height wrapping the rows.
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    public void buildList() {
        // Clearing first keeps repeated builds from duplicating rows.
        this.removeAllViews();
        setOrientation(LinearLayout.VERTICAL);
        for (final MenuItem item : dataItems) {
            final MenuRootItemView viewItem = new MenuRootItemView(getContext(), item);
            viewItem.setOnMenuItemClickListener(new OnMenuItemClickListener() {

                @Override
                public void onMenuItemClick(MenuItem item) {
                    // The listener is read at click time, so it may be set before or after the
                    // rows are built; with none set, clicks are dropped.
                    if (onItemClickListener == null)
                        return;
                    onItemClickListener.onItemClick(viewItem, item);
                }

                @Override
                public void onMenuChildItemClicked(MenuItem rootItem, MenuItem item) {
                    if (onItemClickListener == null)
                        return;
                    onItemClickListener.onChildItemClick(viewItem, rootItem, item);
                }
            });
            this.addView(viewItem, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            this.invalidate();
        }

    }

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * onItemClick fires for a row without children; onChildItemClick fires for one of a row's
     * child entries, along with its parent item.
     */
    public interface OnItemClickListener {
        public void onItemClick(MenuRootItemView view, MenuItem item);

        public void onChildItemClick(MenuRootItemView view, MenuItem parentItem, MenuItem childItem);

    }
}
