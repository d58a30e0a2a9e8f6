package co.pritetix.redffinanciers.modules.landing.employee

import co.pritetix.redffinanciers.R
import co.pritetix.redffinanciers.http.HttpCallBack
import co.pritetix.redffinanciers.model.Employee
import co.pritetix.redffinanciers.model.EmployeeModel
import co.pritetix.redffinanciers.model.ErrorModel
import co.pritetix.redffinanciers.modules.landing.request.RegionAdapter
import co.pritetix.redffinanciers.utils.AppConstants
import co.pritetix.redffinanciers.utils.AppUtils
import co.pritetix.redffinanciers.utils.WebEndPoint
import kotlinx.android.synthetic.main.employee_add.*
import webconnect.com.webconnect.WebConnect

/**
 * Edits one financier employee with the add screen's form: loads employees/<id>, fills the form in
 * and saves the same fields with PUT to the same path. Task 112 (save) is handled by the add screen,
 * which sets RESULT_OK and closes.
 */
class EmployeeEditActivity : EmployeeAddActivity() {

    private var employee: Employee? = null
    /**
     * Empty when the bundle has no id. initUI finishes before any request is made in that case.
     */
    private val employeeId get() = bundle.getString(AppConstants.BUNDLE_ID) ?: ""

    override fun initUI() {
        // The form and its listeners must exist before the title is set and the detail loads.
        super.initUI()
        empAddToolbarTitle.text = getString(R.string.edit_employee)
        // Without an id there is nothing to load or save.
        if (!bundle.containsKey(AppConstants.BUNDLE_ID)) {
            finish()
            return
        }
        // TASK_GET_DETAIL's reply fills the form through setData.
        AppUtils.startRefresh(empAddRefresh)
        WebConnect
            .with(this, WebEndPoint.EMPLOYEE + "/" + employeeId).get()
            .taskId(TASK_GET_DETAIL)
            .queryParam(AppUtils.localeParam(this))
            .headerParam(AppUtils.headerParam(this))
            .callback(HttpCallBack(this, this), EmployeeModel::class.java, ErrorModel::class.java)
            .connect()
    }

    /**
     * Uses the same path as the detail load. Task 112 lets the add screen handle the reply and
     * close.
     */
    override fun sendEmployee(params: HashMap<String, Any>) {
        WebConnect
            .with(this, WebEndPoint.EMPLOYEE + "/" + employeeId).put()
            .taskId(112).bodyParam(params)
            .queryParam(AppUtils.localeParam(this))
            .headerParam(AppUtils.headerParam(this))
            .callback(HttpCallBack(this, this), EmployeeModel::class.java, ErrorModel::class.java)
            .connect()
    }

    override fun <T : Any?> onSuccess(obj: T, taskId: Int) {
        // The add screen's own tasks are handled first, so the employee's choices are put back
        // after its reset.
        super.onSuccess(obj, taskId)
        // The add screen may already have finished this activity, for example after saving.
        if (isFinishing) return
        when (taskId) {
            TASK_GET_DETAIL -> if (obj is EmployeeModel) {
                employee = obj.data?.employee
                setData()
            }
            // The area (81) and branch (83) replies reset the form's choices, so the employee's are
            // put back whichever reply comes last.
            81, 83 -> setChoices()
        }
    }

    private fun setData() {
        val emp = employee ?: return
        empAddName.setText(emp.name)
        empAddEmail.setText(emp.email)
        empAddMobile.setText(emp.mobile)
        // Checking a role radio runs the add screen's listener, which shows that role's fields.
        when (emp.role) {
            WebEndPoint.SALES_PERSON_ROLE -> empAddSales.isChecked = true
            WebEndPoint.SALES_MANAGER_ROLE -> empAddASalesManager.isChecked = true
            WebEndPoint.REGION_MANAGER_ROLE -> empAddRegionManager.isChecked = true
            WebEndPoint.SUB_ADMIN_ROLE -> empAddAdmin.isChecked = true
        }
        when (emp.status) {
            // Status is compared as text, the form in which the employee's status is held.
            WebEndPoint.EMPLOYEE_STATUS_ACTIVE.toString() -> empAddActive.isChecked = true
            WebEndPoint.EMPLOYEE_STATUS_INACTIVE.toString() -> empAddInActive.isChecked = true
        }
        setChoices()
    }

    private fun setChoices() {
        val emp = employee ?: return
        // Without a branch, the form keeps its current one. A non-numeric branch id becomes -1.
        emp.branch?.let {
            empAddBranch.text = it.nameAr
            branchId = it.id.toIntOrNull() ?: -1
        }
        // Areas can only be restored once the area list has its adapter. The later 81 reply runs
        // this again.
        val adapter = empAddAriesRecycle.adapter as? RegionAdapter ?: return
        val ids = emp.regionManagerAries.map { it.id }
        // A row is selected exactly when its id is among the employee's areas.
        adapter.list?.forEach { it.isSelcted = it.id in ids }
        adapter.notifyDataSetChanged()
    }

    companion object {
        private const val TASK_GET_DETAIL = 113
    }
}
