/*
 * Parsed response whose optional data carries a beneficiary list, empty by default, its pagination
 * and a single beneficiary.
 */
package co.pritetix.brokers.model

import co.pritetix.redffinanciers.model.PaginationModel
import co.pritetix.redffinanciers.model.ResponseModel

class BeneficarytModel : ResponseModel() {
    val data: Data? = null

    class Data {
        val beneficiaries: List<Beneficiary> = emptyList()
        val pagination: PaginationModel? = null
        val beneficiary: Beneficiary? = null
    }
}
