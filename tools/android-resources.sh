#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aar-files (classes into
# target/classes, or target/test-classes for the androidx test AARs that Robolectric brings)
# and runs Debian's aapt over src/main/res and the AARs' resources to make R.
set -euo pipefail
t=${1:-target}
cd "$(dirname "$0")/.."
mkdir -p $t/classes $t/test-classes $t/generated-sources/r
res=(-S src/main/res)
packages=()
count=0
for aar in $t/aar-files/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$t/aar/$name
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
        case $name in
            androidx.*) unzip -q -o "$dir/classes.jar" -d $t/test-classes ;;
            *) unzip -q -o "$dir/classes.jar" -d $t/classes ;;
        esac
    fi
    case $name in androidx.*) count=$((count + 1)); continue ;; esac
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
    count=$((count + 1))
done
copied=$(ls $t/aar-files/*.aar | wc -l)
[ "$count" -eq "$copied" ] || { echo "unpacked $count of $copied AARs" >&2; exit 1; }
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
    --extra-packages "$extra" -J $t/generated-sources/r -F $t/resources.ap_
