/*
 * Dialog that shows terms text as HTML in a WebView, with an accept button and a close icon.
 * onCreate binds the views and then asks Requester for the texts, passing itself as the
 * RequesterCallback. getResponse loads the returned HTML into the body view. Accepting calls
 * FragmentTab2.agree(), and either button closes the dialog.
 */
package com.ixreto.bo_nauf.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;

import com.ixreto.bo_nauf.R;
import com.ixreto.bo_nauf.network.request.Requester;
import com.ixreto.bo_nauf.network.request.RequesterCallback;
import com.ixreto.bo_nauf.ui.FragmentTab2;

public class CustomDialogClass extends Dialog implements
        android.view.View.OnClickListener, RequesterCallback {

    public Activity c;
    public Dialog d;
    public Button yes;
    public ImageView exit;
    public WebView body;

    /**
     * Keeps the activity so getScale can reach its window service.
     */
    public CustomDialogClass(Activity a) {
        super(a);
        this.c = a;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_dialog);
        yes = findViewById(R.id.btn_yes);

        body = findViewById(R.id.agreement_text);

        yes.setOnClickListener(this);
        exit = findViewById(R.id.exit);
        exit.setOnClickListener(this);
        // The request goes out only after body is bound, since getResponse writes into it.
        Requester.getInstance().getTexts(getContext(), "cnt_membersTerms", "html", this);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_yes) {
            FragmentTab2.agree();
        } else if (id == R.id.exit) {
            CustomDialogClass.this.dismiss();
        }
        dismiss();
    }

    @Override
    public void finishAuthentication() {

    }

    /**
     * Loads the HTML string with JavaScript, built-in zoom and wide-viewport overview mode turned
     * on; the initial scale comes from getScale as a percentage.
     */
    @Override
    public void getResponse(String response) {
        body.getSettings().setJavaScriptEnabled(true);
        body.loadData(response,"text/html; charset=UTF-8", null);
        body.getSettings().setDefaultFontSize(14);
        body.getSettings().setBuiltInZoomControls(true);
        body.setPadding(10,10,10,10);

        body.setInitialScale(getScale());
        body.getSettings().setLoadWithOverviewMode(true);
        body.getSettings().setUseWideViewPort(true);
        Log.e("", ""+ response);
    }

    /**
     * Multiplies a display-width ratio by 0.62 and then by 100, and intValue truncates the result
     * to a whole percentage.
     */
    private int getScale(){
        Display display = ((WindowManager)c.getSystemService(Activity.WINDOW_SERVICE)).getDefaultDisplay();
        Double val = new Double(display.getWidth())/new Double(display.getWidth());
        val = val * 0.62;
        val = val * 100d;
        return val.intValue();
    }
}
