#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, puts their classes on the class path and has Debian's aapt
# write R (for the app and each AAR's package) and the .ap_ that Robolectric reads.
# Arguments: project dir, AAR dir, generated sources dir, classes dir, test classes dir.
set -euo pipefail
base=$1 aars=$2 gen=$3 classes=$4 testclasses=$5
mkdir -p "$gen" "$classes" "$testclasses"
res=() packages=()
for aar in "$aars"/*.aar; do
  dir=${aar%.aar}
  out=$classes
  case $(basename "$aar") in androidx.test*) out=$testclasses ;; esac
  if [ ! -f "$out/.unpacked-$(basename "$dir")" ]; then
    rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -q -o "$jar" -x 'META-INF/*' -d "$out"; fi
    done
    touch "$out/.unpacked-$(basename "$dir")"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res[@]}" -A "$base/src/main/assets" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$gen" \
  -F "$base/target/mmusicplayer.ap_" --extra-packages "$extra"
