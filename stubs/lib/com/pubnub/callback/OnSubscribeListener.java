// Stand-in for the outside library's com.pubnub.callback.OnSubscribeListener: status of a channel (un)subscription.
package com.pubnub.callback;

public interface OnSubscribeListener<T> {
    void result(String channel, T result);
}
