#!/usr/bin/env bash
# Android build steps Maven has no plugin for; run by exec-maven-plugin.
#
#   android-prep.sh classes <aar list> <dest dir>
#       Unzips classes.jar and libs/*.jar of every AAR in <aar list> into <dest dir>.
#   android-prep.sh res <target dir> <minSdk> <targetSdk>      (run from the app module dir)
#       In:  <target>/aar-order.txt  the AARs, in Maven's resolution order
#       Out: <target>/AndroidManifest.xml  src/main/AndroidManifest.xml plus <uses-sdk> if it has none
#                                          (Robolectric reads min/targetSdk from this text file)
#            <target>/aar/NNN-name/{res,AndroidManifest.xml,R.txt}   (res patched for aapt v1)
#            <target>/generated-sources/r/**/R.java  R of the app package and of every library package
#            <target>/resources.ap_   binary resource apk (compiled res + manifest) for Robolectric
# An <aar list> is the output file of dependency:build-classpath: paths joined by ':', no newline.
set -euo pipefail
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
FW_API=29   # API level of Debian's framework-res.apk: library res dirs for newer APIs (-v30+) are dropped

need() { command -v "$1" >/dev/null || { echo "$0: $1 missing: apt-get install -y aapt android-framework-res unzip" >&2; exit 1; }; }
read_list() { local -n out=$1; out=(); [ -s "$2" ] && IFS=':' read -r -a out < "$2" || true; }
need unzip

case "$1" in
classes)
  read_list aars "$2"; DEST=$3; TMP="$DEST.tmp"
  rm -rf "$DEST" "$TMP"; mkdir -p "$DEST"
  for aar in "${aars[@]}"; do
    [ -n "$aar" ] || continue
    d="$TMP/$(basename "$aar" .aar)"; mkdir -p "$d"
    unzip -q -o "$aar" classes.jar 'libs/*.jar' -d "$d" 2>/dev/null || true
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -q -o "$j" -d "$DEST"; fi
    done
  done
  rm -rf "$TMP"
  ;;
res)
  T=$2; MIN=$3; TARGET=$4
  need aapt
  [ -f "$FW" ] || { echo "$0: $FW missing: apt-get install -y android-framework-res" >&2; exit 1; }
  rm -rf "$T/aar" "$T/generated-sources/r"; mkdir -p "$T/aar" "$T/generated-sources/r"
  read_list aars "$T/aar-order.txt"
  res_args=(); pkgs=(); i=0
  for aar in "${aars[@]}"; do
    [ -n "$aar" ] || continue
    i=$((i+1)); d="$T/aar/$(printf %03d $i)-$(basename "$aar" .aar)"; mkdir -p "$d"
    unzip -q -o "$aar" 'res/*' AndroidManifest.xml R.txt -d "$d" 2>/dev/null || true
    if [ -d "$d/res" ]; then
      for q in "$d"/res/*-v[0-9]*; do
        [ -d "$q" ] || continue
        v=$(basename "$q" | sed -n 's/.*-v\([0-9][0-9]*\).*/\1/p')
        if [ -n "$v" ] && [ "$v" -gt "$FW_API" ]; then rm -rf "$q"; fi
      done
      # aapt2-only syntax that aapt v1 rejects: <id name=".."/>, <dimen>30%</dimen>,
      # a format on an android: attr inside a declare-styleable
      find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<dimen name="([^"]*)">([-0-9.]+%p?)</dimen>#<item name="\1" type="dimen">\2</item>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
        -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
      # aapt v1 wants an id declared before it is referenced: "@id/x" -> "@+id/x"
      find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#="@id/#="@+id/#g' {} +
      res_args+=(-S "$d/res")
    fi
    if [ -s "$d/R.txt" ]; then   # the library's bytecode reads <its package>.R
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)")
    fi
  done
  extra=$(IFS=:; echo "${pkgs[*]}")
  if grep -q '<uses-sdk' src/main/AndroidManifest.xml; then
    cp src/main/AndroidManifest.xml "$T/AndroidManifest.xml"
  else
    sed "0,/<application/s##<uses-sdk android:minSdkVersion=\"$MIN\" android:targetSdkVersion=\"$TARGET\"/>\n    <application#" \
      src/main/AndroidManifest.xml > "$T/AndroidManifest.xml"
  fi
  set -x
  aapt package -f -m --auto-add-overlay --no-version-vectors \
    --min-sdk-version "$MIN" --target-sdk-version "$TARGET" \
    -M "$T/AndroidManifest.xml" \
    -S src/main/res "${res_args[@]}" \
    -I "$FW" \
    -J "$T/generated-sources/r" \
    --extra-packages "$extra" \
    -F "$T/resources.ap_"
  ;;
*) echo "usage: $0 classes <aar list> <dest> | res <target> <minSdk> <targetSdk>" >&2; exit 2 ;;
esac
