package com.cyrolix.tailscalemanager

import com.cyrolix.tailscalemanager.core.module.ModuleManager
import com.cyrolix.tailscalemanager.core.module.ModuleState
import com.cyrolix.tailscalemanager.core.module.ModuleSyncState
import com.cyrolix.tailscalemanager.core.service.ServiceState
import com.cyrolix.tailscalemanager.core.service.TailscaleController
import com.cyrolix.tailscalemanager.model.DeviceStatus
import com.cyrolix.tailscalemanager.model.TailscaleNetworkPrefs
import java.io.File
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The command files and ModuleManager against the stand-in phone, without the UI. */
class CommandsTest {
    private val moduleProp = File(StandInPhone.module, "module.prop")

    @After
    fun stopDaemon() = StandInPhone.stopDaemon()

    @Test
    fun statusAndPrefsAreParsed() = runBlocking {
        StandInPhone.layOut { state ->
            state.getJSONObject("Prefs").put("ShieldsUp", true).put("CorpDNS", false).put("RouteAll", true)
                .put("AutoUpdate", org.json.JSONObject().put("Apply", false))
        }
        // The expected values follow from the Prefs fields set just above in layOut.
        assertEquals(TailscaleNetworkPrefs(false, false, true, false), TailscaleController.getNetworkPrefs())
        assertEquals(
            DeviceStatus("pixel-phone", "100.101.1.1", "alice@example.com", "alice.example", "Running", ""),
            TailscaleController.getDeviceStatus(),
        )
        assertEquals(ServiceState.RUNNING, TailscaleController.getServiceState())

        StandInPhone.editState { it.put("BackendState", "Stopped") }
        assertEquals(ServiceState.STOPPED, TailscaleController.getServiceState())
        // NeedsLogin also counts as stopped, and the device IP then reads as the placeholder --.
        StandInPhone.editState { it.put("BackendState", "NeedsLogin") }
        assertEquals(ServiceState.STOPPED, TailscaleController.getServiceState())
        assertEquals("--", TailscaleController.getDeviceStatus().ipAddress)

        // Without the daemon every reading falls back to its defaults.
        StandInPhone.stopDaemon()
        assertEquals(ServiceState.STOPPED, TailscaleController.getServiceState())
        assertEquals(DeviceStatus(), TailscaleController.getDeviceStatus())
        assertEquals(TailscaleNetworkPrefs(), TailscaleController.getNetworkPrefs())
        assertEquals(emptyList<Any>(), TailscaleController.getAccountProfiles())
    }

    @Test
    fun exitNodeListHoldsOnlyExitNodeOptionPeers() = runBlocking {
        StandInPhone.layOut { state ->
            state.getJSONObject("Prefs").put("ExitNodeID", "n1").put("ExitNodeAllowLANAccess", true)
                .put("AdvertiseRoutes", JSONArray().put("::/0"))
        }
        val exitNodes = TailscaleController.getExitNodeState()
        // desktop is absent from the list; the three peers keep the order the daemon lists them
        // in.
        assertEquals(listOf("home-nas", "cloud-vps", "old-laptop"), exitNodes.availablePeers.map { it.hostname })
        assertEquals(listOf(true, false, false), exitNodes.availablePeers.map { it.isCurrentExitNode })
        assertEquals(listOf(true, true, false), exitNodes.availablePeers.map { it.isOnline })
        // The current exit node is reported by IP and hostname, although the pref stores its id
        // n1.
        assertEquals("100.101.1.2" to "home-nas", exitNodes.currentExitNodeId to exitNodes.currentExitNodeName)
        // AdvertiseRoutes containing ::/0 counts as advertising this device as an exit node.
        assertTrue(exitNodes.allowLanAccess && exitNodes.isAdvertisingExitNode)

        // A peer that offers no exit node is refused with the client's message.
        val refused = TailscaleController.setExitNode("desktop", false)
        assertTrue(refused.exceptionOrNull()!!.message!!.contains("invalid value"))
        // The refused call leaves ExitNodeID unchanged.
        assertEquals("n1", StandInPhone.prefs().getString("ExitNodeID"))
        assertTrue(TailscaleController.switchAccount("nobody").isFailure)
    }

    @Test
    fun pingTellsDirectFromRelayAndReportsFailures() = runBlocking {
        StandInPhone.layOut()
        val direct = TailscaleController.pingDevice("100.101.1.2")
        assertEquals(listOf(true, true), listOf(direct.isSuccess, direct.isDirect))
        // A direct ping reports its endpoint address and latency; a relayed ping reports the relay
        // name in relayOrEndpoint instead.
        assertEquals("192.0.2.10:41641" to "4ms", direct.relayOrEndpoint to direct.latency)
        val relay = TailscaleController.pingDevice("cloud-vps")
        assertEquals(listOf(true, false), listOf(relay.isSuccess, relay.isDirect))
        assertEquals("DERP(ams)", relay.relayOrEndpoint)
        val unknown = TailscaleController.pingDevice("no-such-host")
        assertFalse(unknown.isSuccess)
        // A failure carries the client's message unchanged.
        assertEquals("no matching peer for no-such-host", unknown.message)
    }

    @Test
    fun modulePropIsParsedAndComparedWithTheBundledModule() = runBlocking {
        StandInPhone.layOut()
        // Covers a comment line, spaces around the equals sign, a value that itself contains = and
        // must be split only at the first one, and a blank line. Name and author are missing, so
        // their defaults appear.
        moduleProp.writeText("# comment\nid=tailscale_native\nversion = v0.9\nversionCode=9999\ndescription=a=b\n\n")
        val module = ModuleManager.getInstalledModule()!!
        assertEquals(listOf("v0.9", "a=b", "Tailscale Native Service", "Unknown"),
            listOf(module.version, module.description, module.name, module.author))
        // Installed code 9999 is below the bundled 10000, so an update is offered.
        assertEquals(ModuleSyncState.NeedsUpdate("v0.9", 9999, "v1.0", 10000), ModuleManager.checkSyncStatus())

        moduleProp.writeText("versionCode=abc\n")
        // A versionCode that cannot be parsed reads as 0.
        assertEquals(0L, (ModuleManager.checkSyncStatus() as ModuleSyncState.NeedsUpdate).currentVersionCode)
        moduleProp.writeText("versionCode=10000\n")
        assertEquals(ModuleSyncState.Idle, ModuleManager.checkSyncStatus())
        // An installed code equal to or above the bundled one is Idle, so no downgrade is offered.
        moduleProp.writeText("versionCode=20000\n")
        assertEquals(ModuleSyncState.Idle, ModuleManager.checkSyncStatus())

        // A disable file marks the module disabled while module.prop still exists.
        File(StandInPhone.module, "disable").writeText("")
        assertEquals(ModuleState.DISABLED, ModuleManager.getModuleState())
        assertFalse(ModuleManager.getInstalledModule()!!.isEnabled)
        // Without module.prop the module counts as not installed, and an install is offered.
        moduleProp.delete()
        assertEquals(ModuleState.NOT_INSTALLED, ModuleManager.getModuleState())
        assertEquals(ModuleSyncState.NeedsInstall("v1.0", 10000), ModuleManager.checkSyncStatus())
    }
}
