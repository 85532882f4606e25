// Stands in for com.ybs.countrypicker.Country (country picker library): a country from java.util.Locale's ISO list,
// with its display name, its calling code (from the framework's phone number data) and the app's flag drawable for it
// (world_flag_<code>, 0 when the app has none).
package com.ybs.countrypicker;

import android.app.ActivityThread;
import android.content.Context;

import com.android.i18n.phonenumbers.PhoneNumberUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Country {

    private final String code;
    private final String name;
    private int flag = -1;

    private Country(String code) {
        this.code = code;
        this.name = new Locale("", code).getDisplayCountry();
    }

    /** The country with the given ISO 3166 alpha-2 code (any case), or null when there is none. */
    public static Country getCountryByISO(String countryIsoCode) {
        for (String code : Locale.getISOCountries()) {
            if (code.equalsIgnoreCase(countryIsoCode)) return new Country(code);
        }
        return null;
    }

    /** Every country java.util.Locale knows, in its ISO code order. */
    static List<Country> getAllCountries() {
        List<Country> countries = new ArrayList<>();
        for (String code : Locale.getISOCountries()) countries.add(new Country(code));
        return countries;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    /** The international calling code, e.g. "+351", or "" when the country has none. */
    public String getDialCode() {
        int dial = PhoneNumberUtil.getInstance().getCountryCodeForRegion(code);
        return dial > 0 ? "+" + dial : "";
    }

    public int getFlag() {
        if (flag == -1) {
            Context context = ActivityThread.currentApplication();
            flag = context == null ? 0 : context.getResources().getIdentifier(
                    "world_flag_" + code.toLowerCase(Locale.ENGLISH), "drawable", context.getPackageName());
        }
        return flag;
    }
}
