-- Local XMPP server for runs and tests of the app (started by prosody/start.sh).
run_as_root = true
daemonize = false
pidfile = "/tmp/obvovan-prosody/prosody.pid"
data_path = "/tmp/obvovan-prosody/data"
certificates = "/tmp/obvovan-prosody/certs"
log = { info = "/tmp/obvovan-prosody/prosody.log"; error = "/tmp/obvovan-prosody/prosody.err" }
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
s2s_ports = { }
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_plain"
allow_registration = false
modules_enabled = { "roster"; "saslauth"; "disco"; "presence"; "vcard_legacy"; "ping"; "posix" }
modules_disabled = { "s2s"; "tls" }
VirtualHost "localhost"
