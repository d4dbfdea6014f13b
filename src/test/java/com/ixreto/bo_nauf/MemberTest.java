/*
 * Runs the member flows against the test server: joining, logging in by address, logging in with
 * Facebook and restoring a password. openTabs goes from RegisterActivity to RegisterTab, and page
 * finds a tab's fragment view. type, dialogMessage and prefs fill the forms and read the dialogs
 * and the USER_PREFS store, and the other member tests use them too. Success means RegisterTab
 * finishes with the member fields saved and one ContentActivity start. Failure means a toast or
 * dialog, RegisterTab still open and nothing saved.
 */
package com.ixreto.bo_nauf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.facebook.FacebookActivity;
import com.ixreto.bo_nauf.network.request.Requester;
import com.ixreto.bo_nauf.ui.ContentActivity;
import com.ixreto.bo_nauf.ui.FragmentTab1;
import com.ixreto.bo_nauf.ui.FragmentTab2;
import com.ixreto.bo_nauf.ui.RegisterActivity;
import com.ixreto.bo_nauf.ui.RegisterTab;
import com.ixreto.bo_nauf.ui.RestoreActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Joining, logging in (by address and with Facebook) and restoring a password. */
@RunWith(RobolectricTestRunner.class)
public class MemberTest {

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    @Before
    public void setUp() {
        Drive.host();
    }

    /** The register screen, after its terms text came, with the button of that name tapped. */
    static RegisterTab openTabs(int button) {
        // The button is tapped only after the terms text with the sign-up line has arrived.
        RegisterActivity start = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        TextView terms = start.findViewById(R.id.textBecomeUser);
        assertTrue(Drive.until(() -> terms.getText().toString().contains("ההרשמה למועדון חינם"), 10000));
        start.findViewById(button).performClick();
        RegisterTab tabs = Drive.follow(start);
        Drive.settle(100);
        return tabs;
    }

