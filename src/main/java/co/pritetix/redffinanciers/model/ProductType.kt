/*
 * Gson-mapped item with Arabic and English names, a status with its label, and a mutable selection
 * flag.
 */
package co.pritetix.redffinanciers.model

import com.google.gson.annotations.SerializedName

class ProductType {

    val id: String = ""
    val name: String = ""
    @SerializedName("name_ar")
    val nameAr: String = ""
    @SerializedName("name_en")
    val nameEn: String = ""
    val status: String = ""
    @SerializedName("status_label")
    val statusLabel: String = ""
    var isSelcted: Boolean = false
}
