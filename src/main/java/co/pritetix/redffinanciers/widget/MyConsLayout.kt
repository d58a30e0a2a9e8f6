package co.pritetix.redffinanciers.widget

import android.content.Context
import android.view.MotionEvent

import androidx.constraintlayout.widget.ConstraintLayout

class MyConsLayout : ConstraintLayout {

    constructor(context: Context) : super(context) {
    }

    // Consumes the touch-down so that the matching touch-up is delivered and turned into a click
    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        when(ev?.action) {
            MotionEvent.ACTION_DOWN -> {
                return true
            }
            MotionEvent.ACTION_UP -> {
                // A click fires on every ACTION_UP that reaches here, wherever the finger was
                // lifted.
                performClick()
                return true
            }
            else -> {
                return false
            }
        }
    }

    override fun performClick(): Boolean {
        return super.performClick()
    }

}
