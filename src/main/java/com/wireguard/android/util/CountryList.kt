/*
 * Two parallel lists in which the same index gives a code and its name; for example, index 4 is
 * "DE" and "Germany". Both lists must change together.
 */
package com.wireguard.android.util

object CountryList {
    @JvmField
    val _country_shortnames = listOf("AE", "AU", "BR", "CA", "DE", "FR", "GB", "HK", "IE", "IN", "JP", "KR", "NL", "SE", "SG", "US")
    @JvmField
    val _countries = listOf("United Arab Emirates", "Australia", "Brazil", "Canada", "Germany", "France", "United Kingdom",
        "Hong Kong", "Ireland", "India", "Japan", "South Korea", "Netherlands", "Sweden", "Singapore", "United States")
}
