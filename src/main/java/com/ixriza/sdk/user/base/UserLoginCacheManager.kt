/*
 * Keeps the device's sign-in history as one JSON list in private shared preferences. getUsers
 * reads the whole list; updateUserOrAdd and removeUser each read it, filter it and write the whole
 * list back with apply. The newest sign-in goes first, and a user id appears at most once after an
 * update.
 */
package com.ixriza.sdk.user.base

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ixriza.sdk.core.IxriZaCore
import com.ixriza.sdk.user.base.model.AccountInfo
import com.ixriza.sdk.user.base.model.UserListInfo

/** The accounts that signed in on this device, newest first, as the login pages offer them. */
object UserLoginCacheManager {
    private const val SP_NAME = "ixriza_user_history"
    private const val KEY_USERS = "users"
    private val prefs get() = IxriZaCore.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)

    @JvmStatic
    fun getUsers(): List<UserListInfo> {
        val json = prefs.getString(KEY_USERS, null) ?: return emptyList()
        // Gson returns null when the stored text is the JSON literal null, so the elvis keeps the
        // result a list.
        return Gson().fromJson(json, object : TypeToken<List<UserListInfo>>() {}.type) ?: emptyList()
    }

    @JvmStatic
    fun updateUserOrAdd(account: AccountInfo) {
        val user = UserListInfo(account.userId, account.name, account.mobile, account.encryptMobile,
            account.regionCode, account.areaCode, account.identifyType)
        // Entries with the same user id are dropped before inserting at index 0. A returning
        // account therefore moves to the top instead of being listed twice.
        val users = getUsers().filter { it.userid != account.userId }.toMutableList()
        users.add(0, user)
        prefs.edit().putString(KEY_USERS, Gson().toJson(users)).apply()
    }

    @JvmStatic
    fun removeUser(name: String?) {
        // Removes by name, so every entry with that name goes; a null name matches entries that
        // have no name.
        val users = getUsers().filter { it.name != name }
        prefs.edit().putString(KEY_USERS, Gson().toJson(users)).apply()
    }
}
