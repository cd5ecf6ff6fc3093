#!/bin/sh
# Links the app's and the AARs' resources; puts R and the AARs' classes in target/classes.
set -e
res= pkgs=
mvn -q dependency:build-classpath -DincludeTypes=aar -Dmdep.outputFile=target/aars
for aar in $(tr : ' ' < target/aars); do
	d=target/$(basename $aar)
	unzip -qo $aar -d $d
	unzip -qo $d/classes.jar -d target/classes
	[ -d $d/res ] && res="$res -S $d/res" && pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"
done
sed -i 's/<id name=/<item type="id" name=/g' target/*.aar/res/values/values.xml
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
	-I /usr/share/android-framework-res/framework-res.apk --extra-packages ${pkgs#:} -J target -F target/app.apk
javac -d target/classes $(find target/com target/androidx -name R.java)
