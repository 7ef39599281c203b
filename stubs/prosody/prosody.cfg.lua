-- Prosody on loopback for runs and tests: the app's XMPP server (chat and push).
-- Accounts are made by in-band registration; JIDs are <uid>@127.0.0.1, the password is the
-- user's token (see xmpp/engine/ConnectionFactory).
run_as_root = true
daemonize = false
pidfile = "/tmp/puss-prosody/prosody.pid"
data_path = "/tmp/puss-prosody/data"
log = { info = "/tmp/puss-prosody/prosody.log" }
certificates = "/tmp/puss-prosody/certs"

interfaces = { "127.0.0.1" }
c2s_ports = { 15222 }
s2s_ports = { }
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_plain"
allow_registration = true
min_seconds_between_registrations = 0

modules_enabled = {
    "disco"; "roster"; "saslauth"; "ping"; "register"; "offline";
}
modules_disabled = { "s2s"; "tls" }

VirtualHost "127.0.0.1"
