/*
 * Builds a row of equally weighted toggle buttons from a list of Tab objects and makes them act as
 * a single choice. Each button's id is its 1-based position, and the tabs list holds entries in
 * the same order, so the shared checked-change listener finds the Tab at index id - 1. When one
 * button changes state, the listener unchecks every other button, then reports the Tab to the
 * registered OnScrollingTabViewListener, if one is set.
 */
package com.ixreto.bo_nauf.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import androidx.annotation.Nullable;

import com.ixreto.R;
import com.ixreto.bo_nauf.network.responce.dto.Tab;

import java.util.ArrayList;
import java.util.List;

public class ScrollingTabView extends RelativeLayout {
    private LinearLayout tabsContainer;
    private ScrollingTabView.OnScrollingTabViewListener onScrollingTabViewListener;

    private List<Pair<Integer, Pair<Tab, ToggleButton>>> tabs = new ArrayList<>();
    private Drawable tabSelectorDrawable = null;

    public ScrollingTabView(Context context) {
        super(context);
        initiate();
    }

    public ScrollingTabView(Context context, @Nullable AttributeSet attrs) {
        // Only this XML constructor reads the tab_selector attribute; the one-argument constructor
        // leaves tabSelectorDrawable null, so its buttons keep their default background. The
        // finally block recycles the TypedArray even if reading fails.
        super(context, attrs);
        TypedArray a =
                context.obtainStyledAttributes(attrs, R.styleable.tab_control, 0, 0);

        try {
            tabSelectorDrawable = a.getDrawable(R.styleable.tab_control_tab_selector);
        } finally {
            a.recycle();
        }

        initiate();
    }

    private void initiate() {
        LayoutInflater.from(getContext()).inflate(com.ixreto.bo_nauf.R.layout.scrolling_tab_view, this, true);

        tabsContainer = findViewById(com.ixreto.bo_nauf.R.id.tab_group);
    }


    private CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            clearAllExcept(compoundButton);
            if (onScrollingTabViewListener != null) {
                // The callback runs on any change of checked state, since isChecked is not read;
                // the button with id 3 reports the Tab at index 2.
                onScrollingTabViewListener.onTabSelected(tabs.get(compoundButton.getId() - 1).second.first);
            }
        }
    };

    /**
     * Replaces the buttons and entries of an earlier call, so ids start at 1 again. Equal
     * weights against a weight sum of the tab count give equal widths, e.g. four tabs get a
     * quarter each.
     */
    public void setTabs(List<Tab> tabs) {
        int counter = 0;
        tabsContainer.removeAllViews();
        this.tabs.clear();
        tabsContainer.setWeightSum(tabs.size());
        for (Tab tab : tabs) {
            counter++;
            final ToggleButton newTab = createTab(tab, counter, 1);
            tabsContainer.addView(newTab);
            this.tabs.add(new Pair<>(counter, new Pair<>(tab, newTab)));
        }
    }

    private ToggleButton createTab(final Tab tab, int id, float weight) {
        ToggleButton button;
        button = new ToggleButton(getContext());
        button.setId(id);
        button.setText(tab.getTitle());
        if (tabSelectorDrawable != null) button.setBackground(tabSelectorDrawable);
        button.setButtonDrawable(com.ixreto.bo_nauf.R.drawable.null_selector);
        button.setGravity(Gravity.CENTER);
        // Padding values are raw pixels, not dp.
        button.setPadding(7, 10, 7, 10);
        button.setTextOff(tab.getTitle());
        button.setTextOn(tab.getTitle());
        button.setChecked(false);
        // RadioGroup.LayoutParams is a LinearLayout.LayoutParams, so a width of 0 with a weight
        // sizes the button by its share of the container.
        button.setLayoutParams(new RadioGroup.LayoutParams(
                0,
                ViewGroup.LayoutParams.MATCH_PARENT, weight));
        button.setOnCheckedChangeListener(listener);
        return button;
    }

    /**
     * Every child is cast to ToggleButton, which holds because setTabs removes all views before
     * adding only its own buttons.
     */
    private void clearAllExcept(CompoundButton v) {

        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            ToggleButton current = ((ToggleButton) tabsContainer.getChildAt(i));
            if (current.getId() != v.getId()) {
                // The listener is detached while unchecking, so these changes do not re-enter
                // onCheckedChanged and report other tabs; it is restored afterwards.
                current.setOnCheckedChangeListener(null);
                current.setChecked(false);
                current.setOnCheckedChangeListener(listener);
            }
        }
    }

    public ScrollingTabView.OnScrollingTabViewListener getOnScrollingTabViewListener() {
        return onScrollingTabViewListener;
    }

    public void setOnScrollingTabViewListener(ScrollingTabView.OnScrollingTabViewListener onScrollingTabViewListener) {
        this.onScrollingTabViewListener = onScrollingTabViewListener;
    }

    public interface OnScrollingTabViewListener {
        void onTabSelected(Tab tabSelected);
    }
}
