/*
 * Adapts a support submenu to the framework SubMenu interface. The base MenuWrapper holds the
 * wrapped object, and getWrappedMenu casts it back to SupportSubMenu for each forwarded call. The
 * header and icon setters return the wrapper itself, so chained calls stay on the framework type.
 */
package support.menu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.internal.view.SupportSubMenu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

/**
 * Exposes a SupportSubMenu through the framework SubMenu interface; every call is forwarded to the
 * wrapped menu.
 */
class SubMenuWrapper extends MenuWrapper implements SubMenu {
    SubMenuWrapper(Context context, SupportSubMenu supportMenu) {
        super(context, supportMenu);
    }

    public SupportSubMenu getWrappedMenu() {
        // The cast depends on the constructor having passed a SupportSubMenu to the base class.
        return (SupportSubMenu) wrappedObject;
    }

    public MenuItem getItem() {
        // The item passes through the base class's wrapMenuItem, so callers receive a framework
        // MenuItem instead of the support item.
        return wrapMenuItem(getWrappedMenu().getItem());
    }

    public void clearHeader() {
        getWrappedMenu().clearHeader();
    }

    public SubMenu setHeaderIcon(int i) {
        getWrappedMenu().setHeaderIcon(i);
        // Returning this rather than the wrapped menu's result keeps chained calls on the
        // framework SubMenu.
        return this;
    }

    public SubMenu setHeaderIcon(Drawable drawable) {
        getWrappedMenu().setHeaderIcon(drawable);
        return this;
    }

    public SubMenu setHeaderTitle(int i) {
        getWrappedMenu().setHeaderTitle(i);
        return this;
    }

    public SubMenu setHeaderTitle(CharSequence charSequence) {
        getWrappedMenu().setHeaderTitle(charSequence);
        return this;
    }

    public SubMenu setHeaderView(View view) {
        getWrappedMenu().setHeaderView(view);
        return this;
    }

    public SubMenu setIcon(int i) {
        getWrappedMenu().setIcon(i);
        return this;
    }

    public SubMenu setIcon(Drawable drawable) {
        getWrappedMenu().setIcon(drawable);
        return this;
    }
}
