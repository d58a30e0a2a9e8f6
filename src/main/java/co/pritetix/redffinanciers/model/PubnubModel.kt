/*
 * Response wrapper nesting data, then pubnub, then its subscribe_key; either nested level may be
 * null when absent.
 */
package co.pritetix.redffinanciers.model

import com.google.gson.annotations.SerializedName

class PubnubModel : ResponseModel() {
    var data: Data? = null
        private set

    class Data {
        var pubnub: Pubnub? = null
            private set

        class Pubnub {
            @SerializedName("subscribe_key")
            val subscribeKey: String = ""
        }
    }
}
