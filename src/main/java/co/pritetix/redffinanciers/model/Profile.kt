/*
 * Gson model of a profile: scalar contact fields plus a nested broker employee and Branch-typed
 * bank, city, area, branch and region-manager areas.
 */
package co.pritetix.redffinanciers.model

import co.pritetix.brokers.model.BrokerEmployee
import com.google.gson.annotations.SerializedName

class Profile {
    val id: String = ""
    @SerializedName("branch_id")
    val branchId: Int = -1
    @SerializedName("name")
    val name: String = ""
    @SerializedName("email")
    val email: String = ""
    @SerializedName("mobile")
    val mobile: String = ""
    @SerializedName("code_country")
    val codeCountry: String = ""

    /**
     * Private setters mean only Gson's reflection fills these; a missing key leaves them null.
     */
    @SerializedName("broker_employee")
    var brokerEmployee: BrokerEmployee? = null
        private set

    @SerializedName("area_region_manager_areas")
    var regionManagerAries: List<Branch>? = null
        private set

    var bank: Branch? = null
        private set
    var city: Branch? = null
        private set
    var area: Branch? = null
        private set
    var branch: Branch? = null
        private set
}
