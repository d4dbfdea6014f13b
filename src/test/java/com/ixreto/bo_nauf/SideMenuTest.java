/*
 * Exercises MenuActivity and the screens it opens. The settings show the version and a push
 * toggle, whose choice reaches the test server and is kept in App. Customer service opens a web
 * page in ContentActivity. The Facebook icon chooses between the web page and the installed app,
 * and a test page's JavaScript bridge calls shouldRate. DialogActivity is checked on its own: the
 * passed message is shown and copied to the clipboard, and a fallback text appears when none is
 * given. Each menu() call starts from a fresh host.
 */
package com.ixreto.bo_nauf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.util.Log;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;

import com.google.gson.JsonObject;
import com.ixreto.bo_nauf.ui.ContentActivity;
import com.ixreto.bo_nauf.ui.DialogActivity;
import com.ixreto.bo_nauf.ui.MenuActivity;
import com.ixreto.bo_nauf.ui.TestActivity;
import com.ixreto.bo_nauf.ui.fragment.WebViewFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SideMenuTest {

    static MenuActivity menu() {
        Drive.host();
        // Starts a fresh host, then builds the menu through to resumed.
        return Robolectric.buildActivity(MenuActivity.class).setup().get();
    }

    static CheckBox openSettings(MenuActivity m) {
        m.findViewById(R.id.menu_top_bar_settings).performClick();
        SearchTest.idle();
        // The checkbox only exists once the settings panel is open.
        return m.findViewById(R.id.checkBoxAllowPushNotification);
    }

    /** The server has the choice and the menu has taken its answer. */
    static boolean answered(MenuActivity m, boolean enabled) {
        JsonObject c = Drive.server().lastPushChoice();
        // Both must hold: the last choice the server got has the expected flag, and no loader
        // remains under MenuActivity.RESULT_CODE_LOGIN, which is the sign used here that the
        // menu's request is over.
        return c != null && c.get("PushNotificationsEnabled").getAsBoolean() == enabled
                && LoaderManager.getInstance(m).getLoader(MenuActivity.RESULT_CODE_LOGIN) == null;
    }

    @Test
    public void settingsShowVersionAndPushToggleReachesServer() {
        MenuActivity m = menu();
        CheckBox push = openSettings(m);
        assertEquals("מספר גרסה 1.0.1",
                ((TextView) m.findViewById(R.id.settings_version_number)).getText().toString());
        assertTrue(push.isChecked());
        push.performClick();
        assertTrue(Drive.until(() -> answered(m, false), 10000));
        // App's own flag follows the server's answer.
        assertFalse(App.isPushNotificationEnable());

        // Kept: the settings opened again show it off; turned back on, the server hears it.
        MenuActivity again = menu();
        // A new menu reads the kept value, so an unchecked box shows the choice outlived the first
        // activity.
        push = openSettings(again);
        assertFalse(push.isChecked());
        push.performClick();
        assertTrue(Drive.until(() -> answered(again, true), 10000));
        assertTrue(App.isPushNotificationEnable());
    }

    @Test
    public void customerServiceOpensItsPage() {
        ContentActivity a = SearchTest.home();
        RateTest.throughMenu(a, m -> m.findViewById(R.id.clientService).performClick());
        // The menu's blurred background leaves no RenderScript object undestroyed.
        assertTrue(ShadowCloseGuard.getErrors().stream().noneMatch(e -> Log.getStackTraceString(e).contains("BlurBuilder")));
        assertTrue(a.currentFragment instanceof WebViewFragment);
        assertEquals("https://app.example/contents.php?id=52851&app=1",
                shadowOf((WebView) a.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    // Both branches: the page in a browser, or in the Facebook app when it is installed.
    @Test
    public void facebookIconOpensThePage() {
        MenuActivity m = menu();
        m.findViewById(R.id.menu_top_bar_facebook).performClick();
        // With no app installed, a plain view intent opens the web page.
        Intent open = shadowOf(m).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://www.facebook.com/example-page-100000000000000", open.getDataString());

        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        // Once a package with the app's name is installed, the same tap opens the app's own scheme
        // instead.
        shadowOf(m.getPackageManager()).installPackage(facebook);
        m.findViewById(R.id.menu_top_bar_facebook).performClick();
        assertEquals("fb://page/100000000000000", shadowOf(m).getNextStartedActivity().getDataString());
    }

    @Test
    public void testPageCallsJsBridgeAndDialogCopiesMessage() {
        MenuActivity m = menu();
        m.findViewById(R.id.testButton).performClick();
        TestActivity t = Drive.follow(m);
        WebView page = t.findViewById(R.id.webview);
        assertEquals("https://demo-site.example/native-js-test.php", shadowOf(page).getLastLoadedUrl());
        long before = Drive.server().requests().stream().filter(r -> r.contains("/shouldRate")).count();
        ((TestActivity.JsInterface) shadowOf(page).getJavascriptInterface("Android")).doNativeFunction();
        assertTrue(Drive.until(() -> Drive.server().requests().stream()
                .filter(r -> r.contains("/shouldRate")).count() > before, 10000));

        DialogActivity d = Robolectric.buildActivity(DialogActivity.class,
                new Intent().putExtra(DialogActivity.KEY_MESSAGE, "{\"rate\":true}")).setup().get();
        assertEquals("{\"rate\":true}", ((TextView) d.findViewById(R.id.text)).getText().toString());
        d.findViewById(R.id.copy).performClick();
        ClipboardManager clip = (ClipboardManager) d.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("{\"rate\":true}", clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Text Copied!", ShadowToast.getTextOfLatestToast());
        d.findViewById(R.id.close).performClick();
        assertTrue(d.isFinishing());

        // With no message extra, the fallback text is shown.
        DialogActivity empty = Robolectric.buildActivity(DialogActivity.class, new Intent()).setup().get();
        assertEquals("Opps, Nothing to show...", ((TextView) empty.findViewById(R.id.text)).getText().toString());
    }
}
