#!/bin/bash
# Links the app's resources with every AAR's res (Debian's aapt), writes R.java for the app and the libraries,
# the resource apk and the Robolectric test config, and puts each AAR's classes into target/classes.
# Args: <build dir> <project dir> <app package>
set -euo pipefail
B="$1"; ROOT="$2"; APP_PKG="$3"
AAR="$B/aar"; GEN="$B/generated-sources/r"; CFG="$B/generated-test-resources/com/android/tools"
mkdir -p "$AAR" "$GEN" "$CFG" "$B/classes"
S=(); PK=()
for f in "$B"/aar-files/*.aar; do
  n=$(basename "$f" .aar); d="$AAR/$n"; rm -rf "$d"; mkdir -p "$d"
  (cd "$d" && jar xf "$f")
  [ -f "$d/classes.jar" ] && (cd "$B/classes" && jar xf "$d/classes.jar" && rm -rf META-INF)
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && S+=(-S "$d/res")
  if [ -s "$d/R.txt" ] || [ -d "$d/res" ]; then
    PK+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
EXTRA=$(printf '%s\n' "${PK[@]}" | grep -v "^$APP_PKG\$" | sort -u | paste -sd: -)
ASSETS=()
[ -d "$ROOT/src/main/assets" ] && ASSETS=(-A "$ROOT/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$ROOT/src/main/AndroidManifest.xml" -S "$ROOT/src/main/res" "${S[@]}" \
  "${ASSETS[@]}" -I /usr/share/android-framework-res/framework-res.apk -J "$GEN" --extra-packages "$EXTRA" \
  -F "$B/resources.ap_"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' \
  "$ROOT/src/main/AndroidManifest.xml" "$B/resources.ap_" "$APP_PKG" > "$CFG/test_config.properties"
