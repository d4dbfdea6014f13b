/*
 * Action bar with navigate and menu icons that passes taps to an OnEventListener. The navigate
 * button and the listener are static fields, so every instance shares them. Each new instance
 * replaces navigateBtn, and a listener set through any instance receives taps from all of them.
 */
package com.ixreto.bo_nauf.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixreto.bo_nauf.R;

public class CouponsFlyingCarpetActionBar extends RelativeLayout {

    /**
     * Holds the navigate icon of the most recently constructed instance, which getNavigateBtn and
     * setNavBtnVisibility act on.
     */
    public static ImageView navigateBtn  ;
    public static OnEventListener onEventListener ;
    private ImageView menuIcon;


    public ImageView getNavigateBtn() {
        return navigateBtn;
    }
    public ImageView getMenuBtn() {
        return menuIcon;
    }
    /**
     * INVISIBLE keeps the button's space in the layout.
     */
    public void setNavBtnVisibility(boolean visibility) {
        if (visibility)
        navigateBtn.setVisibility(VISIBLE);
        else
            navigateBtn.setVisibility(INVISIBLE);
    }

    public interface  OnEventListener {
        void onNavigate();
        void onShowMenu();
    }

    public CouponsFlyingCarpetActionBar(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.flying_carpet_action_bar, this, true);
        navigateBtn = findViewById(R.id.action_bar_navigate_icon_iv);
        menuIcon = findViewById(R.id.action_bar_menu_icon_iv);

        navigateBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the shared listener at tap time, and ignores taps made before one is set.
                if (onEventListener!=null )
                    onEventListener.onNavigate();
            }
        });

        menuIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onEventListener!=null )
                    onEventListener.onShowMenu();

            }
        });



    }

    public OnEventListener getOnEventListener() {
        return onEventListener;
    }

    /**
     * Writes the shared static field, replacing the listener for every instance.
     */
    public void setOnEventListener(OnEventListener onEventListener) {
        CouponsFlyingCarpetActionBar.onEventListener = onEventListener;
    }

}
