/*
 * Response wrapper whose data can carry a paginated opportunities list, a single opportunity, or
 * both.
 */
package co.pritetix.redffinanciers.model

class RequestModel : ResponseModel() {

    var data: Data? = null
         private set

    class Data {
        val opportunities: List<Request> = emptyList()
        var pagination: PaginationModel? = null
            private set

        var opportunity: Request? = null
            private set
    }
}
