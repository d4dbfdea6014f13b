/*
 * Login form tab that collects an email and password and checks them when asked. The host passes a
 * click listener through newInstance, or the activity serves as one, and that listener receives
 * the login, forgot-password and social-login clicks. The tab itself handles only taps on the
 * field holders, focusing the matching field and raising the keyboard. The caller reads input
 * through validate, which either shows an alert for the first failed rule and returns null, or
 * returns the values as JSON.
 */
package com.ixreto.bo_nauf.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixreto.bo_nauf.R;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class FragmentTab1 extends Fragment implements View.OnClickListener {

    private View view;

    private Button facebook_login, login;
    private TextView forgotPassword;

    private RelativeLayout email_rl, pass_rl;
    private EditText email, pass;
    private View.OnClickListener onClickListener;

    /**
     * The listener lives only in a field, not in the arguments. If the system recreates the
     * fragment through the no-arg constructor, onCreateView takes the host activity instead.
     */
    public static FragmentTab1 newInstance(View.OnClickListener onClickListener) {
        FragmentTab1 fragmentFirst = new FragmentTab1();
        fragmentFirst.onClickListener = onClickListener;
        return fragmentFirst;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The view field is assigned in onCreateView, which the framework calls before onResume,
        // so it is set here; focus goes to the frameFocus frame.
        FrameLayout layout = view.findViewById(R.id.frameFocus);
        layout.requestFocus();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragmenttab1, container, false);

        facebook_login = view.findViewById(R.id.facbook_login);
        email = view.findViewById(R.id.email);
        pass = view.findViewById(R.id.password);
        login = view.findViewById(R.id.btn_login);
        forgotPassword = view.findViewById(R.id.tv_forgot_pass);

        // The listener passed to newInstance wins; without one, the activity is used only when it
        // implements the interface, otherwise the three views get a null listener.
        if (onClickListener == null && getActivity() instanceof View.OnClickListener) {
            onClickListener = (View.OnClickListener) getActivity();
        }
        forgotPassword.setOnClickListener(onClickListener);
        login.setOnClickListener(onClickListener);
        facebook_login.setOnClickListener(onClickListener);

        email_rl = view.findViewById(R.id.email_holder);
        pass_rl = view.findViewById(R.id.pass_holder);

        email_rl.setOnClickListener(this);
        pass_rl.setOnClickListener(this);


        return view;
    }


    public JSONObject validate() throws JSONException {
        boolean isOk = email.getText().length() >= 5 && email.getText().toString().trim().matches("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
        if (!isOk) {
            showError(R.string.email_error);
        } else if (pass.getText().length() < 6) {
            showError(R.string.pass_error);
            isOk = false;
        } else {
            isOk = true;
        }

        if (isOk) {
            JSONObject data = new JSONObject();
            data.accumulate("email", email.getText().toString());
            data.accumulate("password", pass.getText().toString());
            return data;
        } else
            return null;
    }

    public void showError(int string_id) {
        // Uses getActivity for the builder and every string, so the fragment must be attached; the
        // neutral button has no listener and only dismisses the alert.
        AlertDialog.Builder eroor_dialog = new AlertDialog.Builder(getActivity());
        eroor_dialog.setTitle(getActivity().getString(R.string.error)).setMessage(getActivity().getString(string_id)).
                setNeutralButton(getActivity().getString(R.string.continue_btn), null).show();
    }


    @Override
    public void onClick(View v) {
        // Tapping the box around a field focuses that field and asks for the soft keyboard
        // implicitly; any other id does nothing.
        switch (v.getId()) {

            case R.id.email_holder:
                email.requestFocus();
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(email, InputMethodManager.SHOW_IMPLICIT);

                break;
            case R.id.pass_holder:
                pass.requestFocus();
                InputMethodManager imm2 = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm2.showSoftInput(pass, InputMethodManager.SHOW_IMPLICIT);

                break;
        }
    }


}
