/*
 * Holds the server endpoint addresses the plugin calls. Each endpoint is built at compile time by
 * appending a path to one of the two base domains, so changing a domain moves every endpoint that
 * uses it.
 */
package com.mg.sdkplugin.constants;

/**
 * desc: Url常量.
 */

public class UrlConstants {
    /**
     * Base for every endpoint constant in this class; it ends in a slash, so the appended paths
     * must not start with one.
     */
    public static final String USER_DOMAIN = "https://api.vendor.example/";
    /**
     * No endpoint in this class is built from this payment base, so callers must use it directly.
     */
    public static final String PAY_DOMAIN = "https://pay.vendor.example/";
    public static final String ACTIVE = USER_DOMAIN + "user/active"; //联运注冊激活
    public static final String ANNOUNCEMENT = USER_DOMAIN + "construct/announcement"; //公告接口
    /**
     * Ends with an open query parameter, so callers append the game id to get a usable agreement
     * link.
     */
    public static final String AGREEMENT_URL = USER_DOMAIN + "?ct=jump&ac=agreement&game_id="; //协议
    public static final String CHANGE_PASSWORD = USER_DOMAIN + "safe/modifyPwd"; //帐号修改密码
    public static final String ENTER_DATA = USER_DOMAIN + "user/role"; //游戏数据上报
    public static final String FIND_PASSWORD = USER_DOMAIN + "user/resetPwd"; //找回密码
    public static final String GET_IMAGE = USER_DOMAIN + "construct/image"; //广告
    public static final String INIT_SDK = USER_DOMAIN + "construct/init"; //初始化sdk
    public static final String LOGIN = USER_DOMAIN + "user/login"; //用户名登录
    public static final String ONECLICK_LOGIN = USER_DOMAIN + "user/rapidAuth"; //手机号一键登录
    public static final String PHONE_LOGIN_CODE = USER_DOMAIN + "user/verity"; //手机验证码登录
    public static final String REGISTER = USER_DOMAIN + "user/reg"; //用户名注册
    public static final String UPLOAD = USER_DOMAIN + "adFeedback/upload";
    public static final String WECHAT_LOGIN = USER_DOMAIN + "user/wechatLogin"; // 微信联登
    public static final String VERIFY_BIND_ID = USER_DOMAIN + "safe/isRealAuth"; // 账号是否已实名认证
    public static final String BIND_ID = USER_DOMAIN + "safe/realAuth"; // 实名认证
    public static final String IS_BIND_PHONE = USER_DOMAIN + "safe/isBind"; // 查询手机是否已绑定
    public static final String BIND_PHONE = USER_DOMAIN + "safe/bind"; // 绑定手机
    public static final String BIND_PHONE_CODE = USER_DOMAIN + "safe/verity"; // 已存在帐号绑定手机(获取验证码)
    public static final String REGISTER_PASSWORD = USER_DOMAIN + "user/init"; // 新用户初始化密码(绑定手机)
    public static final String LOGOUT = USER_DOMAIN + "safe/quit";
    public static final String FCMIFOPEN = USER_DOMAIN + "user/fcmIfOpen";
    public static final String PLUGIN_UPDATE = USER_DOMAIN + "construct/checkPluginUpdate"; //检测插件更新

}
