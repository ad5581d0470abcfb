#!/usr/bin/env bash
# Android build steps Maven has no plugin for: unpacks the AARs that maven-dependency-plugin copied
# to target/aars (their classes.jar into target/classes), makes R and the resource package with
# Debian's aapt, and writes the config that tells Robolectric where that package is.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
res=() pkgs=()
for aar in $T/aars/*.aar; do
  d=${aar%.aar}
  rm -rf "$d"; mkdir -p "$d"
  unzip -qo "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes -x 'META-INF/*' 2>/dev/null || true
  if [ -d "$d/res" ]; then
    # the framework that aapt links against is API 29: resources for later ones go
    find "$d/res" -maxdepth 1 -type d -regex '.*-v[3-9][0-9]' -exec rm -rf {} +
    # aapt 0.2 knows ids only as <item type="id">, takes no format on a framework attr, nor API 31's lStar,
    # nor a fraction in <dimen>
    find "$d/res" -name '*.xml' -path '*/values*' -exec sed -i -E \
      -e 's#<id name="([^"]*)"( */>|></id>)#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
      -e '/<attr name="android:lStar"/d' \
      -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#' {} +
    # nor an @id/ that a later line of the same layout declares
    find "$d/res" -name '*.xml' -path '*/layout*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    # nor <macro>: each @macro/name becomes the macro's value
    macros=$(sed -n -E 's#^ *<macro name="([a-z0-9_]*)">([^<]*)</macro> *$#s|@macro/\1\\b|\2|g#p' "$d"/res/values/values.xml 2>/dev/null || true)
    if [ -n "$macros" ]; then
      grep -rl '@macro/' "$d/res" | xargs sed -i -E -e "$macros" -e '/<macro /d'
    fi
    res+=(-S "$d/res")
  fi
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I $FRAMEWORK -J $T/generated-sources/r --custom-package unnamed --extra-packages "$extra" \
  -F $T/resources.ap_
# the AARs' code reads android:lStar's index, which aapt dropped with the attr: it is lStar's
find $T/generated-sources/r -name R.java -exec sed -i -E \
  's/^( *)public static final int ColorStateListItem_lStar = ([0-9]+);/&\n\1public static final int ColorStateListItem_android_lStar = \2;/' {} +
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=unnamed
PROPS
