#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars, puts their classes into target/classes, and
# builds with Debian's aapt the resources APK that Robolectric reads (target/resources.ap_) and
# the R classes of the libraries (target/generated-sources/r). Run by pom.xml.
set -euo pipefail
aars=target/aars out=target/aar gen=target/generated-sources/r
rm -rf "$out" "$gen"
mkdir -p "$out" "$gen" target/classes
res=(-S src/main/res)
pkgs=()
for f in "$aars"/*.aar; do
  d="$out/$(basename "$f" .aar)"
  unzip -q -o "$f" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -q -o "$d/classes.jar" -d target/classes; fi
  if [ -d "$d/res" ]; then
    # aapt v1 knows neither android:lStar (API 31) nor aapt2's <id name=../>.
    find "$d/res" -name '*.xml' -exec sed -i -e 's|<attr name="android:lStar"/>|<attr name="android_lStar" format="float"/>|' \
      -e 's|<id name=|<item type="id" name=|' {} +
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  fi
done
aapt package -f -m --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
  -M src/main/AndroidManifest.xml "${res[@]}" -J "$gen" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -F target/resources.ap_
# The app's R is the committed one, with its fixed ids; only the libraries' R classes are built here.
rm -f "$gen/com/calteto/krsabrosita/R.java"
