/*
 * Serializable employee record whose bank, branch, city and area are typed as Branch, with
 * snake_case JSON keys mapped onto fields.
 */
package co.pritetix.redffinanciers.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

open class Employee : Serializable {

    val id: String? = ""

    val name: String = ""

    val email: String? = ""

    val mobile: String? = ""

    @SerializedName("status")
    val status: String? = ""

    @SerializedName("status_label")
    val statusLabel: String? = ""

    @SerializedName("role_label")
    val roleLabel: String? = ""

    @SerializedName("area_region_manager_areas")
    val regionManagerAries: List<Branch> = listOf()

    @SerializedName("bank")
    val bank: Branch? = null


    @SerializedName("branch")
    val branch: Branch? = null


    val city: Branch? = null


    /**
     * The JSON key area fills region.
     */
    @SerializedName("area")
    val region: Branch? = null

    val role: Int = 0
    /**
     * These two selection flags are independent, so setting one does not change the other.
     */
    var isSelcted = false
    var isSelected = false

    override fun toString(): String {
        return name.trim()
    }
}
