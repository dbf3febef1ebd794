package com.ixriza.sdk.core

import android.app.Activity
import android.content.Context
import com.ixriza.sdk.core.serverconfig.ServerConfigManager
import java.lang.ref.WeakReference

/** What the game hands the SDK: its context, its activity, the language and the player. */
object IxriZaCore {
    private var applicationContext: Context? = null
    private var gameActivity: WeakReference<Activity>? = null
    private var gameLanguage: String = ""
    private var gamePlayerName: String? = null
    private var chinaVersion = false

    /** Called by the game (and by the SDK's activities) with its context. */
    @JvmStatic
    fun init(context: Context) {
        applicationContext = context.applicationContext
        if (context is Activity) gameActivity = WeakReference(context)
        ServerConfigManager.getInstance().fetch()
    }

    @JvmStatic
    fun getApplicationContext(): Context =
        applicationContext ?: throw IllegalStateException("IxriZaCore.init was not called")

    @JvmStatic
    fun getGameActivity(): Activity? = gameActivity?.get()

    @JvmStatic
    fun getChinaVersion(): Boolean = chinaVersion

    @JvmStatic
    fun getGameLanguage(): String = gameLanguage

    @JvmStatic
    fun setGameLanguage(language: String?) {
        gameLanguage = language ?: ""
    }

    @JvmStatic
    fun getGamePlayerName(): String? = gamePlayerName

    @JvmStatic
    fun setGamePlayerName(name: String?) {
        gamePlayerName = name
    }
}
