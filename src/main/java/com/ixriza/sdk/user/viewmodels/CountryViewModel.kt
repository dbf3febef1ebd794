package com.ixriza.sdk.user.viewmodels

import androidx.lifecycle.ViewModel
import com.ixriza.sdk.user.base.country.CountryManager
import com.ixriza.sdk.user.base.model.CountryMobileAreaCodeInfo
import com.ixriza.sdk.user.base.util.NoStickyLiveData

/** Looks up the countries of the mobile area-code list for a page while it is open. */
internal class CountryViewModel : ViewModel() {

    internal val searchSingleCountryLiveData by lazy { NoStickyLiveData<CountryMobileAreaCodeInfo>() }

    private var countries: List<CountryMobileAreaCodeInfo>? = null

    internal fun openDatabase() {
        countries = CountryManager.getInstance().countries
    }

    internal fun closeDatabase() {
        countries = null
    }

    /** Posts the country of [regionCode], or the default one when the list has none such. */
    internal fun searchCountry(regionCode: String?) {
        val list = countries ?: CountryManager.getInstance().countries
        searchSingleCountryLiveData.value = list.firstOrNull { it.regionCode.equals(regionCode, true) }
            ?: CountryManager.getInstance().defaultCountry
    }
}
