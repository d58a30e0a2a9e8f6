/*
 * Response wrapper whose data holds an areas list of Branch items.
 */
package co.pritetix.redffinanciers.model

class RegionModel : ResponseModel() {

    var data: Data? = null
        private set

    class Data {
        val areas: List<Branch> = emptyList()
    }
}
