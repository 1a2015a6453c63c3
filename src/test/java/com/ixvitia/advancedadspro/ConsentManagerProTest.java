/*
 * Checks ConsentManagerPro and ConsentPreferencesPro against IAB TCF values written to the default
 * shared preferences before each read. It covers when the consent handler runs, when the privacy
 * options form re-reads the stored values, and the purpose and vendor rules behind CanShowAds and
 * CanShowPersonalizedAds for vendor 755.
 */
package com.ixvitia.advancedadspro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.ixvitia.example.GameTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConsentManagerProTest extends GameTestSupport {
    /**
     * Consent set for all ten purposes.
     */
    private static final String ALL = "1111111111";
    /**
     * 755 characters with a 1 only at the end, so only vendor 755, counted from 1, is set.
     */
    private static final String VENDOR_755 = "0".repeat(754) + "1";

    /**
     * Writes the five keys at once with commit rather than apply, so the values are stored before
     * the next read.
     */
    private static void store(String purposes, String purposeInterests, String vendors, String vendorInterests, int gdprApplies) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
        editor.putString("IABTCF_PurposeConsents", purposes).putString("IABTCF_PurposeLegitimateInterests", purposeInterests)
                .putString("IABTCF_VendorConsents", vendors).putString("IABTCF_VendorLegitimateInterests", vendorInterests)
                .putInt("IABTCF_gdprApplies", gdprApplies).commit();
    }

    @Test
    public void gatheredConsentReachesTheHandlerAndStartsPersonalizedAds() {
        // Stored before startGame, so the consent manager's first read sees them and the SDK
        // starts with personalization enabled.
        store(ALL, "", VENDOR_755, "", 1);
        startGame();
        ConsentPreferencesPro preferences = game.consent.GetConsentPreferences();
        assertEquals(ALL, preferences.GetPurposeConsent());
        assertEquals(VENDOR_755, preferences.GetVendorConsent());
        assertTrue(preferences.DoesGDPRApply());
        assertEquals(RequestConfiguration.PublisherPrivacyPersonalizationState.ENABLED,
                MobileAds.getRequestConfiguration().getPublisherPrivacyPersonalizationState());
        assertTrue(take().contains("AdvancedAdsPro.CPPOnAdmobInitialised()"));
    }

    @Test
    public void storedConsentIsUsedAtOnceUnlessResetAndRequestErrorsAreReported() {
        startGame();
        List<ConsentPreferencesPro> handed = new ArrayList<>();
        // With stored consent and reset false, the handler gets the preferences before the
        // constructor returns.
        ConsentManagerPro kept = new ConsentManagerPro(game, 0, "", false, handed::add);
        assertEquals(List.of(kept.GetConsentPreferences()), handed);
        idle();

        handed.clear();
        // With reset true the handler waits: it gets nothing before idle and the preferences after
        // it.
        ConsentManagerPro reset = new ConsentManagerPro(game, 0, "", true, handed::add);
        assertEquals(List.of(), handed);
        idle();
        assertEquals(List.of(reset.GetConsentPreferences()), handed);

        take();
        game.finish();
        // A finished activity makes the consent request fail, and the failure is reported as code
        // 1 through the native callback.
        new ConsentManagerPro(game, 0, "", true, handed::add);
        idle();
        assertEquals(List.of("ConsentManagerPro.CPPOnConsentFormError(1, The activity is finishing.)"), take());
    }

    @Test
    public void privacyOptionsFormReReadsPreferencesOnlyWhenItClosesWithoutError() {
        startGame();
        ConsentPreferencesPro preferences = game.consent.GetConsentPreferences();
        assertTrue(game.consent.IsPrivacyOptionsRequired());
        store(ALL, ALL, VENDOR_755, VENDOR_755, 1);
        game.consent.ShowPrivacyOptionsForm();
        idle();
        // The same preferences object is kept and updated in place; after the form closes, it
        // holds the newly stored legitimate interests.
        assertSame(preferences, game.consent.GetConsentPreferences());
        assertEquals(ALL, preferences.GetPurposeLegitimateInterestConsent());

        store("", "", "", "", 0);
        game.finish();
        // Here the form fails on a finished activity, so the emptied values are not read and ALL
        // stays.
        game.consent.ShowPrivacyOptionsForm();
        idle();
        assertEquals(ALL, preferences.GetPurposeLegitimateInterestConsent());
    }

    @Test
    public void consentRules() {
        startGame();
        // A fresh object with nothing read refuses ads and reports that GDPR does not apply.
        ConsentPreferencesPro preferences = new ConsentPreferencesPro();
        assertFalse(preferences.CanShowAds(755));
        assertFalse(preferences.DoesGDPRApply());

        // Purpose 1 needs consent; legitimate interest is not enough.
        store("0111111111", ALL, VENDOR_755, VENDOR_755, 1);
        preferences.Update(game);
        assertFalse(preferences.CanShowAds(755));
        assertTrue(preferences.DoesGDPRApply());

        // Purposes 2, 7, 9 and 10 take legitimate interest with the vendor's legitimate interest;
        // purposes 3 and 4 need consent for personalized ads.
        store("1000000000", "0100001011", VENDOR_755, VENDOR_755, 0);
        // Purpose 1 by consent, plus purposes 2, 7, 9 and 10 by legitimate interest, allows ads.
        // Without consent for 3 and 4 it does not allow personalized ones, and gdprApplies 0 reads
        // as false.
        preferences.Update(game);
        assertTrue(preferences.CanShowAds(755));
        assertFalse(preferences.CanShowPersonalizedAds(755));
        assertFalse(preferences.DoesGDPRApply());
        // Purpose 2 now has only legitimate interest and the vendor's is empty, so ads are
        // refused.
        store("1011000000", "0100001011", VENDOR_755, "", 1);
        preferences.Update(game);
        assertFalse(preferences.CanShowAds(755));
        // 1111001011 gives consent for purposes 1, 2, 3, 4, 7, 9 and 10, which is enough for
        // personalized ads.
        store("1111001011", "", VENDOR_755, "", 1);
        preferences.Update(game);
        assertTrue(preferences.CanShowPersonalizedAds(755));

        // The vendor's position is 755: a shorter string, or another position, gives no consent.
        assertFalse(preferences.CanShowAds(754));
        store("1111001011", "", VENDOR_755.substring(1), "", 1);
        preferences.Update(game);
        assertFalse(preferences.CanShowAds(755));
        // Cutting the string to eight characters drops purposes 9 and 10, so ads are refused.
        store("11110010", "", VENDOR_755, "", 1);
        preferences.Update(game);
        assertFalse(preferences.CanShowAds(755));
    }
}
