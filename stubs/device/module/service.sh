#!/bin/sh
# Stand-in for the module's boot script: starts the stand-in daemon unless it already runs.
MODDIR=${0%/*}
pid=$(cat "$MODDIR/state/tailscaled.pid" 2>/dev/null)
if [ -n "$pid" ] && kill -0 "$pid" 2>/dev/null; then
    exit 0
fi
# The subshell waits for the daemon, so a stopped daemon is reaped at once and no zombie named
# tailscaled is left for pgrep to find.
( "$MODDIR/bin/tailscaled"; : ) >/dev/null 2>&1 &
