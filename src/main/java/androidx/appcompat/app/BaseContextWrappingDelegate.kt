/*
 * Wraps an existing AppCompatDelegate and forwards every call to it unchanged, except
 * attachBaseContext2, which first rebuilds the incoming context with the fixed app language before
 * the wrapped delegate sees it. The wrapper keeps no state beyond the wrapped delegate, so menus,
 * content views, action bars, window features and night mode all behave exactly as the wrapped
 * delegate makes them. The locale only takes effect where the host's base-context attach goes
 * through this wrapper's attachBaseContext2.
 */
package androidx.appcompat.app

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.util.AttributeSet
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.view.ActionMode
import androidx.appcompat.widget.Toolbar
import co.pritetix.redffinanciers.utils.AppConstants
import java.util.Locale

/**
 * Passes everything to the activity's own delegate, and gives the activity a base context in the
 * fixed app locale. In this package because AppCompatDelegate's constructor is package-private.
 */
class BaseContextWrappingDelegate(private val superDelegate: AppCompatDelegate) : AppCompatDelegate() {

    /**
     * The locale is applied first and the wrapped delegate then gets the already localized
     * context. That way any wrapping the wrapped delegate does on top still happens, and it works
     * on the language-adjusted resources.
     */
    override fun attachBaseContext2(context: Context): Context {
        // The configuration is copied so the incoming context's own resources configuration is
        // left unchanged.
        val config = Configuration(context.resources.configuration)
        config.setLocale(Locale(AppConstants.FIXED_APP_LANG_CODE))
        // createConfigurationContext returns a new context whose resources resolve with this
        // locale. Only that new context is passed on, never the original one.
        return superDelegate.attachBaseContext2(context.createConfigurationContext(config))
    }

    /**
     * From here on each override is a one-line pass-through with the same arguments and return
     * value, so the wrapped delegate keeps all the real behaviour.
     */
    override fun getSupportActionBar() = superDelegate.supportActionBar
    override fun setSupportActionBar(toolbar: Toolbar?) = superDelegate.setSupportActionBar(toolbar)
    override fun getMenuInflater(): MenuInflater = superDelegate.menuInflater
    override fun onCreate(savedInstanceState: Bundle?) = superDelegate.onCreate(savedInstanceState)
    override fun onPostCreate(savedInstanceState: Bundle?) = superDelegate.onPostCreate(savedInstanceState)
    override fun onConfigurationChanged(newConfig: Configuration?) = superDelegate.onConfigurationChanged(newConfig)
    override fun onStart() = superDelegate.onStart()
    override fun onStop() = superDelegate.onStop()
    override fun onPostResume() = superDelegate.onPostResume()
    override fun setTheme(themeResId: Int) = superDelegate.setTheme(themeResId)
    override fun <T : View?> findViewById(id: Int): T? = superDelegate.findViewById(id)
    override fun setContentView(v: View?) = superDelegate.setContentView(v)
    override fun setContentView(resId: Int) = superDelegate.setContentView(resId)
    override fun setContentView(v: View?, lp: ViewGroup.LayoutParams?) = superDelegate.setContentView(v, lp)
    override fun addContentView(v: View?, lp: ViewGroup.LayoutParams?) = superDelegate.addContentView(v, lp)
    override fun setTitle(title: CharSequence?) = superDelegate.setTitle(title)
    override fun invalidateOptionsMenu() = superDelegate.invalidateOptionsMenu()
    override fun onDestroy() = superDelegate.onDestroy()
    override fun getDrawerToggleDelegate() = superDelegate.drawerToggleDelegate
    override fun requestWindowFeature(featureId: Int) = superDelegate.requestWindowFeature(featureId)
    override fun hasWindowFeature(featureId: Int) = superDelegate.hasWindowFeature(featureId)
    override fun startSupportActionMode(callback: ActionMode.Callback) = superDelegate.startSupportActionMode(callback)
    override fun installViewFactory() = superDelegate.installViewFactory()
    override fun createView(parent: View?, name: String?, context: Context, attrs: AttributeSet) =
        superDelegate.createView(parent, name, context, attrs)
    override fun setHandleNativeActionModesEnabled(enabled: Boolean) = superDelegate.setHandleNativeActionModesEnabled(enabled)
    override fun isHandleNativeActionModesEnabled() = superDelegate.isHandleNativeActionModesEnabled
    override fun onSaveInstanceState(outState: Bundle?) = superDelegate.onSaveInstanceState(outState)
    override fun applyDayNight() = superDelegate.applyDayNight()
    override fun setLocalNightMode(mode: Int) = superDelegate.setLocalNightMode(mode)
    override fun getLocalNightMode() = superDelegate.localNightMode
}
