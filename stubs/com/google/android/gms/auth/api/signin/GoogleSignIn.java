// Stands in for Google Sign-In's GoogleSignIn: the sign-in answers cancelled (SIGN_IN_CANCELLED) unless
// a test's own call (setTestAccount) gave it an account, which the returned sign-in result then holds.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
    private static GoogleSignInAccount testAccount;

    private GoogleSignIn() {
    }

    /** Test hook: the next sign-ins answer this account; null goes back to cancelling. */
    public static synchronized void setTestAccount(String id, String displayName, String email, String photoUrl) {
        testAccount = id == null ? null
                : new GoogleSignInAccount(id, displayName, email, photoUrl == null ? null : Uri.parse(photoUrl));
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    /**
     * Ignores data; the SDK reads the account from the result intent.
     */
    public static synchronized Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (testAccount == null) {
            return Task.forException(new ApiException(GoogleSignInStatusCodes.SIGN_IN_CANCELLED, "Sign in cancelled"));
        }
        return Task.forResult(testAccount);
    }
}
