#!/usr/bin/env bash
# Makes the test-only TLS pair for the stand-in servers: a self-signed certificate for the app's
# https server names (server.p12) and a trust store holding only it (trust.p12). Run by Maven
# (generate-test-resources) into target/stub-tls; never used outside the tests and the start.
set -euo pipefail
out=$1; pass=changeit
san=dns:recommend.example,dns:recommend.player.example,dns:contact.example
san=$san,dns:m.bilibili.com,dns:www.bilibili.com,dns:interface.bilibili.com,dns:bangumi.bilibili.com,dns:upos.bilivideo.com
# the browser's search engines (SearchEngineServer)
san=$san,dns:m.sm.cn,dns:m.baidu.com,dns:m.sogou.com,dns:www.dogedoge.com
# made again when the name list changed
[ -f "$out/trust.p12" ] && [ "$(cat "$out/san" 2>/dev/null)" = "$san" ] && exit 0
rm -rf "$out" && mkdir -p "$out"
keytool -genkeypair -noprompt -alias stub -keyalg RSA -keysize 2048 -validity 3650 \
  -dname "CN=recommend.example" \
  -ext "SAN=$san" \
  -keystore "$out/server.p12" -storetype PKCS12 -storepass $pass -keypass $pass
keytool -exportcert -alias stub -keystore "$out/server.p12" -storepass $pass -file "$out/stub.cer"
keytool -importcert -noprompt -alias stub -file "$out/stub.cer" -keystore "$out/trust.p12" -storetype PKCS12 -storepass $pass
echo "$san" > "$out/san"
