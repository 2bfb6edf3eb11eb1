#!/usr/bin/env bash
# Makes the test-only TLS pair for the stand-in servers: a self-signed certificate for the app's
# https server names (server.p12) and a trust store holding only it (trust.p12). Run by Maven
# (generate-test-resources) into target/stub-tls; never used outside the tests and the start.
set -euo pipefail
out=$1; pass=changeit
[ -f "$out/trust.p12" ] && exit 0
mkdir -p "$out"
keytool -genkeypair -noprompt -alias stub -keyalg RSA -keysize 2048 -validity 3650 \
  -dname "CN=recommend.example" \
  -ext "SAN=dns:recommend.example,dns:recommend.player.example,dns:contact.example" \
  -keystore "$out/server.p12" -storetype PKCS12 -storepass $pass -keypass $pass
keytool -exportcert -alias stub -keystore "$out/server.p12" -storepass $pass -file "$out/stub.cer"
keytool -importcert -noprompt -alias stub -file "$out/stub.cer" -keystore "$out/trust.p12" -storetype PKCS12 -storepass $pass
