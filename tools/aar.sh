#!/bin/sh
# Unpacks the AAR dependencies copied to target/aar: classes into target/classes, resources linked with the app's by aapt.
# The build directory is the first argument (default target). Also builds the empty stand-ins of the recording SDK's native libraries (stubs/native) into target/native.
set -e
B=$(pwd)
cd "${1:-target}/aar"
S=""; P=""
for f in *.aar; do
  d=${f%.aar}; rm -rf "$d"; mkdir "$d"; (cd "$d" && unzip -q -o ../"$f")
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d ../classes
  if [ -d "$d/res" ] && [ -n "$(ls "$d/res")" ]; then
    S="$S -S aar/$d/res"
    P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  fi
done
cd ..
mkdir -p generated-sources/r native
aapt package -f -m --auto-add-overlay -J generated-sources/r -M "$B/src/main/AndroidManifest.xml" -S "$B/src/main/res" $S \
  --extra-packages com.hyphenate.easeui$P -I /usr/share/android-framework-res/framework-res.apk -F resources.ap_
for l in gnustl_shared teltaro-media-thirdparty teltaro-media-jni; do
  gcc -shared -fPIC -o native/lib$l.so "$B/stubs/native/empty.c"
done
