/*
 * Holds a fixed list of five countries, each with a region code, dialing code and number pattern.
 * It finds a country by region code and remembers, in memory only, the one the player last picked.
 * getCacheCountry falls back to getDefaultCountry, which looks up the device locale's country in
 * the list. A caller therefore gets a country even before setCacheCountry is ever called.
 */
package com.ixriza.sdk.user.base.country;

import android.text.TextUtils;

import com.ixriza.sdk.user.base.model.CountryMobileAreaCodeInfo;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** The countries of the mobile area-code list, and the one the player picked last. */
public class CountryManager {
    private static final CountryManager INSTANCE = new CountryManager();
    /**
     * Order matters: Japan is first, so getDefaultCountry returns it when the locale's country is
     * not in the list.
     */
    private final List<CountryMobileAreaCodeInfo> countries = Arrays.asList(
            new CountryMobileAreaCodeInfo("JP", "81", "Japan", "^0?[789]0\\d{8}$"),
            new CountryMobileAreaCodeInfo("US", "1", "United States", "^\\d{10}$"),
            new CountryMobileAreaCodeInfo("CN", "86", "China", "^1\\d{10}$"),
            new CountryMobileAreaCodeInfo("KR", "82", "Korea", "^0?1\\d{8,9}$"),
            new CountryMobileAreaCodeInfo("TW", "886", "Taiwan", "^0?9\\d{8}$"));
    private CountryMobileAreaCodeInfo cacheCountry;

    public static CountryManager getInstance() {
        return INSTANCE;
    }

    public List<CountryMobileAreaCodeInfo> getCountries() {
        return countries;
    }

    public CountryMobileAreaCodeInfo getCountryByRegionCode(String regionCode) {
        for (CountryMobileAreaCodeInfo country : countries) {
            if (TextUtils.equals(country.getRegionCode(), regionCode)) return country;
        }
        return null;
    }

    /** The country of the device's locale, or the first of the list. */
    public CountryMobileAreaCodeInfo getDefaultCountry() {
        // Locale.getCountry gives an upper-case code such as "KR", compared exactly; an empty code
        // or one such as "FR" matches nothing and falls to index 0.
        CountryMobileAreaCodeInfo country = getCountryByRegionCode(Locale.getDefault().getCountry());
        return country != null ? country : countries.get(0);
    }

    public CountryMobileAreaCodeInfo getCacheCountry() {
        return cacheCountry != null ? cacheCountry : getDefaultCountry();
    }

    public void setCacheCountry(CountryMobileAreaCodeInfo country) {
        cacheCountry = country;
    }
}
