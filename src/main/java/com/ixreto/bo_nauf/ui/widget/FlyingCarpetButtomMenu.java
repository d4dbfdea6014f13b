/*
 * Bottom menu with two image buttons, main screen and site. The view handles their taps itself and
 * passes them by view id to an optional OnButomMenuActionListener. Both constructors inflate the
 * same layout through initiate, so the view works whether it is created from code or from XML.
 */
package com.ixreto.bo_nauf.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixreto.bo_nauf.R;

public class FlyingCarpetButtomMenu extends RelativeLayout implements View.OnClickListener {

    private OnButomMenuActionListener onButomMenuActionListener ;
    private ImageView mainBtn , siteBtn ;
    public interface OnButomMenuActionListener {
        void goToMainScreen() ;
        void goToFlyingCarpetSite();
    }

    public FlyingCarpetButtomMenu(Context context) {
        super(context);
        initiate();
    }

    public FlyingCarpetButtomMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        initiate();
    }

    private void initiate() {
        LayoutInflater.from(getContext()).inflate(R.layout.buttom_menu , this , true );
        siteBtn = findViewById(R.id.imageViewSite);
        mainBtn = findViewById(R.id.imageViewMain);
        siteBtn.setOnClickListener(this);
        mainBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the tapped view's id, and drops taps when no listener is set.
        switch (view.getId()) {
            case R.id.imageViewMain:
                if (onButomMenuActionListener!=null) {
                    onButomMenuActionListener.goToMainScreen();
                }
                break;
            case R.id.imageViewSite:
                if (onButomMenuActionListener!=null) {
                    onButomMenuActionListener.goToFlyingCarpetSite();
                }
                break;
        }
    }

    public OnButomMenuActionListener getOnButomMenuActionListener() {
        return onButomMenuActionListener;
    }

    public void setOnButomMenuActionListener(OnButomMenuActionListener onButomMenuActionListener) {
        this.onButomMenuActionListener = onButomMenuActionListener;
    }
    /**
     * GONE takes the main button out of the layout, and nothing in this class makes it visible
     * again.
     */
    public void hideButton(){
        mainBtn.setVisibility(GONE);
    }
}
