#!/usr/bin/env bash
# Maven runs this in generate-sources, after copy-dependencies has put the AARs in target/aar/.
# It puts each AAR's classes on the class path, compiles the resources with Debian's aapt into
# target/seabattle-resources.apk with an R class for every library, and writes the config that
# tells Robolectric where the manifest and the resources are.
set -euo pipefail
shopt -s nullglob
cd "$(dirname "$0")"
root=$PWD
manifest=$root/src/main/AndroidManifest.xml
apk=$root/target/seabattle-resources.apk
generated=target/generated-sources/r

# Unpacks the AARs of target/aar/$1 and their classes into $2; prints the folders.
unpack() {
    mkdir -p "$2"
    for aar in target/aar/"$1"/*.aar; do
        dir=${aar%.aar}
        rm -rf "$dir"
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            unzip -q -o "$jar" -d "$2"
        done
        echo "$dir"
    done
}

res_args=(-S src/main/res)
packages=()
for dir in $(unpack main target/classes); do
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
unpack test target/test-classes > /dev/null

rm -rf "$generated"
mkdir -p "$generated"
aapt package -f --auto-add-overlay -M "$manifest" "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -m -J "$generated" --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$apk"
# The app's own R.java is the committed one, with its fixed ids.
rm "$generated/cloud/tellevel/seabattle/R.java"

mkdir -p target/test-classes/com/android/tools
cat > target/test-classes/com/android/tools/test_config.properties <<CONFIG
android_merged_manifest=$manifest
android_resource_apk=$apk
android_custom_package=cloud.tellevel.seabattle
CONFIG
