#!/bin/bash
# Unpacks the AARs that Maven copied (classes.jar onto the class path, res/ for aapt) and runs aapt:
# R classes for the app, its libraries' R packages and the AARs' packages, and the resources apk that
# Robolectric loads. Called by the pom at generate-sources with the build directory.
set -e
out=$1
cd "$(dirname "$0")"
mkdir -p "$out/classes" "$out/test-classes" "$out/generated-sources/r"
res=()
pkgs=(com.fenvolin.lib.design com.fenvolin.lib.wdpermission com.jalnelix.android.lib.media.ugckit
      com.jalnelix.imagechooser com.jalnelix.wdupdate.lib com.qualator.lib.piston
      com.fenvolin.compat.permission com.qualator.lib.webview com.fenvolin.lib.webcode cn.jiguang.verifysdk)
for kind in main test; do
  dest=$out/classes
  [ $kind = test ] && dest=$out/test-classes
  for aar in "$out"/aar/$kind/*.aar; do
    [ -e "$aar" ] || continue
    dir=$out/aar/x/$(basename "$aar" .aar)
    if [ ! -d "$dir" ]; then
      mkdir -p "$dir"
      unzip -qo "$aar" -d "$dir"
      [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$dest"
      # aapt 10 refuses a format given again on a framework attribute, the <id> tag and ids used before they are made
      [ -d "$dir/res" ] && find "$dir/res" -name '*.xml' -exec sed -i -e 's/"@id\//"@+id\//g' \
        -e 's/<attr format="[a-z|]*" name="android:/<attr name="android:/g' -e 's/<id name=/<item type="id" name=/g' {} +
    fi
    [ $kind = main ] || continue
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      res+=(-S "$dir/res")
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
  done
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$out/generated-sources/r" \
  --extra-packages "$extra" -F "$out/resources.ap_"
