#!/usr/bin/env bash
# Build step that Maven can't do itself (called by the pom in generate-sources, with the build directory):
# unpacks the AARs that maven-dependency-plugin copied, puts their classes on the classpath, makes aapt (v1)
# accept their res/, builds R and the resource package with aapt, and writes the file that tells Robolectric
# where they are.
set -euo pipefail
target=$1
x=$target/aar/x
mkdir -p "$x" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

unpack() { # aar, directory its classes go to
    local d=$x/$(basename "$1" .aar)
    if [ ! -e "$d/.unpacked" ]; then
        rm -rf "$d"
        unzip -qo "$1" -d "$d"
        if [ -d "$d/res" ]; then
            # The AARs' res was written for aapt2; these are the forms aapt v1 reads.
            find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
                -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
                -e '/<attr[^>]*name="android:/ s/ format="[^"]*"//g' {} +
            find "$d/res" -path '*/layout*/*.xml' -exec sed -i 's#="@id/#="@+id/#g' {} +
        fi
        for jar in "$d/classes.jar" "$d"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -x 'META-INF/*' -d "$2" && { unzip -qo "$jar" 'META-INF/*.kotlin_module' -d "$2" 2>/dev/null || true; }  # Kotlin finds a library's top-level functions through its .kotlin_module
        done
        touch "$d/.unpacked"
    fi
}

res=()
packages=()
for aar in "$target"/aar/main/*.aar; do
    unpack "$aar" "$target/classes"
    d=$x/$(basename "$aar" .aar)
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        res+=(-S "$d/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
done
# AARs that only the tests use (androidx.test and the like)
for aar in "$target"/aar/test/*.aar; do
    [ -e "$target/aar/main/$(basename "$aar")" ] || unpack "$aar" "$target/test-classes"
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" $([ -d src/main/assets ] && echo -A src/main/assets) \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$(realpath "$target/resources.ap_")
android_merged_manifest=$(realpath src/main/AndroidManifest.xml)
android_merged_assets=$(realpath -m src/main/assets)
android_custom_package=dralalio.launcher
PROPS
