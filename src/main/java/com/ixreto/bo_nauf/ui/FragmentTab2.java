/*
 * Registration form tab that collects first and last name, phone, email and password, plus a terms
 * checkbox. Register and social sign-up clicks go to the listener from newInstance or to the host
 * activity, while taps on field holders focus the matching field and raise the keyboard. The terms
 * link opens a dialog, and the static current reference lets agree() tick the checkbox from
 * outside; it is set in onCreateView and cleared in onDestroyView. validate either shows an alert
 * for the first failed rule and returns null, or returns the five text values as JSON.
 */
package com.ixreto.bo_nauf.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixreto.bo_nauf.R;
import com.ixreto.bo_nauf.ui.fragment.CustomDialogClass;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class FragmentTab2 extends Fragment implements View.OnClickListener {

    private EditText fname, lname, phone, email, password;

    private Button facebook_register, register;
    private TextView terms;

    private RelativeLayout fname_rl, lname_rl, phone_rl, email_rl, pass_rl;
    /**
     * Ticked by the user or through agree(); validate does not pass until it is checked.
     */
    private CheckBox agreement;
    /**
     * Static so that agree() can reach it. It holds the tab whose view was created most recently,
     * until that view is destroyed.
     */
    private static FragmentTab2 current;
    private View.OnClickListener onClickListener;

    private View view;

    /**
     * As with the login tab, the listener is not kept in the arguments, so a fragment the system
     * recreates takes the host activity in onCreateView.
     */
    public static FragmentTab2 newInstance(View.OnClickListener onClickListener) {
        FragmentTab2 fragmentFirst = new FragmentTab2();
        fragmentFirst.onClickListener = onClickListener;
        return fragmentFirst;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onCreateView has set view; focus moves to the frameFocus2 frame.
        FrameLayout layout = view.findViewById(R.id.frameFocus2);
        layout.requestFocus();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragmenttab2, container, false);
        fname = view.findViewById(R.id.fname);
        lname = view.findViewById(R.id.lname);
        phone = view.findViewById(R.id.phone);
        email = view.findViewById(R.id.email);
        password = view.findViewById(R.id.pass);
        agreement = view.findViewById(R.id.agreed);
        // Set on every view creation, so with two tabs alive the later one is the one agree()
        // reaches.
        current = this;
        terms = view.findViewById(R.id.tv_agree);
        register = view.findViewById(R.id.btn_register);

        facebook_register = view.findViewById(R.id.facbook_login);
        // Same fallback as the login tab: an activity that is not a listener leaves both buttons
        // with a null listener.
        if (onClickListener == null && getActivity() instanceof View.OnClickListener) {
            onClickListener = (View.OnClickListener) getActivity();
        }
        facebook_register.setOnClickListener(onClickListener);
        register.setOnClickListener(onClickListener);
        fname_rl = view.findViewById(R.id.fname_holder);
        lname_rl = view.findViewById(R.id.lname_holder);
        phone_rl = view.findViewById(R.id.phone_holder);
        email_rl = view.findViewById(R.id.email_holder);
        pass_rl = view.findViewById(R.id.pass2_holder);

        fname_rl.setOnClickListener(this);
        lname_rl.setOnClickListener(this);
        phone_rl.setOnClickListener(this);
        email_rl.setOnClickListener(this);
        pass_rl.setOnClickListener(this);

        terms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on each tap, with its window background made transparent
                // before it is shown.
                CustomDialogClass cdc = new CustomDialogClass(getActivity());
                cdc.getWindow().setBackgroundDrawable(
                        new ColorDrawable(Color.TRANSPARENT));
                cdc.show();
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        // The identity check keeps a newer tab's reference when an older tab's view is destroyed
        // afterwards.
        if (current == this) current = null;
        super.onDestroyView();
    }

    /**
     * Needs a tab's view to exist, or current is null. It ticks the checkbox of the tab whose view
     * was created last.
     */
    public static void agree() {
        // Only sets the box; nothing is validated or submitted until validate is called.
        current.agreement.setChecked(true);
    }


    /**
     * Checks run in order and stop at the first failure, so one alert shows per call. Names need 2
     * or more characters; the phone, matched as a whole string, must be 9 or 10 digits, so
     * 0501234567 passes while a leading + or a space fails; email and password follow the login
     * tab's rules; the box must be ticked last.
     */
    public JSONObject validate() throws JSONException {
        boolean isOk = true;
        if (fname.getText().length() < 2) {
            showError(R.string.fname_error);
            isOk = false;
        } else if (lname.getText().length() < 2) {
            showError(R.string.lname_error);
            isOk = false;
        } else if (!phone.getText().toString().matches("[0-9]{9,10}$")) {
            showError(R.string.phone_error);
            isOk = false;
        } else if (email.getText().length() < 5 || !email.getText().toString().trim().matches("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$")) {
            showError(R.string.email_error);
            isOk = false;
        } else if (password.getText().length() < 6) {
            showError(R.string.pass_error);
            isOk = false;
        } else if (!agreement.isChecked()) {
            showError(R.string.agreement_error);
            isOk = false;
        }
        if (isOk) {

            // The checkbox state is not included; only the five text fields go in, taken
            // untrimmed.
            JSONObject data = new JSONObject();
            data.accumulate("fname", fname.getText().toString());
            data.accumulate("lname", lname.getText().toString());
            data.accumulate("phone", phone.getText().toString());
            data.accumulate("email", email.getText().toString());
            data.accumulate("password", password.getText().toString());
            return data;
        } else
            return null;
    }

    public void showError(int string_id) {
        // Needs an attached fragment, as getActivity supplies both the builder context and the
        // strings.
        AlertDialog.Builder eroor_dialog = new AlertDialog.Builder(getActivity());
        eroor_dialog.setTitle(getActivity().getString(R.string.error)).setMessage(getActivity().getString(string_id)).
                setNeutralButton(getActivity().getString(R.string.continue_btn), null).show();
    }

    @Override
    public void onClick(View v) {
        // Each holder id maps to its own field: focus the field, then ask for the keyboard
        // implicitly. The password holder id is pass2_holder, the same id bound in onCreateView.
        switch (v.getId()) {
            case R.id.fname_holder:
                fname.requestFocus();
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(fname, InputMethodManager.SHOW_IMPLICIT);
                break;
            case R.id.lname_holder:
                lname.requestFocus();
                InputMethodManager imm2 = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm2.showSoftInput(lname, InputMethodManager.SHOW_IMPLICIT);
                break;
            case R.id.phone_holder:
                phone.requestFocus();
                InputMethodManager imm3 = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm3.showSoftInput(phone, InputMethodManager.SHOW_IMPLICIT);

                break;
            case R.id.email_holder:
                email.requestFocus();
                InputMethodManager imm4 = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm4.showSoftInput(email, InputMethodManager.SHOW_IMPLICIT);

                break;
            case R.id.pass2_holder:
                password.requestFocus();
                InputMethodManager imm5 = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm5.showSoftInput(password, InputMethodManager.SHOW_IMPLICIT);

                break;

        }
    }


}
