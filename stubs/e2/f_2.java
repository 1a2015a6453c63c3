// Stand-in for the consent SDK's entry: a gives the consent information, b loads and shows the
// consent form when consent is required, c shows the privacy options form. The forms complete at
// once: the player's TCF choices are whatever the IABTCF values in the default shared preferences
// hold.
package e2;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class f_2 {
    public static c_2 a(Context context) {
        return new c_2(context);
    }

    public static void b(Activity activity, b_2 onFormClosed) {
        c_2 information = a(activity);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (activity.isFinishing()) {
                onFormClosed.a(new e_2(1, "The activity is finishing."));
                return;
            }
            if (information.isConsentRequired()) {
                information.recordConsentObtained();
            }
            onFormClosed.a(null);
        });
    }

    public static void c(Activity activity, b_2 onFormClosed) {
        c_2 information = a(activity);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (activity.isFinishing() || information.getPrivacyOptionsRequirementStatus() != c_2.c_3.REQUIRED) {
                onFormClosed.a(new e_2(2, "The privacy options form can't be shown."));
                return;
            }
            onFormClosed.a(null);
        });
    }
}
