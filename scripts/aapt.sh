#!/bin/sh
# Run by exec-maven-plugin (generate-sources, working directory = project basedir) after
# maven-dependency-plugin has copied every AAR dependency to target/aar/<scope>/<groupId>.<artifactId>-<version>.aar.
#  - classes.jar (+ libs/*.jar) of each AAR -> target/classes (test-scope AARs -> target/test-classes),
#    because Maven never puts an AAR on a class path;
#  - one aapt run links the app's res with the res/ of every non-test AAR that has resources, writing
#    R.java for the app and for each such library package (target/generated-sources/r) and the
#    resource APK that Robolectric loads (target/resources.ap_, named in test_config.properties).
set -eu
T=target
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes $T/generated-sources/r
res=""
pkgs=""
for aar in $T/aar/*/*.aar; do
  d=${aar%.aar}
  rm -rf "$d" && mkdir -p "$d" && unzip -q "$aar" -d "$d"
  case "$aar" in $T/aar/test/*) out=$T/test-classes ;; *) out=$T/classes ;; esac
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$out"; fi
  done
  if [ "$out" = $T/classes ] && [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
    res="$res -S $d/res"
    pkgs="${pkgs:+$pkgs:}$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
  fi
done
# aapt 1 stores x.gz gunzipped under the name x while resources.arsc still says res/raw/x.gz, so
# openRawResource(R.raw.x) would throw. Stage the app's res with *.gz renamed to *.gz.bin: the
# resource name is what precedes the first dot, so R.raw.x stays, and the bytes stay gzip.
rm -rf $T/res && cp -R src/main/res $T/res
find $T/res -name '*.gz' -exec mv {} {}.bin \;
# The first -S wins over later ones (app over libraries); --auto-add-overlay lets the library
# dirs add resources the app does not have.
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S $T/res $res \
  -I $FW --extra-packages "$pkgs" \
  -J $T/generated-sources/r -F $T/resources.ap_
