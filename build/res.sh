#!/bin/bash
# Packs the app's resources with those of its AARs (Debian's aapt, framework-res of API 29) into
# target/res/app.ap_ (with the full manifest, as Robolectric reads it) and writes the R classes.
set -e
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/res $T/generated-sources/r
args=(); pkgs=()
while read -r dir pkg; do args+=(-S "$dir"); pkgs+=("$pkg"); done < <(python3 build/aar_res.py $T/aar/x $T/aarres)
extra=$( (printf '%s\n' "${pkgs[@]}"; echo com.vpnplanet.free.uikit; echo com.freevpnplanet.feature.debug.panel; echo com.solrivia.mobile) | sort -u | paste -sd: )
stamp=$T/res/.stamp
if [ -f $stamp ] && [ -z "$(find src/main/res src/main/assets src/main/AndroidManifest.xml build pom.xml -newer $stamp 2>/dev/null | head -1)" ]; then exit 0; fi
rm -rf $T/generated-sources/r/*
aapt package -f -m -J $T/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res $([ -d src/main/assets ] && echo -A src/main/assets) "${args[@]}" \
  --auto-add-overlay --extra-packages "$extra" -I /usr/share/android-framework-res/framework-res.apk \
  -F $T/res/app.ap_ --non-constant-id
touch $stamp
