#!/bin/sh
# Maven puts no AAR on a class path: unzip each AAR's classes.jar into target/classes, and keep
# its res/ in target/aar-res/NAME for aapt (the AARs whose classes use their own R).
set -e
t=${1:-target}
mkdir -p "$t/classes" "$t/aar-res" "$t/aar/monitor"
for a in "$t"/aars/*.aar; do
  n=$(basename "$a" .aar)
  rm -rf "$t/aar-res/$n" "$t/aar-tmp"
  mkdir -p "$t/aar-tmp"
  unzip -o -q "$a" -d "$t/aar-tmp"
  [ -d "$t/aar-tmp/res" ] && mv "$t/aar-tmp/res" "$t/aar-res/$n"
  if [ -f "$t/aar-tmp/classes.jar" ]; then
    (cd "$t/classes" && unzip -o -q ../aar-tmp/classes.jar -x 'META-INF/*' || [ $? -eq 11 ])
  fi
done
rm -rf "$t/aar-tmp"
unzip -o -q "$t/aar/monitor.aar" classes.jar -d "$t/aar/monitor"
