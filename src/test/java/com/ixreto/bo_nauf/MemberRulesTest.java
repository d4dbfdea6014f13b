/*
 * Checks member rules that need no network. UserManagment's user details string is empty until the
 * member prefs hold a cstID and seed. The join, login and restore forms must each show their own
 * error dialog for a bad field and send nothing. Each error is read from the newest AlertDialog,
 * and the server's request log is counted before and after to prove no request left.
 */
package com.ixreto.bo_nauf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.ixreto.bo_nauf.ui.FragmentTab1;
import com.ixreto.bo_nauf.ui.FragmentTab2;
import com.ixreto.bo_nauf.ui.RegisterTab;
import com.ixreto.bo_nauf.ui.RestoreActivity;
import com.ixreto.bo_nauf.utils.UserManagment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The member rules: user details on coupon links, and the form checks before any request. */
@RunWith(RobolectricTestRunner.class)
public class MemberRulesTest {

    @Before
    public void setUp() {
        Drive.host();
    }

    @Test
    public void userDetails_emptyWithoutMember_cstIdAndSeedWithOne() {
        assertEquals("", UserManagment.getInstance().getUserDetails());
        // The member fields are written straight into the prefs store MemberTest reads, and the
        // details string is built from them.
        MemberTest.prefs().edit().putString("cstID", "1001").putString("seed", "s1001").commit();
        assertEquals("/cstID=1001&seed=s1001", UserManagment.getInstance().getUserDetails());
    }

    private static RegisterTab tabs(int tab) {
        RegisterTab tabs = Robolectric.buildActivity(RegisterTab.class,
                new Intent(MemberTest.app(), RegisterTab.class).putExtra("tab", tab)).setup().get();
        Drive.settle(100);
        return tabs;
    }

    /** Taps the button and returns the message of the error dialog it opened. */
    private static String errorOf(View button) {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        button.performClick();
        // A new dialog must have opened, so an older dialog's message can't pass for this click's
        // error.
        assertNotSame(before, ShadowAlertDialog.getLatestAlertDialog());
        return MemberTest.dialogMessage();
    }

    private static int requests(String call) {
        int n = 0;
        for (String r : Drive.server().requests()) {
            if (r.contains(call)) n++;
        }
        return n;
    }

    @Test
    public void joinForm_eachFieldError_noRequest() {
        View join = MemberTest.page(tabs(1), FragmentTab2.class);
        int sent = requests("registerMember");
        // Each row holds the field to spoil, the bad value and the expected message; a null value
        // means the agreement box is left unticked instead.
        Object[][] cases = {
                {R.id.fname, "א", R.string.fname_error},
                {R.id.lname, "ב", R.string.lname_error},
                {R.id.phone, "05411", R.string.phone_error},
                {R.id.phone, "05411122a2", R.string.phone_error},
                {R.id.email, "a@b", R.string.email_error},
                {R.id.email, "noa@example", R.string.email_error},
                {R.id.pass, "12345", R.string.pass_error},
                {R.id.agreed, null, R.string.agreement_error},
        };
        for (Object[] c : cases) {
            // Each round first refills every field with a valid value, so only the row's one field
            // is wrong and its message is the one expected.
            MemberTest.type(join, R.id.fname, "נועה");
            MemberTest.type(join, R.id.lname, "ברק");
            MemberTest.type(join, R.id.phone, "0541112222");
            MemberTest.type(join, R.id.email, "noa@example.com");
            MemberTest.type(join, R.id.pass, "secret1");
            ((CheckBox) join.findViewById(R.id.agreed)).setChecked(c[1] != null);
            if (c[1] != null) {
                ((EditText) join.findViewById((Integer) c[0])).setText((String) c[1]);
            }
            assertEquals(MemberTest.app().getString((Integer) c[2]), errorOf(join.findViewById(R.id.btn_register)));
        }
        // Gives any request the taps might have started time to be logged before the counts are
        // compared.
        Drive.settle(300);
        assertEquals(sent, requests("registerMember"));
    }

    @Test
    public void loginAndRestoreForms_badAddressOrShortPassword_noRequest() {
        RegisterTab tabs = tabs(0);
        View login = MemberTest.page(tabs, FragmentTab1.class);
        int sent = requests("loginMember") + requests("retrievePassword");
        String emailError = MemberTest.app().getString(R.string.email_error);
        MemberTest.type(login, R.id.password, "dana123");
        // An empty address, two addresses with no dot after the at sign and one with a space in
        // place of it each get the address error while the password stays valid.
        for (String bad : new String[]{"", "a@b", "dana@example", "dana example.com"}) {
            MemberTest.type(login, R.id.email, bad);
            assertEquals(emailError, errorOf(login.findViewById(R.id.btn_login)));
        }
        MemberTest.type(login, R.id.email, "dana@example.com");
        // With a valid address, a five-character password gets the password error.
        MemberTest.type(login, R.id.password, "12345");
        assertEquals(MemberTest.app().getString(R.string.pass_error), errorOf(login.findViewById(R.id.btn_login)));

        // The restore screen is built on its own and checked the same way; its request counts with
        // the login ones.
        RestoreActivity restore = Robolectric.buildActivity(RestoreActivity.class).setup().get();
        ((EditText) restore.findViewById(R.id.restore_email)).setText("dana@example");
        assertEquals(emailError, errorOf(restore.findViewById(R.id.btn_restore)));
        Drive.settle(300);
        assertEquals(sent, requests("loginMember") + requests("retrievePassword"));
    }
}
