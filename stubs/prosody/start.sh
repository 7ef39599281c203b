#!/usr/bin/env bash
# Starts the loopback XMPP server (Debian's prosody) in the background and waits for its c2s port.
set -eu
cfg="$(cd "$(dirname "$0")" && pwd)/prosody.cfg.lua"
port=15222
mkdir -p /tmp/puss-prosody/data /tmp/puss-prosody/certs
if ! (exec 3<>/dev/tcp/127.0.0.1/$port) 2>/dev/null; then
    nohup prosody --config "$cfg" >/tmp/puss-prosody/stdout.log 2>&1 &
fi
for _ in $(seq 1 50); do
    if (exec 3<>/dev/tcp/127.0.0.1/$port) 2>/dev/null; then
        echo "prosody listening on 127.0.0.1:$port"
        exit 0
    fi
    sleep 0.2
done
echo "prosody did not open port $port; see /tmp/puss-prosody/" >&2
cat /tmp/puss-prosody/stdout.log /tmp/puss-prosody/prosody.log >&2 2>/dev/null || true
exit 1
