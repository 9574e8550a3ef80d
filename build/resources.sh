#!/usr/bin/env bash
# Called by Maven in generate-sources: unpacks the AARs that dependency:copy-dependencies put under
# target/aar, puts their classes on the class paths, and runs Debian's aapt to make R.java and the
# resource package that Robolectric loads (com/android/tools/test_config.properties).
set -euo pipefail
framework=$1
target=$2
mkdir -p $target/classes $target/aar/test-classes $target/generated-sources/r $target/aar/res
res_args=()
for aar in $target/aar/main/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$target/aar/unpacked/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && (cd "$dir" && jar xf "$aar")
  fi
  [ -f "$dir/classes.jar" ] && (cd $target/classes && jar xf "$dir/classes.jar")
  case $name in *support-compat-*|*recyclerview-v7-*) res_args+=(-S "$dir/res");; esac
done
for aar in $target/aar/test/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$target/aar/unpacked/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && (cd "$dir" && jar xf "$aar")
  fi
  [ -f "$dir/classes.jar" ] && (cd $target/aar/test-classes && jar xf "$dir/classes.jar")
done
rm -rf $target/classes/META-INF
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay \
  --extra-packages android.support.compat:android.support.v7.recyclerview \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" "${assets[@]}" \
  -I "$framework" -J $target/generated-sources/r -F $target/resources.ap_
mkdir -p $target/classes/com/android/tools
cat > $target/classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.store.mdp
PROPS
