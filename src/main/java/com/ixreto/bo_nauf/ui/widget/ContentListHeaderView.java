/*
 * Header row for content lists, with a title, an icon and an optional filter button. The Activity
 * constructor uses a fixed search icon that triggers the activity's back action, and shows the
 * filter button only when asked. The other two constructors go through initiate, which passes a
 * MenuItem to setDisplayData so its title and remote icon appear. setDisplayData can be called
 * again later to swap in new content.
 */
package com.ixreto.bo_nauf.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixreto.bo_nauf.R;
import com.ixreto.bo_nauf.network.responce.dto.MenuItem;
import com.google.android.gms.security.ProviderInstaller;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class ContentListHeaderView extends RelativeLayout {

    private MenuItem displayData;
    private TextView title;
    private ImageView icon;
    private RelativeLayout iconContainer;
    private boolean isShowIconWiteBorder = true;
    public interface OnFilterHeaderClickListener {
        void onFilterHeaderClick();
    }

    private OnFilterHeaderClickListener filterListener;

    /**
     * Builds the header without a MenuItem: displayData stays null and setDisplayData is never
     * run.
     */
    public ContentListHeaderView(Activity context , String titleIn , ContentListHeaderView.OnFilterHeaderClickListener  onFilterHeaderClickListener , boolean isFilter  ) {
        super(context);

        LayoutInflater.from(getContext()).inflate(R.layout.content_list_header, this, true);
        title = findViewById(R.id.tcontent_list_header_title);
        icon = findViewById(R.id.content_list_header_icon);
        iconContainer= findViewById(R.id.icon);
        final ImageView filterBtn = findViewById(R.id.filter_button);
         filterListener = onFilterHeaderClickListener;

        icon.setBackgroundResource(R.drawable.search_button);
            iconContainer.setVisibility(View.VISIBLE);


        // GONE rather than INVISIBLE, so the hidden button takes no room.
        if (isFilter)
            filterBtn.setVisibility(View.VISIBLE);

        else
            filterBtn.setVisibility(View.GONE);

        final Activity activity = context;
        iconContainer.setOnClickListener(v -> {
            activity.onBackPressed();
        });

        // Calls the listener with no null check, so pass a listener whenever isFilter is true.
        filterBtn.setOnClickListener(v -> {
            filterListener.onFilterHeaderClick();
        });

        title.setText(titleIn);
    }

    /**
     * Used when inflated from XML, where no MenuItem exists yet, so initiate supplies an empty
     * one.
     */
    public ContentListHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        displayData = null;
        initiate();
    }

    public ContentListHeaderView(Context context , MenuItem content){
        super(context);
        displayData = content;
        initiate();
    }


    private void initiate() {
        LayoutInflater.from(getContext()).inflate(R.layout.content_list_header, this, true);
        title = findViewById(R.id.tcontent_list_header_title);
        icon = findViewById(R.id.content_list_header_icon);
        iconContainer= findViewById(R.id.icon);
        // An empty MenuItem gives setDisplayData a non-null item to read.
        if(displayData == null) {displayData = new MenuItem();}
        setDisplayData(displayData);
    }

    /**
     * content must not be null. The title is replaced only when one is given, and the icon is
     * loaded only when its string is non-empty. Otherwise the icon container becomes INVISIBLE and
     * keeps its space.
     */
    public void setDisplayData( MenuItem content ) {
        displayData = content;
        if(title != null && content.getTitle()!= null) {
            title.setText(content.getTitle());
        }
        if(icon != null && content.getIcon()!= null && !content.getIcon().equals("")) {

            iconContainer.setVisibility(View.VISIBLE);
            // On Android 4.4 the Play services security provider is updated before the remote load
            // so that secure connections use a current provider. Any failure is ignored and the
            // load still runs.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                try {
                    ProviderInstaller.installIfNeeded(getContext());
                } catch (Exception e) {

                }
            }
            // Loads asynchronously. The callbacks only log the outcome and change nothing else.
            Picasso.get()
                    .load(content.getIcon())
                    .into(icon, new Callback() {
                        @Override
                        public void onSuccess() {
                            Log.e("picasso", "imgae uploaded");
                        }

                        @Override
                        public void onError(Exception e) {
                            Log.e("picasso", String.valueOf(e.getMessage()));
                        }
                    });

        } else {
            iconContainer.setVisibility(View.INVISIBLE);
        }
    }

    public boolean isShowIconWiteBorder() {
        return isShowIconWiteBorder;
    }

    /**
     * Only toggles the icon container, and a later setDisplayData call can change its visibility
     * again.
     */
    public void setShowIconWiteBorder(boolean isShowIconWiteBorder) {
        this.isShowIconWiteBorder = isShowIconWiteBorder;
        if (isShowIconWiteBorder)
            iconContainer.setVisibility(View.VISIBLE);
        else
            iconContainer.setVisibility(View.INVISIBLE);
    }
}
