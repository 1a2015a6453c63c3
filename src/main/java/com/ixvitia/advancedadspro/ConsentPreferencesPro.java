/*
 * Holds the IAB TCF consent strings that the consent flow writes to default shared preferences and
 * answers whether ads, or personalized ads, may be shown. Update reloads every field from storage,
 * so each check sees whatever was stored at the last Update call. Each string is read as a bit
 * string where position n (1-based) is '1' when consent is given; a purpose passes only together
 * with the vendor's own consent or legitimate interest bit. Until Update runs, every string is
 * empty and every check is false.
 */
package com.ixvitia.advancedadspro;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class ConsentPreferencesPro
{
    public static final int GOOGLE_ADVERTISING_VENDOR_ID = 755;

    /**
     * Empty defaults make hasAttribute false for every index until Update has read stored values.
     */
    private String mPurposeConsent = "";
    private String mPurposeLegitimateInterestConsent = "";
    private String mVendorConsent = "";
    private String mVendorLegitimateInterestConsent = "";
    /**
     * Stored integer flag; only 1 counts as applying, and 0 is used when the key is absent.
     */
    private int mGDPRRequired = 0;
    private static final String GDPR_APPLIES_KEY = "IABTCF_gdprApplies";
    private static final String PURPOSE_CONSENT_KEY = "IABTCF_PurposeConsents";
    private static final String PURPOSE_LI_CONSENT_KEY = "IABTCF_PurposeLegitimateInterests";
    private static final String VENDOR_CONSENT_KEY = "IABTCF_VendorConsents";
    private static final String VENDOR_LI_CONSENT_KEY = "IABTCF_VendorLegitimateInterests";

    // Indices are 1-based positions in the bit string.
    private boolean hasAttribute(String input, int index)
    {
        // For "0110", index 2 reads charAt(1) = '1' and gives true; index 5 fails the length check
        // (4 < 5); index 0 or less is false, which also guards against negative charAt.
        return index > 0 && input.length() >= index && input.charAt(index - 1) == '1';
    }

    private boolean hasConsentFor(int[] indices, boolean vendorConsent)
    {
        // Without the vendor's consent bit no purpose can pass, even if every purpose bit is set.
        if (!vendorConsent) return false;
        for (int index : indices)
        {
            // Checks only the purpose consent string; legitimate interest never satisfies these
            // indices.
            if (!hasAttribute(mPurposeConsent, index))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Each index must pass on its own, through consent or legitimate interest; an empty array
     * gives true.
     */
    private boolean hasConsentOrLegitimateInterestFor(int[] indices, boolean vendorConsent, boolean vendorLI)
    {
        for (int index : indices)
        {
            // Either vendor consent or vendor LI is needed, depending on the specific purpose.
            boolean purposeConsent = hasAttribute(mPurposeConsent, index) && vendorConsent;
            boolean purposeLegitimateInterest = hasAttribute(mPurposeLegitimateInterestConsent, index) && vendorLI;

            // If neither consent nor legitimate interest applies then this doesn't fit.
            if (!(purposeConsent || purposeLegitimateInterest))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Both vendor bits come from position googleVendorId, so with 755 a vendor string shorter than
     * 755 characters gives false for both. Index 1 needs purpose consent; 2, 7, 9 and 10 accept
     * either route.
     */
    public boolean CanShowAds(int googleVendorId)
    {
        boolean vendorConsent = hasAttribute(mVendorConsent, googleVendorId);
        boolean vendorLegitimateInterestConsent = hasAttribute(mVendorLegitimateInterestConsent, googleVendorId);
        return hasConsentFor(new int[] {1}, vendorConsent) &&
                hasConsentOrLegitimateInterestFor(new int[] {2, 7, 9, 10}, vendorConsent, vendorLegitimateInterestConsent);
    }

    /**
     * Same as CanShowAds except that indices 3 and 4 also need purpose consent, so a true result
     * here implies CanShowAds is true for the same ID.
     */
    public boolean CanShowPersonalizedAds(int googleVendorId)
    {
        boolean vendorConsent = hasAttribute(mVendorConsent, googleVendorId);
        boolean vendorLegitimateInterestConsent = hasAttribute(mVendorLegitimateInterestConsent, googleVendorId);
        return hasConsentFor(new int[] {1, 3, 4}, vendorConsent) &&
                hasConsentOrLegitimateInterestFor(new int[] {2, 7, 9, 10}, vendorConsent, vendorLegitimateInterestConsent);
    }

    public boolean DoesGDPRApply()
    {
        // 1 means true
        return mGDPRRequired == 1;
    }

    public String GetPurposeConsent()
    {
        return mPurposeConsent;
    }

    public String GetPurposeLegitimateInterestConsent()
    {
        return mPurposeLegitimateInterestConsent;
    }

    public String GetVendorConsent()
    {
        return mVendorConsent;
    }

    public String GetVendorLegitimateInterestConsent()
    {
        return mVendorLegitimateInterestConsent;
    }


    /**
     * Reads all five keys each call; missing strings become empty and a missing flag becomes 0,
     * clearing any earlier values.
     */
    public void Update(Activity gameActivity)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(gameActivity);
        mPurposeConsent = prefs.getString(PURPOSE_CONSENT_KEY, "");
        mPurposeLegitimateInterestConsent = prefs.getString(PURPOSE_LI_CONSENT_KEY, "");
        mVendorConsent = prefs.getString(VENDOR_CONSENT_KEY, "");
        mVendorLegitimateInterestConsent = prefs.getString(VENDOR_LI_CONSENT_KEY, "");
        mGDPRRequired = prefs.getInt(GDPR_APPLIES_KEY, 0);
    }
}
