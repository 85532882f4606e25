// Stands in for com.ybs.countrypicker.CountryPickerListener (country picker library): told the country a user picks.
package com.ybs.countrypicker;

public interface CountryPickerListener {
    void onSelectCountry(String name, String code, String dialCode, int flagDrawableResID);
}
