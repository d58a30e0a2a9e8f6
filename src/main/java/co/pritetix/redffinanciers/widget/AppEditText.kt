package co.pritetix.redffinanciers.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/**
 * The app's edit text, declared in layouts.
 */
class AppEditText(context: Context, attributeSet: AttributeSet?) : AppCompatEditText(context, attributeSet)
