// Stands in for the Facebook login SDK's CallbackManager: holds the login callback registered with
// LoginManager; the stand-in login answers without an activity result, so none is consumed here.
package com.facebook;

import android.content.Intent;

public class CallbackManager {
    private FacebookCallback<?> loginCallback;

    private CallbackManager() {
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public void setLoginCallback(FacebookCallback<?> callback) {
        this.loginCallback = callback;
    }

    public FacebookCallback<?> getLoginCallback() {
        return loginCallback;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Always false; the SDK's dispatches results.
        return false;
    }
}
