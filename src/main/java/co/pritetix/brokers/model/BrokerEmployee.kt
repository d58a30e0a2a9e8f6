/*
 * Extends Employee with a nullable broker object, whose name comes in English, Arabic and plain
 * forms and whose city is a Branch.
 */
package co.pritetix.brokers.model

import co.pritetix.redffinanciers.model.Branch
import co.pritetix.redffinanciers.model.Employee

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class BrokerEmployee : Employee() {
    val broker : Broker? = null

    class Broker : Serializable {
        @SerializedName("name_en") val nameEn: String? = null
        @SerializedName("name_ar") val nameAr: String? = null
        @SerializedName("name") val name: String? = null

        val city : Branch? = null
    }
}
