#!/usr/bin/env bash
# Run by Maven in generate-sources. Maven alone can't use Android libraries (AARs), so this puts each
# AAR's classes on the class path (target/classes), makes the R classes and the resource package with
# Debian's aapt, and tells Robolectric where they are. It also copies src/main/java less the classes
# of other app versions that stay out of the build (README) into target/main-src.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

rm -rf "$T/main-src"
mkdir -p "$T/main-src" "$T/classes" "$T/aar" "$T/gen"
cp -r src/main/java/. "$T/main-src/"
for f in tv/ixbenix/app/data/local/AppDatabase.kt \
    tv/ixbenix/app/data/model/LinkDataJsonAdapter.kt \
    tv/ixbenix/app/data/model/cast/Casts.kt \
    tv/ixbenix/app/data/model/character/ProfileCharacters.kt \
    tv/ixbenix/app/data/model/notification/Notification.kt \
    tv/ixbenix/app/data/model/notification/NotificationJsonAdapter.kt \
    tv/obvarex/app/view/ImmersiveListContentType.kt \
    tv/obvarex/app/view/ImmersiveListItemContent.kt \
    tv/obvarex/app/view/ImmersiveListItemKey.kt; do
    rm "$T/main-src/$f"
done

res_args=()
packages=()
IFS=: read -ra aars < "$T/aar-classpath.txt" || true  # the file has no final newline
for aar in "${aars[@]}"; do
    name=$(basename "$aar" .aar)
    dir=$T/aar/$name
    if [ ! -f "$dir/.done" ]; then
        rm -rf "$dir" && mkdir -p "$dir"
        unzip -qo "$aar" -d "$dir"
        if [ -d "$dir/res" ]; then
            # aapt v1 reads neither the short <id name=".."/> form nor API 31's lStar attribute.
            find "$dir/res" -name '*.xml' -exec sed -i -E \
                -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
                -e '/android:lStar/d' {} +
        fi
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            [ -f "$jar" ] || continue
            unzip -qo "$jar" -d "$T/classes" -x 'META-INF/*.kotlin_module' 2>/dev/null
            # Kotlin needs every module file, and AARs name theirs alike: keep each under its own name.
            rm -rf "$dir/meta" && unzip -qo "$jar" 'META-INF/*.kotlin_module' -d "$dir/meta" 2>/dev/null || true
            for m in "$dir"/meta/META-INF/*.kotlin_module; do
                [ -f "$m" ] && cp "$m" "$T/classes/META-INF/${name}-$(basename "$m")"
            done
        done
        touch "$dir/.done"
    fi
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done

# The manifest given to aapt and Robolectric also declares the bare activity that compose tests start.
sed 's#</application>#    <activity android:name="androidx.activity.ComponentActivity" android:exported="false" />\n    </application>#' \
    src/main/AndroidManifest.xml > "$T/AndroidManifest.xml"
rm -rf "$T/gen" && mkdir -p "$T/gen"
aapt package -f -m --auto-add-overlay --non-constant-id -M "$T/AndroidManifest.xml" \
    -S src/main/res "${res_args[@]}" -I "$FRAMEWORK" -J "$T/gen" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$T/resources.ap_"
find "$T/gen" -name R.java -print0 | xargs -0 javac -nowarn -encoding UTF-8 --release 17 -d "$T/classes"

mkdir -p "$T/classes/com/android/tools"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' "$T/AndroidManifest.xml" "$T/resources.ap_" \
    > "$T/classes/com/android/tools/test_config.properties"
