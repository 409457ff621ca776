/*
 * Robolectric tests of TypedArrayWrapper reading three attributes from framework and appcompat
 * styles under an AppCompat light theme. Each test resolves one style through read and checks how
 * colours, drawables and fonts come back: resolved from references, taken from plain values, or
 * null.
 */
package android.support.v7.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v7.appcompat.R;
import android.view.ContextThemeWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TypedArrayWrapperTest {
    // ascending, as obtainStyledAttributes needs: 0 textColor, 1 background, 2 fontFamily
    private static final int[] ATTRS = {
            android.R.attr.textColor, android.R.attr.background, android.R.attr.fontFamily};

    /**
     * The AppCompat theme is applied so that appcompat styles and attributes resolve.
     */
    private final Context context = new ContextThemeWrapper(
            RuntimeEnvironment.getApplication(), R.style.Theme_AppCompat_Light);

    private TypedArrayWrapper read(int style) {
        // The getters take positions in ATTRS, not attribute ids.
        return TypedArrayWrapper.obtainStyledAttributes(context, style, ATTRS);
    }

    @Test
    public void resolvesResourceReferences() {
        // Widget.Button: textColor @android:color/primary_text_light,
        // background @android:drawable/btn_default
        TypedArrayWrapper button = read(android.R.style.Widget_Button);
        // A stateful colour list and a selector drawable show that resource references were
        // followed.
        assertTrue(button.getColorStateList(0).isStateful());
        assertTrue(button.getDrawable(1) instanceof StateListDrawable);
        // getDrawableIfKnown only returns drawables AppCompatDrawableManager knows, such as
        // appcompat's share pack
        assertNull(button.getDrawableIfKnown(1));
        // The ActivityChooserView style's background is one drawable the manager knows.
        assertNotNull(read(R.style.Base_Widget_AppCompat_ActivityChooserView).getDrawableIfKnown(1));
    }

    @Test
    public void plainValueFallsBackToTypedArray() {
        // TextAppearance.StatusBar.EventContent: textColor #ff999999
        TypedArrayWrapper plain = read(android.R.style.TextAppearance_StatusBar_EventContent);
        assertFalse(plain.getColorStateList(0).isStateful());
        // A plain colour gives a stateless list whose default is that colour, and read as a
        // drawable it gives a ColorDrawable of the same colour.
        assertEquals(0xff999999, plain.getColorStateList(0).getDefaultColor());
        assertEquals(0xff999999, ((ColorDrawable) plain.getDrawable(0)).getColor());
        assertNull(plain.getDrawableIfKnown(0));
    }

    @Test
    public void fontIsNullWithoutFont() {
        // Widget.Button sets no fontFamily, so no font is returned.
        assertNull(read(android.R.style.Widget_Button).getFont(2, Typeface.NORMAL, null));
    }
}
