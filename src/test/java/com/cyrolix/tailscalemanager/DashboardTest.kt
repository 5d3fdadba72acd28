package com.cyrolix.tailscalemanager

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.cyrolix.tailscalemanager.core.module.ModuleState
import com.cyrolix.tailscalemanager.core.service.ServiceState
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class DashboardTest : AppTest() {

    @Test
    fun startShowsTheDashboardOfThePhone() {
        StandInPhone.layOut()
        launch(mapOf("language" to "en"))
        waitForText("pixel-phone")
        waitForText("100.101.1.1")
        waitForText(str(R.string.module_enabled))
        waitForText(str(R.string.service_running))
        waitForText(str(R.string.service_version_format, "1.76.6"))
        assertEquals(ModuleState.ENABLED, model.moduleState.value)
        assertEquals(ServiceState.RUNNING, model.serviceState.value)
        assertEquals("alice@example.com", model.currentAccount.value?.account)
        assertEquals(2, model.accountList.value.size)
        assertEquals(listOf("cloud-vps", "home-nas", "old-laptop"), model.exitNodeState.value.availablePeers.map { it.hostname }.sorted())
        assertEquals(listOf("cloud-vps", "desktop", "home-nas", "old-laptop"), model.deviceList.value.map { it.name })
        assertEquals(true, model.networkPrefs.value.allowIncoming)
    }
}
