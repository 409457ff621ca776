/*
 * Adapts a support-library menu to the framework Menu interface by delegation. Every method
 * forwards to the wrapped SupportMenu. Those that return items or sub-menus pass the result
 * through wrapMenuItem or wrapSubMenu, so callers see only framework types, while counts, flags
 * and shortcut results come back unchanged. The context is kept only to hand to the item and
 * sub-menu wrappers.
 */
package support.menu;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.internal.view.SupportMenu;
import android.support.v4.internal.view.SupportMenuItem;
import android.support.v4.internal.view.SupportSubMenu;
import android.support.v7.view.menu.MenuWrapperFactory;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

/**
 * Exposes a SupportMenu through the framework Menu interface; every call is forwarded to the
 * wrapped menu. Items come back through wrapMenuItem, and sub-menus that are SupportSubMenus come
 * back wrapped in a SubMenuWrapper.
 */
public class MenuWrapper implements Menu {
    /**
     * Handed to each item and sub-menu wrapper this class creates.
     */
    final Context context;
    /**
     * Receives every call; this class holds no menu state of its own.
     */
    final SupportMenu wrappedObject;

    public MenuWrapper(Context context, SupportMenu supportMenu) {
        this.context = context;
        this.wrappedObject = supportMenu;
    }

    /**
     * A support item comes back as a framework MenuItem wrapping it; any other item, or null, is
     * returned as it is.
     */
    MenuItem wrapMenuItem(MenuItem menuItem) {
        if (menuItem instanceof SupportMenuItem) {
            return MenuWrapperFactory.wrapSupportMenuItem(context, (SupportMenuItem) menuItem);
        }
        return menuItem;
    }

    SubMenu wrapSubMenu(SubMenu subMenu) {
        if (subMenu instanceof SupportSubMenu) {
            // A new wrapper is made on every call, so two lookups of one sub-menu give two
            // different objects.
            return new SubMenuWrapper(context, (SupportSubMenu) subMenu);
        }
        // Framework sub-menus and null pass through unchanged.
        return subMenu;
    }

    public MenuItem add(CharSequence title) {
        // The wrapped menu creates the item; only the reference handed back is wrapped.
        return wrapMenuItem(wrappedObject.add(title));
    }

    public MenuItem add(int titleRes) {
        return wrapMenuItem(wrappedObject.add(titleRes));
    }

    public MenuItem add(int groupId, int itemId, int order, CharSequence title) {
        return wrapMenuItem(wrappedObject.add(groupId, itemId, order, title));
    }

    public MenuItem add(int groupId, int itemId, int order, int titleRes) {
        return wrapMenuItem(wrappedObject.add(groupId, itemId, order, titleRes));
    }

    public SubMenu addSubMenu(CharSequence title) {
        return wrapSubMenu(wrappedObject.addSubMenu(title));
    }

    public SubMenu addSubMenu(int titleRes) {
        return wrapSubMenu(wrappedObject.addSubMenu(titleRes));
    }

    public SubMenu addSubMenu(int groupId, int itemId, int order, CharSequence title) {
        return wrapSubMenu(wrappedObject.addSubMenu(groupId, itemId, order, title));
    }

    public SubMenu addSubMenu(int groupId, int itemId, int order, int titleRes) {
        return wrapSubMenu(wrappedObject.addSubMenu(groupId, itemId, order, titleRes));
    }

    /**
     * The items that the wrapped menu puts in outSpecificItems are wrapped in place.
     */
    public int addIntentOptions(int groupId, int itemId, int order, ComponentName caller,
            Intent[] specifics, Intent intent, int flags, MenuItem[] outSpecificItems) {
        // The wrapped menu fills the array first; a null array is passed on as it is and skipped
        // below.
        int result = wrappedObject.addIntentOptions(groupId, itemId, order, caller, specifics,
                intent, flags, outSpecificItems);
        if (outSpecificItems != null) {
            for (int i = 0; i < outSpecificItems.length; i++) {
                // Null slots stay null, since wrapMenuItem returns anything that is not a support
                // item unchanged.
                outSpecificItems[i] = wrapMenuItem(outSpecificItems[i]);
            }
        }
        return result;
    }

    public void removeItem(int id) {
        // Removal, clearing and group settings return nothing, so they need no wrapping.
        wrappedObject.removeItem(id);
    }

    public void removeGroup(int groupId) {
        wrappedObject.removeGroup(groupId);
    }

    public void clear() {
        wrappedObject.clear();
    }

    public void setGroupCheckable(int group, boolean checkable, boolean exclusive) {
        wrappedObject.setGroupCheckable(group, checkable, exclusive);
    }

    public void setGroupVisible(int group, boolean visible) {
        wrappedObject.setGroupVisible(group, visible);
    }

    public void setGroupEnabled(int group, boolean enabled) {
        wrappedObject.setGroupEnabled(group, enabled);
    }

    public void setGroupDividerEnabled(boolean enabled) {
        wrappedObject.setGroupDividerEnabled(enabled);
    }

    public boolean hasVisibleItems() {
        return wrappedObject.hasVisibleItems();
    }

    public MenuItem findItem(int id) {
        // A missing id gives null from the wrapped menu, and wrapMenuItem passes that null back.
        return wrapMenuItem(wrappedObject.findItem(id));
    }

    public int size() {
        return wrappedObject.size();
    }

    public MenuItem getItem(int index) {
        // No bounds check is made here; the index goes straight to the wrapped menu.
        return wrapMenuItem(wrappedObject.getItem(index));
    }

    public void close() {
        wrappedObject.close();
    }

    public boolean performShortcut(int keyCode, KeyEvent event, int flags) {
        // Shortcut and action calls return the wrapped menu's result unchanged, and any item they
        // act on is never wrapped.
        return wrappedObject.performShortcut(keyCode, event, flags);
    }

    public boolean isShortcutKey(int keyCode, KeyEvent event) {
        return wrappedObject.isShortcutKey(keyCode, event);
    }

    public boolean performIdentifierAction(int id, int flags) {
        return wrappedObject.performIdentifierAction(id, flags);
    }

    public void setQwertyMode(boolean isQwerty) {
        wrappedObject.setQwertyMode(isQwerty);
    }
}
