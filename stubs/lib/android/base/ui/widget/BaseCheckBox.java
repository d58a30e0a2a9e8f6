// Stand-in for the outside library's android.base.ui.widget.BaseCheckBox: a plain check box.
package android.base.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

public class BaseCheckBox extends AppCompatCheckBox {
    public BaseCheckBox(Context context) {
        super(context);
    }

    public BaseCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
