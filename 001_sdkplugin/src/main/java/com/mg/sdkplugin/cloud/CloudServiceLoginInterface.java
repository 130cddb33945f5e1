/*
 * Callback a cloud service invokes with the user id and token after login.
 */
package com.mg.sdkplugin.cloud;

public interface CloudServiceLoginInterface {
    void onLoginSucc(String userId, String token);
}
