/*
 * Checks that MenuWrapper presents a SupportMenu as a framework Menu by wrapping it around logging
 * proxies. Every proxy call goes into one shared call log. Each test compares that log with the
 * exact calls that should have reached the wrapped objects, in order. Sub-menus must come back
 * wrapped and support items must come back as framework items, while items that are already
 * framework items pass through unchanged.
 */
package support.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.v4.internal.view.SupportMenu;
import android.support.v4.internal.view.SupportMenuItem;
import android.support.v4.internal.view.SupportSubMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MenuWrapperTest {
    private final List<String> calls = new ArrayList<>();
    /**
     * This item is framework-only, so the wrapper can return it as it is, which the getItem check
     * expects.
     */
    private final MenuItem plainItem = proxy(MenuItem.class, "plain");
    private final Menu wrapper =
            new MenuWrapper(RuntimeEnvironment.getApplication(), proxy(SupportMenu.class, "menu"));

    /**
     * Logs each call as "name.method[args]". A sub-menu is a SupportSubMenu proxy, a found item
     * a SupportMenuItem proxy, and getItem gives plainItem.
     */
    private <T> T proxy(Class<T> type, String name) {
        return type.cast(Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {type},
                (self, method, args) -> {
                    // Arrays.toString turns the null args of a call without arguments into "null".
                    calls.add(name + "." + method.getName() + Arrays.toString(args));
                    switch (method.getName()) {
                        case "addSubMenu": return proxy(SupportSubMenu.class, name + ".sub");
                        case "findItem": return proxy(SupportMenuItem.class, "item");
                        case "getItem": return plainItem;
                        default: return null;
                    }
                }));
    }

    @Test
    public void subMenuCallsReachWrappedMenus() {
        SubMenu sub = wrapper.addSubMenu("Sub");
        assertTrue(sub instanceof SubMenuWrapper);
        // The proxy's setHeaderTitle returns null, so getting sub itself back shows that the
        // wrapper returns itself rather than the delegate's result.
        assertSame(sub, sub.setHeaderTitle("Header"));
        assertEquals(Arrays.asList("menu.addSubMenu[Sub]", "menu.sub.setHeaderTitle[Header]"),
                calls);
    }

    @Test
    public void supportItemsComeBackAsFrameworkItems() {
        MenuItem item = wrapper.findItem(7);
        // The SupportMenuItem proxy from findItem must not be handed out directly; setTitle still
        // reaches it, as the "item" entry in the log shows.
        assertFalse(item instanceof SupportMenuItem);
        item.setTitle("Title");
        assertSame(plainItem, wrapper.getItem(0));
        assertEquals(Arrays.asList("menu.findItem[7]", "item.setTitle[Title]", "menu.getItem[0]"),
                calls);
    }
}
