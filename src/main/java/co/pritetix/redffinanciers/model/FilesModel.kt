/*
 * Response wrapper whose data lists file names from the file_name key.
 */
package co.pritetix.redffinanciers.model

import com.google.gson.annotations.SerializedName

class FilesModel : ResponseModel() {
    val data: Data? = null

    class Data {
        @SerializedName("file_name")
        val fileName: List<String>? = null
    }
}
