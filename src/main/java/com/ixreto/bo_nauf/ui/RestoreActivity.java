/*
 * Lets the user request a password reset by email. The send button checks that the field is
 * non-empty and matches the platform email pattern, then asks Requester to restore the password
 * with this activity as callback. The server's reply arrives in getResponse, which shows a success
 * or not-found dialog. A bad address shows an error dialog instead and sends nothing.
 */
package com.ixreto.bo_nauf.ui;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.loader.content.Loader;

import com.ixreto.bo_nauf.R;
import com.ixreto.bo_nauf.network.RESTLoader;
import com.ixreto.bo_nauf.network.request.Requester;
import com.ixreto.bo_nauf.network.request.RequesterCallback;

@Deprecated
public class RestoreActivity extends BaseActivity implements View.OnClickListener, RequesterCallback  {

    private EditText restoreEmail;
    private Button send;
    /**
     * Holds the activity as the callback, because inside the anonymous click listener below this
     * would refer to the listener rather than the activity.
     */
    private RequesterCallback callback = this;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the menu button of the shared action bar on this screen; it is called before the
        // layout is set.
        hideButton();
        setContentView(R.layout.activity_restore);

        restoreEmail = findViewById(R.id.restore_email);
        send = findViewById(R.id.btn_restore);

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!TextUtils.isEmpty(restoreEmail.getText()) &&
                        Patterns.EMAIL_ADDRESS.matcher(restoreEmail.getText()).matches()) {
                    Requester.getInstance().restorePassword(getApplicationContext(), restoreEmail.getText().toString(), callback);
                } else {
                    showError(R.string.email_error);
                }
            }
        });
    }

    /**
     * Shows a dismiss-only dialog titled with the generic error string, with the given string
     * resource as its body; used here for an invalid address.
     */
    public void showError(int messageResId) {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.error))
                .setMessage(getString(messageResId))
                .setNeutralButton(getString(R.string.continue_btn), null)
                .show();
    }

    @Override
    public void getResponse(String response) {
        // Only the exact reply 1 counts as success; any other text, including an empty reply,
        // shows the email-not-found message.
        if(response.equals("1")) {
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.retrive_pass))
                    .setMessage(getString(R.string.password_sent))
                    .setNeutralButton(getString(R.string.continue_btn), null)
                    .show();
        } else {
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.retrive_pass))
                    .setMessage(getString(R.string.email_not_found))
                    .setNeutralButton(getString(R.string.continue_btn), null)
                    .show();
        }

    }

    public static void hideButton()
    {
        flyingCarpetActionBar.getMenuBtn().setVisibility(View.INVISIBLE);
    }

    @Override
    public void navigateBack() {

    }

    @Override
    public void openMenu() {

    }

    @Override
    protected void loadData(int id, String key) {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onNewJsonResponse(Loader<RESTLoader.RESTResponce> loader, String data) {

    }

    @Override
    public void finishAuthentication() {

    }
}
