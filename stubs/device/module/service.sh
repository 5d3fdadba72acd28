#!/bin/sh
# Stand-in for the module's boot script: as on a phone at boot, starts the stand-in daemon unless it
# already runs, waits until it is up (its pid file names a live process), then brings the tailnet
# up with the module's own client.
MODDIR=${0%/*}
daemon_up() {
    pid=$(cat "$MODDIR/state/tailscaled.pid" 2>/dev/null)
    [ -n "$pid" ] && kill -0 "$pid" 2>/dev/null
}
if daemon_up; then
    exit 0
fi
# The subshell waits for the daemon, so a stopped daemon is reaped at once and no zombie named
# tailscaled is left for pgrep to find.
( "$MODDIR/bin/tailscaled"; : ) >/dev/null 2>&1 &
tries=0
until daemon_up || [ $tries -ge 50 ]; do
    sleep 0.1
    tries=$((tries + 1))
done
"$MODDIR/system/bin/tailscale" up
