#!/usr/bin/env bash
# Unpacks the AARs that Maven resolved, links the resources with Debian's aapt (R.java and the
# resource package) and writes Robolectric's test config.
# Usage: tools/android-res.sh <basedir> <target dir>
set -euo pipefail
base=$1; target=$2
framework=/usr/share/android-framework-res/framework-res.apk
manifest=$base/src/main/AndroidManifest.xml
aars=$target/aar
mkdir -p "$aars" "$target/classes/META-INF/aar" "$target/test-classes/META-INF/aar" "$target/generated-sources/r"

# unpack <aar> <classes dir>: the AAR's res and manifest to target/aar/<name>, its jars' classes
# to the classes dir
unpack() {
  local aar=$1 out=$2 name
  name=$(basename "$aar" .aar)
  [ -f "$out/META-INF/aar/$name" ] && return 0
  rm -rf "$aars/$name"; mkdir -p "$aars/$name"
  unzip -qq -o "$aar" -d "$aars/$name"
  for jar in "$aars/$name/classes.jar" "$aars/$name"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qq -o "$jar" -d "$out"
  done
  rm -rf "$out/module-info.class" "$out/META-INF/versions"
  # aapt v1 can't read some AAPT2-era resources
  if [ -d "$aars/$name/res" ]; then
    find "$aars/$name/res" -name '*.xml' -path '*/values*' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
      -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' {} +
    find "$aars/$name/res" -name '*.xml' ! -path '*/values*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
  fi
  touch "$out/META-INF/aar/$name"
}

main_aars=$(tr ':' '\n' < "$aars/main.txt" | grep '\.aar$' || true)
test_aars=$(tr ':' '\n' < "$aars/test.txt" | grep '\.aar$' || true)
for aar in $main_aars; do unpack "$aar" "$target/classes"; done
for aar in $test_aars; do unpack "$aar" "$target/test-classes"; done

# aapt: app res first, then the AARs in class path order (the first wins)
ap=$target/resources.ap_
args=(-S "$base/src/main/res")
packages=()
for aar in $main_aars; do
  dir=$aars/$(basename "$aar" .aar)
  [ -d "$dir/res" ] && args+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
newer=$(find "$base/src/main/res" "$manifest" "$aars/main.txt" "$0" ${assets:+"$base/src/main/assets"} -newer "$ap" 2>/dev/null | head -1 || true)
if [ ! -f "$ap" ] || [ -n "$newer" ]; then
  rm -rf "$target/generated-sources/r"; mkdir -p "$target/generated-sources/r"
  aapt package -f -m --auto-add-overlay -M "$manifest" -I "$framework" "${args[@]}" "${assets[@]}" \
    -J "$target/generated-sources/r" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$ap" || { rm -f "$ap"; exit 1; }
fi

config=$target/test-classes/com/android/tools
mkdir -p "$config"
{
  echo "android_merged_manifest=$manifest"
  echo "android_resource_apk=$ap"
  if [ -d "$base/src/main/assets" ]; then echo "android_merged_assets=$base/src/main/assets"; fi
} > "$config/test_config.properties"
