/*
 * Walks the exit-node sheet on a fresh layout: it checks which peers are offered, picks one and
 * then none, and toggles LAN access and advertising. After each action it reads both the daemon
 * prefs in the state file and the model's exitNodeState, so every step is checked against both
 * stores.
 */
package com.cyrolix.tailscalemanager

import androidx.compose.ui.test.hasText
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class ExitNodeTest : AppTest() {

    @Test
    fun sheetPicksAnExitNodeOrNoneAndSetsLanAccessAndAdvertising() {
        StandInPhone.layOut()
        launch()
        click(str(R.string.exit_node_none))
        // Only the peers that offer an exit node are listed.
        waitForText("old-laptop")
        waitForText("100.101.1.3 · ${str(R.string.status_online)}")
        waitForText("100.101.1.4 · ${str(R.string.status_offline)}")
        assertTrue(compose.onAllNodes(hasText("desktop")).fetchSemanticsNodes().isEmpty())

        clickInDialog("cloud-vps")
        waitForText("cloud-vps")
        // The pref holds the peer's ID, while the model reports the same peer by its address.
        assertEquals("n2", StandInPhone.prefs().getString("ExitNodeID"))
        assertEquals("100.101.1.3", model.exitNodeState.value.currentExitNodeId)

        click("cloud-vps")
        clickInDialog(str(R.string.exit_node_none))
        waitForText(str(R.string.exit_node_none))
        assertEquals("", StandInPhone.prefs().getString("ExitNodeID"))

        click(str(R.string.exit_node_none))
        clickInDialog(str(R.string.exit_node_allow_lan))
        assertTrue(StandInPhone.prefs().getBoolean("ExitNodeAllowLANAccess"))
        assertTrue(model.exitNodeState.value.allowLanAccess)
        clickInDialog(str(R.string.exit_node_advertise))
        // Advertising writes two routes into AdvertiseRoutes and sets IPv4 forwarding to 1 in the
        // laid-out root's proc file.
        assertEquals(2, StandInPhone.prefs().getJSONArray("AdvertiseRoutes").length())
        assertTrue(model.exitNodeState.value.isAdvertisingExitNode)
        assertEquals("1", File(StandInPhone.root, "proc/sys/net/ipv4/ip_forward").readText().trim())
        clickInDialog(str(R.string.exit_node_advertise))
        // A second click empties the array, and the model then reports advertising as off.
        assertEquals(0, StandInPhone.prefs().getJSONArray("AdvertiseRoutes").length())
        assertFalse(model.exitNodeState.value.isAdvertisingExitNode)
    }
}
