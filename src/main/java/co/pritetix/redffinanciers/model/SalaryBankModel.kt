/*
 * Response wrapper whose data lists salary_banks as SalaryBank items, empty when absent.
 */
package co.pritetix.redffinanciers.model

import com.google.gson.annotations.SerializedName

class SalaryBankModel : ResponseModel() {

    var data: Data? = null
        private set

    class Data {
        @SerializedName("salary_banks")
        val salaryBank: List<SalaryBank> = emptyList()
    }
}
