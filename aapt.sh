#!/usr/bin/env bash
# Builds what Android's own tools would: unpacks the AARs that maven-dependency-plugin copied to
# $out/aars (their classes into the class folders), then lets Debian's aapt write R.java for the
# app and for each library package, and the resource package that Robolectric loads.
set -euo pipefail
out=${1:-target}
mkdir -p "$out/classes" "$out/test-classes/com/android/tools" "$out/generated-sources/r"
for kind in main test; do
    dest=$out/classes
    [ "$kind" = main ] || dest=$out/test-classes
    for aar in "$out"/aars/"$kind"/*.aar; do
        dir=${aar%.aar}
        rm -rf "$dir"
        unzip -qo "$aar" -d "$dir"
        [ ! -f "$dir/classes.jar" ] || unzip -qo "$dir/classes.jar" -d "$dest"
    done
done
packages=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out"/aars/main/*/AndroidManifest.xml | sort -u | paste -sd:)
library_res=()
for res in "$out"/aars/main/*/res; do library_res+=(-S "$res"); done
aapt package -f -m --auto-add-overlay --extra-packages "$packages" \
    -M src/main/AndroidManifest.xml -S src/main/res "${library_res[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$out/generated-sources/r" -F "$out/resources.ap_"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$(realpath "$out/resources.ap_")
android_merged_manifest=$(realpath src/main/AndroidManifest.xml)
android_custom_package=com.syvivex.horseracing
PROPS
