/*
 * Holds one beneficiary record parsed from JSON: @SerializedName maps the snake_case keys onto the
 * fields, and a key missing from the JSON leaves its field at its initial value. Because the class
 * is Serializable, a record can be serialized together with its nested objects.
 */
package co.pritetix.brokers.model

import co.pritetix.redffinanciers.model.Branch

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class Beneficiary : Serializable {

    @SerializedName("beneficiary_name") val name: String? = null
    val id: String? = null
    @SerializedName("mobile_number") val mobile: String? = null
    val nid: String? = null
    @SerializedName("beneficiary_status") val status: String? = null
    @SerializedName("beneficiary_status_label") val statusLabel: String? = null
    @SerializedName("neighborhood") val neighborhood: String? = null
    @SerializedName("advance_payment") val advanceAmount: String? = null
    @SerializedName("remaining_date") val remainingDate: String? = null
    @SerializedName("max_amount") val maxAmount: Int? = null
    @SerializedName("loan_percentage") val loanPercentage: String? = null
    @SerializedName("city_name") val cityName: String? = null
    @SerializedName("city_id") val cityId: String? = null
    val city: Branch? = null
    @SerializedName("broker_employee") val brokerEmployee: BrokerEmployee? = null
    /**
     * Filled from either the product_type or the requested_product key, whichever the JSON
     * carries.
     */
    @SerializedName(value = "product_type", alternate = arrayOf("requested_product")) val productType : Branch? = null
    val recommendations : MutableList<Recommendation>? = null

    /**
     * A mutable selection flag that starts false and can change after parsing.
     */
    var isSelect = false
}
