#!/usr/bin/env bash
# Build step run by Maven in generate-sources:
# unpacks the AAR libraries that Maven copied into $AARS (their classes go into the class output,
# their res to aapt), then makes R and the resource package with Debian's aapt.
set -euo pipefail
AARS=$1 CLASSES=$2 WORK=$3 GEN=$4 APK=$5
mkdir -p "$CLASSES" "$WORK" "$GEN"
res_args=() pkgs=com.valvavia.cyvelix
for aar in "$AARS"/*.aar; do
  dir="$WORK/$(basename "$aar" .aar)"
  rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d "$CLASSES" -x "META-INF/*" || [ $? -eq 11 ]; fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
  fi
done
assets=()
if [ -d src/main/assets ]; then assets=(-A src/main/assets); fi
aapt package -f -m --auto-add-overlay -J "$GEN" --extra-packages "$pkgs" \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$APK"
