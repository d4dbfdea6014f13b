/*
 * Shows a text message passed in the launching intent under KEY_MESSAGE, with buttons to close the
 * screen or copy the text to the clipboard; a missing or empty message shows a fallback line
 * instead.
 */
package com.ixreto.bo_nauf.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ixreto.bo_nauf.R;

public class DialogActivity extends AppCompatActivity {

    /**
     * Intent extra key read in onCreate; callers put the message text under it.
     */
    public static final String KEY_MESSAGE = "msg";

    TextView mText;
    Button mClose;
    Button mCopy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_activity);

        // Touches outside the window do not finish the activity; only the close button does.
        setFinishOnTouchOutside(false);

        mText = findViewById(R.id.text);
        mClose = findViewById(R.id.close);
        mCopy = findViewById(R.id.copy);

        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               finish();
            }
        });

        mCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies whatever the text view holds when tapped, so the fallback line is copied
                // when no message was given.
                ClipData clip = ClipData.newPlainText("Raw Json", mText.getText());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(DialogActivity.this,"Text Copied!",Toast.LENGTH_SHORT).show();
            }
        });

        if (getIntent() == null ) {
            finish();
            return;
        }

        String msg = getIntent().getStringExtra(KEY_MESSAGE);
        if (TextUtils.isEmpty(msg)) {
            msg = "Opps, Nothing to show...";
        }

        mText.setText(msg);

    }


}
