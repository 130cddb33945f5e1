/*
 * Stand-in for the host SDK's SdkExitCallBack: the answer of the exit dialog (0 continue, 1 exit).
 */
package com.mg.gamesdk;

public interface SdkExitCallBack {
    void onSdkExit(int code, String message);
}
