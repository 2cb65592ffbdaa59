#!/bin/sh
# Android resource step for a plain-Maven build (no Android SDK, no Gradle).
# Run by exec-maven-plugin in generate-sources, after maven-dependency-plugin
# copied the AARs to target/aar-files/{main,test}.  It
#  1. unzips every AAR; puts classes.jar (+ libs/*.jar) of main AARs into
#     target/classes and of test-only AARs (androidx.test:monitor, ...) into
#     target/test-classes, so javac and surefire see them;
#  2. rewrites library resources that aapt v1 cannot read (they are written for aapt2);
#  3. links app + library res/ and assets/ with Debian's aapt (v1) against
#     Debian's framework-res.apk (API 29) into target/app-resources.ap_ and
#     R.java for the app and for every library package (target/generated-sources/aapt);
#  4. writes com/android/tools/test_config.properties for Robolectric.
set -eu
BASE=$(cd "${1:-.}" && pwd)
T=$BASE/target
PKG=${2:-com.ixnenix.addwatermark}
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAR=$T/aar                      # one directory per unpacked AAR
GEN=$T/generated-sources/aapt
APK=$T/app-resources.ap_
command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "$FW missing: apt-get install android-framework-res" >&2; exit 1; }
rm -rf "$GEN" "$AAR" "$APK"
mkdir -p "$GEN" "$AAR" "$T/classes" "$T/test-classes/com/android/tools"

# 1. unzip AARs; classes to the class path
for f in "$T"/aar-files/test/*.aar; do
  [ -f "$f" ] || continue
  n=$(basename "$f" .aar)
  if [ -f "$T/aar-files/main/$n.aar" ]; then dest=$T/classes; d=$AAR/$n
  else dest=$T/test-classes; d=$AAR/test-only/$n; fi
  mkdir -p "$d"; unzip -qo "$f" -d "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$dest"; fi
  done
done

# 2. library res is written for aapt2; rewrite what aapt v1 rejects
#  <id name="x"/>                         -> <item type="id" name="x"/>
#  <attr format="f" name="android:x"/>    -> <attr name="android:x"/> (framework attr re-declared)
#  <dimen name="x">30%</dimen>            -> <item type="dimen" format="fraction" name="x">30%</item>
find "$AAR" -path '*/res/values*' -name '*.xml' -exec sed -i \
  -e 's|<id name="\([^"]*\)" */>|<item type="id" name="\1"/>|g' \
  -e 's|<attr format="[^"]*" name="android:|<attr name="android:|g' \
  -e 's|<dimen name="\([^"]*\)">\([0-9.]*%\)</dimen>|<item type="dimen" format="fraction" name="\1">\2</item>|g' {} +
#  "@id/x" before the "@+id/x" that defines it in the same file -> "@+id/x"
find "$AAR" -path '*/res/*' -name '*.xml' ! -path '*/res/values*' -exec sed -i 's|"@id/|"@+id/|g' {} +
#  res/*-v31 ... *-v39 hold API 31+ overrides that use framework resources API 29
#  lacks (@android:color/system_*): dropped (so no dynamic colour)
find "$AAR" -path '*/res/*' -type d -regex '.*-v3[1-9]' -prune -exec rm -rf {} +
#  <macro name="m">v</macro> and @macro/m (material >= 1.6): inline v, drop definitions
cat "$AAR"/*/res/values/*.xml 2>/dev/null | sed -n \
  's|.*<macro name="\([^"]*\)">\([^<]*\)</macro>.*|s~@macro/\1\\([<"]\\)~\2\\1~g|p' > "$T/macros.sed"
if [ -s "$T/macros.sed" ]; then
  grep -rl '@macro/' "$AAR"/*/res | xargs -r sed -i -f "$T/macros.sed"
  find "$AAR" -path '*/res/values*' -name '*.xml' -exec sed -i '/<macro name=/d' {} +
fi

# Framework attrs newer than API 29 that AARs use (core >= 1.7: android:lStar) are
# declared with their real public IDs (javap -constants 'android.R$attr' on
# android-all) in a tiny extra "android" package (aapt -x: package id 0x01), given
# to aapt as a second -I.  Only the IDs end up in the app; Robolectric's SDK 35 has them.
X=$T/fw-extras; rm -rf "$X"; mkdir -p "$X/res/values"
echo '<manifest package="android"/>' > "$X/AndroidManifest.xml"
cat > "$X/res/values/attrs.xml" <<'XML'
<resources>
  <attr name="lStar" format="float"/>
  <public type="attr" name="lStar" id="0x01010647"/>
</resources>
XML
aapt package -f -x -M "$X/AndroidManifest.xml" -S "$X/res" -F "$X/fw-extras.apk"

# 3. link; app res first (it wins), libraries as overlays; one R per library package
set --; PKGS=""
for d in "$AAR"/*/; do
  d=${d%/}
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
  set -- "$@" -S "$d/res"
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  [ -z "$p" ] || PKGS="$PKGS:$p"
done
ASSETS=""; [ -d "$BASE/src/main/assets" ] && ASSETS="-A $BASE/src/main/assets"
ST=0
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -I "$FW" -I "$X/fw-extras.apk" \
  -S "$BASE/src/main/res" "$@" $ASSETS \
  ${PKGS:+--extra-packages "${PKGS#:}"} \
  -J "$GEN" -F "$APK" > "$T/aapt.log" 2>&1 || ST=$?
# the extra "android" package makes aapt print many "ResourceType W ... entry count" lines
grep -v -e 'ResourceType W' -e 'Package not found for resource #01010647' "$T/aapt.log" >&2 || true
[ "$ST" = 0 ] || { echo "aapt failed ($ST), see $T/aapt.log" >&2; exit 1; }

# 4. what AGP writes for Robolectric's binary resources mode
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$APK
android_custom_package=$PKG
PROPS
