package co.pritetix.redffinanciers.utils

import android.graphics.Typeface
import android.widget.TextView

import co.pritetix.redffinanciers.R
import co.pritetix.redffinanciers.redfApplication.BaseAppActivity

import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.prineto.SnackBuilder
import com.util.categories.LogUtil

import java.lang.reflect.Field

fun BaseAppActivity.showSnackBarAlert(mes: String?) {
    // A null message shows no snackbar. The duration is fixed at 0 for all three alerts.
    mes?.also { SnackBuilder(this, it).alert().textColor(R.color.white).duration(0).show() }
}

fun BaseAppActivity.showSnackBarInfo(mes: String?) {
    mes?.also { SnackBuilder(this, it).info().textColor(R.color.white).duration(0).show() }
}

fun BaseAppActivity.showSnackBarSuccess(mes: String?) {
    mes?.also {
        SnackBuilder(this, it)
            .info()
            .backgroundColor(R.color.green_dark)
            .textColor(R.color.white)
            .duration(0).show()
    }
}

fun BaseAppActivity.setTypeFace(tf:String, view: TextView){
    // The font file is loaded from the assets on every call, with no caching.
    val typeFace = Typeface.createFromAsset(assets, tf)
    view.setTypeface(typeFace)
}


fun BottomNavigationView.disableShiftMode() {
    // This assumes the first child is the menu view; otherwise the cast throws outside the try.
    val menuView = getChildAt(0) as BottomNavigationMenuView
    try {
        // Reflection reads a private field by name, so it fails with NoSuchFieldException when the
        // field is absent and the bar keeps its default shifting.
        val shiftingMode: Field = menuView.javaClass.getDeclaredField("mShiftingMode")
        shiftingMode.isAccessible = true
        shiftingMode.setBoolean(menuView, false)
        // Accessibility is turned back off once the value has been written.
        shiftingMode.isAccessible = false
        for (i in 0 until menuView.childCount) {
            val item: BottomNavigationItemView = menuView.getChildAt(i) as BottomNavigationItemView
            item.setShifting(false)
            val itemData = item.itemData
            // Re-applying the checked state refreshes each item after shifting is turned off.
            item.setChecked(itemData.isChecked)
        }
    } catch (e: NoSuchFieldException) {
        LogUtil.d("bar", "Unable to get shift mode field")
    } catch (e: IllegalStateException) {
        LogUtil.d("bar", "Unable to change value of shift mode")
    }
}
