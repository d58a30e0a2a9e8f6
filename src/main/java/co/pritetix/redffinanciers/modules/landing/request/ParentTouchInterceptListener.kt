package co.pritetix.redffinanciers.modules.landing.request

import android.view.MotionEvent
import android.view.View

/**
 * Keeps the parent from intercepting touch events until the touch is released.
 */
internal object ParentTouchInterceptListener : View.OnTouchListener {
    /**
     * Parent interception stays disabled from touch-down until ACTION_UP releases it.
     */
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        v.parent.requestDisallowInterceptTouchEvent(true)
        when (event.action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_UP -> v.parent.requestDisallowInterceptTouchEvent(false)
        }
        // Returning false lets the view still handle the event itself.
        return false
    }
}
