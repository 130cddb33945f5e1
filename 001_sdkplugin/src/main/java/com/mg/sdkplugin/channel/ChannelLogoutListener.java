/*
 * Receives a logout outcome: success with a token, or an error string.
 */
package com.mg.sdkplugin.channel;

public interface ChannelLogoutListener {
    void onSuccess(String token);

    void onFailed(String error);
}
