/*
 * Response wrapper whose data object lists rate_types as RateTypeModel items.
 */
package co.pritetix.redffinanciers.model

import com.google.gson.annotations.SerializedName

class RateResponse : ResponseModel() {

    var data: Data? = null
        private set

    class Data {
        @SerializedName("rate_types")
        val rateTypes: List<RateTypeModel> = emptyList()
    }
}
