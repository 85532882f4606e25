// Stands in for AdColony's AdColonyAppOptions: the app's GDPR settings.
package com.adcolony.sdk;

public class AdColonyAppOptions {
    private boolean gdprRequired = false;
    private String gdprConsentString = "";

    public AdColonyAppOptions setGDPRRequired(boolean required) {
        this.gdprRequired = required;
        return this;
    }

    public boolean getGDPRRequired() {
        return gdprRequired;
    }

    public AdColonyAppOptions setGDPRConsentString(String consentString) {
        this.gdprConsentString = consentString;
        return this;
    }
}
