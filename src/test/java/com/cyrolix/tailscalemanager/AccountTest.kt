package com.cyrolix.tailscalemanager

import androidx.compose.ui.test.hasText
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class AccountTest : AppTest() {

    @Test
    fun switchingToAnotherProfileMakesItTheCurrentAccount() {
        StandInPhone.layOut()
        launch()
        clickTopBarButton(0)
        waitFor(hasText("alice@example.com"))
        click("work")
        waitFor(hasText("alice@work.example"))
        assertEquals("p2", model.currentAccount.value?.id)
        // The profile clicked as work is entry 1 of Profiles, with id p2, and the daemon now marks
        // it selected.
        assertEquals(true, StandInPhone.state().getJSONArray("Profiles").getJSONObject(1).getBoolean("selected"))
    }

    @Test
    fun addAccountShowsTheLoginAddressThatCanBeOpened() {
        StandInPhone.layOut()
        launch()
        clickTopBarButton(0)
        click(str(R.string.account_add))
        // Only the URL prefix is waited for; the exact URL is then read from the daemon state and
        // matched.
        waitForText("https://login.tailscale.com/a/")
        val url = StandInPhone.state().getString("AuthURL")
        waitFor(hasText(url))
        clickInDialog(str(R.string.login_open_browser))
        assertEquals(url, startedActivityUrl())
        clickInDialog(str(R.string.action_close))
        assertNull(model.loginUrl.value)
    }

    @Test
    fun logOutAfterConfirmingLeavesNoLoggedInAccount() {
        // Keeping only the first profile leaves no other account after logout, so the
        // not-logged-in text appears.
        StandInPhone.layOut { state ->
            state.put("Profiles", JSONArray().put(state.getJSONArray("Profiles").getJSONObject(0)))
        }
        launch()
        clickTopBarButton(0)
        click(str(R.string.account_logout))
        clickInDialog(str(R.string.account_logout))
        waitForText(str(R.string.account_not_logged_in))
        assertNull(model.currentAccount.value)
        assertEquals("NeedsLogin", StandInPhone.state().getString("BackendState"))
    }
}
