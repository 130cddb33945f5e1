/*
 * Receives a payment outcome as bare success or failure, with no details.
 */
package com.mg.sdkplugin.channel;

public interface ChannelPayListener {
    void onSuccess();

    void onFailed();
}
