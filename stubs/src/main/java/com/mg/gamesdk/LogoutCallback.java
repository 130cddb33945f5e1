/*
 * Stand-in for the host SDK's LogoutCallback: tells the game that the user has logged out.
 */
package com.mg.gamesdk;

public interface LogoutCallback {
    void onLogout();
}
