package com.mukesh.countrypicker;

import java.util.Locale;

/**
 * Replacement for the country picker library, which is not served: countries are the ones that
 * java.util.Locale knows, each with the same plain placeholder flag.
 */
public class Country {
    final String code;

    Country(String code) {
        this.code = code;
    }

    public static Country getCountryByLocale(Locale locale) {
        return new Country(locale.getCountry());
    }

    public String getName() {
        return new Locale("", code).getDisplayCountry();
    }

    public int getFlag() {
        return R.drawable.flag_placeholder;
    }
}
