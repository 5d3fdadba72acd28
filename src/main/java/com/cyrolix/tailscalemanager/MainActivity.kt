/*
 * Hosts the app's Compose UI in the user's chosen language and theme. The locale is applied twice.
 * attachBaseContext reads it from shared preferences, so the activity starts with localized
 * resources. The composition applies it again from the AppPreferences flows, so a language change
 * redraws the UI without recreating the activity. Both AppPreferences and AppUpdateManager are
 * initialized before setContent collects those flows.
 */
package com.cyrolix.tailscalemanager

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import com.cyrolix.tailscalemanager.core.settings.AppPreferences
import com.cyrolix.tailscalemanager.core.update.AppUpdateManager
import com.cyrolix.tailscalemanager.ui.screens.MainScreen
import com.cyrolix.tailscalemanager.ui.theme.TailscaleManagerTheme
import java.util.Locale

class MainActivity : ComponentActivity() {

    override fun attachBaseContext(newBase: Context) {
        // Apply saved language before activity context is created
        val prefs = newBase.getSharedPreferences("tailscale_manager_prefs", MODE_PRIVATE)
        // A null result also falls back to "system". Any value other than "zh" or "en" leaves the
        // base context untouched.
        val lang = prefs.getString("language", "system") ?: "system"
        val locale = when (lang) {
            "zh" -> Locale.SIMPLIFIED_CHINESE
            "en" -> Locale.ENGLISH
            else -> null
        }
        if (locale != null) {
            // This copies the configuration so that newBase's own configuration is not modified.
            val config = Configuration(newBase.resources.configuration)
            config.setLocale(locale)
            super.attachBaseContext(newBase.createConfigurationContext(config))
        } else {
            super.attachBaseContext(newBase)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs before setContent so the flows collected below are read after initialization.
        AppPreferences.init(this)
        AppUpdateManager.init(this)

        enableEdgeToEdge()
        setContent {
            // Each collectAsState triggers a recomposition when its value changes. Switching
            // language, theme or colors therefore takes effect without restarting the activity.
            val lang by AppPreferences.language.collectAsState()
            val themeMode by AppPreferences.themeMode.collectAsState()
            val dynamicColor by AppPreferences.dynamicColor.collectAsState()
            val customColorKey by AppPreferences.customColorKey.collectAsState()

            // Capture the original system default locale once (before any app-level override)
            val systemDefault = remember {
                val config = Resources.getSystem().configuration
                if (!config.locales.isEmpty) config.locales[0] else Locale.getDefault()
            }

            // "system" maps to systemDefault rather than to the current context's locale. Going
            // from "zh" back to "system" at runtime therefore undoes the locale applied in
            // attachBaseContext.
            val locale = when (lang) {
                "zh" -> Locale.SIMPLIFIED_CHINESE
                "en" -> Locale.ENGLISH
                else -> systemDefault
            }

            val baseContext = LocalContext.current
            // This is keyed on baseContext and locale, so the context is rebuilt only when one of
            // them changes.
            val localizedContext = remember(baseContext, locale) {
                val config = Configuration(baseContext.resources.configuration)
                config.setLocale(locale)
                baseContext.createConfigurationContext(config)
            }
            val configuration = remember(baseContext, locale) {
                // The activity's own configuration holds its window's size, not the display's.
                Configuration(baseContext.resources.configuration).apply { setLocale(locale) }
            }
            // Supplying both the localized context and the configuration makes composables that
            // read resources through either one see the chosen locale.
            CompositionLocalProvider(
                LocalContext provides localizedContext,
                LocalConfiguration provides configuration
            ) {
                TailscaleManagerTheme(
                    themeMode = themeMode,
                    dynamicColor = dynamicColor,
                    colorPalette = customColorKey
                ) {
                    // finishAffinity ends this activity and every activity below it in the same
                    // task.
                    MainScreen(onExit = { finishAffinity() })
                }
            }
        }
    }
}
