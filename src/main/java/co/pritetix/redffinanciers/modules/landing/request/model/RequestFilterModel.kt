/*
 * Holds one filter entry's display text, icon and styling resources, an optional area id, and its
 * RequestFilter kind.
 */
package co.pritetix.redffinanciers.modules.landing.request.model

class RequestFilterModel(
        var text: String,
        var showIcon: Boolean=false,
        var customShapeDrawableStart: Int=0,
        var customShapeBg :Int,
        var customTextColor :Int,
        var areaId: String? = "",
        val filterType: RequestFilter) {
}
