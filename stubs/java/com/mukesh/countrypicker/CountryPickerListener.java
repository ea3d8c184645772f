package com.mukesh.countrypicker;

/** Replacement for the country picker library (see Country). */
public interface CountryPickerListener {
    void onSelectCountry(String name, String code, String dialCode, int flagDrawableResID);
}
