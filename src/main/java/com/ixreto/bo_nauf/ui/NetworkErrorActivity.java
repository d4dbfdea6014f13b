/*
 * Shows a network error screen for a failed loader: it reads the loader id and an error code from
 * the launching intent, shows the code, and finishes at once when the loader id is missing. Retry
 * returns RESULT_OK and back returns RESULT_CANCELED, both carrying the loader id and, when App
 * holds one, the last action id recorded for that loader.
 */
package com.ixreto.bo_nauf.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.ixreto.bo_nauf.App;
import com.ixreto.bo_nauf.R;

public class NetworkErrorActivity extends FragmentActivity {

	public static final String KEY_LOADER_ID = "loaderId";
	public static final String CODE = "code";
	public static final String KEY_EXTRA_DATA_ID = "extraDataId";

	/**
	 * Loader id taken from the launching intent and returned with every result.
	 */
	int mId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.network_error);
		Intent intent = getIntent();
		if (intent == null)
			finish();
		else {
			Bundle extras = intent.getExtras();
			// -1 is the default for a missing KEY_LOADER_ID, so an intent without that extra
			// finishes the screen.
			if (extras == null || extras.isEmpty() || intent.getIntExtra(KEY_LOADER_ID, -1) == -1)
				finish();
			else {
				mId = intent.getIntExtra(KEY_LOADER_ID, -1);
				((TextView) findViewById(R.id.error_code_number))
						.setText(getString(R.string.error_number, intent.getIntExtra(CODE, -1)));
			}
		}

		// Retry returns RESULT_OK with the loader id, identifying which request to run again.
		findViewById(R.id.try_again).setOnClickListener(view -> {
			Intent resultIntent = new Intent();
			resultIntent.putExtra(KEY_LOADER_ID, mId);
			addDataExtraAction(resultIntent);
			setResult(RESULT_OK, resultIntent);
			finish();
		});

	}

	/**
	 * Adds the action id only when it is non-empty; a null or empty value leaves the key out.
	 */
	private void addDataExtraAction(Intent intent) {
		String lastActionId = App.getInstance().getLastActionId(mId);
		if (!TextUtils.isEmpty(lastActionId)) {
			intent.putExtra(KEY_EXTRA_DATA_ID, lastActionId);
		}
	}

	/**
	 * Destroys the loader under mId in this activity's loader manager and cancels with
	 * RESULT_CANCELED, still returning the loader id and the last action id.
	 */
	@Override
	public void onBackPressed() {
		getSupportLoaderManager().destroyLoader(mId);

		Intent intent = new Intent();
		intent.putExtra(KEY_LOADER_ID, mId);
		addDataExtraAction(intent);
		intent.putExtra(KEY_EXTRA_DATA_ID, App.getInstance().getLastActionId(mId));
		setResult(RESULT_CANCELED, intent);
		finish();
		super.onBackPressed();
	}
}
