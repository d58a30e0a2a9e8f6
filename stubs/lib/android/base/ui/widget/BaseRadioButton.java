// Stand-in for the outside library's android.base.ui.widget.BaseRadioButton: a plain radio button.
package android.base.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

public class BaseRadioButton extends AppCompatRadioButton {
    public BaseRadioButton(Context context) {
        super(context);
    }

    public BaseRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
