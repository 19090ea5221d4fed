#!/bin/sh
# Run by Maven in generate-sources: unpacks the AARs copied to target/aars onto the class path and
# makes R for the app and every library with Debian's aapt, into target/classes.
set -e
T=$(cd "$(dirname "$0")/.." && pwd)/target
rm -rf "$T/aar" "$T/gen"; mkdir -p "$T/aar" "$T/gen" "$T/classes"
res=""; pk=""
for a in "$T"/aars/*.aar; do
  d="$T/aar/$(basename "$a" .aar)"; mkdir -p "$d"; (cd "$d" && jar xf "$a")
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && (cd "$T/classes" && jar xf "$j"); done
  if [ -d "$d/res" ]; then
    find "$d/res" -name '*.xml' -exec sed -i 's|<id name="\([^"]*\)" */>|<item type="id" name="\1"/>|g' {} +
    res="$res -S $d/res"
  fi
  pk="$pk:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
done
cd "$T/.."
aapt package -f -m --auto-add-overlay --extra-packages "${pk#:}" -M src/main/AndroidManifest.xml -S src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk -J "$T/gen" -F "$T/resources.ap_"
javac -nowarn -d "$T/classes" $(find "$T/gen" -name R.java)
