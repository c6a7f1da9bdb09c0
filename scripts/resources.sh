#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, compiles the resources with Debian's aapt (R for the app and
# for each AAR package, and the resource apk that Robolectric reads), and builds the native
# stand-in of the player engine (stubs/native) with gcc.
set -euo pipefail
target=$1
java_home=$2
base=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk

unpack() { # dir-of-aars out-classes-dir
  local aar name dir
  for aar in "$1"/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$target/aar/$name
    if [ ! -d "$dir" ]; then
      mkdir -p "$dir"
      unzip -q -o "$aar" -d "$dir"
    fi
    if [ -f "$dir/classes.jar" ] && [ ! -f "$2/.$name" ]; then
      mkdir -p "$2"
      unzip -q -o "$dir/classes.jar" -d "$2"
      touch "$2/.$name"
    fi
  done
}
unpack "$target/aars/main" "$target/classes"
for aar in "$target"/aars/test/*.aar; do
  [ -f "$target/aars/main/$(basename "$aar")" ] || { mkdir -p "$target/aars/testonly"; cp -u "$aar" "$target/aars/testonly/"; }
done
[ -d "$target/aars/testonly" ] && unpack "$target/aars/testonly" "$target/aar-test-classes"
mkdir -p "$target/aar-test-classes"

args=() packages=()
for aar in "$target"/aars/main/*.aar; do
  dir=$target/aar/$(basename "$aar" .aar)
  [ -f "$dir/AndroidManifest.xml" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -d "$dir/res" ] && args+=(-S "$dir/res")
  [ -n "$pkg" ] && packages+=("$pkg")
done
gen=$target/generated-sources/r
rm -rf "$gen"; mkdir -p "$gen" "$target/res-out"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${args[@]}" \
  -I "$framework" -J "$gen" -F "$target/res-out/resources.ap_" --extra-packages "$extra"
cp "$base/src/main/AndroidManifest.xml" "$target/res-out/AndroidManifest.xml"

# Robolectric's test config: where the merged manifest and the resource apk are
cfg=$target/test-config/com/android/tools
mkdir -p "$cfg"
cat > "$cfg/test_config.properties" <<PROPS
android_merged_manifest=$target/res-out/AndroidManifest.xml
android_resource_apk=$target/res-out/resources.ap_
android_custom_package=kr.co.branetor.world
PROPS

# the player engine's stand-in (stubs/native)
if [ -d "$base/stubs/native" ]; then
  mkdir -p "$target/native"
  gcc -shared -fPIC -O2 -I"$java_home/include" -I"$java_home/include/linux" \
    -o "$target/native/libovenmediaplayer.so" "$base"/stubs/native/*.c
fi
