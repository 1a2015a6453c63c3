// Stand-in for Google sign-in's entry: keeps the app's last signed-in account, turns the sign-in
// screen's answer into an account, and checks and requests scopes. The sign-in screen answers with
// the intent it was started with, plus the chosen account's name (AccountManager.KEY_ACCOUNT_NAME)
// unless the player cancelled.
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Arrays;
import java.util.Map;
import java.util.WeakHashMap;

public final class GoogleSignIn {
    private static final String ACTION_REQUEST_PERMISSIONS = "com.google.android.gms.auth.REQUEST_PERMISSIONS";

    private static final Map<Context, GoogleSignInAccount> LAST_ACCOUNTS = new WeakHashMap<>();

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return LAST_ACCOUNTS.get(context.getApplicationContext());
    }

    static void forget(Context context) {
        LAST_ACCOUNTS.remove(context.getApplicationContext());
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        if (email == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.CANCELED, "The player cancelled the sign-in.")));
        }
        GoogleSignInAccount account = GoogleSignInOptions.accountFromIntent(data, email);
        // The answer carries no context, so the account is kept for the running application.
        LAST_ACCOUNTS.put(ActivityThread.currentApplication(), account);
        return Tasks.forResult(account);
    }

    public static boolean hasPermissions(GoogleSignInAccount account, Scope... scopes) {
        return account != null && account.getGrantedScopes().containsAll(Arrays.asList(scopes));
    }

    public static void requestPermissions(Activity activity, int requestCode, GoogleSignInAccount account, Scope... scopes) {
        String[] scopeUris = new String[scopes.length];
        for (int i = 0; i < scopes.length; i++) {
            scopeUris[i] = scopes[i].getScopeUri();
        }
        activity.startActivityForResult(new Intent(ACTION_REQUEST_PERMISSIONS).putExtra("scopes", scopeUris), requestCode);
    }
}
