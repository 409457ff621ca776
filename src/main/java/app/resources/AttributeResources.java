package app.resources;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import android.support.v7.content.res.AppCompatResources;

public class AttributeResources {

    /**
     * A resource reference is resolved through AppCompatResources. A literal value (id 0), or a null
     * result from there, falls back to the TypedArray. The result is null if the attribute is
     * absent.
     */
    public static ColorStateList getColorStateList(Context pContext, TypedArray pArray, int pStyleableId) {
        ColorStateList lList = null;
        if (pArray.hasValue(pStyleableId)) {
            final int lId = pArray.getResourceId(pStyleableId, 0);
            if (lId != 0) {
                lList = AppCompatResources.getColorStateList(pContext, lId);
            }
        }
        if (lList == null) {
            lList = pArray.getColorStateList(pStyleableId);
        }
        return lList;
    }

    /**
     * Same lookup order as getColorStateList: first the AppCompatResources resource, then the
     * TypedArray value.
     */
    public static Drawable getDrawable(Context pContext, TypedArray pArray, int pStyleableId) {
        Drawable lDrawable = null;
        if (pArray.hasValue(pStyleableId)) {
            final int lId = pArray.getResourceId(pStyleableId, 0);
            if (lId != 0) {
                lDrawable = AppCompatResources.getDrawable(pContext, lId);
            }
        }
        if (lDrawable == null) {
            lDrawable = pArray.getDrawable(pStyleableId);
        }
        return lDrawable;
    }
}
