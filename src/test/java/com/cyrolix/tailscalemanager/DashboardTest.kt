package com.cyrolix.tailscalemanager

import android.content.ClipboardManager
import androidx.compose.ui.test.assertAll
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.cyrolix.tailscalemanager.core.module.ModuleState
import com.cyrolix.tailscalemanager.core.module.ModuleSyncState
import com.cyrolix.tailscalemanager.core.service.ServiceState
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class DashboardTest : AppTest() {
    /**
     * The module counts as disabled while this file exists.
     */
    private val disableMarker = File(StandInPhone.module, "disable")
    private val moduleProp = File(StandInPhone.module, "module.prop")

    @Test
    fun startShowsTheDashboardOfThePhone() {
        StandInPhone.layOut()
        launch(mapOf("language" to "en"))
        waitForText("pixel-phone")
        waitForText("100.101.1.1")
        waitForText(str(R.string.module_enabled))
        waitForText(str(R.string.service_running))
        waitForText(str(R.string.service_version_format, "1.76.6"))
        // The refresh also read profiles, exit nodes, peers and prefs.
        assertEquals(ModuleState.ENABLED, model.moduleState.value)
        assertEquals(ServiceState.RUNNING, model.serviceState.value)
        assertEquals("alice@example.com", model.currentAccount.value?.account)
        assertEquals(2, model.accountList.value.size)
        assertEquals(3, model.exitNodeState.value.availablePeers.size)
        // The device list is expected in alphabetical order, unlike the exit node list.
        assertEquals(listOf("cloud-vps", "desktop", "home-nas", "old-laptop"), model.deviceList.value.map { it.name })
        assertTrue(model.networkPrefs.value.useTailscaleDns)
        // A tap on the device card copies the IP.
        click("100.101.1.1")
        waitForToast(str(R.string.device_card_ip_copied))
        val clipboard = context.getSystemService(ClipboardManager::class.java)!!
        assertEquals("100.101.1.1", clipboard.primaryClip!!.getItemAt(0).text)
    }

    @Test
    fun moduleSwitchTurnsTheModuleOffAndOn() {
        StandInPhone.layOut()
        launch()
        // onNode needs a single match, so this relies on the module switch being the only
        // toggleable node on the dashboard.
        compose.onNode(isToggleable()).performClick()
        idle()
        waitForText(str(R.string.module_disabled))
        assertTrue(disableMarker.exists())
        // Disabling the module also stops the daemon.
        assertFalse(StandInPhone.daemonRunning())
        waitForText(str(R.string.service_stopped))

        compose.onNode(isToggleable()).performClick()
        idle()
        waitForText(str(R.string.module_enabled))
        assertFalse(disableMarker.exists())
        // Re-enabling starts the daemon asynchronously, so it is polled.
        waitUntil { StandInPhone.daemonRunning() }
        // The rerun boot script brings the tailnet up again; the dashboard shows it on return.
        waitUntil { runCatching { StandInPhone.state().getString("BackendState") == "Running" }.getOrDefault(false) }
        click("设备")
        click("首页")
        waitForText(str(R.string.service_running))
        assertEquals(ServiceState.RUNNING, model.serviceState.value)
        click("设置")
        // With the module enabled again, all three settings switches are enabled.
        compose.onAllNodes(isToggleable()).assertCountEquals(3).assertAll(isEnabled())
    }

    @Test
    fun installFromNotInstalledThroughTheSyncDialog() {
        StandInPhone.layOut()
        StandInPhone.stopDaemon()
        StandInPhone.module.deleteRecursively()
        // A file where the module's folder goes makes copying under root fail: the sync reports it.
        StandInPhone.module.writeText("")
        launch()
        waitForText(str(R.string.module_not_installed))
        click(str(R.string.action_install))
        waitForText(str(R.string.sync_dialog_message_install))
        clickInDialog(str(R.string.action_install))
        // The copy's error text is shown in the dialog.
        waitForText("Not a directory")
        // Removing the file lets the retry succeed.
        StandInPhone.module.delete()
        clickInDialog(str(R.string.action_retry))
        clickInDialog(str(R.string.action_done))
        assertTrue(moduleProp.readText().contains("versionCode=10000"))
        waitForText(str(R.string.module_enabled))
        assertEquals(ModuleSyncState.Idle, model.moduleSyncState.value)
    }

    @Test
    fun olderModuleIsOfferedAnUpdateUntilItsVersionIsSuppressed() {
        StandInPhone.layOut()
        // Lowering versionCode below the bundled 10000 makes the start-up check offer an update.
        moduleProp.writeText(moduleProp.readText().replace("versionCode=10000", "versionCode=9000"))
        launch()
        val title = str(R.string.update_dialog_title_format, "V1.0")
        waitForText(title)
        clickInDialog(str(R.string.action_skip_version))
        assertEquals(ModuleSyncState.Idle, model.moduleSyncState.value)
        // The next start stays silent; the manual check still offers the update.
        scenario.close()
        launch()
        // The skipped version stays suppressed after the restart.
        assertEquals(ModuleSyncState.Idle, model.moduleSyncState.value)
        click(str(R.string.module_check_update))
        waitForText(title)
        clickInDialog(str(R.string.action_update))
        clickInDialog(str(R.string.action_done))
        assertTrue(moduleProp.readText().contains("versionCode=10000"))
        // Nothing newer now: the manual check says so.
        click(str(R.string.module_check_update))
        // After the update, the installed and bundled versions match, so the manual check reports
        // the latest version.
        waitForToast(str(R.string.module_already_latest, "v1.0"))
    }

    @Test
    fun deleteAfterConfirmingRemovesTheModule() {
        StandInPhone.layOut()
        launch()
        click(str(R.string.action_delete))
        clickInDialog(str(R.string.action_delete))
        waitForText(str(R.string.module_not_installed))
        assertFalse(StandInPhone.module.exists())
        assertFalse(StandInPhone.daemonRunning())
    }

    @Test
    fun hostNameIsSavedSanitisedAndAnEmptyOneIsRefused() {
        StandInPhone.layOut()
        launch()
        // The leading space and the exclamation mark are dropped and the inner spaces become
        // hyphens, while the toast still quotes the raw input.
        editHostname(" my new host!")
        waitForToast(str(R.string.edit_hostname_success, " my new host!"))
        waitForText("my-new-host")
        assertEquals("my-new-host", StandInPhone.state().getJSONObject("Self").getString("HostName"))

        // Input with no usable characters sanitises to empty and is refused, so the old name
        // stays.
        editHostname("!!!")
        waitForToast("Hostname cannot be empty")
        waitForText("my-new-host")
        assertEquals("my-new-host", StandInPhone.state().getJSONObject("Self").getString("HostName"))

        // A client whose "set" fails is renamed through "up", which leaves the network preferences alone.
        val client = File(StandInPhone.module, "system/bin/tailscale")
        client.renameTo(File(client.parent, "tailscale.real"))
        // The wrapper fails only for set and passes every other command on to the real client.
        client.writeText("#!/bin/sh\n[ \"\$1\" = set ] && { echo 'unknown command' >&2; exit 1; }\nexec \"\$0.real\" \"\$@\"\n")
        client.setExecutable(true)
        editHostname("other host")
        waitForToast(str(R.string.edit_hostname_success, "other host"))
        assertEquals("other-host", StandInPhone.state().getJSONObject("Self").getString("HostName"))
        // CorpDNS stays true and RouteAll stays false, so renaming through up left those
        // preferences unchanged.
        assertEquals(true to false, StandInPhone.prefs().getBoolean("CorpDNS") to StandInPhone.prefs().getBoolean("RouteAll"))
    }

    private fun editHostname(text: String) {
        compose.onNodeWithContentDescription(str(R.string.device_btn_edit)).performClick()
        waitFor(hasSetTextAction())
        compose.onNode(hasSetTextAction()).performTextReplacement(text)
        clickInDialog(str(R.string.action_save))
    }
}
