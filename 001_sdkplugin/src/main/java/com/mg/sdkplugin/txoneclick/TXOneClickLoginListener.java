/*
 * Callback for one-click login results: token and carrier on success, cancel, or error text.
 */
package com.mg.sdkplugin.txoneclick;

public interface TXOneClickLoginListener {

    /**
     * 登录成功
     */
    void onSuccess(String token, String carrier);

    /**
     * 登录取消
     */
    void onCancel();

    /**
     * 登录失败
     */
    void onFailed(String error);

}
