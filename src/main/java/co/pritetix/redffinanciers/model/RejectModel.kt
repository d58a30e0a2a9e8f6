/*
 * Rejection reasons are parsed as ProductType, so each gets an id, names, a status and a selection
 * flag.
 */
package co.pritetix.redffinanciers.model

import com.google.gson.annotations.SerializedName

class RejectModel : ResponseModel() {

    var data: Data? = null
        private set

    class Data {
        @SerializedName("rejection_reasons")
        val rejectionReasons: List<ProductType> = emptyList()
    }
}
