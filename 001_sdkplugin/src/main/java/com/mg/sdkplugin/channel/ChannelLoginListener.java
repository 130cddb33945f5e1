/*
 * Receives one login outcome: token and user id, a failure message, or cancellation.
 */
package com.mg.sdkplugin.channel;

public interface ChannelLoginListener {
    void onSuccess(String token, String userId);

    void onFailed(String message);

    void onCancel();
}
