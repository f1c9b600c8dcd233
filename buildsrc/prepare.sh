#!/usr/bin/env bash
# Build step (generate-sources): puts the AAR classes on the class path, links the resources with
# Debian's aapt, writes the R classes and Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
APP_PACKAGES="org.valrivik.pchepvs org.valrivik.platform.android org.valrivik.plugin.authentication
 org.valrivik.plugin.beacons org.valrivik.plugin.camipro org.valrivik.plugin.cloudprint
 org.valrivik.plugin.communication org.valrivik.plugin.dashboard org.valrivik.plugin.directory
 org.valrivik.plugin.events org.valrivik.plugin.food org.valrivik.plugin.isacademia org.valrivik.plugin.map
 org.valrivik.plugin.moodle org.valrivik.plugin.survey org.valrivik.plugin.transport"

rm -rf $T/aars $T/aar-classes $T/filtered-res $T/generated-sources/r $T/aapt-r
mkdir -p $T/aars $T/aar-classes $T/classes $T/generated-sources/r $T/aapt-r $T/assets $T/test-classes/com/android/tools
for aar in $T/aar-files/*.aar; do
	dir=$T/aars/$(basename "$aar" .aar)
	unzip -qq -o "$aar" -d "$dir"
	for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
		if [ -f "$jar" ]; then unzip -qq -o "$jar" -d $T/aar-classes; fi
	done
done
rm -f $T/aar-classes/META-INF/MANIFEST.MF
# The output folder comes first on the compile and test class paths.
cp -alf $T/aar-classes/. $T/classes/

aapt dump resources $FRAMEWORK | sed -n 's/.*spec resource 0x0101[0-9a-f]* android:attr\/\([A-Za-z0-9_]*\).*/\1/p' > $T/framework-attrs.txt
res_dirs=()
for d in $T/aars/*/res; do
	[ -n "$(ls -A "$d" 2>/dev/null)" ] && res_dirs+=("$d")
done
java buildsrc/ResFilter.java $T/framework-attrs.txt $T/filtered-res "${res_dirs[@]}"

# aapt v1: with several -S the first match wins, so the app goes first, then dependents before dependencies.
order=(src/main/res)
for name in material appcompat appcompat-resources; do
	for d in $T/filtered-res/$name-[0-9]*; do [ -d "$d" ] && order+=("$d"); done
done
for d in $T/filtered-res/*; do
	case "$(basename "$d")" in material-[0-9]*|appcompat-[0-9]*|appcompat-resources-[0-9]*|zz-stub) ;; *) order+=("$d") ;; esac
done
order+=($T/filtered-res/zz-stub)
printf '%s\n' "${order[@]:1}" > $T/res-order.txt
sargs=()
for d in "${order[@]}"; do sargs+=(-S "$d"); done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors "${sargs[@]}" "${assets[@]}" -I $FRAMEWORK \
	-M "${MANIFEST:-src/main/AndroidManifest.xml}" -F $T/resources.ap_ -J $T/aapt-r --output-text-symbols $T

java buildsrc/RGen.java $T/R.txt $T/generated-sources/r $T/aars src/main/java $APP_PACKAGES

root=$(pwd)
asset_dir=$root/$T/assets
[ -d src/main/assets ] && asset_dir=$root/src/main/assets
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$root/$T/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$asset_dir
android_custom_package=org.valrivik.pchepvs
PROPS
