/*
 * Checks the side menu. pick drives MenuActivity from ContentActivity's action bar, expands a
 * parent, taps a child and returns the result, after which ContentActivity must list only that
 * category's packages. A separate test checks how GetMenuResponce looks up items by id.
 */
package com.ixreto.bo_nauf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import com.ixreto.bo_nauf.network.responce.GetMenuResponce;
import com.ixreto.bo_nauf.ui.BaseActivity;
import com.ixreto.bo_nauf.ui.ContentActivity;
import com.ixreto.bo_nauf.ui.MenuActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The side menu (MenuActivity) and the menu it shows. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    @Before
    public void setUp() {
        Drive.host();
    }

    /**
     * Opens the side menu from the action bar, expands parent, picks child and hands the menu's
     * result back to ContentActivity as Android would. Returns what the menu showed before and after
     * expanding.
     */
    static String[] pick(ActivityController<ContentActivity> c, String parent, String child) {
        ContentActivity a = c.get();
        BaseActivity.getFlyingCarpetActionBar().getMenuBtn().performClick();
        // The content screen is paused before following, as when the menu covers it, and it is
        // resumed only after the result is handed back.
        c.pause();
        MenuActivity m = Drive.follow(a);
        View screen = m.getWindow().getDecorView();
        assertTrue(Drive.until(() -> HomeTest.find(screen, parent) != null, 3000));
        // Snapshot of the screen text before expanding, so the children can be shown to appear
        // only after the tap.
        String closed = Drive.texts(screen);
        HomeTest.tap(screen, parent);
        assertTrue(Drive.until(() -> HomeTest.find(screen, child) != null, 3000));
        String open = Drive.texts(screen);
        HomeTest.tap(screen, child);
        assertTrue(m.isFinishing());
        // The picked item reaches ContentActivity only through this hand-over of the finished
        // menu's result.
        shadowOf(a).receiveResult(m.getIntent(), shadowOf(m).getResultCode(), shadowOf(m).getResultIntent());
        c.resume();
        return new String[]{closed, open};
    }

    @Test
    public void sideMenuExpandsAndOpensPickedCategory() {
        ActivityController<ContentActivity> c = HomeTest.open();
        String[] shown = pick(c, "טיסות", "טיסות לארה״ב");
        for (String item : new String[]{"מבצעים", "טיסות", "חופשות", "ספורט ואירועים", "דרגו אותנו"}) {
            // Each top item must end a line of the closed menu's text.
            assertTrue(item, shown[0].contains(item + "\n"));
        }
        assertFalse(shown[0].contains("טיסות לאירופה"));
        // Once the parent is expanded, its children follow one another in order.
        assertTrue(shown[1].contains("טיסות לאירופה\nטיסות לארה״ב\n"));
        ContentActivity a = c.get();
        assertTrue(Drive.until(() -> HomeTest.row(a, "טיסה לניו יורק") != null, 5000));
        assertNull(HomeTest.row(a, "טיסה לרומא"));
        // The listed package's row also shows the sold-out label.
        assertTrue(Drive.texts(HomeTest.row(a, "טיסה לניו יורק")).contains("אזל"));

        // Turned on its side: the menu shows once.
        ActivityController<MenuActivity> turned = Robolectric.buildActivity(MenuActivity.class).setup();
        Drive.settle(300);
        turned.recreate();
        Drive.settle(300);
        // One child in the content container after recreate, so the menu is not added a second
        // time.
        assertEquals(1, ((ViewGroup) turned.get().findViewById(R.id.content_container)).getChildCount());
    }

    @Test
    public void menuItemLookupReachesDirectChildrenOnly() {
        // Top items a, b and d; a holds a child b titled child, which holds c.
        GetMenuResponce menu = new GetMenuResponce("[{\"id\":\"a\",\"title\":\"A\",\"children\":[{\"id\":\"b\","
                + "\"title\":\"child\",\"children\":[{\"id\":\"c\"}]}]},{\"id\":\"b\",\"title\":\"top\"},{\"id\":\"d\"}]");
        assertEquals("A", menu.getMenuItem("a").getTitle());
        // Id b exists twice and the child under a wins, so the lookup checks each top item and
        // then its direct children, in list order.
        assertEquals("child", menu.getMenuItem("b").getTitle());
        assertSame(menu.getMenu().get(2), menu.getMenuItem("d"));
        // c sits two levels down and is not found; an unknown id also gives null.
        assertNull(menu.getMenuItem("c"));
        assertNull(menu.getMenuItem("x"));
    }
}
