#!/usr/bin/env bash
# Build step (Maven generate-sources): unpacks the aars that target/aar-main and target/aar-test hold, puts their
# classes on the class path (target/classes, target/test-classes), runs aapt over the app's and the aars' resources
# (R for the app, the packages the code imports it under and each aar package), compiles R, and writes the
# Robolectric config that points at the manifest, the resource package and the assets.
set -euo pipefail
top=$(cd "$(dirname "$0")/.." && pwd)
t=$top/target
mkdir -p "$t"; exec 9>"$t/.prepare.lock"; flock 9  # one build at a time in this folder
mkdir -p "$t/aars" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
for scope in main test; do
  out=$t/classes; [ $scope = test ] && out=$t/test-classes
  for aar in "$t/aar-$scope"/*.aar; do
    d=$t/aars/$(basename "$aar" .aar)
    [ -f "$d/.done" ] && continue
    rm -rf "$d"; mkdir -p "$d"; (cd "$d" && jar xf "$aar")
    for j in "$d/classes.jar" "$d"/libs/*.jar; do [ -f "$j" ] && (cd "$out" && jar xf "$j"); done
    rm -rf "$out/META-INF"
    if [ -d "$d/res" ]; then  # aapt 1 reads these aar resources only in these forms
      find "$d/res" -path '*/values*/*.xml' -exec sed -i -E 's/<id name="([^"]*)"\/>/<item type="id" name="\1"\/>/g; s/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
      find "$d/res" -name '*.xml' -not -path '*/values*' -exec sed -i 's/="@id\//="@+id\//g' {} +
    fi
    touch "$d/.done"
  done
done
res=(-S "$top/src/main/res"); pkgs=co.pritetix.redffinancier:android.base
for aar in "$t/aar-main"/*.aar; do
  d=$t/aars/$(basename "$aar" .aar)
  [ -d "$d/res" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs=$pkgs:$p
done
rm -rf "$t/generated-sources/r"; mkdir -p "$t/generated-sources/r"
aapt package -f -m --auto-add-overlay -M "$top/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
  -A "$top/src/main/assets" -J "$t/generated-sources/r" -F "$t/resources.ap_" --extra-packages "$pkgs"
javac -nowarn -encoding UTF-8 -d "$t/classes" $(find "$t/generated-sources/r" -name '*.java')
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_merged_assets=$top/src/main/assets
android_custom_package=co.pritetix.redffinanciers
PROPS
