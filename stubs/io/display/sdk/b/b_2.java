// Stand-in for the display.io SDK: the consent values.
package io.display.sdk.b;

public enum b_2 {
    CONSENT_PERSONALIZED_ADS,
    CONSENT_NON_PERSONALIZED_ADS
}
