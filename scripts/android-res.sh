#!/bin/sh
# Unpacks the AAR dependencies onto the class path and runs aapt over the app's and the
# libraries' resources: R classes, the resource package Robolectric loads, and its test config.
# Arguments: build directory, classes directory, framework-res.apk, then extra aapt options
# (the full build's overlay folder).
set -e
T="$1"; C="$2"; FW="$3"; shift 3
mkdir -p "$T/aar" "$C" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
for a in "$T"/aars/*.aar; do
  d="$T/aar/$(basename "$a" .aar)"
  [ -d "$d" ] && continue
  mkdir -p "$d"
  unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then
      unzip -qo "$j" -d "$C" -x 'META-INF/*' || [ $? -eq 11 ]
      # ACRA finds its senders and collectors through service files.
      unzip -qo "$j" 'META-INF/services/*' -d "$C" || [ $? -eq 11 ]
    fi
  done
done
S=""; P=""
for d in "$T"/aar/*; do
  if [ -d "$d/res" ]; then S="$S -S $d/res"; fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  if [ -n "$p" ]; then P="$P:$p"; fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "$@" -S src/main/res $S \
  -A src/main/assets -I "$FW" -J "$T/generated-sources/r" -F "$T/resources.ap_" --extra-packages "${P#:}"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_merged_assets=%s\nandroid_custom_package=com.ralladex.bonustradesimulator\n' \
  "$PWD/src/main/AndroidManifest.xml" "$T/resources.ap_" "$PWD/src/main/assets" \
  > "$T/test-classes/com/android/tools/test_config.properties"
