#!/usr/bin/env bash
# Starts the program in the background: the LCE stand-in (stubs/lce.properties) and the CIM server
# with the providers. Run it after `mvn compile` (or `mvn test`), as root, with the password of
# the console user hscroot in HSC_PASSWORD:  HSC_PASSWORD=... bash start.sh
# With HSC_KEYSTORE_PASSWORD set, the server speaks https through PKCS12SocketProvider, with the
# PKCS#12 key store /opt/hsc/data/hsc.p12 (made with keytool where there is none).
set -euo pipefail
cd "$(dirname "$0")"
: "${HSC_PASSWORD:?set HSC_PASSWORD to the password hscroot logs in with}"

mkdir -p /opt/hsc/data /var/hsc/profiles
cp src/main/resources/HscPciClassCodeInfo /opt/hsc/data/
[ -e /opt/hsc/data/HscVPD.properties ] || cp src/main/resources/HscVPD.properties /opt/hsc/data/
# hscroot with every role: for the tools (HscPasswordMgr) and for the login (libhsclogin).
(umask 077
 printf 'hscroot=%s\n' "$HSC_PASSWORD" > /opt/hsc/data/HscPasswords
 printf 'hscroot:%s:hscsuperadmin:hscviewer\n' "$HSC_PASSWORD" > /opt/hsc/data/HscUsers)

https=()
if [ -n "${HSC_KEYSTORE_PASSWORD:-}" ]; then
	[ -e /opt/hsc/data/hsc.p12 ] || keytool -genkeypair -storetype PKCS12 -keystore /opt/hsc/data/hsc.p12 \
		-storepass "$HSC_KEYSTORE_PASSWORD" -alias hsc -keyalg RSA -dname "CN=$(hostname)"
	https=(-Dcim.socketProvider=com.ibm.hsc.security.PKCS12SocketProvider -Djavax.net.ssl.keyStore=/opt/hsc/data/hsc.p12
		-Djavax.net.ssl.keyStorePassword="$HSC_KEYSTORE_PASSWORD")
fi

java -cp target/classes lce.LceServer stubs/lce.properties > target/lce.log 2>&1 &
java --patch-module=java.base=target/jdk-patch -Djava.security.policy==src/main/resources/hsc.policy \
	-Djava.security.auth.login.config=src/main/resources/hsc.jaas -Djava.library.path=target "${https[@]}" \
	-cp target/classes cimom.CimServer > target/cim-server.log 2>&1 &
server=$!

for _ in $(seq 60); do
	if grep -q "CIM server listening" target/cim-server.log; then
		echo "LCE stand-in on port 9734, log: target/lce.log"
		echo "CIM server on port $(sed -n 's/.*listening on port //p' target/cim-server.log), log: target/cim-server.log"
		exit 0
	fi
	kill -0 "$server" 2>/dev/null || break
	sleep 1
done
echo "The CIM server did not start; see target/cim-server.log" >&2
exit 1
