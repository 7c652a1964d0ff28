#!/bin/bash
# Android resources + AAR classes for a plain-Maven build (run by exec-maven-plugin in
# generate-sources, after maven-dependency-plugin copied all AARs to <build dir>/aar/<scope>/).
#  * npm tarballs: the Adjust jar (react-native-adjust) and the TapCommon AAR (com.taptap.tds.common)
#  * AAR classes.jar (+ libs/*.jar) -> classes  (test-scope AARs -> test-classes)
#  * app res + every AAR's res/assets -> aapt v1 -> resources.ap_
#  * R.java for the manifest package, LOCAL_PKGS and every AAR package -> generated-sources/r
set -euo pipefail
MANIFEST=src/main/AndroidManifest.xml
RES_DIRS=(src/main/res)
LOCAL_PKGS=(com.lorriria.modolibrary com.lorriria.codescan)
ASSETS=src/main/assets
T=${1:-target}
command -v aapt >/dev/null || { echo "no aapt: apt-get install -y aapt android-framework-res" >&2; exit 1; }

# Libraries served only inside npm packages
mkdir -p "$T/npm" "$T/aar/compile" "$T/classes"
npm_file() {  # package, path inside the tarball, destination
  [ -f "$3" ] && return 0
  local tgz; tgz=$(cd "$T/npm" && npm pack --silent --prefer-offline "$1" | tail -1)
  tar -xzf "$T/npm/$tgz" -C "$T/npm" "package/$2"
  cp "$T/npm/package/$2" "$3"
}
npm_file react-native-adjust@4.38.1 android/libs/adjust-android.jar "$T/npm/adjust-android.jar"
npm_file com.taptap.tds.common@3.30.3 Plugins/Android/libs/TapCommon_3.30.3.aar "$T/aar/compile/TapCommon_3.30.3.aar"
unzip -qo "$T/npm/adjust-android.jar" -d "$T/classes"

res=() assets=() pkgs=("${LOCAL_PKGS[@]}")
for d in "${RES_DIRS[@]}"; do res+=(-S "$d"); done
if [ -d "$ASSETS" ]; then assets+=(-A "$ASSETS"); fi
for aar in "$T"/aar/*/*.aar; do
  [ -f "$aar" ] || continue
  a=${aar%.aar}; rm -rf "$a"; unzip -q "$aar" -d "$a"
  out=$T/classes; [[ $aar == */test/* ]] && out=$T/test-classes
  mkdir -p "$out"
  for j in "$a"/classes.jar "$a"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$out"; fi
  done
  if [ -n "$(ls -A "$a/res" 2>/dev/null)" ]; then
    res+=(-S "$a/res")
    # aapt v1 knows <item type="id" name=".."/> but not <id name=".."/> (lifecycle 2.3, savedstate 1.1)
    find "$a/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id (name="[^"]*") */>#<item type="id" \1/>#g' {} +
    # aapt v1 refuses a format on a redeclared android: attr (constraintlayout)
    find "$a/res" -path '*/values*/*.xml' -exec sed -i -E 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g; s#<attr (name="android:[^"]*") format="[^"]*"#<attr \1#g' {} +
    # a layout naming @id/x before its @+id/x (pictureselector)
    find "$a/res" -path '*/layout*/*.xml' -exec sed -i -E 's#"@id/#"@+id/#g' {} +
  fi
  if [ -d "$a/assets" ]; then assets+=(-A "$a/assets"); fi
  if [ -s "$a/R.txt" ] || [ -n "$(ls -A "$a/res" 2>/dev/null)" ]; then   # its code may use its R
    pkgs+=("$(grep -o 'package="[^"]*"' "$a/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay -M "$MANIFEST" \
  -I /usr/share/android-framework-res/framework-res.apk \
  "${res[@]}" "${assets[@]}" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
