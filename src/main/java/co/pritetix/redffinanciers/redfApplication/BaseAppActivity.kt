/*
 * Base activity for the app's screens. Before the parent's onCreate it applies the fixed language
 * when the device differs and marks the window FLAG_SECURE, so its content is kept out of
 * screenshots and non-secure displays. Afterwards it reads the parent's private language receiver
 * through reflection and unregisters it, so language-change broadcasts stop reaching the activity.
 * It also supplies a cached context-wrapping AppCompat delegate.
 */
package co.pritetix.redffinanciers.redfApplication

import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.app.BaseContextWrappingDelegate
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import co.pritetix.redffinanciers.utils.AppConstants
import com.activity.BaseAppCompatActivity
import com.common.LanguageContextWrapper
import com.common.broadcast.LanguageBroadCastReceiver
import java.lang.reflect.Field
import java.util.Locale

abstract class BaseAppActivity : BaseAppCompatActivity() {
    private var baseContextWrappingDelegate: AppCompatDelegate? = null

    override fun onCreate(savedInstanceState: Bundle?) {

        val lang: Locale = Locale.getDefault()
        if (!lang.language.equals(AppConstants.FIXED_APP_LANG_CODE, true)) {
            LanguageContextWrapper.wrap(this, AppConstants.FIXED_APP_LANG_CODE, true)
        }
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        super.onCreate(savedInstanceState)

        // Unregister the base class's language receiver so language change broadcasts are ignored
        val field: Field = BaseAppCompatActivity::class.java.getDeclaredField("languageBroadCastReceiver")
        field.setAccessible(true)

        // runCatching swallows failures, such as a null field value or a receiver that was never
        // registered, so onCreate still completes.
        kotlin.runCatching {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(field.get(this) as LanguageBroadCastReceiver)
        }

    }

    override fun getDelegate(): AppCompatDelegate {
        // Built on the first call and cached, so every later call returns the same wrapper around
        // the parent's delegate.
        return baseContextWrappingDelegate ?: BaseContextWrappingDelegate(super.getDelegate()).also {
            baseContextWrappingDelegate = it
        }
    }

}
