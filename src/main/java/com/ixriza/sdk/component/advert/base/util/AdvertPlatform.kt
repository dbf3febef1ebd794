/*
 * Ad networks the SDK knows, each with its lowercase name string.
 */
package com.ixriza.sdk.component.advert.base.util

enum class AdvertPlatform(val platformName: String) {
    AdMob("admob")
}
