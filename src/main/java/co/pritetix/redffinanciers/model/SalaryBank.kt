/*
 * Salary bank option with Arabic and English names and a mutable selection flag.
 */
package co.pritetix.redffinanciers.model

import com.google.gson.annotations.SerializedName

class SalaryBank {

    val id: String = ""
    val name: String = ""
    @SerializedName("name_en")
    val nameEn: String = ""
    @SerializedName("name_ar")
    val nameAr: String = ""
    var isSelcted: Boolean = false
}
