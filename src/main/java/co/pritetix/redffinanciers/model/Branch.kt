/*
 * Serializable branch record whose bank and city are themselves Branch objects, with snake_case
 * JSON keys mapped onto camelCase fields.
 */
package co.pritetix.redffinanciers.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

open class Branch : Serializable {
    var id: String = ""
    var name: String = ""
    /**
     * Open so subclasses can supply their own status; the default is -1.
     */
    open val status: Int = -1
    var isSelcted = false

    @SerializedName("status_label")
    val statusLabel: String? = ""

    @SerializedName("area_id")
    val areaId: String? = ""

    @SerializedName("name_ar")
    val nameAr: String = ""

    @SerializedName("name_en")
    val nameEn: String? = ""

    val address: String? = ""

    val email: String? = ""

    val phone: String? = ""

    @SerializedName("bank_id")
    val bankId: String? = ""

    @SerializedName("city_id")
    val cityId: String? = ""

    @SerializedName("branch_type")
    val branchType: String? = ""

    @SerializedName("branch_type_label")
    val branchTypeLabel: String? = ""

    val area: AreaModel? = null
    val bank: Branch? = null
    val city: Branch? = null

    /**
     * Renders as the trimmed Arabic name, so anything that displays this object through toString
     * shows nameAr.
     */
    override fun toString(): String {
        return nameAr.trim()
    }
}
