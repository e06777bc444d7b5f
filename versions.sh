#!/bin/sh
# On a Mac, SDADiagnosticUtils.initTISWversions runs "sh versions.sh <id> <id> ..."
# in the working folder: writes the version of each product (CFBundleShortVersionString
# of /Applications/<name>.app, empty where there is none) as one ti.version line of
# diagnostic.properties, in place of any earlier one.
versions=""
first=1
for id in "$@"; do
	case "$id" in
		33) name="TI-Nspire" ;;
		34) name="TI-Nspire CAS" ;;
		35) name="TI-Nspire-TE" ;;
		36) name="TI-Nspire CAS-TE" ;;
		48|50) name="TI-Nspire NavTS for NC" ;;
		37|49) name="TI-Nspire NavTS" ;;
		38) name="TI-SmartView 84" ;;
		39) name="TI-SmartView 73" ;;
		40) name="TI-SmartView 83fr" ;;
		41) name="TI-SmartView College" ;;
		42) name="TI-SmartView 30XProMV" ;;
		43) name="TI-SmartView TI-30_TI-34MV" ;;
		*) name="TI" ;;
	esac
	plist="/Applications/$name.app/Contents/Info.plist"
	version=""
	if [ -f "$plist" ]; then
		version=$(sed -n '/<key>CFBundleShortVersionString<\/key>/{n;s/.*<string>\(.*\)<\/string>.*/\1/p;}' "$plist")
	fi
	if [ $first = 1 ]; then versions="$version"; first=0; else versions="$versions;$version"; fi
done
{
	[ -f diagnostic.properties ] && grep -v '^ti\.version=' diagnostic.properties
	echo "ti.version=$versions"
} > diagnostic.properties.new
mv diagnostic.properties.new diagnostic.properties
