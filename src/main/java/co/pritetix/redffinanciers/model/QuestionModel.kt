/*
 * Serializable rating question whose id and title each accept two JSON key spellings.
 */
package co.pritetix.redffinanciers.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class QuestionModel : Serializable {

    @SerializedName(value = "id", alternate = ["question_id"])
    val id: Int = -1
    @SerializedName(value = "question_title", alternate = ["title"])
    val questionTitleAr: String = ""
    @SerializedName("answer_label")
    val answerLabel: String = ""
    /**
     * Mutable, unlike the parsed fields; stays -1 until a caller sets it.
     */
    var answer: Int = -1
}
