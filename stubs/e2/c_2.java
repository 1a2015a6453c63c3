// Stand-in for the consent SDK's consent information: requests the consent state, says whether ads
// may be requested and whether privacy options are required, and resets. The state lives in the
// app's own shared preferences, as a consent SDK keeps it between sessions. c_3 is the privacy
// options status; b_3 is the listener of a successful request.
package e2;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public class c_2 {
    private static final String GEOGRAPHY_KEY = "geography";
    private static final String CONSENT_OBTAINED_KEY = "consentObtained";
    private static final int EEA = 1;

    public enum c_3 { UNKNOWN, NOT_REQUIRED, REQUIRED }

    public interface b_3 {
        void a();
    }

    private final SharedPreferences state;

    c_2(Context context) {
        state = context.getSharedPreferences("e2_consent_state", Context.MODE_PRIVATE);
    }

    public void reset() {
        state.edit().clear().apply();
    }

    public void requestConsentInfoUpdate(Activity activity, d_2 params, b_3 onSuccess, b_2 onFailure) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (activity.isFinishing()) {
                onFailure.a(new e_2(1, "The activity is finishing."));
                return;
            }
            state.edit().putInt(GEOGRAPHY_KEY, params.debugSettings.debugGeography).apply();
            onSuccess.a();
        });
    }

    public boolean canRequestAds() {
        return state.getBoolean(CONSENT_OBTAINED_KEY, false)
                || getPrivacyOptionsRequirementStatus() == c_3.NOT_REQUIRED;
    }

    public c_3 getPrivacyOptionsRequirementStatus() {
        int geography = state.getInt(GEOGRAPHY_KEY, -1);
        return geography == -1 ? c_3.UNKNOWN : geography == EEA ? c_3.REQUIRED : c_3.NOT_REQUIRED;
    }

    boolean isConsentRequired() {
        return getPrivacyOptionsRequirementStatus() == c_3.REQUIRED && !state.getBoolean(CONSENT_OBTAINED_KEY, false);
    }

    void recordConsentObtained() {
        state.edit().putBoolean(CONSENT_OBTAINED_KEY, true).apply();
    }
}
