#!/usr/bin/env bash
# Unzips each AAR (classes into target/classes, res kept apart), then runs aapt over the app's
# and the AARs' resources: R.java for every package into target/generated-sources/r, and
# target/resources.ap_, the compiled resources Robolectric reads.
set -euo pipefail
base=$1 target=$2
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/aars"
res=() pkgs=()
for aar in "$target"/aars/*.aar; do
  [ -e "$aar" ] || continue
  dir=${aar%.aar}
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    if [ -f "$dir/classes.jar" ]; then (cd "$target/classes" && jar xf "$dir/classes.jar"); fi
    for lib in "$dir"/libs/*.jar; do [ -e "$lib" ] && (cd "$target/classes" && jar xf "$lib"); done
    rm -rf "$target/classes/META-INF"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res+=(-S "$dir/res"); fi
  p=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$p" ] && pkgs+=("$p")
done
# The WaveLineView stand-in (stubs/src) is a library whose R callers read: it gets the merged ids too.
pkgs+=(jaygoo.widget.wlv)
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
  ${extra:+--extra-packages "$extra"} \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
