/*
 * One attachment whose JSON keys label and url map to name and fileUrl.
 */
package co.pritetix.redffinanciers.model

import com.google.gson.annotations.SerializedName

class Attachment {
    val id = ""

    @SerializedName("label")
    val name = ""

    @SerializedName("url")
    val fileUrl = ""

    @SerializedName("category")
    val category=""
}
