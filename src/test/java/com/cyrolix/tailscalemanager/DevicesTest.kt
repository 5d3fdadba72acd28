/*
 * Opens the app on a fresh layout and switches to the devices tab. It checks that the peer names
 * run top to bottom in name order and that an offline windows peer shows its status. It then
 * checks that pinging rows one and four reports a relay round trip and a timeout.
 */
package com.cyrolix.tailscalemanager

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class DevicesTest : AppTest() {

    @Test
    fun devicesTabListsPeersByNameAndPingsThem() {
        StandInPhone.layOut()
        launch()
        click("设备")
        waitForText("old-laptop")
        val tops = listOf("cloud-vps", "desktop", "home-nas", "old-laptop").map {
            // single() fails when a name is missing or shown twice.
            compose.onAllNodes(hasText(it)).fetchSemanticsNodes().single().boundsInRoot.top
        }
        assertTrue(tops == tops.sorted())
        waitForText("windows · ${str(R.string.status_offline)}")

        val pings = compose.onAllNodesWithText(str(R.string.action_ping))
        pings[0].performClick()
        idle()
        waitForText(str(R.string.ping_relay_format, "DERP(ams)", "38ms"))
        pings[3].performClick()
        idle()
        waitForText("ping '100.101.1.4' timed out")
    }
}
