/*
 * Response wrapper whose data holds the accepted reasons, read from accepted_reasons, as
 * ProductType items.
 */
package co.pritetix.redffinanciers.model

import com.google.gson.annotations.SerializedName

class ApproveModel : ResponseModel() {

    var data: Data? = null
        private set


    class Data {

        @SerializedName("accepted_reasons")
        val acceptedReasons: List<ProductType> = listOf()
    }
}
