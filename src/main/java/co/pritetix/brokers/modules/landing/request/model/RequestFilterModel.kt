/*
 * Holds the display text, icon flag, styling resources and RequestFilter kind of one filter.
 */
package co.pritetix.brokers.modules.landing.request.model

class RequestFilterModel(var text: String,var showIcon:Boolean= false, var customShapeDrawableStart:Int = 0,  var customShapeBg: Int, var customTextColor: Int, var any: String = "", val filterType: RequestFilter)
