/*
 * Wraps another OnWebCallback and turns failures into ErrorModel objects with localized messages
 * before passing them on, while successes pass through unchanged. Error codes 1201 to 1206 instead
 * show a session-expired dialog whose button logs the user out, and the wrapped callback is not
 * told about them. The Context supplies every message string and hosts that dialog.
 */
package co.pritetix.redffinanciers.http

import android.content.Context
import android.content.DialogInterface

import co.pritetix.redffinanciers.R
import co.pritetix.redffinanciers.model.ErrorModel
import co.pritetix.redffinanciers.utils.AppUtils

import com.dialog.Dialog
import com.dialog.OnDialogClickListener
import com.google.gson.JsonSyntaxException
import com.util.categories.LogUtil
import com.util.categories.ValidatorUtil

import java.net.SocketException

import javax.net.ssl.SSLException

import webconnect.com.webconnect.listener.OnWebCallback

class HttpCallBack(context: Context, taskCallback: OnWebCallback) : OnWebCallback {
    /**
     * Every forward below goes through ?., so setting this to null silences both results and
     * errors.
     */
    var callback: OnWebCallback? = taskCallback
    val con: Context = context

    /**
     * Maps each failure kind to a user-facing message before forwarding; branch order matters
     * because a null result must be caught first.
     */
    override fun <T> onError(result: T, error: String?, taskId: Int) {
        // A null result gets the generic message, and the error string is ignored.
        if (result == null) {
            val e = ErrorModel()
            e.message = con.getString(R.string.error_there_might_be_some_error)
            callback?.onError(e, e.message, taskId)
        } else if (result is SocketException) {
            val e = ErrorModel()
            e.message = con.getString(R.string.error_server_connection)
            callback?.onError(e, e.message, taskId)
        } else if (result is JsonSyntaxException) {
            val e = ErrorModel()
            e.message = con.getString(R.string.error_there_might_be_some_error)
            callback?.onError(e, e.message, taskId)
        } else if (result is SSLException) {
            val e = ErrorModel()
            e.message = con.getString(R.string.error_there_might_be_some_error)
            callback?.onError(e, e.message, taskId)
        } else if (result is ErrorModel && listOf<String>("1201", "1202", "1203", "1204", "1205", "1206").any {
                    result.errorCode.equals(it, true)
                }
        ) {
            // These error codes mean the session has expired, so the user must log in again
            LogUtil.d("expired", "code error: ${result.errorCode}")
            // Built with cancelable(false); its single login button runs logout, and no onError
            // reaches the wrapped callback in this branch.
            Dialog.with(con).asSingleOption(con.getString(R.string.login)).title(con.getString(R
                    .string
                    .err_session_expired)).style(
                    R.style
                            .LightDialogTheme).cancelable(false).onClick(object : OnDialogClickListener {
                override fun onClick(tag: Int, dialog: DialogInterface, pos: Int, button:
                OnDialogClickListener.Button) {
                    AppUtils.logout(con);
                }
            }).show()
        } else if (!ValidatorUtil.isEmptyOrNull(error)) {
            val errorModel = ErrorModel()
            if (error?.contains("java.net.SocketException") == true) {
                errorModel.message = con.getString(R.string.error_there_might_be_some_error)
                callback?.onError(errorModel, errorModel.message, taskId)
            } else {
                errorModel.message = error
                callback?.onError(errorModel, error, taskId)
            }
        } else {
            // With no recognised result and an empty error, both are passed through unchanged.
            callback?.onError(result, error, taskId)
        }
    }

    /**
     * The result is forwarded as is, with no mapping.
     */
    override fun <T> onSuccess(result: T, taskId: Int) {
        callback?.onSuccess(result, taskId)
    }
}
