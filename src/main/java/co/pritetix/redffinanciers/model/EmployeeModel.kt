/*
 * Response wrapper carrying regular and broker employees, each as a list and as a single item,
 * plus pagination.
 */
package co.pritetix.redffinanciers.model

import co.pritetix.brokers.model.BrokerEmployee

import com.google.gson.annotations.SerializedName

class EmployeeModel : ResponseModel() {
    val data: Data? = null

    class Data {
        val employees: List<Employee> = listOf()

        /**
         * Broker entries come from the snake_case keys broker_employees and broker_employee.
         */
        @SerializedName("broker_employees")
        val brokerEmployees: List<BrokerEmployee> = listOf()


        @SerializedName("broker_employee")
        val brokerEmployee: BrokerEmployee? = null

        val employee: Employee? = null
        val pagination: PaginationModel? = null
    }
}
