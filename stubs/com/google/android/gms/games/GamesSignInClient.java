// Stand-in for Play Games' sign-in client. signIn stands for the player signing in on Play Games'
// screen; before that, server-side access fails with that screen as its resolution.
package com.google.android.gms.games;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GamesSignInClient {
    private final Context context;
    private boolean authenticated;
    private int issuedAuthCodes;

    GamesSignInClient(Context context) {
        this.context = context;
    }

    public Task<AuthenticationResult> isAuthenticated() {
        return Tasks.forResult(new AuthenticationResult(authenticated));
    }

    /**
     * Signs in at once without showing any screen, unlike Play Games.
     */
    public Task<AuthenticationResult> signIn() {
        authenticated = true;
        return isAuthenticated();
    }

    public Task<String> requestServerSideAccess(String serverClientId, boolean forceRefreshToken) {
        if (!authenticated) {
            PendingIntent signInScreen = PendingIntent.getActivity(context, 0,
                    new Intent("com.google.android.gms.games.SIGN_IN"), PendingIntent.FLAG_IMMUTABLE);
            return Tasks.forException(new ResolvableApiException(
                    new Status(CommonStatusCodes.SIGN_IN_REQUIRED, "The player is not signed in to Play Games.", signInScreen)));
        }
        issuedAuthCodes++;
        // A counted placeholder code, not one issued by Google; forceRefreshToken is ignored.
        return Tasks.forResult("server-auth-code:" + serverClientId + ":" + issuedAuthCodes);
    }
}
