#!/usr/bin/env bash
# Unpacks the Android libraries (AARs) that Maven copied to target/aar-files, makes R.java for the app and for
# each library package with Debian's aapt (v1), and puts the libraries' classes on the class path.
# Usage (from pom.xml): bash build/android-resources.sh main|test
set -euo pipefail
cd "$(dirname "$0")/.."
scope=$1
target=target
framework=/usr/share/android-framework-res/framework-res.apk

unpack() { # aar file -> target/aars/<name>
    local dir=$target/aars/$(basename "$1" .aar)
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir" && unzip -q -o "$1" -d "$dir"
    fi
    echo "$dir"
}

put_classes() { # unpacked aar dir, class folder
    for jar in "$1"/classes.jar "$1"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$2"
    done
    true
}

if [ "$scope" = test ]; then
    mkdir -p $target/test-classes
    for aar in $target/aar-files/test/*.aar; do
        [ -f "$aar" ] && put_classes "$(unpack "$aar")" $target/test-classes
    done
    exit 0
fi

mkdir -p $target/classes $target/generated-sources/aapt $target/generated-ids/values
res_args=(-S src/main/res)
res_dirs=(src/main/res)
packages=()
for aar in $target/aar-files/main/*.aar; do
    dir=$(unpack "$aar")
    put_classes "$dir" $target/classes
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$package" ] && packages+=("$package")
    # The pre-AndroidX support libraries bring only classes (for uploadservice): their resources clash with AndroidX.
    if [ -d "$dir/res" ] && [[ "$dir" != */com.android.support.* && "$dir" != */android.arch.* ]]; then
        if [ ! -f "$dir/.fixed" ]; then
            # aapt v1 cannot read some aapt2-era forms in values files.
            find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
                -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
                -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
                -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' \
                -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' {} +
            touch "$dir/.fixed"
        fi
        res_args+=(-S "$dir/res")
        res_dirs+=("$dir/res")
    fi
done

# aapt v1 cannot resolve an @id/x that is only made later by an @+id/x: declare every @+id up front.
{
    echo '<?xml version="1.0" encoding="utf-8"?>'
    echo '<resources>'
    { grep -rhoE '@\+id/[A-Za-z0-9_.]+' "${res_dirs[@]}" || true; } | sed 's#@+id/##' | sort -u \
        | sed 's#.*#    <item type="id" name="&"/>#'
    echo '</resources>'
} > $target/generated-ids/values/ids.xml
res_args+=(-S $target/generated-ids)

assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $framework \
    "${res_args[@]}" "${assets[@]}" --extra-packages "$extra" \
    -J $target/generated-sources/aapt -F $target/resources.ap_
