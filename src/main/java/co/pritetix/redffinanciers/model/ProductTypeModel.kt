/*
 * Wraps a response whose data object carries a product_types array, parsed into ProductType items.
 */
package co.pritetix.redffinanciers.model

import com.google.gson.annotations.SerializedName

class ProductTypeModel : ResponseModel() {

    var data: Data? = null
        private set

    class Data {
        @SerializedName("product_types")
        val productTypes: List<ProductType> = emptyList()
    }
}
