// Stand-in for the outside library's webconnect.com.webconnect.listener.OnWebCallback: the result of a WebConnect call.
package webconnect.com.webconnect.listener;

public interface OnWebCallback {
    <T> void onSuccess(T object, int taskId);

    <T> void onError(T object, String error, int taskId);
}
