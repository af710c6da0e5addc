#!/bin/bash
# Unpacks every AAR that maven-dependency-plugin copied into $1/aars: its classes (and libs/*.jar) into
# $1/classes, androidx.test monitor's into $1/monitor; then runs aapt over the app's res (in $2)
# and every AAR's res, writing R.java for each package into $1/generated-sources/r and the binary
# resources into $1/app.ap_, which Robolectric reads.
set -euo pipefail
target=$1 main=$2
rm -rf "$target/aar" "$target/generated-sources/r"
mkdir -p "$target/aar" "$target/classes" "$target/monitor" "$target/generated-sources/r"
res=() packages=()
for aar in "$target"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$target/aar/$name"
    unzip -q -o "$aar" -d "$dir"
    out="$target/classes"
    case "$name" in *.monitor-*) out="$target/monitor" ;; esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$out"
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$main/AndroidManifest.xml" -S "$main/res" "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" -F "$target/app.ap_" --extra-packages "$extra"
# aapt also writes a Manifest.java (the permissions the manifest declares) for each package; the app
# checks its own in (src/main/java), and no code uses the others.
find "$target/generated-sources/r" -name Manifest.java -delete
