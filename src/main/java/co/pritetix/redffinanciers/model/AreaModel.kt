/*
 * Serializable area with an id, a generic name, and Arabic and English names read from name_ar and
 * name_en.
 */
package co.pritetix.redffinanciers.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class AreaModel : Serializable {

    val id: String? = ""
    val name: String? = ""
    @SerializedName("name_ar")
    val nameAr: String? = ""
    @SerializedName("name_en")
    val nameEn: String? = ""
}
