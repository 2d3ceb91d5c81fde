// Stand-in for Google's consent library (not served here): with no consent server the status is
// never known.
package com.google.ads.consent;

public enum ConsentStatus {
    /**
     * The library also has PERSONALIZED and NON_PERSONALIZED.
     */
    UNKNOWN
}
