#!/usr/bin/env bash
# Run by Maven (generate-sources) after dependency:build-classpath wrote target/classpath.txt.
# Unpacks each AAR, runs Debian's aapt once to make R for the app and every library package and the
# binary resources apk, then writes target/android.properties (the classpaths for javac and surefire)
# and Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
top=$(pwd)
t=$top/target
fw=/usr/share/android-framework-res/framework-res.apk
rm -rf "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/generated-sources/r" "$t/test-classes/com/android/tools"

cp=("$t/classes") jars=() res=() pkgs=()
IFS=: read -ra entries < "$t/classpath.txt" || true
for e in "${entries[@]}"; do
    if [[ $e != *.aar ]]; then cp+=("$e"); continue; fi
    d=$t/aar/$(dirname "${e#*/repository/}")
    mkdir -p "$d" && unzip -q -o "$e" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [[ -f $j ]] && jars+=("$j"); done
    if [[ -d $d/res ]] && [[ -n $(ls -A "$d/res") ]]; then
        res+=(-S "$d/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$fw" \
    -S src/main/res "${res[@]}" -A src/main/assets \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -J "$t/generated-sources/r" -F "$t/resources.apk"

{
    echo "android.classpath=$(IFS=:; echo "${cp[*]}:${jars[*]}")"
    echo "android.jars=$(IFS=,; echo "${jars[*]}")"
} > "$t/android.properties"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.apk
android_custom_package=com.jalberio.prestashopgenericapp
PROPS
