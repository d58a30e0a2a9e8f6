/*
 * Serializable rating definition with a target, a title, a QuestionModel list and a mutable note.
 */
package co.pritetix.redffinanciers.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

open class RateModel : Serializable {

    val id: Int = -1

    @SerializedName("rate_for")
    val rateFor: String = ""

    /**
     * Open so subclasses may override the title getter.
     */
    @SerializedName(value = "title", alternate = ["rate_type_title"])
    open val titleAr: String = ""

    @SerializedName(value = "questions", alternate = ["rating_questions"])
    val questions: List<QuestionModel> = emptyList()

    var note: String = ""
}
