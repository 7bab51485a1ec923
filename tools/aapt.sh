#!/usr/bin/env bash
# Android resource step for the Maven build (run by exec-maven-plugin in generate-sources,
# after maven-dependency-plugin has copied the AAR files into target/aar and target/aar-test).
#  1. unzips each AAR and puts its classes.jar (and libs/*.jar) on the classpath by extracting it into
#     target/classes (compile AARs) or target/test-classes (test-only AARs);
#  2. runs Debian's aapt over the app's res/ and every AAR's res/ against the API 29
#     framework-res.apk: R.java for the app and for each library package that has resources,
#     plus a resource apk (resources.arsc, compiled XML, assets) for Robolectric;
#  3. writes com/android/tools/test_config.properties, which is how Robolectric finds them.
set -euo pipefail

BASE=$(cd "${1:?usage: aapt.sh <project basedir>}" && pwd)
MAIN=$BASE/src/main
TARGET=$BASE/target
FRAMEWORK_RES=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}
GEN=$TARGET/generated-sources/r
APK=$TARGET/resources.ap_

command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install android-framework-res" >&2; exit 1; }

mkdir -p "$GEN" "$TARGET/classes" "$TARGET/test-classes/com/android/tools"

# 1. unzip the AARs; their classes onto the classpath
shopt -s nullglob
for aar in "$TARGET"/aar/*.aar "$TARGET"/aar-test/*.aar; do
  dir=${aar%.aar}
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"; unzip -qo "$aar" -d "$dir"
    # aapt v1 does not know AAPT2's <id name="x"/> shorthand (lifecycle, savedstate use it)
    for xml in "$dir"/res/values*/*.xml; do
      sed -i 's|<id name="\([^"]*\)"[[:space:]]*/>|<item type="id" name="\1"/>|g' "$xml"
    done
  fi
done
for jar in "$TARGET"/aar/*/classes.jar "$TARGET"/aar/*/libs/*.jar; do
  unzip -qo "$jar" -d "$TARGET/classes"
done
for jar in "$TARGET"/aar-test/*/classes.jar "$TARGET"/aar-test/*/libs/*.jar; do
  unzip -qo "$jar" -d "$TARGET/test-classes"
done

# 2. aapt: app res first (it wins over libraries), then each AAR's res as an overlay
res_args=(-S "$MAIN/res")
extra_packages=()
for dir in "$TARGET"/aar/*/; do
  dir=${dir%/}
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then   # the library's code uses R: generate <lib package>.R too
    extra_packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
assets_args=()
[ -d "$MAIN/assets" ] && assets_args=(-A "$MAIN/assets")

rm -rf "$GEN" && mkdir -p "$GEN"
"$AAPT" package -f -m --auto-add-overlay \
  -M "$MAIN/AndroidManifest.xml" \
  -I "$FRAMEWORK_RES" \
  "${res_args[@]}" "${assets_args[@]}" \
  --extra-packages "$(printf '%s\n' "${extra_packages[@]}" | sort -u | paste -sd:)" \
  -J "$GEN" \
  -F "$APK"

# 3. Robolectric's build-system API (binary resources)
package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MAIN/AndroidManifest.xml" | head -1)
cat > "$TARGET/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MAIN/AndroidManifest.xml
android_resource_apk=$APK
android_custom_package=$package
PROPS
