/*
 * Response whose optional data holds the list read from the beneficiary_status_reasons key, and
 * both data and that list may be null.
 */
package co.pritetix.brokers.model

import co.pritetix.redffinanciers.model.ResponseModel

import com.google.gson.annotations.SerializedName

class BeneficiaryStatusNoteResponse : ResponseModel() {
    var data: Data? = null

    class Data {
        @SerializedName("beneficiary_status_reasons") val beneficiaryStatusReasons: MutableList<BeneficiaryStatusNote>? = null
    }
}
