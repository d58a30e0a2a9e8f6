/*
 * A five-face rating control. It inflates its layout into itself, keeps the five face ImageViews
 * in order and marks one as selected by tinting its background with rate_selected_bg, tinting its
 * drawable white and setting its tag to true, while clearing every other face. Face 3 is selected
 * when the view is created. While allowUserAction is true, a click moves the selection, reports
 * the new rate from 1 to 5 through mOnUserChange and plays a scale-in animation, adding a dots
 * animation for faces 4 and 5. The selection lives only in the view tags, which getRate reads
 * back.
 */
package co.pritetix.redffinanciers.widget

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.core.content.ContextCompat

import co.pritetix.redffinanciers.R

import java.util.LinkedList

import android.animation.AnimatorSet
import android.animation.ObjectAnimator

class FaceRateCustomView : FrameLayout, View.OnClickListener {
    /**
     * The faces are stored in order 1 to 5. Both constructors call init, which fills this list, so
     * it is ready before any other method runs.
     */
    lateinit var mListOfRates: LinkedList<ImageView>
    /**
     * Receives the value from getRate, which is -1 when no face is tagged. It is only called from
     * onClick, never from rateChange(Int).
     */
    var mOnUserChange: ((index: Int) -> Unit)? = null
    /**
     * When false, clicks are ignored, but rateChange(Int) can still change the selection from
     * code.
     */
    var allowUserAction: Boolean = true

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        init()
    }

    private fun init() {
        // The layout is inflated without attaching and then added, so it becomes the single child
        // of this FrameLayout. Every later findViewById call searches it.
        val root = LayoutInflater.from(context).inflate(R.layout.face_rate_custom_view, this, false)
        addView(root)

        mListOfRates = LinkedList<ImageView>()
        mListOfRates.add(findViewById<ImageView>(R.id.questionItemRate1))
        mListOfRates.add(findViewById<ImageView>(R.id.questionItemRate2))
        mListOfRates.add(findViewById<ImageView>(R.id.questionItemRate3))
        mListOfRates.add(findViewById<ImageView>(R.id.questionItemRate4))
        mListOfRates.add(findViewById<ImageView>(R.id.questionItemRate5))

        // Sets the default selection without calling mOnUserChange.
        rateChange( findViewById<ImageView>(R.id.questionItemRate3))



        findViewById<ImageView>(R.id.questionItemRate1).setOnClickListener(this)
        findViewById<ImageView>(R.id.questionItemRate2).setOnClickListener(this)
        findViewById<ImageView>(R.id.questionItemRate3).setOnClickListener(this)
        findViewById<ImageView>(R.id.questionItemRate4).setOnClickListener(this)
        findViewById<ImageView>(R.id.questionItemRate5).setOnClickListener(this)
    }

    fun getRate(img: ImageView): Int {
        // Any other tag value, including null, counts as not selected. rateChange always clears
        // every face before tagging one, so at most one face matches.
        val lastView = mListOfRates.find { (it.tag != null && it.tag == true) }

        // The result comes from the tagged face, not from img. For example, if face 4 is tagged,
        // the result is 4.
        return if (lastView != null) {
            when (lastView) {
                findViewById<ImageView>(R.id.questionItemRate1) -> 1
                findViewById<ImageView>(R.id.questionItemRate2) -> 2
                findViewById<ImageView>(R.id.questionItemRate3) -> 3
                findViewById<ImageView>(R.id.questionItemRate4) -> 4
                findViewById<ImageView>(R.id.questionItemRate5) -> 5
                else -> -1
            }
        } else {
            -1
        }
    }

    /**
     * Clearing every face first keeps only one face tagged and tinted.
     */
    private fun rateChange(img: ImageView) {

        mListOfRates.forEach {
            clearRateSelected(it)
        }

        setRateSelected(img)
    }
    fun rateChange(answer: Int) {
        var img : ImageView ?= null
        // Values outside 1 to 5 leave the selection unchanged. For example, 0 or 6 does nothing,
        // and 2 selects face 2.
        if(answer in 1..mListOfRates.size){
             img = if(answer ==1) {
                 findViewById<ImageView>(R.id.questionItemRate1)
            }else if(answer ==2) {
                findViewById<ImageView>(R.id.questionItemRate2)
            }else if(answer ==3) {
                findViewById<ImageView>(R.id.questionItemRate3)
            }else if(answer ==4) {
                 findViewById<ImageView>(R.id.questionItemRate4)
            }else if(answer ==5) {
                 findViewById<ImageView>(R.id.questionItemRate5)
            }else null
            if(img != null){
                mListOfRates.forEach { clearRateSelected(it) }
                setRateSelected(img)
            }
        }
    }
    private fun setRateSelected(viewSelected: ImageView) {
        viewSelected.background.setColorFilter(ContextCompat.getColor(context, R.color.rate_selected_bg), PorterDuff.Mode.SRC_ATOP);
        // mutate() is called first so that the white filter does not spread to other drawables
        // that share the same constant state.
        viewSelected.drawable.mutate().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);

        // This tag is the only selection marker that getRate reads.
        viewSelected.tag = true
    }

    private fun clearRateSelected(viewCleared: ImageView) {
        viewCleared.drawable.mutate().clearColorFilter()
        viewCleared.background.clearColorFilter()
        viewCleared.tag = null
    }

    override fun onClick(v: View) {
        // The selection is changed before the callback so that getRate reports the face that was
        // just clicked.
        if(!allowUserAction) return
        if (v !is ImageView) return

        rateChange(v)
        mOnUserChange?.invoke(getRate(v))

        // Only faces 4 and 5 have a dots view to animate, vDotsView4 and vDotsView, while faces 1
        // to 3 animate only their scale.
        if (v == findViewById<ImageView>(R.id.questionItemRate1)) {
            animateDotes(null, v)
        } else if (v == findViewById<ImageView>(R.id.questionItemRate2)) {
            animateDotes(null, v)
        } else if (v == findViewById<ImageView>(R.id.questionItemRate3)) {
            animateDotes(null, v)
        } else if (v == findViewById<ImageView>(R.id.questionItemRate4)) {
            animateDotes( findViewById(R.id.vDotsView4), v)
        } else if (v == findViewById<ImageView>(R.id.questionItemRate5)) {
            animateDotes(findViewById(R.id.vDotsView), v)
        }

        when (v) {
            findViewById<ImageView>(R.id.questionItemRate5) -> animateDotes(findViewById(R.id.vDotsView), v)
            else -> animateDotes(null,v)
        }
    }

    /**
     * Replaces any callback set earlier, the same as assigning mOnUserChange directly.
     */
    fun setOnUserChangeRate(onChange: (index: Int) -> Unit) {
        mOnUserChange = onChange
    }

    /**
     * Both scales grow from 0.2 to 1 over 350 ms after a 250 ms delay, with an overshoot, so they
     * end at 600 ms. The dots run from 50 ms to 950 ms.
     */
    fun animateDotes(doteView: DotsViewTemp?, imageView: ImageView ) {
        val animatorSet = AnimatorSet()

        val animatorY = ObjectAnimator.ofFloat(imageView, ImageView.SCALE_Y, 0.2f, 1f)
        animatorY.setDuration(350)
        animatorY.startDelay = 250
        animatorY.interpolator = OvershootInterpolator()

        val animatorX = ObjectAnimator.ofFloat<View>(imageView, ImageView.SCALE_X, 0.2f, 1f)
        animatorX.setDuration(350)
        animatorX.startDelay = 250
        animatorX.interpolator = OvershootInterpolator()


        var animatorDoteState :ObjectAnimator ?= null
        if (doteView != null)
        {
            // Drives DOTS_PROGRESS from 0 to 1 over 900 ms.
            animatorDoteState = ObjectAnimator.ofFloat<DotsViewTemp>(doteView, DotsViewTemp.DOTS_PROGRESS, 0f, 1f)
            animatorDoteState?.duration = 900
            animatorDoteState?.startDelay = 50
            animatorDoteState?.interpolator = AccelerateDecelerateInterpolator()
        }


        if(animatorDoteState != null) {
            animatorSet.playTogether(animatorY, animatorX, animatorDoteState)
        }else{
            // Without a dots view both scales run, only the dots are left out.
            animatorSet.playTogether(animatorY, animatorX)
        }
        animatorSet.start()



    }



}
