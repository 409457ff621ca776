/*
 * Each nested class binds one framework tab type with @Implements and adds no methods, so calls on
 * those types reach the framework's real code.
 */
package au.com.cyralio.wordpipes;

import android.app.TabActivity;
import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own shadows of TabActivity, TabHost and TabSpec fake the tabs. These empty ones,
 * named in robolectric.properties, let the framework's real tab code run for ScoreActivity.
 */
public class RealTabShadows {
    /**
     * These shadows extend the group shadows so that shadowing still follows the framework's class
     * hierarchy.
     */
    @Implements(TabActivity.class)
    public static class RealTabActivity extends ShadowActivityGroup {
    }

    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
