/*
 * Holds one eagerly created instance behind a private constructor, with no other state or
 * behaviour.
 */
package com.mg.sdkplugin.channel;

public class ChannelSDKServices {

    private ChannelSDKServices() {
    }

    private static final ChannelSDKServices INSTANCE = new ChannelSDKServices();

    public static ChannelSDKServices getInstance() {
        return INSTANCE;
    }
}
