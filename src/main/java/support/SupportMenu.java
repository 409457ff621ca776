package support;

import android.view.SubMenu;

/**
 * The menu type handed to support.menu.MenuWrapper: a framework SubMenu, so the wrapper can
 * forward both the Menu calls and the sub-menu header calls to it.
 */
public interface SupportMenu extends SubMenu {
}
