package com.cyrolix.tailscalemanager

import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.cyrolix.tailscalemanager.ui.viewmodel.MainViewModel
import kotlinx.coroutines.job
import org.junit.After
import org.junit.Rule
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Launches MainActivity against the stand-in phone and waits on what it shows. */
abstract class AppTest {
    /**
     * Created empty so each test can launch the activity itself through ActivityScenario.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    lateinit var scenario: ActivityScenario<MainActivity>

    val context: Context get() = ApplicationProvider.getApplicationContext()

    fun str(id: Int, vararg args: Any): String = context.getString(id, *args)

    /** Starts the app with these saved preferences and waits for the first refresh to finish. */
    fun launch(prefs: Map<String, Any> = emptyMap()) {
        val editor = context.getSharedPreferences("tailscale_manager_prefs", Context.MODE_PRIVATE).edit()
        // Only String and Boolean values are written; values of any other type are skipped.
        prefs.forEach { (key, value) ->
            when (value) {
                is String -> editor.putString(key, value)
                is Boolean -> editor.putBoolean(key, value)
            }
        }
        // commit writes synchronously, so the values are stored before the activity reads them.
        editor.commit()
        scenario = ActivityScenario.launch(MainActivity::class.java)
        idle()
    }

    /**
     * Fetched afresh through the current activity's ViewModelProvider, so after a relaunch it
     * returns the new activity's model.
     */
    val model: MainViewModel
        get() {
            lateinit var vm: MainViewModel
            scenario.onActivity { vm = ViewModelProvider(it)[MainViewModel::class.java] }
            return vm
        }

    /**
     * Fails the test if the condition does not hold within 30 seconds.
     */
    fun waitUntil(condition: () -> Boolean) = compose.waitUntil(30_000) { condition() }

    /** Waits until the UI, every coroutine the view model started and any refresh are done. */
    fun idle() {
        compose.waitForIdle()
        // An empty children list means no view model coroutine is still running. waitForIdle runs
        // again because finished work can trigger a recomposition.
        waitUntil { model.viewModelScope.coroutineContext.job.children.none() && !model.isRefreshing.value }
        compose.waitForIdle()
    }

    fun waitFor(matcher: SemanticsMatcher) = waitUntil {
        compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty()
    }

    fun waitForText(text: String) = waitFor(hasText(text, substring = true))

    fun click(text: String) {
        waitForText(text)
        compose.onNodeWithText(text).performClick()
        idle()
    }

    /** What the window shows; needs @GraphicsMode(NATIVE) on the test class. */
    fun screenshot(): Bitmap {
        lateinit var bitmap: Bitmap
        scenario.onActivity { activity ->
            val view = activity.window.decorView
            bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            // The empty callback ignores the copy result. Idling the main looper afterwards lets
            // the copy finish before the bitmap is returned.
            PixelCopy.request(activity.window, bitmap, {}, Handler(Looper.getMainLooper()))
        }
        shadowOf(Looper.getMainLooper()).idle()
        return bitmap
    }

    fun latestToast(): String = ShadowToast.getTextOfLatestToast() ?: ""

    fun waitForToast(text: String) = waitUntil { latestToast() == text }

    /** The top bar's buttons, left to right: account, about. */
    fun clickTopBarButton(index: Int) {
        val buttons = compose.onAllNodes(hasClickAction())
        val nodes = buttons.fetchSemanticsNodes().withIndex()
        // The top bar buttons are the clickable nodes with the smallest top edge, ordered by their
        // left edge, so index 0 is the leftmost.
        val top = nodes.minOf { it.value.boundsInRoot.top }
        val order = nodes.filter { it.value.boundsInRoot.top == top }.sortedBy { it.value.boundsInRoot.left }
        buttons[order[index].index].performClick()
        idle()
    }

    /** A button inside the dialog or sheet that is open. */
    fun clickInDialog(text: String) {
        val matcher = hasText(text) and hasAnyAncestor(isDialog())
        waitFor(matcher)
        compose.onNode(matcher).performClick()
        idle()
    }

    fun startedActivityUrl(): String? =
        shadowOf(context as android.app.Application).nextStartedActivity?.dataString

    @After
    fun closeApp() {
        // Skipped when launch never ran or the test already closed the scenario. The daemon is
        // stopped in every case.
        if (::scenario.isInitialized && scenario.state != Lifecycle.State.DESTROYED) {
            idle()
            scenario.close()
        }
        StandInPhone.stopDaemon()
    }
}
