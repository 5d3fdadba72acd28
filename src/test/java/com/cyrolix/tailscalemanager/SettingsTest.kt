/*
 * Flips three settings switches, then checks the daemon prefs and the switch states, then resets
 * and checks that both return to their defaults. A second test marks the backend Stopped and
 * expects every switch to be disabled.
 */
package com.cyrolix.tailscalemanager

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.onNodeWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class SettingsTest : AppTest() {
    private val incoming get() = str(R.string.settings_allow_incoming)
    private val dns get() = str(R.string.settings_use_dns)
    private val routes get() = str(R.string.settings_accept_routes)

    @Test
    fun switchesChangeTheDaemonPrefsAndResetRestoresThem() {
        StandInPhone.layOut()
        launch()
        click("设置")
        click(incoming)
        click(dns)
        click(routes)
        val prefs = StandInPhone.prefs()
        // Each click inverts its pref from the laid-out default. The incoming switch reads as off
        // while ShieldsUp is true, so it shows the inverse of that pref.
        assertEquals(listOf(true, false, true), listOf("ShieldsUp", "CorpDNS", "RouteAll").map(prefs::getBoolean))
        compose.onNodeWithText(incoming).assertIsOff()
        compose.onNodeWithText(dns).assertIsOff()
        compose.onNodeWithText(routes).assertIsOn()

        click(str(R.string.settings_reset))
        // prefs() reparses the state file on each call, so the earlier object would still hold the
        // values from before the reset.
        val reset = StandInPhone.prefs()
        assertEquals(listOf(false, true, false), listOf("ShieldsUp", "CorpDNS", "RouteAll").map(reset::getBoolean))
        compose.onNodeWithText(incoming).assertIsOn()
        compose.onNodeWithText(routes).assertIsOff()
    }

    @Test
    fun switchesAreDisabledWhileTheServiceIsStopped() {
        // The edit runs after the layout script, so it overwrites BackendState in the state file
        // before the app launches.
        StandInPhone.layOut { it.put("BackendState", "Stopped") }
        launch()
        click("设置")
        listOf(incoming, dns, routes).forEach { compose.onNodeWithText(it).assertIsNotEnabled() }
    }
}
