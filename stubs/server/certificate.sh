#!/usr/bin/env bash
# Makes the stand-in server's key and certificate for the names in stubs/hosts
# (target/stub-server.p12) and a trust store holding only that certificate (target/stub-trust.p12).
set -euo pipefail
cd "$(dirname "$0")/../.."
[ -f target/stub-trust.p12 ] && exit 0
mkdir -p target
names=$(awk '!/^#/ {for (i = 2; i <= NF; i++) printf "dns:%s,", $i}' stubs/hosts)
keytool -genkeypair -noprompt -keystore target/stub-server.p12 -storetype PKCS12 -storepass changeit \
  -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stub-server -ext "SAN=${names%,}"
keytool -exportcert -keystore target/stub-server.p12 -storepass changeit -alias stub -file target/stub-server.crt
keytool -importcert -noprompt -keystore target/stub-trust.p12 -storetype PKCS12 -storepass changeit \
  -alias stub -file target/stub-server.crt
