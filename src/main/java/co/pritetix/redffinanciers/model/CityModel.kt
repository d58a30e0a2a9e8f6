/*
 * Response wrapper whose cities list reuses the Branch type.
 */
package co.pritetix.redffinanciers.model

class CityModel : ResponseModel() {
    val data: Data? = null

    class Data {
        val cities: List<Branch> = listOf()
    }
}
