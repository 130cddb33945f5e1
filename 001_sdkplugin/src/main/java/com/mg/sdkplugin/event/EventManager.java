/*
 * A process-wide singleton holding two listener lists, one for registration and one for login. It
 * relays each posted UserInfo to every listener of the matching kind, in the order they were
 * added. Posting iterates the live list with for-each, so callers must not add or remove listeners
 * from inside a callback, or the iteration throws ConcurrentModificationException.
 */
package com.mg.sdkplugin.event;

import com.mg.sdkplugin.bean.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class EventManager {
    private static final EventManager INSTANCE = new EventManager();

    public static EventManager getInstance() {
        return INSTANCE;
    }

    private List<OnRegisterEventListener> mRegisterEventList = new ArrayList<>();
    private List<OnLoginEventListener> mLoginEventList = new ArrayList<>();

    public void addRegisterEventListener(OnRegisterEventListener listener) {
        // Duplicates are detected with equals, so a listener is called once per post however often
        // it is added.
        if (mRegisterEventList.contains(listener)) {
            return;
        }
        mRegisterEventList.add(listener);
    }

    public void removeRegisterEventListener(OnRegisterEventListener listener) {
        // Removing a listener that was never added leaves the list unchanged.
        mRegisterEventList.remove(listener);
    }


    public void addLoginEventListener(OnLoginEventListener listener) {
        if (mLoginEventList.contains(listener)) {
            return;
        }
        mLoginEventList.add(listener);
    }

    public void removeLoginEventListener(OnLoginEventListener listener) {
        mLoginEventList.remove(listener);
    }


    public void postRegisterEvent(UserInfo userInfo) {
        for (OnRegisterEventListener registerEventListener : mRegisterEventList) {
            registerEventListener.onRegister(userInfo);
        }
    }

    public void postLoginEvent(UserInfo userInfo) {
        for (OnLoginEventListener loginEventListener : mLoginEventList) {
            loginEventListener.onLogin(userInfo);
        }
    }

    public interface OnRegisterEventListener {
        void onRegister(UserInfo user);
    }

    public interface OnLoginEventListener {
        void onLogin(UserInfo user);
    }

}
