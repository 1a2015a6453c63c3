// Stand-in for Google sign-in's client: the sign-in screen's intent, silent sign-in, sign-out and
// revoke, against the account that GoogleSignIn keeps for the app.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    private static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    private final Activity activity;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Activity activity, GoogleSignInOptions options) {
        this.activity = activity;
        this.options = options;
    }

    public Intent getSignInIntent() {
        return options.putInto(new Intent(ACTION_SIGN_IN));
    }

    /**
     * Never contacts a server: only the account kept from the last sign-in counts.
     */
    public Task<GoogleSignInAccount> silentSignIn() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
        return account != null ? Tasks.forResult(account)
                : Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED, "No account signed in before.")));
    }

    public Task<Void> signOut() {
        GoogleSignIn.forget(activity);
        return Tasks.forResult(null);
    }

    /**
     * Does the same as signOut, whereas the SDK's revokeAccess also withdraws the scopes granted
     * to the app.
     */
    public Task<Void> revokeAccess() {
        GoogleSignIn.forget(activity);
        return Tasks.forResult(null);
    }
}
