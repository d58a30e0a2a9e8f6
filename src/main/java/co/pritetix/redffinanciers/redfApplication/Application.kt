/*
 * Runs app-wide setup at process start. It forces the fixed language code when the device language
 * differs and switches logging by EnvConstant. It then configures the API client with a base URL,
 * timeouts and a bundled certificate, then the image loader. PubNub is configured only when a
 * subscribe key can be read.
 */
package co.pritetix.redffinanciers.redfApplication

import co.pritetix.redffinanciers.R
import co.pritetix.redffinanciers.utils.AppConstants
import co.pritetix.redffinanciers.utils.AppUtils
import com.common.LanguageContextWrapper
import com.common.application.BaseApplication
import com.imageutil.ImageConfiguration
import com.pubnub.PubnubConfiguration
import com.util.categories.LogUtil
import com.util.categories.ValidatorUtil
import java.util.Locale
import unnamed.EnvConstant
import webconnect.com.webconnect.ApiConfiguration

/**
 *
 * Application class would contain all the initialisations required for the app.
 */

class Application : BaseApplication() {


    override fun onCreate() {
        super.onCreate()

        val lang: Locale = Locale.getDefault()
        // The comparison ignores case, so "AR" or "ar" on the device counts as a match and no wrap
        // happens.
        if (!lang.language.equals(AppConstants.FIXED_APP_LANG_CODE, true)) {
            LanguageContextWrapper.wrap(this, AppConstants.FIXED_APP_LANG_CODE, true)
        }
        setPackageName(packageName)
        LogUtil.logEnable(EnvConstant.IS_LOG_REQUIRED)


        val builder = ApiConfiguration.Builder(this)
                .baseUrl(EnvConstant.BASE_URL)
                .timeOut(20, 30)
                .debug(EnvConstant.IS_LOG_REQUIRED)
        // The raw certificate resource is attached to the same builder before config() applies it.
        builder.ssl(R.raw.api_cer)
        builder.config()
        ImageConfiguration.Builder()
                .isDebug(EnvConstant.IS_LOG_REQUIRED)
                .timeOut(1000, 2000)
                .config()

        LogUtil.d("pubnub", "Application, onCreate")

        // A null or empty key skips PubNub setup for this process start. The key is read again
        // below for the builder.
        if (!ValidatorUtil.isEmptyOrNull(AppUtils.getPubnubSubScripeKey(this))) {
            LogUtil.d("pubnub", "Application, PubnubConfiguration")

            PubnubConfiguration
                    .Builder(AppConstants.PUBLISH_KEY, AppUtils.getPubnubSubScripeKey(this))
                    .gcm(true, "YOUR_GCM_SENDER_ID")
                    .isDebug(false)
                    .build()
        }
    }

}
