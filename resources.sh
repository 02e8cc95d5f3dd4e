#!/usr/bin/env bash
# Run by Maven (pom.xml) before compiling: unpacks each AndroidX aar's classes into the classes
# folder and its res/ for aapt, then makes R.java for the app and each library, and the resource
# apk (with the assets) that Robolectric loads.
# Arguments: the folder of copied aars, the folder for R.java, the classes folder.
set -euo pipefail
aars=$1 gen=$2 classes=$3
cd "$(dirname "$0")"
work=target/aar-res
rm -rf "$work" "$gen"
mkdir -p "$work" "$gen" "$classes"
res_args=() packages=()
for aar in "$aars"/*.aar; do
    name=$(basename "$aar" .aar)
    mkdir -p "$work/$name"
    unzip -qq -o "$aar" classes.jar AndroidManifest.xml "res/*" -d "$work/$name" &>/dev/null || true
    [ -f "$work/$name/classes.jar" ] && unzip -qq -o "$work/$name/classes.jar" -x "META-INF/*" -d "$classes" &>/dev/null
    [ -d "$work/$name/res" ] || continue
    # aapt v1 reads neither <id name=".."/> nor a format on an android: attribute.
    find "$work/$name/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's/<id name="([^"]*)"\s*\/>/<item type="id" name="\1"\/>/g' \
        -e 's/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="\1"/g' {} +
    res_args+=(-S "$work/$name/res")
    packages+=("$(sed -n -E 's/.*package="([^"]*)".*/\1/p' "$work/$name/AndroidManifest.xml" | head -n 1)")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
    -S src/main/res "${res_args[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
    -m -J "$gen" -F target/app-res.apk
