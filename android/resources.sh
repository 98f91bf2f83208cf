#!/usr/bin/env bash
# What Gradle's Android plugin does, for Maven: unpacks the libraries (target/libs, from pom.xml) into target/classes,
# compiles their res with the app's (src/main) through Debian's aapt into R classes and a resource apk, and points
# Robolectric at that apk (com/android/tools/test_config.properties).
set -euo pipefail
cd "$(dirname "$0")/target"
app=$(cd ../../src/main && pwd)
rm -rf aar res gen R.txt && mkdir -p aar res gen classes
sources=(-S "$app/res")
for f in libs/*.aar; do
  n=$(basename "$f" .aar)
  unzip -qo "$f" -d "aar/$n"
  unzip -qo "aar/$n/classes.jar" -d classes
  for j in "aar/$n"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d classes; done
  if [ -d "aar/$n/res" ]; then cp -r "aar/$n/res" "res/$n"; sources+=(-S "res/$n"); fi
done
for f in libs/*.jar; do unzip -qo "$f" -d classes; done
# aapt v1 knows the API-29 framework and older resource syntax: adjust a copy of the libraries' res
rm -rf res/*/*-v[3-9][0-9]*
macros=$(sed -nE 's#.*<macro name="([^"]+)">([^<]*)</macro>.*#s|@macro/\1"|\2"|g;s|@macro/\1<|\2<|g#p' res/*/values/values.xml)
find res -name '*.xml' -exec sed -i -E -e "$macros" -e '/<macro /d' \
  -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
  -e 's#<attr format="[^"]+" name="android:#<attr name="android:#' \
  -e 's#<attr name="android:lStar"/>#<attr format="float" name="android_lStar"/>#' -e 's# android:lStar="[^"]*"##' \
  -e 's#"@id/#"@+id/#g' -e 's#<dimen name="([^"]+)">([0-9.]+%)</dimen>#<item type="dimen" name="\1">\2</item>#' {} +
aapt package -f --auto-add-overlay -M "$app/AndroidManifest.xml" -A "$app/assets" "${sources[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -m -J gen --output-text-symbols . -F resources.ap_
# Each library's R, from its R.txt with the ids aapt gave the whole app
for d in aar/*; do
  [ -s "$d/R.txt" ] || continue
  pkg=$(sed -nE 's/.*package="([^"]+)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  mkdir -p "gen/${pkg//.//}"
  awk -v pkg="$pkg" 'NR == FNR { v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); val[$2 " " $3] = v; next }
    ($2 " " $3) in val { if (!($2 in body)) types[++n] = $2
      body[$2] = body[$2] "    public static final " $1 " " $3 " = " val[$2 " " $3] ";\n" }
    END { print "package " pkg ";\npublic final class R {"
      for (i = 1; i <= n; i++) print "  public static final class " types[i] " {\n" body[types[i]] "  }"
      print "}" }' R.txt "$d/R.txt" > "gen/${pkg//.//}/R.java"
done
javac -nowarn -encoding UTF-8 -d classes $(find gen -name '*.java')
mkdir -p classes/com/android/tools
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.belvovo.mainbible\n' \
  "$app/AndroidManifest.xml" "$PWD/resources.ap_" > classes/com/android/tools/test_config.properties
