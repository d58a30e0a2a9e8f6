/*
 * Response wrapper holding notifications together with their pagination details.
 */
package co.pritetix.redffinanciers.model

class NotificationModel : ResponseModel() {
    val data: Data? = null

    class Data {
        val notifications: List<Notification> = listOf()
        val pagination: PaginationModel? = null
    }

}
