package com.cyrolix.tailscalemanager.core.service

import com.cyrolix.tailscalemanager.core.root.RootBridge

/** 通过 pgrep 检测 tailscaled 进程 */
suspend fun getServiceState(): ServiceState {
    // 步骤 1: 检查 tailscaled 进程是否存在
    val pgrepResult = RootBridge.execute("pgrep -f tailscaled")
    // pgrep -f matches full command lines, so any process whose arguments contain tailscaled
    // counts. Empty output means no match.
    if (!pgrepResult.isSuccess || pgrepResult.stdout.trim().isEmpty()) {
        return ServiceState.STOPPED
    }

    // 步骤 2: 进程存在，检查 tailscale 是否 Running（已停止或未登录时返回 STOPPED）
    val statusResult = RootBridge.execute("${TailscaleController.tailscaleBin} status")
    return if (statusResult.isSuccess) {
        val out = statusResult.stdout
        // Only these two texts mean STOPPED. Every other successful status output counts as
        // RUNNING.
        if (out.contains("Tailscale is stopped") || out.contains("Logged out")) {
            ServiceState.STOPPED
        } else {
            ServiceState.RUNNING
        }
    } else {
        // 步骤 3: 进程存在但 status 失败，检查 socket 判断是否正常运行
        val sockResult = RootBridge.execute(
            "[ -S \"/data/adb/modules/tailscale_native/state/tailscaled.sock\" ] && echo 1 || echo 0"
        )
        // Any output other than exactly "1", including empty output, means STOPPED.
        if (sockResult.stdout.trim() == "1") ServiceState.RUNNING else ServiceState.STOPPED
    }
}
