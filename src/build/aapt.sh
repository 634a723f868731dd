#!/usr/bin/env bash
# Makes R and the resource package with Debian's aapt from src/main/res and the res of each
# unpacked AAR. Each AAR with an R.txt gets an R in its own package too, but for AutofitTextView,
# whose R (with its own ids) is part of this project.
# Usage: aapt.sh AAR_FOLDER R_FOLDER RESOURCE_PACKAGE
set -euo pipefail
aars=$1 generated=$2 apk=$3
cd "$(dirname "$0")/../.."
res=() packages=()
for aar in "$aars"/*/; do
    if [ -d "$aar/res" ]; then
        res+=(-S "$aar/res")
    fi
    if [ -f "$aar/R.txt" ]; then
        package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml")
        if [ "$package" != me.grantland.widget ]; then
            packages+=("$package")
        fi
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -J "$generated" -F "$apk" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"
