/*
 * Lists the filter kinds for the request list, and each one holds a string resource for its
 * default label.
 */
package co.pritetix.redffinanciers.modules.landing.request.model

import co.pritetix.redffinanciers.R

enum class RequestFilter(
        val defaultTextRes: Int,
        var customShapeBgRes:Int=-1,
        var customTextColorRes:Int=-1,
        var isShowIcon:Boolean=false,
        var position:Int=-1
) {
    STATUS(R.string.status),
    CITY(R.string.city),
    PRODUCT(R.string.product_type),
    EMPLOYEE(R.string.employee),
    BRANCH(R.string.branch),
    AREA(R.string.area),
    SALARYBANK(R.string.salarybank),
    SORTBY(R.string.sort_by),
    UNKNOW(0);
}
