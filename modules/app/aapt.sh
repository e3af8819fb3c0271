#!/bin/sh
# Makes R and the resource apk with Debian's aapt: the app's res, then the res of every AAR that
# android-libs copied, each library's R in its own package (as Gradle would), with the same ids.
# aapt 1 reads API 29 resources: the AARs' values for API 30 and later are left out, along with the
# attribute lStar (API 31), and their <id> tags are written as <item type="id">.
# Usage: aapt.sh ROOT_DIR AAR_DIR OUT_DIR
set -e
root=$1; aars=$2; out=$3
libs=$out/aar-res
rm -rf "$libs" "$out/r"; mkdir -p "$libs" "$out/r"
set --
packages=""
for aar in "$aars"/*/*.aar; do
    name=$(basename "$aar" .aar)
    unzip -q -o "$aar" 'res/*' AndroidManifest.xml -d "$libs/$name" 2>/dev/null || true
    [ -d "$libs/$name/res" ] || continue
    find "$libs/$name/res" -maxdepth 1 -type d -regex '.*-v3[0-9].*' -exec rm -rf {} +
    find "$libs/$name/res" -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr name="android:lStar"[[:space:]]*/>##g' -e 's# android:lStar="[^"]*"##g' {} +
    set -- "$@" -S "$libs/$name/res"
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$libs/$name/AndroidManifest.xml" | head -n 1)"
done
aapt package -f -m --auto-add-overlay --non-constant-id -J "$out/r" \
    -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "$@" --extra-packages "${packages#:}" \
    -A "$root/src/main/assets" -I /usr/share/android-framework-res/framework-res.apk -F "$out/resources.ap_"
# The app's own Manifest.java names the permission that the manifest declares.
rm -f "$out/r/com/calrovik/kerberos/Manifest.java"
