/*
 * Reads styled attribute values from a TypedArray obtained through one of three static factories,
 * which pair it with the Context it came from. Most getters pass straight through to the
 * TypedArray. Color state lists, drawables and fonts instead look up the attribute's resource id
 * and load the resource through AppCompatResources, AppCompatDrawableManager or ResourcesCompat.
 * They fall back to the TypedArray only in the cases each method's comment gives. The caller reads
 * values in any order and calls recycle last, after which the instance must not be used.
 */
package android.support.v7.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.content.res.AppCompatResources;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * Wraps a TypedArray and resolves color state lists, drawables and fonts
 * through their resource ids where the attribute refers to a resource.
 */
public class TypedArrayWrapper
{
  /**
   * Passed to every resource-id lookup, so resources resolve against the same Context that
   * produced the TypedArray.
   */
  private final Context context;
  /**
   * Null until getFont first needs it.
   */
  private TypedValue typedValue;
  /**
   * Owned by this wrapper from creation until recycle.
   */
  private final TypedArray typedArray;

  /**
   * Private, so instances come only from the static factories, each of which hands over a newly
   * obtained TypedArray.
   */
  private TypedArrayWrapper(Context context, TypedArray typedArray)
  {
    this.context = context;
    this.typedArray = typedArray;
  }

  /**
   * Each factory obtains a new TypedArray, which the caller must release through recycle() once
   * every read is done.
   */
  public static TypedArrayWrapper obtainStyledAttributes(Context context, int resId, int[] attrs)
  {
    return new TypedArrayWrapper(context, context.obtainStyledAttributes(resId, attrs));
  }

  public static TypedArrayWrapper obtainStyledAttributes(Context context, AttributeSet set, int[] attrs)
  {
    return new TypedArrayWrapper(context, context.obtainStyledAttributes(set, attrs));
  }

  public static TypedArrayWrapper obtainStyledAttributes(Context context, AttributeSet set, int[] attrs, int defStyleAttr, int defStyleRes)
  {
    return new TypedArrayWrapper(context, context.obtainStyledAttributes(set, attrs, defStyleAttr, defStyleRes));
  }

  /**
   * This getter and the other plain ones below forward the index and default unchanged, so their
   * null and default behaviour is the TypedArray's own.
   */
  public boolean getBoolean(int index, boolean defValue)
  {
    return this.typedArray.getBoolean(index, defValue);
  }

  public int getColor(int index, int defValue)
  {
    return this.typedArray.getColor(index, defValue);
  }

  /**
   * A resource id is tried first. Plain getColorStateList is used when the attribute is absent,
   * holds a literal value (id 0), or the id lookup returns null.
   */
  public ColorStateList getColorStateList(int index)
  {
    if (this.typedArray.hasValue(index))
    {
      // getResourceId yields the default 0 when the value is a literal rather than a reference,
      // and that is what routes literal colours to the fallback below.
      int resourceId = this.typedArray.getResourceId(index, 0);
      if (resourceId != 0) {
        ColorStateList colorStateList = AppCompatResources.getColorStateList(this.context, resourceId);
        if (colorStateList != null) {
          return colorStateList;
        }
      }
    }

    return this.typedArray.getColorStateList(index);
  }

  public int getDimensionPixelOffset(int index, int defValue)
  {
    return this.typedArray.getDimensionPixelOffset(index, defValue);
  }

  public int getDimensionPixelSize(int index, int defValue)
  {
    return this.typedArray.getDimensionPixelSize(index, defValue);
  }

  /**
   * Once a nonzero resource id is found, its result is returned as is, even null. getDrawable is
   * only reached when there is no resource id.
   */
  public Drawable getDrawable(int index)
  {
    if (this.typedArray.hasValue(index))
    {
      int resourceId = this.typedArray.getResourceId(index, 0);
      if (resourceId != 0) {
        return AppCompatResources.getDrawable(this.context, resourceId);
      }
    }

    return this.typedArray.getDrawable(index);
  }

  /**
   * Unlike getDrawable, there is no fallback. A missing attribute or a literal value yields null.
   */
  public Drawable getDrawableIfKnown(int index)
  {
    if (this.typedArray.hasValue(index))
    {
      // Same id test as getDrawable, but loading goes through the AppCompatDrawableManager
      // instance returned by get().
      int resourceId = this.typedArray.getResourceId(index, 0);
      if (resourceId != 0) {
        return AppCompatDrawableManager.get().getDrawable(this.context, resourceId, true);
      }
    }

    return null;
  }

  public float getFloat(int index, float defValue)
  {
    return this.typedArray.getFloat(index, defValue);
  }

  /**
   * Returns null when the attribute holds no font resource id. The TypedValue is created on first
   * use and then shared by every later call on this instance.
   */
  public Typeface getFont(int index, int style, ResourcesCompat.FontCallback callback)
  {
    // No hasValue check is needed here, because an absent attribute also gives the default 0 and
    // so returns null.
    int resourceId = this.typedArray.getResourceId(index, 0);
    if (resourceId == 0) {
      return null;
    }
    // reused buffer for resolving the font resource
    if (this.typedValue == null) {
      this.typedValue = new TypedValue();
    }
    // The style and callback are passed on unchanged to ResourcesCompat.getFont.
    return ResourcesCompat.getFont(this.context, resourceId, this.typedValue, style, callback);
  }

  public int getInt(int index, int defValue)
  {
    return this.typedArray.getInt(index, defValue);
  }

  public int getInteger(int index, int defValue)
  {
    return this.typedArray.getInteger(index, defValue);
  }

  public int getLayoutDimension(int index, int defValue)
  {
    return this.typedArray.getLayoutDimension(index, defValue);
  }

  public int getResourceId(int index, int defValue)
  {
    return this.typedArray.getResourceId(index, defValue);
  }

  public String getString(int index) {
    return this.typedArray.getString(index);
  }

  public CharSequence getText(int index)
  {
    return this.typedArray.getText(index);
  }

  public CharSequence[] getTextArray(int index)
  {
    return this.typedArray.getTextArray(index);
  }

  public boolean hasValue(int index) {
    return this.typedArray.hasValue(index);
  }

  /**
   * The wrapped TypedArray must not be read after this call.
   */
  public void recycle() {
    this.typedArray.recycle();
  }
}
