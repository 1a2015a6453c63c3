// Stand-in for Google sign-in's options: what a sign-in asks for (scopes, email, ID token and
// server auth code for a server client ID). They travel in the sign-in screen's intent.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.Scope;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The account built from these options gets tokens made here, not ones issued by Google.
 */
public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new Builder().requestId().requestProfile().build();
    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new Builder()
            .requestScope("https://www.googleapis.com/auth/games_lite").build();

    private static final String EXTRA_SCOPES = "scopes";
    private static final String EXTRA_ID_TOKEN_CLIENT = "idTokenClientId";
    private static final String EXTRA_SERVER_AUTH_CODE_CLIENT = "serverAuthCodeClientId";

    private final Set<String> scopes;
    private final String idTokenClientId;
    private final String serverAuthCodeClientId;

    private GoogleSignInOptions(Set<String> scopes, String idTokenClientId, String serverAuthCodeClientId) {
        this.scopes = scopes;
        this.idTokenClientId = idTokenClientId;
        this.serverAuthCodeClientId = serverAuthCodeClientId;
    }

    Intent putInto(Intent intent) {
        return intent.putExtra(EXTRA_SCOPES, scopes.toArray(new String[0]))
                .putExtra(EXTRA_ID_TOKEN_CLIENT, idTokenClientId)
                .putExtra(EXTRA_SERVER_AUTH_CODE_CLIENT, serverAuthCodeClientId);
    }

    /** The account that the player chose on a sign-in screen that these options were sent to. */
    static GoogleSignInAccount accountFromIntent(Intent intent, String email) {
        Set<Scope> granted = new LinkedHashSet<>();
        for (String scope : intent.getStringArrayExtra(EXTRA_SCOPES)) {
            granted.add(new Scope(scope));
        }
        // The ID is the email's unsigned hash, and the tokens are plain strings of client ID and
        // that ID, not a signed ID token or a one-time auth code.
        String id = Integer.toUnsignedString(email.hashCode());
        String idTokenClient = intent.getStringExtra(EXTRA_ID_TOKEN_CLIENT);
        String authCodeClient = intent.getStringExtra(EXTRA_SERVER_AUTH_CODE_CLIENT);
        return new GoogleSignInAccount(id,
                granted.contains(new Scope("email")) ? email : null,
                idTokenClient == null ? null : "id-token:" + idTokenClient + ":" + id,
                authCodeClient == null ? null : "auth-code:" + authCodeClient + ":" + id,
                granted);
    }

    public static final class Builder {
        private final Set<String> scopes = new LinkedHashSet<>();
        private String idTokenClientId;
        private String serverAuthCodeClientId;

        public Builder() {
        }

        public Builder(GoogleSignInOptions options) {
            scopes.addAll(options.scopes);
            idTokenClientId = options.idTokenClientId;
            serverAuthCodeClientId = options.serverAuthCodeClientId;
        }

        /**
         * This is private here, whereas the SDK's Builder offers a public requestScopes that takes
         * Scope objects.
         */
        private Builder requestScope(String scope) {
            scopes.add(scope);
            return this;
        }

        public Builder requestId() {
            return requestScope("openid");
        }

        public Builder requestProfile() {
            return requestScope("profile");
        }

        public Builder requestEmail() {
            return requestScope("email");
        }

        public Builder requestIdToken(String serverClientId) {
            idTokenClientId = serverClientId;
            return this;
        }

        public Builder requestServerAuthCode(String serverClientId) {
            serverAuthCodeClientId = serverClientId;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(new LinkedHashSet<>(scopes), idTokenClientId, serverAuthCodeClientId);
        }
    }
}
