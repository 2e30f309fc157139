#!/usr/bin/env bash
# Android part of the Maven build (phase generate-sources): unpacks the AARs that Maven copied
# into target/aar, puts their classes on the class path (androidx.test ones on the test class path)
# and makes R and the resources apk with Debian's aapt from the app's resources and theirs.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")" && pwd)
ex=$target/aar-x
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r"
res=(-S "$base/src/main/res")
pkgs=()
for f in "$target"/aar/*.aar; do
  n=$(basename "$f" .aar)
  d=$ex/$n
  out=$target/classes
  [[ $n == androidx.test.* ]] && out=$target/test-classes
  if [ ! -d "$d" ]; then
    mkdir -p "$d"
    unzip -qo "$f" -d "$d"
    # Debian's aapt reads only the aapt1 form of id items.
    if [ -d "$d/res" ]; then
      find "$d/res" -path '*values*' -name '*.xml' -exec sed -i 's#<id name="\([^"]*\)"[ ]*/>#<item type="id" name="\1"/>#g' {} +
    fi
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -qo "$j" -d "$out" -x 'META-INF/*' 2>/dev/null || true
    done
  fi
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "$d/res")
  if [ -s "$d/R.txt" ] && [[ $out == "$target/classes" ]]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors --min-sdk-version 24 --target-sdk-version 34 \
  -M "$base/src/main/AndroidManifest.xml" -I /usr/share/android-framework-res/framework-res.apk \
  "${res[@]}" --extra-packages "$extra" -J "$target/generated-sources/r" -F "$target/app.apk"