    static View page(FragmentActivity activity, Class<? extends Fragment> type) {
        // Returns the view of the first attached fragment of that type; with none, the test fails
        // and names the type.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    static void type(View page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null while no alert dialog has been shown, so a wait on a message just keeps polling.
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    static SharedPreferences prefs() {
        return app().getSharedPreferences("USER_PREFS", Context.MODE_PRIVATE);
    }

    static int contentStarts(Activity from) {
        int n = 0;
        Intent next;
        // Drains every activity start the screen made and counts only the ContentActivity ones, so
        // a later call sees only newer starts.
        while ((next = shadowOf(from).getNextStartedActivity()) != null) {
            if (ContentActivity.class.getName().equals(next.getComponent().getClassName())) {
                assertEquals(0, next.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY);
                n++;
            }
        }
        return n;
    }

    /** The "please wait" dialog goes and one toast tells why. */
    static void assertFailureToldOnce(String why) {
        // Must be called right after the failing tap: the toast count and the newest dialog, taken
        // as the wait dialog, are captured before the failure arrives.
        int toasts = ShadowToast.shownToastCount();
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(Drive.until(() -> !wait.isShowing(), 10000));
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        // Only checks that the toast contains the reason, so text around it still passes.
        assertTrue(ShadowToast.getTextOfLatestToast().contains(why));
    }

    @Test
    public void register_errors_takenAddress_thenNewMemberLogsIn() {
        RegisterTab tabs = openTabs(R.id.register);
        View join = page(tabs, FragmentTab2.class);
        // An empty form shows the first-name error first.
        join.findViewById(R.id.btn_register).performClick();
        assertEquals(app().getString(R.string.fname_error), dialogMessage());

        type(join, R.id.fname, "נועה");
        type(join, R.id.lname, "ברק");
        type(join, R.id.phone, "0541112222");
        type(join, R.id.email, "dana@example.com");
        type(join, R.id.pass, "secret1");
        // Tapping the agreement text opens a dialog whose Yes button ticks the box.
        join.findViewById(R.id.tv_agree).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        assertTrue(((CheckBox) join.findViewById(R.id.agreed)).isChecked());

        join.findViewById(R.id.btn_register).performClick();
        // The address is already registered, so the join fails with that toast and the screen
        // stays open with no member saved.
        assertTrue(Drive.until(() -> "כתובת הדוא״ל כבר רשומה במערכת".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse(tabs.isFinishing());
        assertEquals(0, contentStarts(tabs));
        assertEquals("", prefs().getString("cstID", ""));

        // nanoTime makes the address differ from the taken one.
        String email = "noa" + System.nanoTime() + "@example.com";
        type(join, R.id.email, email);
        ConnectivityManager network = app().getSystemService(ConnectivityManager.class);
        NetworkInfo online = network.getActiveNetworkInfo();
        // A null active network stands for being offline; the old info is kept so it can be put
        // back.
        shadowOf(network).setActiveNetworkInfo(null);
        join.findViewById(R.id.btn_register).performClick();
        assertFailureToldOnce(app().getString(R.string.please_check_internet_connection));
        shadowOf(network).setActiveNetworkInfo(online);
        join.findViewById(R.id.btn_register).performClick();
        assertTrue(Drive.until(tabs::isFinishing, 10000));
        // The cstID the server gave the new member must be the one saved, and the seed is that
        // cstID with an s in front.
        String cstID = Drive.server().member(email).get("cstID").getAsString();
        assertEquals(cstID, prefs().getString("cstID", ""));
        assertEquals("נועה ברק", prefs().getString("name", ""));
        assertEquals("s" + cstID, prefs().getString("seed", ""));
        // The earlier count drained the older starts, so this count sees only the successful join.
        assertEquals(1, contentStarts(tabs));
        assertTrue(Drive.server().requests().stream().noneMatch(r -> r.contains("secret1"))); // sent in the body
    }

    @Test
    public void login_wrongPassword_thenRight() {
        RegisterTab tabs = openTabs(R.id.login);
        View login = page(tabs, FragmentTab1.class);
        type(login, R.id.email, "dana@example.com");
        type(login, R.id.password, "wrong12");
        // The first attempt meets a down server, so it must end with a toast carrying the 503 code
        // and no login.
        Drive.server().setDown(true);
        login.findViewById(R.id.btn_login).performClick();
        assertFailureToldOnce("503");
        Drive.server().setDown(false);
        login.findViewById(R.id.btn_login).performClick();
        // With the server back, the wrong password gets its own toast.
        assertTrue(Drive.until(() -> "כתובת הדוא״ל או הסיסמה שגויים".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse(tabs.isFinishing());
        assertEquals(0, contentStarts(tabs));

        type(login, R.id.password, "dana123");
        login.findViewById(R.id.btn_login).performClick();
        assertTrue(Drive.until(tabs::isFinishing, 10000));
        // The known test account answers with cstID 1001, and its seed follows the same s-prefix
        // rule.
        assertEquals("1001", prefs().getString("cstID", ""));
        assertEquals("דנה כהן", prefs().getString("name", ""));
        assertEquals("s1001", prefs().getString("seed", ""));
        assertEquals(1, contentStarts(tabs));
        assertTrue(Drive.server().requests().stream().noneMatch(r -> r.contains("dana123"))); // sent in the body
    }

    @Test
    public void facebookLoginStartsTheSdkFlow() throws Exception {
        RegisterTab tabs = openTabs(R.id.login);
        page(tabs, FragmentTab1.class).findViewById(R.id.facbook_login).performClick();
        Intent next = shadowOf(tabs).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(FacebookActivity.class.getName(), next.getComponent().getClassName());

        // Turned on its side: the buttons of both pages still work.
        ActivityController<RegisterTab> turned = Robolectric.buildActivity(RegisterTab.class).setup().recreate();
        for (Class<? extends Fragment> type : List.of(FragmentTab1.class, FragmentTab2.class)) {
            page(turned.get(), type).findViewById(R.id.facbook_login).performClick();
            next = shadowOf(turned.get()).getNextStartedActivity();
            // The fragment's simple name is the assertion message, so a failure tells which page's
            // button broke.
            assertEquals(type.getSimpleName(), FacebookActivity.class.getName(), next.getComponent().getClassName());
        }

        // The profile the SDK's Graph request answers goes on as RegisterTab hands it on.
        Requester.getInstance().facebookLogin(tabs.getApplicationContext(),
                new JSONObject("{\"id\":\"fb77\",\"name\":\"Ruth לוי\",\"email\":\"ruth@example.com\"}"), tabs);
        assertTrue(Drive.until(tabs::isFinishing, 10000));
        // The profile's name is saved as is, mixed scripts included.
        assertEquals("Ruth לוי", prefs().getString("name", ""));
    }

    @Test
    public void restorePassword_knownAndUnknownAddress() {
        RegisterTab tabs = openTabs(R.id.login);
        page(tabs, FragmentTab1.class).findViewById(R.id.tv_forgot_pass).performClick();
        // The forgot-password link on the login page leads to RestoreActivity.
        RestoreActivity restore = Drive.follow(tabs);
        EditText email = restore.findViewById(R.id.restore_email);

        email.setText("dana@example.com");
        restore.findViewById(R.id.btn_restore).performClick();
        String sent = app().getString(R.string.password_sent);
        // Both outcomes end in an alert dialog, told apart only by its message.
        assertTrue(Drive.until(() -> sent.equals(dialogMessage()), 10000));

        email.setText("nobody@example.com");
        restore.findViewById(R.id.btn_restore).performClick();
        String notFound = app().getString(R.string.email_not_found);
        assertTrue(Drive.until(() -> notFound.equals(dialogMessage()), 10000));
    }
}
