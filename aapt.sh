#!/bin/bash
# Unpacks the aars named as arguments into target/classes, makes R and the resource apk with
# aapt, and tells Robolectric where the manifest and the resources are.
set -e
t=$PWD/target; mkdir -p $t/aar $t/classes $t/generated-sources/r $t/test-classes/com/android/tools
res=; pkgs=
for f in "$@"; do
  d=$t/aar/$(basename $f .aar); unzip -qo $f -d $d
  for j in $d/classes.jar $d/libs/*.jar; do [ ! -f $j ] || unzip -qo $j -d $t/classes; done
  [ ! -d $d/res ] || res="$res -S $d/res"
  pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
  --extra-packages ${pkgs#:} -I /usr/share/android-framework-res/framework-res.apk \
  -J $t/generated-sources/r -F $t/resources.apk
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' $PWD/src/main/AndroidManifest.xml \
  $t/resources.apk > $t/test-classes/com/android/tools/test_config.properties
