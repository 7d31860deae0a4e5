#!/usr/bin/env bash
# Build step, run by Maven in generate-sources (pom.xml): unpacks the AndroidX AARs that Maven resolved,
# puts their classes on the class paths (test-only AARs on the test one), and runs Debian's aapt over the
# app's resources and the AARs' to make R.java for the app and each library package, and the resource apk
# that Robolectric loads. Needs the Debian packages aapt and android-framework-res.
set -euo pipefail
cd "$(dirname "$0")"
out=target
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p $out/aar $out/classes $out/test-classes $out/tmp $out/generated-sources/r
main=":$(cat $out/aar-main.txt):"
res=(-S src/main/res)
packages=()
for aar in $(tr : ' ' < $out/aar-test.txt); do
  dir=$out/aar/$(basename "$aar" .aar)
  rm -rf "$dir"
  unzip -q "$aar" -d "$dir"
  classes=$out/test-classes
  [[ $main == *":$aar:"* ]] && classes=$out/classes
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d $classes
  if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
    # aapt v1 knows neither of two aapt2-only forms: <id name="x"/> and a format on an android: attr.
    sed -i -e 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|' \
      -e 's|<attr format="[^"]*" name="android:|<attr name="android:|' "$dir"/res/values/*.xml
    res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $framework "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -J $out/generated-sources/r -F $out/resources.ap_
mkdir -p $out/test-classes/com/android/tools
cat > $out/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$out/resources.ap_
android_custom_package=com.dradadex.frontbrowser
EOF
