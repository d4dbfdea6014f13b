/*
 * Shows a strip of menu buttons in a RecyclerView inflated from menu_strip_new. setData drops any
 * item with id "coupons" and hands the rest, with the current strip listener, to a MenuAdapter. It
 * then sets visibility and overscroll from how many items remain. The listener must be set with
 * setListiner before setData, because the adapter receives the listener held at that moment.
 */
package com.ixreto.bo_nauf.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.ixreto.bo_nauf.R;
import com.ixreto.bo_nauf.network.responce.dto.MenuItem;
import com.ixreto.bo_nauf.ui.adapters.MenuAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MenuStrip extends RelativeLayout {
    public interface OnMenuStripListener {
        public void onMenuStripButtonClicked(String id, String page);
    }

    OnMenuStripListener mListener;
    HashMap<String, String> mMap;

    public void setListiner(OnMenuStripListener listener) {
        this.mListener = listener;
    }

    public MenuStrip(Context context) {
        this(context, null);
    }

    public MenuStrip(Context context, AttributeSet attrs) {
        this(context, attrs, -1);

    }

    public MenuStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.menu_strip_new,
                this, true);
        mMap = new HashMap<String, String>(0);
    }

    public void setData(final List<MenuItem> items) {
        // Null or empty input leaves the strip as it was.
        if (items == null || items.size() == 0)
            return;

        List<MenuItem> visibleItems = new ArrayList<MenuItem>(0);
        int itemsCount = items.size();
        for (int i = 0; i < itemsCount; i++) {
            // For example, [home, coupons, news] leaves two visible items. Each item's id must be
            // non-null here.
            if (!items.get(i).getId().equals("coupons")) {
                visibleItems.add(items.get(i));
            }
        }

        MenuAdapter adapter = new MenuAdapter(visibleItems, mListener);
        RecyclerView mRecyclerView = findViewById(R.id.menu_strip_new_recycler_view);

        int visibleItemCount = visibleItems.size();
        // Both views are made visible first, so a strip hidden by an earlier one-item call
        // reappears.
        mRecyclerView.setVisibility(VISIBLE);
        findViewById(R.id.recycler_bg).setVisibility(VISIBLE);

        switch (visibleItemCount) {
            case 1:

                // With a single item, the strip and its background are hidden entirely.
                mRecyclerView.setVisibility(GONE);
                ImageView imageView = findViewById(R.id.recycler_bg);
                imageView.setVisibility(GONE);

                break;

            case 2:
                // Two to four items disable overscroll; five or more, or zero when every item was
                // coupons, fall to the default and allow it.
                mRecyclerView.setOverScrollMode(OVER_SCROLL_NEVER);
                break;

            case 3:
                mRecyclerView.setOverScrollMode(OVER_SCROLL_NEVER);
                break;

            case 4:
                mRecyclerView.setOverScrollMode(OVER_SCROLL_NEVER);
                break;

            default:
                mRecyclerView.setOverScrollMode(OVER_SCROLL_ALWAYS);


        }

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(adapter);
    }

    private View.OnClickListener mItemOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Content id if exists
            if (mListener == null || view.getTag() == null)
                return;
            try {
                String tag = (String) view.getTag();
                // The tag is cast to String and looked up in mMap for the title; a non-String tag
                // throws, and the exception is only printed.
                String title = mMap.get(tag);

                mListener.onMenuStripButtonClicked(tag, title);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };
}
