#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the classes of every AAR dependency on the class
# paths and makes R for the app and for each library package with resources, with Debian's aapt.
# Arguments: the project's folder and its build folder.
set -euo pipefail
base=$1
target=$2
aars=$target/aars
exploded=$aars/exploded
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$exploded" "$target/classes" "$target/test-classes" "$target/generated-sources/r"

# unzip an AAR and its jars into a classes folder
# an AAR's own folder: its repository path, flattened (several AARs share a file name)
exploded_dir() { local rel=${1#"$aars/"*/}; echo "$exploded/${rel//\//_}"; }

unpack() { # $1 = aar, $2 = classes folder
  local dir
  dir=$(exploded_dir "$1")
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -qo "$1" -d "$dir"
  fi
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    # exit code 11: none of the left-out names was in the jar
    [ -f "$jar" ] && { unzip -qo "$jar" -d "$2" -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA' || [ $? -eq 11 ]; }
  done
  return 0
}

res_args=()
asset_args=()
packages=()
for aar in $(find "$aars/main" -name '*.aar' | sort); do
  unpack "$aar" "$target/classes"
  dir=$(exploded_dir "$aar")
  [ -d "$dir/assets" ] && asset_args+=(-A "$dir/assets")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  if [ -s "$dir/R.txt" ] && [ -n "$pkg" ]; then
    packages+=("$pkg")
    # the AndroidX twins of the support libraries clash with them in aapt: their package keeps its R,
    # their resources stay out. The country picker's list reads RecyclerView's and core's, which hold
    # all of their twins' and more: they go in, and core's stand for support-compat's
    case "$aar" in
      */androidx/recyclerview/*|*/androidx/core/core/*) res_args+=(-S "$dir/res") ;;
      */androidx/*|*/support-compat/*) ;;
      *) [ -d "$dir/res" ] && res_args+=(-S "$dir/res") ;;
    esac
  fi
done
for aar in $(find "$aars/test" -name '*.aar' | sort); do
  rel=${aar#"$aars/test/"}
  [ -f "$aars/main/$rel" ] || unpack "$aar" "$target/test-classes"
done

extra=$(printf '%s\n' "${packages[@]}" | sort -u | grep -vx 'com.ixronix.coffee' | paste -sd: -)
[ -d "$base/src/main/assets" ] && asset_args=(-A "$base/src/main/assets" "${asset_args[@]}")
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" "${asset_args[@]}" \
  -I "$framework" \
  -J "$target/generated-sources/r" \
  -F "$target/resources.ap_" \
  --extra-packages "$extra"
