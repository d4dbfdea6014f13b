/*
 * A ScrollView that hands every child focus request to the default handling, except one whose
 * focused view is a WebView.
 */
package com.ixreto.bo_nauf.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.widget.ScrollView;

public class ScrollViewPreventAutoScroll extends ScrollView {
    public ScrollViewPreventAutoScroll(final Context context) {
        this(context, null);
    }

    public ScrollViewPreventAutoScroll(final Context context, final AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public ScrollViewPreventAutoScroll(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    public void requestChildFocus(View child, View focused) {
        if (focused instanceof WebView) { // ignore focus requests from a WebView so the view does not scroll to it
            return;
        }

        // The default ScrollView handling scrolls the newly focused child into view.
        super.requestChildFocus(child, focused);
    }
}
