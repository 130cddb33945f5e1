/*
 * Key strings for account info, a UUID, a username, a password and an activation value.
 */
package com.mg.sdkplugin.constants;

public class SPConstants {

    public static final String ACCOUNT_INFO_KEY = "accountInfo";

    public static final String UUID_KEY = "uuid_key";






    public static final String USERNAME = "username";

    public static final String PASSWORD = "password";


    public static final String ACTIVATE_KEY = "activate_key";
}
