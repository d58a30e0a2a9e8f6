/*
 * Gson model of one opportunity: beneficiary and salary details, product, location, recommendation
 * status and salesperson data, plus a nested rating. Its only publicly settable state is isSelect;
 * every other property is either a val or has a private setter, so it is filled from JSON.
 */
package co.pritetix.redffinanciers.model

import com.google.gson.annotations.SerializedName

class Request {

    /**
     * Private setters on this group restrict writes to Gson; absent keys leave 0.0f or null.
     */
    @SerializedName("beneficiary_rate")
    var beneficiaryRate: Float = 0.0f
        private set

    @SerializedName("product_type_serial_no")
    var productTypeSerialNo: String? = null
        private set

    @SerializedName("project_name")
    var projectName: String? = null
        private set

    @SerializedName("recommendation_timer")
    var recommendationTimer: String? = null
        private set

    @SerializedName("remaining_date")
    var remainingDate: String? = null
        private set

    @SerializedName("remaining_date_label")
    var remainingDateLabel: String? = null
        private set

    @SerializedName("recommendation_status_notes")
    var recommendationStatusNotes: String? = null
        private set

    /**
     * The only publicly writable property here, so callers can toggle it after parsing; it has no
     * SerializedName.
     */
    var isSelect: Boolean = false

    val id: String= ""

    @SerializedName("beneficiary_name")
    val beneficiaryName: String = ""

    /**
     * Gson accepts either key for this field.
     */
    @SerializedName(value = "product_type_name", alternate = ["requested_product"])
    val productTypeName: String = ""

    @SerializedName("city_name")
    val cityName: String = ""

    @SerializedName("city_id")
    val cityId: String = ""

    @SerializedName("area_id")
    val areaId: String = ""

    @SerializedName("area_name")
    val areaName: String = ""

    /**
     * status and statusLabel map to the recommendation_status keys, not to beneficiary_status.
     */
    @SerializedName("recommendation_status")
    val status: String = ""

    @SerializedName("beneficiary_status")
    val beneficiaryStatus: String = ""

    @SerializedName("beneficiary_status_label")
    val beneficiaryStatusLabel: String = ""

    @SerializedName("recommendation_status_label")
    val statusLabel: String = ""

    @SerializedName("submitted_at")
    val submittedAt: String = ""

    /**
     * Salary figures are kept as strings, so callers must parse them before any arithmetic.
     */
    @SerializedName("basic")
    val basicSalary: String = ""

    @Deprecated("")
    @SerializedName("other_allowance")
    val otherAllowance: String = ""

    /**
     * Maps housing_allowance despite the generic name.
     */
    @SerializedName("housing_allowance")
    val allowance: String = ""

    /**
     * job maps company_name.
     */
    @Deprecated("")
    @SerializedName("company_name")
    val job: String = ""

    @SerializedName("job_type")
    val jobType: String = ""

    @SerializedName("job_title")
    val jobTitle: String = ""

    @SerializedName("advance_payment")
    val advancePayment: String = ""

    @SerializedName("total_salary")
    val totalSalary: String = ""

    val sponsor: String = ""

    /**
     * Gson reads either nid or NID.
     */
    @SerializedName("nid", alternate = ["NID"])
    val nationalityId: String = ""

    val email: String = ""

    @SerializedName("mobile_number")
    val mobile: String = ""

    @SerializedName("age")
    val age: String = ""

    @SerializedName("bank_name")
    val bankName: String = ""

    @SerializedName("branch_name")
    val branchName: String = ""

    /**
     * The salesPerson properties map to employee_ JSON keys and to salesperson_note.
     */
    @SerializedName("employee_name")
    val salesPersonName: String = ""

    @SerializedName("salary_bank")
    val salaryBank: String = ""

    @SerializedName("salesperson_note")
    val salesPersonNote: String = ""

    @SerializedName("employee_mobile")
    val salesPersonMobile: String = ""

    @SerializedName("beneficiary_note")
    val beneficiaryNote: String = ""

    /**
     * Nested rating parsed as RateTypeModel; null when the key is absent.
     */
    var rating: RateTypeModel? = null
        private set
}
