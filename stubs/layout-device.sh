#!/bin/sh
# Lays out the stand-in phone under DEVICE_ROOT (see README, "Stand-ins"): the installed module
# with its state, the KernelSU bin folder, /data/local/tmp and the /proc/sys forwarding switches,
# then "boots" it by running the module's service.sh. Any daemon left from an earlier run is
# stopped first.
set -e
[ -n "$DEVICE_ROOT" ] || { echo "DEVICE_ROOT is not set" >&2; exit 1; }
STUBS=$(cd "$(dirname "$0")" && pwd)
killall tailscaled 2>/dev/null || true
rm -rf "$DEVICE_ROOT"
MODDIR="$DEVICE_ROOT/data/adb/modules/tailscale_native"
mkdir -p "$DEVICE_ROOT/data/adb/modules" "$DEVICE_ROOT/data/adb/ksu/bin" "$DEVICE_ROOT/data/local/tmp" \
    "$DEVICE_ROOT/proc/sys/net/ipv4" "$DEVICE_ROOT/proc/sys/net/ipv6/conf/all"
cp -R "$STUBS/device/module" "$MODDIR"
ln -sf "$MODDIR/system/bin/tailscale" "$DEVICE_ROOT/data/adb/ksu/bin/tailscale"
echo 0 > "$DEVICE_ROOT/proc/sys/net/ipv4/ip_forward"
echo 0 > "$DEVICE_ROOT/proc/sys/net/ipv6/conf/all/forwarding"
sh "$MODDIR/service.sh"
