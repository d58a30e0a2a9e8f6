/*
 * Links an id to a nested RateModel read from either rate_type or rating_type.
 */
package co.pritetix.redffinanciers.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class RateTypeModel : Serializable {

    val id: Int = -1
    @SerializedName("rate_type", alternate = ["rating_type"])
    var ratingType: RateModel? = null
        private set
}
