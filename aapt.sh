set -e
cd target
for aar in aar/*.aar; do unzip -qo $aar -d ${aar%.aar}; done
for jar in aar/*/classes.jar; do unzip -qo $jar -d classes; done
# aapt v1 does not know the <id name=".."/> shorthand
sed -i 's/<id name=/<item type="id" name=/g' aar/*/res/values*/*.xml
res=$(printf -- '-S %s ' aar/*/res)
packages=$(for dir in aar/*/res; do sed -n 's/.*package="\([^"]*\)".*/\1/p' $dir/../AndroidManifest.xml; done | paste -sd:)
mkdir -p r test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
    -S ../src/main/res $res --extra-packages $packages -J r -F resources.ap_
javac -d classes $(find r -name R.java)
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.dalnezo.com\n' \
    $PWD/../src/main/AndroidManifest.xml $PWD/resources.ap_ > test-classes/com/android/tools/test_config.properties
