/*
 * Checks app-wide behaviour at start: the root-refused dialog, the saved language, and the dark
 * and custom colour palettes. Each test launches with preset preferences.
 */
package com.cyrolix.tailscalemanager

import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

@RunWith(AndroidJUnit4::class)
class AppFrameTest : AppTest() {

    @Test
    fun refusedRootShowsTheDialogWhoseButtonClosesTheApp() {
        StandInPhone.layOut()
        File(StandInPhone.root, "su.denied").writeText("")
        launch(mapOf("language" to "en"))
        waitForText(str(R.string.root_missing_title))
        click(str(R.string.action_exit))
        scenario.onActivity { assertTrue(it.isFinishing) }
    }

    @Test
    fun savedLanguagePicksTheStrings() {
        StandInPhone.layOut()
        // Each language needs its own launch, because preferences are written before the activity
        // starts.
        launch(mapOf("language" to "zh"))
        waitForText("模块与服务")
        waitForText("运行中")
        scenario.close()
        launch(mapOf("language" to "en"))
        waitForText("Module and service")
        waitForText("Running")
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun darkThemeWithoutDynamicColourUsesTheDarkPalette() {
        StandInPhone.layOut()
        launch(mapOf("theme_mode" to "dark", "dynamic_color" to false))
        // The top bar is drawn in the palette's surface colour: blue, dark variant.
        assertEquals(0xFF111418.toInt(), screenshot().getPixel(10, 10))
        scenario.close()
        launch(mapOf("theme_mode" to "light", "custom_color_key" to "green"))
        // Pixel (10, 10) lies in the top bar, so the same point is compared for both palettes.
        assertEquals(0xFFF7FBF6.toInt(), screenshot().getPixel(10, 10))
    }
}
