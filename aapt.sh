#!/bin/bash
# Run by exec-maven-plugin in generate-sources, after dependency:build-classpath wrote target/aars.txt
# (the paths of every AAR, transitive and test ones included). It:
#  1. unzips each AAR into target/aar/NAME and its classes.jar (+ libs/*.jar) into target/classes,
#     so they are on the compile, test and exec:java class paths;
#  2. rewrites, in copies of src/main/res and of each AAR's res/, the few aapt2-only constructs aapt v1 rejects;
#  3. runs aapt v1 over those copies (app first), writing R.java for the app and for every
#     AAR package (--extra-packages) and the binary resources target/resources.ap_;
#  4. writes the test_config.properties that Robolectric reads from the test class path.
set -euo pipefail
cd "$(dirname "$0")"; T=target; G=$T/generated-sources/r; CFG=$T/test-classes/com/android/tools/test_config.properties
# up to date? (mvn clean removes everything)
if [ -f $CFG ] && [ $T/resources.ap_ -nt $T/aars.txt ] && [ $T/resources.ap_ -nt pom.xml ] && [ $T/resources.ap_ -nt "$0" ] &&
   [ -z "$(find src/main/res src/main/AndroidManifest.xml -newer $T/resources.ap_ | head -1)" ]; then exit 0; fi
fix() { # aapt2-only syntax -> aapt1: <id/> tags, format= on android: attrs, forward @id/ refs
  sed -i -e 's#<id name=#<item type="id" name=#g' -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
    -e 's#<attr name="\(android:[^"]*\)" format="[^"]*"#<attr name="\1"#g' "$1"/values*/*.xml 2>/dev/null || true
  find "$1" -name '*.xml' -not -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
}
rm -rf $T/aar $T/res $G; mkdir -p $T/aar $T/classes $G "$(dirname $CFG)"
cp -r src/main/res $T/res; fix $T/res
S=(); P=()
for a in $(tr ':' ' ' < $T/aars.txt); do
  d=$T/aar/$(basename "$a" .aar); unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/classes; done
  # old com.android.support res clashes with its androidx rename: compile only androidx's, but still emit android.support.* R classes
  case "$a" in */com/android/support/*) ;; *) [ -d "$d/res" ] && { fix "$d/res"; S+=(-S "$d/res"); };; esac
  [ -s "$d/R.txt" ] && P+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S $T/res "${S[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $G --extra-packages "$(printf '%s\n' "${P[@]}" | sort -u | paste -sd:)" -F $T/resources.ap_ > $T/aapt.log 2>&1 ||
  { cat $T/aapt.log >&2; exit 1; }
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=co.obrovo\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/$T/resources.ap_" > $CFG
