/*
 * Response wrapper whose data may carry a list of recommendation notes, a single opportunity note,
 * or both; the list defaults to empty and the single note to null.
 */
package co.pritetix.redffinanciers.model

import com.google.gson.annotations.SerializedName

class RecommendationNoteResponse : ResponseModel() {

    var data: Data? = null
        private set

    class Data {
        @SerializedName("recom_status_notes")
        val recommendationNotes: List<RecommendationNote> = emptyList()

        @SerializedName("opportunity_recom_status_note")
        var recommendationNote: RecommendationNote? = null
            private set
    }
}
