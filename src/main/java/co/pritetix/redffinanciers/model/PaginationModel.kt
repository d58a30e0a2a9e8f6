/*
 * Paging counters read from snake_case keys; every field defaults to -1, and only nextPage is
 * nullable.
 */
package co.pritetix.redffinanciers.model

import com.google.gson.annotations.SerializedName

class PaginationModel {

    @SerializedName("current_page")
    val currentPage = -1

    @SerializedName("next_page")
    val nextPage: Int? = -1

    @SerializedName("total_pages")
    val totalPages = -1

    @SerializedName("total_entries")
    val totalEntries = -1

}
