/*
 * Reads one color or boolean from the context's theme, giving 0 or false when the attribute is
 * unset, and recycles each TypedArray once its value has been read.
 */
package dralalio.launcher.util;

import android.content.Context;
import android.content.res.TypedArray;

public class ThemeAttrUtils {

    public static int getColorAttr(Context context, int resId) {
        TypedArray a = context.obtainStyledAttributes(new int[] { resId });
        int color = a.getColor(0, 0);
        a.recycle();
        return color;
    }

    public static boolean getBooleanAttr(Context context, int resId) {
        TypedArray a = context.obtainStyledAttributes(new int[] { resId });
        boolean booleanValue = a.getBoolean(0, false);
        a.recycle();
        return booleanValue;
    }
}
