/*
 * Holds the app's settings: theme and language values are exposed as StateFlows, and the skipped
 * update versions are read and written directly in SharedPreferences. The flows start at built-in
 * defaults and take stored values only when init runs. init must run before any suppressed-version
 * getter or setter, since those go through prefs, which init assigns.
 */
package com.cyrolix.tailscalemanager.core.settings

import android.content.Context
import android.content.SharedPreferences
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * App settings kept in the SharedPreferences "tailscale_manager_prefs", the same file
 * MainActivity reads the language from before init runs.
 */
object AppPreferences {
    private const val PREFS_NAME = "tailscale_manager_prefs"
    private const val KEY_LANGUAGE = "language"
    private const val KEY_THEME_MODE = "theme_mode"
    private const val KEY_DYNAMIC_COLOR = "dynamic_color"
    private const val KEY_CUSTOM_COLOR = "custom_color_key"
    private const val KEY_SUPPRESSED_MODULE_UPDATE = "suppressed_module_update_version"
    private const val KEY_SUPPRESSED_APP_UPDATE = "suppressed_app_update_version"

    /**
     * Assigned only by init. Any read before that throws UninitializedPropertyAccessException.
     */
    private lateinit var prefs: SharedPreferences

    /**
     * These starting values match the defaults init passes to the getters, so with an empty prefs
     * file the flows read the same before and after init.
     */
    private val _language = MutableStateFlow("system")
    val language: StateFlow<String> = _language.asStateFlow()

    private val _themeMode = MutableStateFlow("system")
    val themeMode: StateFlow<String> = _themeMode.asStateFlow()

    private val _dynamicColor = MutableStateFlow(true)
    val dynamicColor: StateFlow<Boolean> = _dynamicColor.asStateFlow()

    private val _customColorKey = MutableStateFlow("blue")
    val customColorKey: StateFlow<String> = _customColorKey.asStateFlow()

    /**
     * Uses the application context, so the stored preferences do not keep an Activity alive. Each
     * flow is set once from disk here, and a later call re-reads them.
     */
    fun init(context: Context) {
        prefs = context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        _language.value = prefs.getString(KEY_LANGUAGE, "system") ?: "system"
        _themeMode.value = prefs.getString(KEY_THEME_MODE, "system") ?: "system"
        _dynamicColor.value = prefs.getBoolean(KEY_DYNAMIC_COLOR, true)
        _customColorKey.value = prefs.getString(KEY_CUSTOM_COLOR, "blue") ?: "blue"
    }

    // -1 means nothing is suppressed, since no release carries that versionCode.
    fun getSuppressedModuleUpdateVersion(): Long = prefs.getLong(KEY_SUPPRESSED_MODULE_UPDATE, -1L)

    /**
     * apply writes to disk in the background, but the next getter on the same prefs instance
     * already sees the new value.
     */
    fun setSuppressedModuleUpdateVersion(versionCode: Long) {
        prefs.edit().putLong(KEY_SUPPRESSED_MODULE_UPDATE, versionCode).apply()
    }

    /**
     * Defaults to -1 as the module value does, so a fresh install suppresses no app release.
     */
    fun getSuppressedAppUpdateVersion(): Long = prefs.getLong(KEY_SUPPRESSED_APP_UPDATE, -1L)

    fun setSuppressedAppUpdateVersion(versionCode: Long) {
        prefs.edit().putLong(KEY_SUPPRESSED_APP_UPDATE, versionCode).apply()
    }
}
