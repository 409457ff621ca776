/*
 * Reads a textColor and a background attribute from two platform styles under Robolectric and
 * passes each TypedArray index to AttributeResources. One style holds resource references and the
 * other a literal colour, so the tests cover both the reference path and the fallback to the
 * TypedArray's own value.
 */
package app.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AttributeResourcesTest {
    // ascending, as obtainStyledAttributes needs: 0 textColor, 1 background
    private static final int[] ATTRS = {android.R.attr.textColor, android.R.attr.background};

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void resolvesResourceReferences() {
        // Widget.Button: textColor @android:color/primary_text_light,
        // background @android:drawable/btn_default
        TypedArray array = context.obtainStyledAttributes(android.R.style.Widget_Button, ATTRS);
        // A reference to a colour state list resolves to a list that has states, not to a single
        // colour.
        assertTrue(AttributeResources.getColorStateList(context, array, 0).isStateful());
        assertTrue(AttributeResources.getDrawable(context, array, 1) instanceof StateListDrawable);
        // The array is recycled only after every read, since a recycled TypedArray may be handed
        // out again.
        array.recycle();
    }

    @Test
    public void plainValueFallsBackToTypedArray() {
        // TextAppearance.StatusBar.EventContent: textColor #ff999999
        TypedArray array = context.obtainStyledAttributes(
                android.R.style.TextAppearance_StatusBar_EventContent, ATTRS);
        assertEquals(0xff999999,
                AttributeResources.getColorStateList(context, array, 0).getDefaultColor());
        // Index 0 is the textColor attribute read as a drawable, and the literal colour comes back
        // as a ColorDrawable of the same value.
        assertEquals(0xff999999,
                ((ColorDrawable) AttributeResources.getDrawable(context, array, 0)).getColor());
        array.recycle();
    }
}
