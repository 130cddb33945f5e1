/*
 * Callback for the result of a WeChat login: a token on success or an error message.
 */
package com.mg.sdkplugin.weixin;

public interface WechatLoginListener {
    public void onSuccess(String token);

    public void onFailed(String error_info);
}
