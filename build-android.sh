#!/usr/bin/env bash
# Android part of the Maven build (generate-sources): unpacks the aar and apklib dependencies
# copied to <target>/deps, puts their classes into <target>/classes (those of the aars only the tests
# use, copied to <target>/deps-test, into <target>/test-classes), and runs Debian's aapt over
# src/main/res and every library's res, writing R for the app and each library, the resource
# package <target>/resources.ap_, and the test_config.properties through which Robolectric
# finds the resources and the manifest.
set -euo pipefail
target=$1
root=$(cd "$(dirname "$0")" && pwd)
libs=$target/libs
rm -rf "$libs" "$target/generated-sources/r"
mkdir -p "$libs" "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
res=(-S "$root/src/main/res")
pkgs=()
for lib in "$target"/deps/*.aar "$target"/deps/*.apklib; do
  dir=$libs/$(basename "${lib%.*}")
  unzip -qo "$lib" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then
    unzip -qo "$dir/classes.jar" -d "$target/classes"
  fi
  if [ -d "$dir/res" ]; then
    res+=(-S "$dir/res")
  fi
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
# aars only the tests use (Robolectric's androidx.test) go to the test classes
for lib in "$target"/deps-test/*.aar; do
  if [ ! -f "$target/deps/$(basename "$lib")" ]; then
    unzip -qo "$lib" classes.jar -d "$libs/test"
    unzip -qo "$libs/test/classes.jar" -d "$target/test-classes"
  fi
done
# ViewPagerIndicator 2.4.1 predates LinearLayout's protected hasDividerBeforeChildAt of the SDK built against
sed -i 's/private boolean hasDividerBeforeChildAt/protected boolean hasDividerBeforeChildAt/' \
  "$libs"/library-*/src/com/viewpagerindicator/IcsLinearLayout.java
assets=()
if [ -d "$root/src/main/assets" ]; then
  assets=(-A "$root/src/main/assets")
fi
aapt package -f -m --auto-add-overlay \
  -J "$target/generated-sources/r" \
  -M "$root/src/main/AndroidManifest.xml" \
  "${res[@]}" "${assets[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=cyrobex.com.project
PROPS
