#!/usr/bin/env bash
# Build step run by Maven at generate-sources (see pom.xml): Maven puts no AAR on a class path and
# has no Android resource compiler, so this unpacks the AARs that the pom lists, puts their classes
# on the class path, and links all resources with Debian's aapt into one id table with R classes.
#   usage: tools/android-prepare.sh <target dir>
set -euo pipefail
target=$1
top=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
unpacked=$target/aar-unpacked
rm -rf "$unpacked" "$target/generated-sources/r"
mkdir -p "$unpacked" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r" "$target/tmp"

res_args=(-S "$top/src/main/res")
packages=()
for aar in "$target"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$unpacked/$name
  unzip -q -o "$aar" -d "$dir"
  # Robolectric's own test-only AARs go to the test class path, all others beside the SDK's classes
  case $name in
    monitor-*|espresso-idling-resource-*) classes=$target/test-classes ;;
    *) classes=$target/classes ;;
  esac
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [[ -f $jar ]] || continue
    unzip -qq -o "$jar" -d "$classes" -x 'META-INF/*' 2>/dev/null || [[ $? -eq 11 ]]  # 11: the jar has no META-INF
  done
  if [[ -d $dir/res ]]; then
    # aapt v1 does not know two newer idioms of values XML
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr name="android:[^"]+")\s+format="[^"]*"#\1#g' \
      -e 's#<attr format="[^"]*"\s+(name="android:[^"]+")#<attr \1#g' {} +
    res_args+=(-S "$dir/res")
  fi
  if [[ -s $dir/R.txt ]]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$top/src/main/AndroidManifest.xml" -I "$framework" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_" \
  "${res_args[@]}" ${extra:+--extra-packages "$extra"}

# Robolectric reads the linked resources and the manifest from here
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_custom_package=com.midalix.orchestra.accompany
PROPS
