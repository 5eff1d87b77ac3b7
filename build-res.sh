#!/bin/bash
# Unpacks the library AARs (classes into the build's classes folder) and builds R.java for the app and every
# library package, and the resource package, with Debian's aapt; writes the test_config.properties Robolectric reads.
# Then builds the bundled databases from their SQL (src/main/sql/*.sql) into assets/databases/.
set -e
cd "$(dirname "$0")"
t=$(realpath -m "${1:-target}")
mkdir -p $t/classes $t/generated-sources/r $t/assets/databases
S=(); P=()
for a in $t/aar/*.aar; do
  d=$t/aar/$(basename $a .aar); mkdir -p $d; (cd $d && unzip -qo $a)
  [ -f $d/classes.jar ] && (cd $t/classes && unzip -qo $d/classes.jar -x 'META-INF/*')
  for j in $d/libs/*.jar; do [ -f "$j" ] && (cd $t/classes && unzip -qo "$j" -x 'META-INF/*'); done
  if [ -d $d/res ]; then S+=(-S $d/res); P+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)); fi
done
unzip -qo $t/aar-test/monitor.aar classes.jar -d $t/aar-test  # Robolectric's androidx.test:monitor (surefire)
[ -d src/main/assets ] && cp -r src/main/assets/. $t/assets/
for f in src/main/sql/*.sql; do
  [ -f "$f" ] || continue
  db=$t/assets/databases/$(basename $f .sql); rm -f $db; sqlite3 $db < $f
done
extra=$(IFS=:; echo "${P[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -A $t/assets -S src/main/res "${S[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r -F $t/resources.ap_ --extra-packages "$extra"
mkdir -p $t/test-classes/com/android/tools
cat > $t/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$t/assets
android_resource_apk=$t/resources.ap_
android_custom_package=com.calrirel.pical
P
