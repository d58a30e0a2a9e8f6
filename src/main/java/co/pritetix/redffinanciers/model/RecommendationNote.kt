/*
 * Extends Branch with a recommendation status and an other_reason text, both empty when absent.
 */
package co.pritetix.redffinanciers.model

import com.google.gson.annotations.SerializedName

class RecommendationNote : Branch() {
    @SerializedName("recommendation_status")
    val recommendationStatus: String = ""

    @SerializedName("other_reason")
    val otherReason: String = ""
}
