/*
 * Checks the app update flow against a local HTTP server that serves whatever release JSON the
 * test last set. Before each test, the update URL system property is pointed at that server;
 * afterwards the server stops and the property is restored. Tests set the served release, launch
 * the app, and check either at start or manually through the about screen.
 */
package com.cyrolix.tailscalemanager

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.cyrolix.tailscalemanager.core.update.AppUpdateManager
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class AboutTest : AppTest() {
    /**
     * Port 0 lets the system pick a free port; the real port is read back from server.address when
     * the URL is built.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    /**
     * Read on every request, so changing it after launch changes what the next check sees.
     */
    private var release = ""
    private val configuredUrl = System.getProperty(AppUpdateManager.UPDATE_URL_PROPERTY)

    @Before
    fun startServer() {
        server.createContext("/release.json") { exchange ->
            val body = release.toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        System.setProperty(AppUpdateManager.UPDATE_URL_PROPERTY, "http://127.0.0.1:${server.address.port}/release.json")
        StandInPhone.layOut()
    }

    @After
    fun stopServer() {
        server.stop(0)
        System.setProperty(AppUpdateManager.UPDATE_URL_PROPERTY, configuredUrl)
    }

    private fun release(versionCode: Int) {
        release = """{"versionCode": $versionCode, "versionName": "1.$versionCode", "changelog": "Faster ping",
            "downloadUrl": "https://downloads.example/app-$versionCode.apk", "apkSize": "8 MB"}"""
    }

    private fun checkManually() {
        // Index 1 is the about button, the second of the top bar's buttons.
        clickTopBarButton(1)
        click(str(R.string.about_check_update))
    }

    @Test
    fun newerReleaseOpensTheDialogWhoseUpdateButtonOpensTheDownload() {
        // Serving version 1 at launch keeps the start-up check silent, since version 1 counts as
        // the latest in the same-version test. Only the manual check after switching to 2 finds
        // the newer release.
        release(1)
        launch()
        release(2)
        checkManually()
        waitForText(str(R.string.update_dialog_title_format, "1.2"))
        waitForText("Faster ping")
        clickInDialog(str(R.string.action_update))
        assertEquals("https://downloads.example/app-2.apk", startedActivityUrl())
        // Choosing update clears the pending update info in the view model.
        assertNull(model.appUpdateInfo.value)
    }

    @Test
    fun sameVersionSaysLatestAndUnreachableServerSaysFailed() {
        release(1)
        launch()
        checkManually()
        waitForToast(str(R.string.about_latest_version))
        // With the server stopped, the next check fails. The toast is matched only on the failure
        // text's prefix, formatted with an empty argument, because the error detail after it
        // varies.
        server.stop(0)
        click(str(R.string.about_check_update))
        waitUntil { latestToast().startsWith(str(R.string.update_check_failed, "")) }
    }

    @Test
    fun skippedVersionIsNotOfferedAtStartButManualCheckStillOffersIt() {
        release(3)
        launch()
        waitForText(str(R.string.update_dialog_title_format, "1.3"))
        clickInDialog(str(R.string.action_skip_version))
        // Closing and relaunching checks that the skip is kept across a restart.
        scenario.close()
        launch()
        assertNull(model.appUpdateInfo.value)
        checkManually()
        waitForText(str(R.string.update_dialog_title_format, "1.3"))
        assertTrue(model.appUpdateInfo.value!!.hasUpdate)
    }
}
