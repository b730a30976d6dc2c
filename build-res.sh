#!/usr/bin/env bash
# Run by the build (generate-sources): makes R and the resource apk with Debian's aapt from the app's
# resources and the AARs' ones, puts the AARs' classes on the class path, and tells Robolectric where all is.
set -e
cd "$(dirname "$0")"
t=$PWD/target
rm -rf "$t/generated-sources/r"
mkdir -p "$t/generated-sources/r" "$t/classes" "$t/test-classes/com/android/tools"
res=(-S src/main/res)
pkgs=()
for aar in $(find "$t/aar" -name '*.aar' | sort); do
    d=${aar%.aar}
    mkdir -p "$d" && (cd "$d" && jar xf "$aar")
    [ -f "$d/classes.jar" ] && (cd "$t/classes" && jar xf "$d/classes.jar")
    [ -d "$d/res" ] && res+=(-S "$d/res")
    pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml"))
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J "$t/generated-sources/r" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<END
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=example.com.myapp
END
