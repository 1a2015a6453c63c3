package com.ixvitia.advancedadspro;

/**
 * Receives the consent preferences once retrieved; InitialiseMobileAdsSDK takes such preferences.
 */
public interface ConsentHandlerPro {

    /**
     * Called when consent has been retrieved.
     *
     * @param consentPreferences The retrieved consent preferences.
     */
    void onConsentRetrieved(ConsentPreferencesPro consentPreferences);

}
