/*
 * Action bar with navigate, menu and search icons whose taps go to an OnEventListener. navigateBtn
 * and onEventListener are static and shared by every instance, while menuIcon and
 * actionBarSearchBtn belong to each instance. setNavBtnVisibility swaps the navigate and search
 * buttons, so only one of them shows at a time.
 */
package com.ixreto.bo_nauf.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixreto.bo_nauf.R;

public class FlyingCarpetActionBar  extends RelativeLayout {

    public  ImageView menuIcon;
    /**
     * Reassigned by each constructor call, so it refers to the button of the most recent instance.
     */
    public static ImageView navigateBtn  ;
    public static OnEventListener onEventListener ;
    public ImageView actionBarSearchBtn ;
    public interface  OnEventListener {
        void onNavigate();
        void onShowMenu();
        void onSearch();
    }

    public FlyingCarpetActionBar(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.flying_carpet_action_bar, this, true);
        navigateBtn = findViewById(R.id.action_bar_navigate_icon_iv);
        menuIcon = findViewById(R.id.action_bar_menu_icon_iv);
        actionBarSearchBtn = findViewById(R.id.action_bar_search);

        // Each handler checks the shared listener at tap time. A listener set later still receives
        // taps, and taps made while none is set are ignored.
        navigateBtn.setOnClickListener( view -> {
            if (onEventListener!=null )
                onEventListener.onNavigate();
        });

        menuIcon.setOnClickListener( view -> {
            if (onEventListener!=null )
                onEventListener.onShowMenu();
        });

        actionBarSearchBtn.setOnClickListener( v -> {
            if (onEventListener!=null )
                onEventListener.onSearch();
        });
    }

    public OnEventListener getOnEventListener() {
        return onEventListener;
    }

    public void setOnEventListener(OnEventListener onEventListener) {
        FlyingCarpetActionBar.onEventListener = onEventListener;
    }

    public ImageView getNavigateBtn() {
        return navigateBtn;
    }
    public ImageView getMenuBtn() {
        return menuIcon;
    }
    public void setMenuBtnVisibility(boolean visibility) {
        if (visibility)
            menuIcon.setVisibility(View.VISIBLE);
        else
            menuIcon.setVisibility(View.INVISIBLE);
    }
    public void setNavBtnVisibility(boolean visibility) {
        // Showing navigate removes search with GONE. Hiding navigate keeps its space with
        // INVISIBLE and shows search.
        if (visibility) {
            navigateBtn.setVisibility(VISIBLE);
            actionBarSearchBtn.setVisibility(GONE);
        }
        else {
            navigateBtn.setVisibility(INVISIBLE);
            actionBarSearchBtn.setVisibility(VISIBLE);

        }
    }

    /**
     * Reads the static button, so the answer reflects the most recently constructed instance.
     */
    public boolean isNavVisible() {
        return navigateBtn.getVisibility() == View.VISIBLE;
    }



}
