/*
 * Mutable holder for a user's account, user id, code, SDK token, opt value and result message. It
 * has no constructor logic and no validation. The strings stay null and opt stays 0 until set, and
 * each setter simply replaces the previous value.
 */
package com.mg.sdkplugin.bean;

public class UserInfo {

    private String mAccount;
    private String mUserId;
    private String mCode;
    private String mSdkToken;
    private int mOpt;
    private String mResultMessage;

    public String getAccount() {
        return mAccount;
    }

    public void setAccount(String account) {
        this.mAccount = account;
    }

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String userId) {
        this.mUserId = userId;
    }

    public String getCode() {
        return mCode;
    }

    public void setCode(String code) {
        this.mCode = code;
    }

    public String getSdkToken() {
        return mSdkToken;
    }

    public void setSdkToken(String sdkToken) {
        mSdkToken = sdkToken;
    }

    public int getOpt() {
        return mOpt;
    }

    public void setOpt(int opt) {
        mOpt = opt;
    }

    public String getResultMessage() {
        return mResultMessage;
    }

    public void setResultMessage(String resultMessage) {
        mResultMessage = resultMessage;
    }
}
