package com.cyrolix.tailscalemanager.ui.viewmodel

import com.cyrolix.tailscalemanager.core.service.TailscaleController
import com.cyrolix.tailscalemanager.model.AccountProfile

suspend fun switchAccountAction(account: AccountProfile, viewModel: MainViewModel) = with(viewModel) {
    // The status is refreshed whether or not the switch succeeded
    TailscaleController.switchAccount(account.id)
    // Any result returned by the switch call is discarded here.
    refreshModuleAndServiceStatus()
}
