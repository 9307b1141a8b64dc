#!/bin/bash
# Stand-in backend (stubs/server): makes OUTDIR/keystore.p12, the server's self-signed TLS key naming every host of
# ./hosts, and OUTDIR/truststore.p12, its certificate for the app's JVM (PKCS12, password changeit). Quick no-op when
# both exist and are newer than ./hosts.
set -e
out=${1:-target/backend}
hosts=$(dirname "$0")/hosts
ks=$out/keystore.p12
ts=$out/truststore.p12
[ "$ks" -nt "$hosts" ] && [ "$ts" -nt "$hosts" ] && exit 0
kt=${JAVA_HOME:+$JAVA_HOME/bin/}keytool
mkdir -p "$out"
rm -f "$ks" "$ts" "$out/backend.crt"
san=$(awk '!/^#/ && NF > 1 {printf "%sdns:%s", (n++ ? "," : ""), $2}' "$hosts")
"$kt" -genkeypair -keystore "$ks" -storetype PKCS12 -storepass changeit -alias backend -keyalg RSA -keysize 2048 \
    -validity 3650 -dname "CN=app.example, O=backend stand-in" -ext "SAN=$san"
"$kt" -exportcert -keystore "$ks" -storepass changeit -alias backend -rfc -file "$out/backend.crt"
"$kt" -importcert -noprompt -keystore "$ts" -storetype PKCS12 -storepass changeit -alias backend -file "$out/backend.crt"
