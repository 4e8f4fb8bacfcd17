# Test data and class path, made by the build: the five plugin APKs (versionCode 1 as the app's
# assets xinkuaisdk/plugins/<name>, versionCode 2 for the SDK server stand-in to serve), the resource
# APK that Robolectric reads the assets from, and the classes of androidx.test:monitor's .aar.
set -e
fw=/usr/share/android-framework-res/framework-res.apk
out=target/test-apks
mkdir -p $out/assets/xinkuaisdk/plugins $out/v2
for n in base login pay center stats; do
  p="package -f -M src/main/AndroidManifest.xml -I $fw --rename-manifest-package com.valmelor.sdk.plugin.$n"
  aapt $p --version-code 1 -F $out/assets/xinkuaisdk/plugins/$n
  aapt $p --version-code 2 -F $out/v2/$n.apk
done
aapt package -f -M src/main/AndroidManifest.xml -A $out/assets -I $fw -F $out/resources.ap_
cd target/aar && jar xf monitor-*.aar classes.jar
