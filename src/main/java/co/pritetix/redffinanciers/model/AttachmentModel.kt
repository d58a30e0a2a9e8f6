/*
 * Response wrapper holding attachments under the capitalized Attachment key, a send status kept as
 * a string, and a message.
 */
package co.pritetix.redffinanciers.model

import com.google.gson.annotations.SerializedName

class AttachmentModel : ResponseModel() {

    val data: Data? = null

    class Data {
        @SerializedName("Attachment")
        val attachment: List<Attachment>? = null
        @SerializedName("isSendStatus")
        val isSendStatus: String? = null
        @SerializedName("message")
        val message: String? = null
    }
}
