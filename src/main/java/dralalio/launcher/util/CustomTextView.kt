/*
 * Text view that takes its typeface from the application's shared font loader and keeps the
 * default typeface when that one is null.
 */
package dralalio.launcher.util

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import dralalio.launcher.core.LauncherApplication

class CustomTextView : AppCompatTextView {
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        LauncherApplication.getInstance(context).fontLoader.typeface?.let {
            typeface = it
        }
    }

    /**
     * Layout inflation uses this constructor, which passes 0 as defStyleAttr, so no default style
     * attribute is resolved.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
}
