/*
 * Stand-in for the host SDK's ApiCallback (com.mg.gamesdk is the host that loads the plug-in and is
 * not in this repository): the game's callback for init, login and pay results.
 */
package com.mg.gamesdk;

public interface ApiCallback {
    void onSuccess(String result);

    void onFailure(int code, String message);
}
