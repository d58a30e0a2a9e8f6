/*
 * Gson model of a user: ids, contact fields, a numeric role with its label, a bank name, and
 * Branch-typed city, bank, area, branch and region-manager areas.
 */
package co.pritetix.redffinanciers.model

import com.google.gson.annotations.SerializedName

class User {
    @SerializedName("id")
    val id: String = ""
    @SerializedName("branch_id")
    val branchId: Int = -1
    @SerializedName("name")
    val name: String = ""
    @SerializedName("email")
    val email: String = ""
    @SerializedName("mobile")
    val mobile: String = ""
    /**
     * role defaults to -1, as does branchId, when the keys are absent.
     */
    @SerializedName("role")
    val role: Int = -1
    @SerializedName("role_label")
    val roleLabel: String = ""
    @SerializedName("bank_name")
    val bankName: String = ""
    @SerializedName("area_region_manager_areas")
    val regionManagerAries: List<Branch> = emptyList()

    /**
     * Only Gson's reflection can fill these; each stays null when absent, while regionManagerAries
     * defaults to empty.
     */
    @SerializedName("city")
    var city: Branch? = null
        private set

    @SerializedName("bank")
    var bank: Branch? = null
        private set
    var area: Branch? = null
        private set
    var branch: Branch? = null
        private set

}
