/*
 * One notification with a message, a date from submitted_at, a status, and its linked Request read
 * from the opportunity key.
 */
package co.pritetix.redffinanciers.model

import com.google.gson.annotations.SerializedName

class Notification {
    val id = ""

    val message = ""

    @SerializedName("submitted_at")
    val date = ""

    @SerializedName("status_label")
    val statusLabel = ""

    val status = 0

    val opportunity: Request? = null
}
