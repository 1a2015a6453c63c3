/*
 * Runs the consent flow for a game activity and keeps a ConsentPreferencesPro snapshot of the
 * stored result. The constructor builds request parameters from the age flag and a comma-separated
 * list of test device IDs, optionally resets stored consent, then posts the consent request to the
 * UI thread. After a request completes, and also right after it is issued, the snapshot is
 * refreshed from stored values and the handler is given it whenever ads may be requested. Errors
 * go to native code through CPPOnConsentFormError; the privacy options form can be reopened later
 * and refreshes the snapshot on success.
 */
package com.ixvitia.advancedadspro;

import android.app.Activity;

import e2.a_2;
import e2.c_2;
import e2.d_2;
import e2.f_2;

import java.util.Arrays;
import java.util.List;

public class ConsentManagerPro {
    private final Activity mGameActivity;
    /**
     * Set once in the constructor from f_2.a; the accessors below read it, and
     * IsPrivacyOptionsRequired treats null as not required.
     */
    private c_2 mConsentInformation;
    private final int mUnderAgeOfConsent;
    /**
     * One entry per comma-separated piece of the constructor string, so "a,b" gives two IDs and an
     * empty string gives one empty ID.
     */
    private final List<String> mTestDeviceIds;
    /**
     * Replaced only by Update calls on this same object, so a reference returned by
     * GetConsentPreferences sees later refreshes.
     */
    private ConsentPreferencesPro mConsentPreferences;

    // Declare a native method to send response information back into C++.
    public static native void CPPOnConsentFormError(int errorId, String errorMessage);

    /**
     * Does its setup on the calling thread and posts the request to the UI thread, so results and
     * handler calls arrive after construction returns.
     */
    public ConsentManagerPro(
            final Activity gameActivity,
            int underAgeOfConsent,
            final String testDeviceIdString,
            boolean resetConsent,
            final ConsentHandlerPro ConsentHandler
    )
    {
        mGameActivity = gameActivity;
        mUnderAgeOfConsent = underAgeOfConsent;
        mTestDeviceIds = Arrays.asList(testDeviceIdString.split(","));
        mConsentPreferences = new ConsentPreferencesPro(); // Default, empty preferences.

        a_2.a_3 debugSettings = new a_2.a_3(mGameActivity).c(1);

        // Add any test devices based on ID
        for (String id : mTestDeviceIds)
        {
            debugSettings.a(id);
        }
        // The age flag is true only when underAgeOfConsent equals 1; for example 0 or 2 both pass
        // false.
        final d_2 consentParams =
                new d_2.a_2().c(mUnderAgeOfConsent == 1).b(debugSettings.b()).a();

        // Connect to consent provider.
        mConsentInformation = f_2.a(mGameActivity);

        // Reset the stored consent if requested.
        if (resetConsent) {
            // Done before the request is posted, so the request below starts from cleared stored
            // consent.
            mConsentInformation.reset();
        }

        mGameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Request consent state.
                mConsentInformation.requestConsentInfoUpdate(
                        mGameActivity,
                        consentParams,
                        () -> {
                            // The consent information state was updated.
                            // Load and show the consent form if required.
                            f_2.b(mGameActivity, loadAndShowError -> {
                                // A null error means the step succeeded; on failure the error is
                                // reported and the snapshot is still refreshed below.
                                if (loadAndShowError != null) {
                                    // Consent gathering failed.
                                    CPPOnConsentFormError(loadAndShowError.a(), loadAndShowError.b());
                                }
                                mConsentPreferences.Update(mGameActivity);
                                // Consent has been gathered.
                                if (mConsentInformation.canRequestAds()) {
                                    ConsentHandler.onConsentRetrieved(mConsentPreferences);
                                }
                            });
                        },
                        requestConsentError -> {
                            // Consent gathering failed.
                            CPPOnConsentFormError(requestConsentError.a(), requestConsentError.b());
                        }
                );
                // Runs right after the request is issued, before its callbacks, so it reflects
                // consent already stored; the handler can therefore be called both here and from
                // the callback above.
                mConsentPreferences.Update(mGameActivity);
                // Consent has been gathered.
                if (mConsentInformation.canRequestAds()) {
                    ConsentHandler.onConsentRetrieved(mConsentPreferences);
                }
            }
        });
    }

    public ConsentPreferencesPro GetConsentPreferences() {
        return mConsentPreferences;
    }


    public boolean IsPrivacyOptionsRequired()
    {
        // Returns false when the field is null; otherwise only the REQUIRED status gives true.
        if (mConsentInformation == null) return false;
        return mConsentInformation.getPrivacyOptionsRequirementStatus() ==
            c_2.c_3.REQUIRED;
    }

    /**
     * Posts to the UI thread and refreshes the snapshot only when the form callback gets no error;
     * on error the old snapshot is kept and nothing is reported.
     */
    public void ShowPrivacyOptionsForm() {
        mGameActivity.runOnUiThread(
            () -> f_2.c(
                mGameActivity,
                formError -> {
                    if (formError == null) {
                        mConsentPreferences.Update(mGameActivity);
                    }
                }
            )
        );
    }
}
