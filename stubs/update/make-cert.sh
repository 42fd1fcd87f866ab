#!/bin/bash
# Makes the update stand-in's self-signed certificate for 127.0.0.1 with the JDK's keytool, once
# per build folder: DIR/server.p12 (its key, for UpdateServer) and DIR/trust.p12 (the JDK's CA
# store plus that certificate). The tests' JVM takes trust.p12 as its platform trust store
# (javax.net.ssl.trustStore in pom.xml), so the app's own OkHttp clients trust the stand-in
# as a device with that CA installed would. Usage: make-cert.sh DIR JAVA_HOME
set -euo pipefail
dir=$1
keytool="$2/bin/keytool"
[ -f "$dir/trust.p12" ] && exit 0
mkdir -p "$dir"
rm -f "$dir/server.p12" "$dir/server.cer"
"$keytool" -genkeypair -alias update-stub -keyalg RSA -keysize 2048 -validity 3650 \
  -dname "CN=127.0.0.1, O=ElriZo update stand-in" -ext san=ip:127.0.0.1 \
  -keystore "$dir/server.p12" -storetype PKCS12 -storepass changeit -keypass changeit
"$keytool" -exportcert -alias update-stub -keystore "$dir/server.p12" -storepass changeit \
  -file "$dir/server.cer"
cacerts="$2/lib/security/cacerts"
"$keytool" -importkeystore -noprompt -srckeystore "$cacerts" -srcstorepass changeit \
  -destkeystore "$dir/trust.tmp.p12" -deststoretype PKCS12 -deststorepass changeit >/dev/null 2>&1
"$keytool" -importcert -noprompt -alias update-stub -file "$dir/server.cer" \
  -keystore "$dir/trust.tmp.p12" -storepass changeit
mv "$dir/trust.tmp.p12" "$dir/trust.p12"
