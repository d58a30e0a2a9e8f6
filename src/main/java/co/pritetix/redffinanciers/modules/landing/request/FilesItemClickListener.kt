/*
 * Handles a tap on a file row of the request detail screen. Only String items are acted on. If
 * storage permission is held, it builds a download URL from the base URL, the request's mNid and
 * the file name, and passes it to the activity's download manager request. Otherwise it stores the
 * tapped item on the activity and asks for permission.
 */
package co.pritetix.redffinanciers.modules.landing.request

import android.base.adapter.BaseRecyclerViewAdapter
import android.util.Log
import android.view.View

import co.pritetix.redffinanciers.R
import co.pritetix.redffinanciers.utils.WebEndPoint

import unnamed.EnvConstant

/**
 * Downloads the clicked file, or asks for storage permission first.
 */
internal class FilesItemClickListener<T>(
    private val adapter: FilesAdapter,
    private val activity: RequestDetailActivity,
    private val files: List<*>
) : BaseRecyclerViewAdapter.OnItemClickListener<Any> {

    override fun onItemClick(view: View, position: Int, item: Any?) {
        if (item is String) {
            // This is cleared first, so a file left over from an earlier denied tap is not kept
            // once a new tap comes in.
            activity.mLastFileTryedDownloadWhenPermissionWasNotGranted = null
            if (activity.checkStoragePermission()) {
                // file name without its extension
                val url = (EnvConstant.BASE_URL + WebEndPoint.DOWNLOAD_FILE + "?" +
                        WebEndPoint.N_ID + "=" + activity.mNid + "&" +
                        WebEndPoint.FILE_NAME + "=" + adapter.getItem(position).substringBeforeLast("."))
                // Unlike the URL, the saved name keeps its extension. For report.pdf the query
                // carries report, but the file is saved as report.pdf.
                val filename = adapter.getItem(position).toString()
                val title = activity.getString(R.string.application_name)
                val description = activity.getString(R.string.download) + " " + item
                activity.requestDownloadFileViaDownloadManager(url, filename, title, description)
                Log.d("mud", "url:$url ")
            } else {
                activity.mLastFileTryedDownloadWhenPermissionWasNotGranted = item
                activity.askUserForStorePermission()
            }
        }
    }
}
