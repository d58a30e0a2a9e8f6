/*
 * Holds one recommendation parsed from JSON, with the recommendation_* keys mapped onto fields.
 * The amount arrives as a string and the bank as a Branch, and any missing key leaves its field
 * null.
 */
package co.pritetix.brokers.model

import co.pritetix.redffinanciers.model.Branch

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class Recommendation : Serializable {

    val id: String? = null
    @SerializedName(value = "recommendation_status") val recommendationStatus: String? = null
    @SerializedName(value = "recommendation_status_label") val recommendationStatusLabel: String? = null
    @SerializedName(value = "recommendation_amount") val recommendationAmount: String? = null
    @SerializedName(value = "recommendation_guid") val recommendationGuid: String? = null
    val bank: Branch? = null
}
