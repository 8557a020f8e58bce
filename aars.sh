#!/usr/bin/env bash
# Called by pom.xml: unpacks the AARs (support and android.arch first, androidx after, so the
# newer copies of their shared classes win), puts the classes of the app's AARs on the compile
# class path and those of the tests' AARs on the test class path, then runs Debian's aapt for
# R.java (the app's package and each library package that uses its own R) and the resource
# package. Arguments: AAR folder, classes, test-classes, generated sources, framework-res.apk,
# resource package.
set -euo pipefail
A=$1 C=$2 T=$3 GEN=$4 FRAMEWORK=$5 APK=$6
mkdir -p "$C" "$T" "$GEN"
pkgs=""
res=()
for f in $(ls "$A"/all/*.aar | grep -v /androidx) $(ls "$A"/all/*.aar | grep /androidx); do
    n=$(basename "$f" .aar)
    rm -rf "$A/x/$n"
    mkdir -p "$A/x/$n"
    unzip -qo "$f" -d "$A/x/$n"
    if [ -f "$A/main/$n.aar" ]; then out=$C; else out=$T; fi
    for j in "$A/x/$n"/classes.jar "$A/x/$n"/libs/*.jar; do
        if [ -f "$j" ]; then unzip -qo "$j" -d "$out" -x 'META-INF/*'; fi
    done
    if [ -f "$A/main/$n.aar" ] && [ -s "$A/x/$n/R.txt" ]; then
        pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$A/x/$n/AndroidManifest.xml" | head -1)"
        # aapt 1 refuses attributes defined twice: androidx.core's res holds support-compat's.
        case $n in com.android.support.support-compat-*) ls "$A"/all | grep -q androidx.core.core- && continue;; esac
        if [ -d "$A/x/$n/res" ]; then res+=(-S "$A/x/$n/res"); fi
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
    -S src/main/res "${res[@]}" -J "$GEN" --extra-packages "${pkgs#:}" -F "$APK"
