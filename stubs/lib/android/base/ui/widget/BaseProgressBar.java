// Stand-in for the outside library's android.base.ui.widget.BaseProgressBar: a ProgressBar tinted by colour resource id.
package android.base.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

public class BaseProgressBar extends ProgressBar {
    public BaseProgressBar(Context context) {
        super(context);
    }

    public BaseProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Tints the indeterminate spinner with the colour resource colorRes. */
    public void setIndeterminateTint(int colorRes) {
        setIndeterminateTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), colorRes)));
    }
}
