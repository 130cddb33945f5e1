/*
 * Four named channel states, with no attached data or behaviour.
 */
package com.mg.sdkplugin.channel;

public enum ChannelState {
    SUCCEED,
    FAILED,
    START,
    READY,
}
