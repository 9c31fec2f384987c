#!/bin/sh
# Unpacks the AAR libraries that Maven resolved into target/aar, merges their classes into
# target/classes, and runs aapt over the app's resources and theirs: R classes for every package,
# and the packaged resources that Robolectric loads.
set -e
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/generated-sources/r $T/generated-test-resources/com/android/tools
assets="" res="" pkgs="com.jrummyapps.android:com.jrummyapps.android.res:com.jrummyapps.android.resources"
pkgs="$pkgs:com.jrummyapps.android.downloader:com.jrummyapps.android.fileproperties"
pkgs="$pkgs:com.jrummyapps.android.directorypicker"
[ -d src/main/assets ] && assets="-A src/main/assets"
for aar in $T/aar/*.aar; do
  d=$T/aar/$(basename "$aar" .aar)
  mkdir -p "$d" && (cd "$d" && jar xf "../$(basename "$aar")")
  [ -f "$d/classes.jar" ] && (cd $T/classes && jar xf "../../$d/classes.jar")
  [ -d "$d/res" ] && res="$res -S $d/res"
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs="$pkgs:$p"
done
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml \
  -S src/main/res $res $assets --extra-packages "$pkgs" \
  -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_
printf 'android_resource_apk=%s\nandroid_custom_package=com.valdaza.font.installer\n' "$PWD/$T/resources.ap_" \
  > $T/generated-test-resources/com/android/tools/test_config.properties
