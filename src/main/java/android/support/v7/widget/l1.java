package android.support.v7.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * Wraps a TypedArray and resolves color state lists, drawables and fonts
 * through their resource ids where the attribute refers to a resource.
 */
public class l1
{
  private final Context a;
  private TypedValue c;
  private final TypedArray b;

  private l1(Context context, TypedArray typedArray)
  {
    this.a = context;
    this.b = typedArray;
  }

  /**
   * Each factory obtains a new TypedArray, which the caller must release through u() once every
   * read is done.
   */
  public static l1 r(Context context, int resId, int[] attrs)
  {
    return new l1(context, context.obtainStyledAttributes(resId, attrs));
  }

  public static l1 s(Context context, AttributeSet set, int[] attrs)
  {
    return new l1(context, context.obtainStyledAttributes(set, attrs));
  }

  public static l1 t(Context context, AttributeSet set, int[] attrs, int defStyleAttr, int defStyleRes)
  {
    return new l1(context, context.obtainStyledAttributes(set, attrs, defStyleAttr, defStyleRes));
  }

  public boolean a(int index, boolean defValue)
  {
    return this.b.getBoolean(index, defValue);
  }

  public int b(int index, int defValue)
  {
    return this.b.getColor(index, defValue);
  }

  /**
   * A resource id is tried first. Plain getColorStateList is used when the attribute is absent,
   * holds a literal value (id 0), or the id lookup returns null.
   */
  public ColorStateList c(int index)
  {
    if (this.b.hasValue(index))
    {
      int resourceId = this.b.getResourceId(index, 0);
      if (resourceId != 0) {
        ColorStateList colorStateList = android.support.v7.content.res.AppCompatResources.getColorStateList(this.a, resourceId);
        if (colorStateList != null) {
          return colorStateList;
        }
      }
    }

    return this.b.getColorStateList(index);
  }

  public int d(int index, int defValue)
  {
    return this.b.getDimensionPixelOffset(index, defValue);
  }

  public int e(int index, int defValue)
  {
    return this.b.getDimensionPixelSize(index, defValue);
  }

  /**
   * Once a nonzero resource id is found, its result is returned as is, even null. getDrawable is
   * only reached when there is no resource id.
   */
  public Drawable f(int index)
  {
    if (this.b.hasValue(index))
    {
      int resourceId = this.b.getResourceId(index, 0);
      if (resourceId != 0) {
        return android.support.v7.content.res.AppCompatResources.getDrawable(this.a, resourceId);
      }
    }

    return this.b.getDrawable(index);
  }

  /**
   * Unlike f, there is no fallback. A missing attribute or a literal value yields null.
   */
  public Drawable g(int index)
  {
    if (this.b.hasValue(index))
    {
      int resourceId = this.b.getResourceId(index, 0);
      if (resourceId != 0) {
        return AppCompatDrawableManager.get().getDrawable(this.a, resourceId, true);
      }
    }

    return null;
  }

  public float h(int index, float defValue)
  {
    return this.b.getFloat(index, defValue);
  }

  /**
   * Returns null when the attribute holds no font resource id. The TypedValue is created on first
   * use and then shared by every later call on this instance.
   */
  public Typeface i(int index, int style, android.support.v4.content.res.ResourcesCompat.FontCallback callback)
  {
    int resourceId = this.b.getResourceId(index, 0);
    if (resourceId == 0) {
      return null;
    }
    // reused buffer for resolving the font resource
    if (this.c == null) {
      this.c = new TypedValue();
    }
    return android.support.v4.content.res.ResourcesCompat.getFont(this.a, resourceId, this.c, style, callback);
  }

  public int j(int index, int defValue)
  {
    return this.b.getInt(index, defValue);
  }

  public int k(int index, int defValue)
  {
    return this.b.getInteger(index, defValue);
  }

  public int l(int index, int defValue)
  {
    return this.b.getLayoutDimension(index, defValue);
  }

  public int m(int index, int defValue)
  {
    return this.b.getResourceId(index, defValue);
  }

  public String n(int index) {
    return this.b.getString(index);
  }

  public CharSequence o(int index)
  {
    return this.b.getText(index);
  }

  public CharSequence[] p(int index)
  {
    return this.b.getTextArray(index);
  }

  public boolean q(int index) {
    return this.b.hasValue(index);
  }

  /**
   * The wrapped TypedArray must not be read after this call.
   */
  public void u() {
    this.b.recycle();
  }
}
