/*
 * Holds a push payload that Gson maps from JSON. It has an "aps" object with an alert (a
 * localization key and its arguments), a push type, a sound, an id and an opportunity id, and a
 * "pn_gcm" object whose data carries a message string. Every property is a val or has a private
 * setter, so callers can only read what deserialization filled in.
 */
package co.pritetix.redffinanciers.modules.pubnub.model

import com.google.gson.annotations.SerializedName

class PubnubPushodel {
    @SerializedName("aps")
    var aps: Aps? = null
        private set

    @SerializedName("pn_gcm")
    var pnGcm: PnGcm? = null
        private set


    inner class Aps {
        @SerializedName("alert")
        var alert: Aps.Alert? = null
            private set

        @SerializedName("push_type")
        val pushType: Int = -1

        @SerializedName("sound")
        val sound: String = "default"

        @SerializedName("id")
        val id: Int = -1

        @SerializedName("opportunity_id")
        val opportunityId: Int = -1

        inner class Alert {
            @SerializedName("loc-key")
            var lockey: String? = null
                private set

            /**
             * Stays null unless deserialization sets it.
             */
            @SerializedName("loc-args")
            var locArgs: Array<String>? = null
                private set
        }
    }

    inner class PnGcm {
        @SerializedName("data")
        var data: PubnubPushodel.PnGcm.PnGcmData? = null
            private set

        inner class PnGcmData {
            @SerializedName("message")
            var message: String? = null
                private set
        }
    }


}
