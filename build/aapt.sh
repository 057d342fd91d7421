#!/bin/bash
# Build step run by Maven in generate-sources: puts the classes of every AAR dependency on the
# class path, makes R for the app and for each AAR with resources, and packs the resource APK
# that Robolectric reads. Test-only AARs go to test-aar-classes, which surefire adds to the class
# path (in test-classes its scan would take their Test* classes for tests). Argument: the Maven
# target directory.
set -e
TARGET="$1"
BASE="$(cd "$(dirname "$0")/.." && pwd)"
AAR="$TARGET/aar"
RDIR="$TARGET/generated-sources/r"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$TARGET/classes" "$TARGET/test-classes" "$TARGET/test-aar-classes" "$RDIR" "$AAR/x"

unpack() { # aar, classes dir
  local name dir
  name=$(basename "$1" .aar)
  dir="$AAR/x/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -q -o "$1" -d "$dir"
  fi
  if [ -f "$dir/classes.jar" ]; then unzip -q -o "$dir/classes.jar" -x 'META-INF/*' -d "$2" >/dev/null; fi
  for jar in "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -x 'META-INF/*' -d "$2" >/dev/null
  done
  return 0
}

RES_ARGS=()
PACKAGES=()
for aar in "$AAR"/main/*.aar; do
  unpack "$aar" "$TARGET/classes"
  dir="$AAR/x/$(basename "$aar" .aar)"
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    RES_ARGS+=(-S "$dir/res")
    PACKAGES+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
for aar in "$AAR"/test/*.aar; do
  [ -f "$AAR/main/$(basename "$aar")" ] || unpack "$aar" "$TARGET/test-aar-classes"
done

EXTRA=$(IFS=:; echo "${PACKAGES[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -S "$BASE/src/main/res" "${RES_ARGS[@]}" \
  -A "$BASE/src/main/assets" \
  -I "$FRAMEWORK" \
  -J "$RDIR" \
  --extra-packages "$EXTRA" \
  -F "$TARGET/storeapp.ap_"

mkdir -p "$TARGET/test-classes/com/android/tools"
cat > "$TARGET/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$TARGET/storeapp.ap_
android_custom_package=com.obvitor.storeapp
PROPS
