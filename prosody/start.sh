#!/usr/bin/env bash
# Starts the local prosody XMPP server on 127.0.0.1:5222 with the users that runs and tests use.
set -e
here=$(cd "$(dirname "$0")" && pwd)
export PROSODY_CONFIG="$here/prosody.cfg.lua"
mkdir -p /tmp/obvovan-prosody/data /tmp/obvovan-prosody/certs
if ! (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null; then
  nohup prosody --config "$PROSODY_CONFIG" > /tmp/obvovan-prosody/stdout.log 2>&1 &
  for i in $(seq 1 50); do (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null && break; sleep 0.2; done
fi
for user in alice bob carol dave erin hana hugo hedy kai kim kit ivy ida ike ivo sm_ann sm_ben sm_cat; do
  prosodyctl --config "$PROSODY_CONFIG" register "$user" localhost secret
done
