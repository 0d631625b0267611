#!/usr/bin/env bash
# stubs/start.sh: starts the stand-in for the Fentanex backend (stubs/ApiServer.java) in the
# background. It first makes, if absent or older than stubs/hosts, a self-signed certificate for
# every name in stubs/hosts: target/stub-tls/keystore.p12 (the server's) and
# target/stub-tls/truststore.p12 (for the app's JVM: -Djavax.net.ssl.trustStore=..., password
# changeit), plus stub.crt in PEM for curl --cacert. It writes the pid to target/stub.pid and the
# log to target/stub.log, and waits until the http and https ports answer.
# Env: STUB_HTTP_PORT (80), STUB_HTTPS_PORT (443), STUB_FILES (target/stub-files).
set -euo pipefail
cd "$(dirname "$0")/.."
HTTP_PORT=${STUB_HTTP_PORT:-80}
HTTPS_PORT=${STUB_HTTPS_PORT:-443}
FILES=${STUB_FILES:-target/stub-files}
TLS=target/stub-tls
PASS=changeit
mkdir -p "$TLS" "$FILES"

# Warn about host names in the code that stubs/hosts does not map.
for h in $(grep -rhoE 'https?://[A-Za-z0-9.-]+' src/main/java src/main/res/values 2>/dev/null | sed -E 's#https?://##' | sort -u); do
	grep -qE "^[^#]*[[:space:]]$h([[:space:]]|\$)" stubs/hosts || echo "start.sh: warning: $h is not in stubs/hosts" >&2
done

if [ ! -f "$TLS/keystore.p12" ] || [ ! -f "$TLS/truststore.p12" ] || [ stubs/hosts -nt "$TLS/keystore.p12" ]; then
	rm -f "$TLS/keystore.p12" "$TLS/truststore.p12" "$TLS/stub.crt"
	SAN=$(awk '!/^[[:space:]]*#/ && NF > 1 { for (i = 2; i <= NF; i++) print "dns:" $i }' stubs/hosts | sort -u | paste -sd, -)
	keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 \
		-dname "CN=Fentanex backend stand-in" -ext "SAN=$SAN,ip:127.0.0.1" \
		-keystore "$TLS/keystore.p12" -storetype PKCS12 -storepass "$PASS" -keypass "$PASS" >/dev/null 2>&1
	keytool -exportcert -rfc -alias stub -keystore "$TLS/keystore.p12" -storepass "$PASS" -file "$TLS/stub.crt" >/dev/null 2>&1
	keytool -importcert -noprompt -alias stub -file "$TLS/stub.crt" \
		-keystore "$TLS/truststore.p12" -storetype PKCS12 -storepass "$PASS" >/dev/null 2>&1
	echo "start.sh: made $TLS/keystore.p12 and $TLS/truststore.p12"
fi

if [ -f target/stub.pid ] && kill -0 "$(cat target/stub.pid)" 2>/dev/null; then
	echo "start.sh: already running (pid $(cat target/stub.pid))"
	exit 0
fi

nohup java -Dstub.keystore="$TLS/keystore.p12" -Dstub.storepass="$PASS" \
	stubs/ApiServer.java "$HTTP_PORT" "$HTTPS_PORT" "$FILES" >target/stub.log 2>&1 &
echo $! >target/stub.pid

for _ in $(seq 1 120); do
	if (exec 3<>"/dev/tcp/127.0.0.1/$HTTP_PORT") 2>/dev/null \
		&& { [ "$HTTPS_PORT" = 0 ] || (exec 3<>"/dev/tcp/127.0.0.1/$HTTPS_PORT") 2>/dev/null; }; then
		echo "start.sh: stand-in up on http $HTTP_PORT / https $HTTPS_PORT (pid $(cat target/stub.pid), log target/stub.log)"
		exit 0
	fi
	if ! kill -0 "$(cat target/stub.pid)" 2>/dev/null; then
		echo "start.sh: the stand-in exited; see target/stub.log" >&2
		cat target/stub.log >&2
		rm -f target/stub.pid
		exit 1
	fi
	sleep 0.5
done
echo "start.sh: ports $HTTP_PORT/$HTTPS_PORT did not answer within 60 s; see target/stub.log" >&2
exit 1
