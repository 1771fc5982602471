#!/usr/bin/env bash
# Makes R (the app's and each AAR's, with one set of ids) and the resource APK with Debian's aapt,
# from src/main/res and the res/ of each AAR in $AAR_DIR. Debian's aapt predates two things the
# AARs use: the <id> tag (written here as <item type="id">) and android:lStar (API 31; dropped).
# usage: build/aapt.sh R_DIR APK [AAR_DIR]
set -euo pipefail
rdir=$1 apk=$2 aars=${3:-target/aar/main}
res=$(dirname "$apk")/aar-res
rm -rf "$res" && mkdir -p "$res" "$rdir"
args=() pkgs=()
for a in "$aars"/*.aar; do
  n=$res/$(basename "$a" .aar)
  unzip -qo "$a" 'res/*' AndroidManifest.xml -d "$n" 2>/dev/null || true
  [ -d "$n/res" ] || continue
  find "$n/res" -path '*/values*/*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g; /<attr name="android:lStar"\/>/d' {} +
  { grep -rl 'android:lStar' "$n/res" || true; } | xargs -r sed -i 's/ android:lStar="[^"]*"//g'
  args+=(-S "$n/res")
  pkgs+=("$(grep -o 'package="[^"]*"' "$n/AndroidManifest.xml" | cut -d'"' -f2)")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay ${extra:+--extra-packages "$extra"} -J "$rdir" -M src/main/AndroidManifest.xml \
  -S src/main/res "${args[@]}" -I /usr/share/android-framework-res/framework-res.apk -F "$apk" 2>&1 | grep -v 'nothing matches overlay' || true
[ -f "$apk" ]
