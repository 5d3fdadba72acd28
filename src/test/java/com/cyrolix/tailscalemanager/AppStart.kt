package com.cyrolix.tailscalemanager

import android.graphics.Bitmap
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start (README): lays out the stand-in phone, runs MainActivity under Robolectric until the
 * root check and the first refresh are done, and saves what it shows to target/screenshot.png.
 * Its name keeps it out of the test run; `mvn test -Dtest=AppStart` runs it.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppStart : AppTest() {
    @Test
    fun start() {
        StandInPhone.layOut()
        launch()
        val file = File("target/screenshot.png")
        file.outputStream().use { screenshot().compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot saved to ${file.absolutePath}")
    }
}
