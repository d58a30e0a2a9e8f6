/*
 * Response wrapper carrying a branch list, a single branch, and pagination.
 */
package co.pritetix.redffinanciers.model

class BranchesModel : ResponseModel() {
    val data: Data? = null


    class Data {
        val branches: List<Branch> = listOf()
        val branch: Branch? = null
        val pagination: PaginationModel? = null
    }
}
