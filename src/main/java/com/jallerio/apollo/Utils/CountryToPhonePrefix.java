package com.jallerio.apollo.Utils;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

/**
 * The international dialling prefix of a country, e.g. "MX" gives "+52".
 */
public class CountryToPhonePrefix {

    /**
     * Only "+" when the country is unknown.
     */
    public String prefixFor(String countryCode) {
        int code = PhoneNumberUtil.getInstance().getCountryCodeForRegion(countryCode);
        return code == 0 ? "+" : "+" + code;
    }
}
