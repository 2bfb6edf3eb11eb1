#!/usr/bin/env bash
# Runs inside `mvn generate-sources` (exec-maven-plugin). Needs Debian's `aapt` and
# `android-framework-res` (apt-get install -y aapt android-framework-res).
#  1. unzips every AAR that maven-dependency-plugin copied to target/aar/{main,test}
#  2. extracts each AAR's classes.jar (+ libs/*.jar) into target/classes (main) or
#     target/test-classes (test-only AARs such as androidx.test:monitor), which are on
#     Maven's compile/test classpaths
#  3. aapt: R.java for the app package + own extra packages + every AAR package whose
#     classes reference their R, and the binary resources apk Robolectric loads
#  4. writes com/android/tools/test_config.properties for Robolectric
#  5. copies src/main/java to target/src-main, less the files named in build-excludes.txt
# Run again as `android-res.sh --plugin BASE OUT` after the video-link plug-in (extractor) has
# been compiled into target/plugin-classes: jars it as res/raw/plugins_dex and packages the
# resources apk again with it (R is unchanged: the empty placeholder in src/main/res gave the name).
set -euo pipefail
PLUGIN=; [ "$1" = --plugin ] && { PLUGIN=1; shift; }
BASE=$1 OUT=$2 APP_PKG=${3:-} OWN_PKGS=${4:-}
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null && [ -f "$FRAMEWORK" ] || {
  echo "android-res.sh: need aapt and $FRAMEWORK: apt-get install -y aapt android-framework-res" >&2; exit 1; }
X=$OUT/aar/unpacked
ASSETS=$BASE/src/main/assets; [ -d "$ASSETS" ] || ASSETS=$OUT/android/assets

# -S order: app first (wins), then libraries, dependents before dependencies
# (an AAR's R.txt lists its dependencies' resources too, so sort by its length, descending)
res_dirs() {
  RES=(-S "$BASE/src/main/res")
  while read -r _ d; do RES+=(-S "$d/res"); done < <(
    for d in "$X"/main/*; do [ -d "$d/res" ] && echo "$(cat "$d/R.txt" 2>/dev/null | wc -l) $d"; done | sort -k1,1nr -k2)
}

if [ -n "$PLUGIN" ]; then
  # the plug-in's .class files (the JVM loads the jar through a URLClassLoader; a device would need d8)
  rm -rf "$OUT/plugin-res" && mkdir -p "$OUT/plugin-res/raw"
  jar cf "$OUT/plugin-res/raw/plugins_dex" -C "$OUT/plugin-classes" .
  res_dirs
  # first -S wins: the jar overrides the empty placeholder
  aapt package -f --auto-add-overlay -M "$BASE/src/main/AndroidManifest.xml" -I "$FRAMEWORK" \
    -S "$OUT/plugin-res" "${RES[@]}" -A "$ASSETS" -F "$OUT/android/resources.ap_"
  echo "android-res.sh: plug-in jar $(stat -c %s "$OUT/plugin-res/raw/plugins_dex") bytes in res/raw/plugins_dex"
  exit 0
fi

# the sources that compile: src/main/java less build-excludes.txt (one path a line, # comments)
rm -rf "$OUT/src-main" && cp -r "$BASE/src/main/java" "$OUT/src-main"
sed -e 's/#.*//' -e 's/[[:space:]]*$//' "$BASE/build-excludes.txt" | while read -r f; do
  if [ -n "$f" ]; then rm -rf "$OUT/src-main/$f"; fi
done

# start from scratch every run (this runs before any compile): no stale classes of an older
# AAR version survive in target/classes, and javac/kotlinc recompile anyway
rm -rf "$X" "$OUT/generated-sources/aapt" "$OUT/classes" "$OUT/test-classes" "$OUT/plugin-classes"
mkdir -p "$X" "$OUT/classes" "$OUT/test-classes/com/android/tools" "$OUT/generated-sources/aapt" "$OUT/android"
for scope in main test; do
  dest=$OUT/classes; [ "$scope" = test ] && dest=$OUT/test-classes
  for f in "$OUT/aar/$scope"/*.aar; do
    [ -e "$f" ] || continue
    d=$X/$scope/$(basename "$f" .aar)
    mkdir -p "$d" && unzip -q -o "$f" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -e "$j" ] && unzip -q -o "$j" -d "$dest"
    done
    rm -f "$f"   # consumed: the next run copies the then-current set again
  done
done

res_dirs

# extra R packages: our own ones + every AAR package that some AAR class references as <pkg>/R$...
for d in "$X"/main/*; do unzip -p "$d/classes.jar" 2>/dev/null || true; done > "$X/all-classes.bin"
PKGS=$OWN_PKGS
for m in "$X"/main/*/AndroidManifest.xml; do
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$m" | head -1)
  [ -n "$p" ] && grep -aqF "${p//.//}/R\$" "$X/all-classes.bin" && PKGS="$PKGS:$p"
done
rm -f "$X/all-classes.bin"

mkdir -p "$ASSETS"
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" -I "$FRAMEWORK" "${RES[@]}" -A "$ASSETS" \
  --extra-packages "$PKGS" -J "$OUT/generated-sources/aapt" -F "$OUT/android/resources.ap_"

cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_merged_assets=$ASSETS
android_resource_apk=$OUT/android/resources.ap_
android_custom_package=$APP_PKG
PROPS
echo "android-res.sh: $(ls "$X"/main | wc -l) main AARs, $(ls "$X"/test 2>/dev/null | wc -l) test AARs, R packages: $APP_PKG:$PKGS"
