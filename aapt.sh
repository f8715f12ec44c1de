#!/bin/bash
# Unpacks the support library AARs onto the class path and has aapt make R and the
# resource APK from the app's res and theirs. Run by Maven at generate-sources: aapt.sh GEN_DIR
set -e
gen="$1"
mkdir -p "$gen" target/classes target/aar-x
res=(-S src/main/res)
packages=()
for aar in target/aar/*.aar; do
    dir="target/aar-x/$(basename "$aar" .aar)"
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d target/classes -x 'META-INF/*'
    if [ -d "$dir/res" ]; then
        res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -J "$gen" -M src/main/AndroidManifest.xml "${res[@]}" \
    -A src/main/assets --extra-packages "$extra" \
    -I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_
