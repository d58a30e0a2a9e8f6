/*
 * Declares a toolbar view that adds no members to BaseToolbar.
 */
package co.pritetix.redffinanciers.widget

import android.base.ui.widget.BaseToolbar
import android.content.Context

class AppToolbar(context: Context) : BaseToolbar(context) {

}
