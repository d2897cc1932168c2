#!/usr/bin/env bash
# The Android build steps that Maven has no plugin for here, run by pom.xml before compiling:
# unpacks the classes of each AAR in target/aars into target/classes, stages the AARs' res folders
# in a form that Debian's aapt 1 reads, and compiles them with the app's res into target/app.ap_,
# writing an R.java for each library package. The app's own R stays the committed one.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target; stage=$t/aar; gen=$t/generated-sources/aapt
rm -rf "$stage" "$gen"; mkdir -p "$stage" "$gen" "$t/classes" "$t/assets"
pkgs=(); res=()
for aar in "$t"/aars/*.aar; do
  d=$stage/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$t/classes" -x 'META-INF/*'
  [ -s "$d/R.txt" ] && pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)")
  [ -d "$d/res" ] || continue
  # aapt 1 knows framework API 29: qualifiers above it, newer attributes and newer syntax go.
  find "$d/res" -maxdepth 1 -type d -regextype posix-extended -regex '.*-v(3[0-9]|[4-9][0-9])' -exec rm -rf {} +
  find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"[^>]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
    -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' \
    -e 's#<attr name="android:lStar"/>##g' \
    -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' {} +
  find "$d/res" -path '*/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
  res+=(-S "$d/res")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$gen" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$t/app.ap_"
rm "$gen/ru/calbero/wallpapers/R.java"
# android:lStar (API 31) is left out above; core reads its index only from API 31 on, so it points
# at the library's own lStar attribute instead.
find "$gen" -name R.java -exec sed -i -E \
  's/(public static final int ColorStateListItem_)lStar = ([0-9]+);/&\n        \1android_lStar = \2;/' {} +
mkdir -p "$t/test-classes/com/android/tools"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/$t/app.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/$t/assets
android_custom_package=ru.calbero.wallpapers
PROPS
