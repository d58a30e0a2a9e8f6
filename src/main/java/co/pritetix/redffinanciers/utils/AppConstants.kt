/*
 * Shared keys, date patterns, delays and configuration values, read across the app through the
 * companion object.
 */
package co.pritetix.redffinanciers.utils

class AppConstants {

    companion object {

        val FIXED_APP_LANG_CODE = "ar"

        val BUNDLE_ID = "bun_id"
        val BUNDLE_TYPE = "bun_typ"
        val BUNDLE_TITLE = "bun_tit"

        val BUNDLE_NOTIFICATION_ID = "bun_not_id"
        val BUNDLE_MODEL = "bun_mod"

        val BUNDLE_URL = "bun_url"

        /**
         * Day without zero padding plus the abbreviated month name in the formatting locale; the
         * second pattern adds a four-digit year.
         */
        val REQUEST_LIST_DATE_FORMAT = "d MMM"
        val REQUEST_LIST_DATE_WITH_YEAR_FORMAT = "d MMM yyyy"

        val ROLE = "redf_role"
        val USER_MODEL = "redf_user_mod"


        val SUCCESS_THEN_CLOSE_DELAY = 1000L
        val SUCCESS_THEN_CLOSE_DELAY_LONG = 1500L

        val REFRESH_THEN_CALL_API_DELAY = 400L


        /**
         * Uses a 24-hour clock with seconds, so "HH" gives 14 rather than 02.
         */
        val FORMAT = "yyyy-MM-dd HH:mm:ss"

        val PUBLISH_KEY = "";
        val SUBSCRIBE_KEY = "YOUR_PUBNUB_SUBSCRIBE_KEY"

        val PUBNUB_SUBSCRIBE_KEY = "pub_sub"
    }
}
