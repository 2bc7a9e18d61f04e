#!/bin/sh
# Unpacks the AARs (classes into target/classes) and makes R and target/res.apk with aapt.
set -e
cd target
rm -rf aarx gen && mkdir -p aarx gen classes
res="" pkgs=""
for a in aar/*.aar; do
    d=aarx/$(basename "$a" .aar)
    unzip -qo "$a" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d classes
    [ -d "$d/res" ] && res="$res -S $d/res"
    if [ -s "$d/R.txt" ]; then
        p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")
        pkgs="${pkgs:+$pkgs:}$p"
    fi
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $res \
    --extra-packages "$pkgs" -I /usr/share/android-framework-res/framework-res.apk -J gen -F res.apk
