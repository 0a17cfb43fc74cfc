#!/usr/bin/env bash
# Unpacks the .aar dependencies (copied to target/aar by the pom), puts their classes
# beside the app's, and builds R and the resource apk with Debian's aapt for Robolectric.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
res=() pkgs=()
for aar in "$T"/aar/*.aar; do
  d="${aar%.aar}"
  rm -rf "$d" && mkdir -p "$d" && unzip -q -o "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$T/classes"
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$T/classes"; done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
# test-scope aars (androidx.test for Robolectric) go on the test classpath only
for aar in "$T"/aar-test/*.aar; do
  [ -f "$T/aar/$(basename "$aar")" ] && continue
  d="${aar%.aar}"
  rm -rf "$d" && mkdir -p "$d" && unzip -q -o "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$T/aar-test-classes"
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  ${extra:+--extra-packages "$extra"} -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=org.obveria
PROPS
# The replacement server (stubs/server): every host the app names resolves to SERVER_IP (Maven
# property server.ip) through target/hosts (-Djdk.net.hosts.file), and https uses a self-signed
# certificate for the app's API hosts that the test JVM trusts (-Djavax.net.ssl.trustStore).
{ echo "127.0.0.1 localhost"
  grep -rhoE '[a-z0-9-]+(\.[a-z0-9-]+)*\.example' src/main | sort -u | sed "s/^/${SERVER_IP:-127.0.0.1} /"; } > "$T/hosts"
[ -f "$T/server.p12" ] || keytool -genkeypair -alias api -keyalg RSA -validity 3650 -dname CN=api.example \
  -ext SAN=dns:api.example,dns:service.example,dns:platform.example,dns:geoshare.example -storetype PKCS12 -keystore "$T/server.p12" -storepass obveria -keypass obveria >/dev/null
# The device keystore's stand-in (stubs/keystore) joins the test JVM's security providers after the
# JDK's own (-Djava.security.properties).
n=$(grep -c '^security\.provider\.[0-9]*=' "$JAVA_SECURITY")
echo "security.provider.$((n + 1))=keystore.AndroidKeyStoreStandIn" > "$T/keystore.security"
