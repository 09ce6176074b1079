#!/usr/bin/env bash
# Build step run by maven-antrun (phase generate-sources): lays out the sources that build, unpacks the AARs,
# merges the manifests and runs Debian's aapt (v1) over the app's and the AARs' resources to make R and resources.ap_.
# Args: basedir builddir app-package merger-classpath excluded-list [extra-include-file]
set -euo pipefail
base=$1; out=$2; pkg=$3; mcp=$4; excluded=$5; extra=${6:-}
MAX_RES_API=29
FW=/usr/share/android-framework-res/framework-res.apk

# 1. Sources: a tree of links to every file of src/main/java but those held out in tools/excluded-sources.txt
#    (minus the ones an extra include file takes back), so javac and kotlinc can't pull a held-out file in.
# classes of app sources compiled before go too, so a held-out class can't be resolved from a stale .class file
[ -d "$out/classes/com/veldania" ] && mv "$out/classes/com/veldania" "$out/stale-classes.$$" && { rm -rf "$out/stale-classes.$$" || true; }
rm -rf "$out/app-src"; mkdir -p "$out/app-src"
excl=$(mktemp)
grep -v '^\s*#' "$excluded" | sed '/^\s*$/d' | sort -u > "$excl.all" || true
if [ -n "$extra" ] && [ -f "$extra" ]; then
  sed '/^\s*$/d' "$extra" | sort -u > "$excl.extra"
  comm -23 "$excl.all" "$excl.extra" > "$excl"
else cp "$excl.all" "$excl"; fi
(cd "$base/src/main/java" && find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's|^\./||' | sort) > "$excl.src"
comm -23 "$excl.src" "$excl" | while read -r f; do
  mkdir -p "$out/app-src/$(dirname "$f")"; ln -s "$base/src/main/java/$f" "$out/app-src/$f"
done
rm -f "$excl" "$excl.all" "$excl.extra" "$excl.src"

# 2. AARs: unzip each, put classes.jar (+libs) into the class output of its scope.
aars="$out/aars"; mkdir -p "$aars" "$out/classes" "$out/test-classes"
list() { [ -f "$1" ] && { tr ':' '\n' < "$1"; echo; } | sed '/^$/d' || true; }
name_of() { # groupId.artifactId from a path in the local repository
  local p=${1%/*}; p=${p%/*}; local a=${p##*/}; local g=${p%/*}; g=${g#*repository/}; echo "${g//\//.}.$a"; }
compile_aars=$(list "$out/aars-compile.classpath" | tr '\n' ' '); runtime_aars=$(list "$out/aars.classpath"); test_aars=$(list "$out/aars-test.classpath")
for a in $test_aars; do
  n=$(name_of "$a"); d="$aars/$n"
  if [ ! -f "$d/.stamp" ] || [ "$a" -nt "$d/.stamp" ]; then
    rm -rf "$d"; mkdir -p "$d"; unzip -qo "$a" -d "$d"; touch "$d/.stamp"
    # aapt v1 rewrites of aapt2-era resources
    if [ -d "$d/res" ]; then
      for v in "$d"/res/*-v[0-9]*; do [ -d "$v" ] || continue; api=$(echo "$v" | sed -E 's/.*-v([0-9]+)$/\1/;t;s/.*/0/'); [ "$api" -gt $MAX_RES_API ] && rm -rf "$v"; done
      find "$d/res" -name '*.xml' -path '*values*' -print0 | xargs -0 -r sed -i -E \
        -e 's#<id name="([^"]*)"( */)?>#<item type="id" name="\1"/>#g; s#<id name="([^"]*)"></id>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr[^>]*name="android:[^"]*"[^>]*) format="[^"]*"#\1#g; s#(<attr[^>]*) format="[^"]*"([^>]*name="android:)#\1\2#g' \
        -e 's#<dimen name="([^"]*)">(-?[0-9.]+%)</dimen>#<item type="dimen" format="fraction" name="\1">\2</item>#g'
    fi
  fi
  dest="$out/test-classes"
  case " $compile_aars " in *" $a "*) dest="$out/classes";; esac
  if [ ! -f "$d/.extracted-$(basename "$dest")" ]; then
    for j in "$d/classes.jar" "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$dest" -x "META-INF/*" 2>/dev/null || true; done
    touch "$d/.extracted-$(basename "$dest")"
  fi
done

# 3. Manifests: the app's merged with the runtime AARs'.
libs=""; extras=""; resdirs=(); assets=()
for a in $runtime_aars; do
  n=$(name_of "$a"); d="$aars/$n"
  [ -f "$d/AndroidManifest.xml" ] && libs="$libs${libs:+:}$d/AndroidManifest.xml"
  [ -d "$d/res" ] && resdirs+=(-S "$d/res")
  [ -d "$d/assets" ] && assets+=(-A "$d/assets")
  if [ -s "$d/R.txt" ] && [ -f "$d/AndroidManifest.xml" ]; then
    p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2); extras="$extras${extras:+:}$p"
  fi
done
"${JAVA_CMD:-java}" -cp "$mcp" com.android.manifmerger.Merger --main "$base/src/main/AndroidManifest.xml" \
  ${libs:+--libs "$libs"} --property PACKAGE="$pkg" --remove-tools-declarations \
  --out "$out/AndroidManifest.xml" > "$out/manifest-merger.log" 2>&1 || { cat "$out/manifest-merger.log"; exit 1; }

# 4. ids named with @id before any @+id (material): one more overlay at the bottom.
mkdir -p "$out/aapt-ids/res/values"
{ echo '<?xml version="1.0" encoding="utf-8"?><resources>'
  for x in "${resdirs[@]}"; do [ "$x" = -S ] || grep -rhoE "@\+id/[A-Za-z0-9_]+" "$x" 2>/dev/null || true; done | sort -u | sed -E 's#@\+id/(.*)#<item type="id" name="\1"/>#'
  echo '</resources>'; } > "$out/aapt-ids/res/values/ids.xml"

# 5. aapt: the app first, then the AARs in Maven's order.
mkdir -p "$out/generated-sources/r"
appres=(); [ -d "$base/src/main/res" ] && appres=(-S "$base/src/main/res")
appassets=(); [ -d "$base/src/main/assets" ] && appassets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$out/AndroidManifest.xml" -I "$FW" \
  "${appres[@]}" "${resdirs[@]}" -S "$out/aapt-ids/res" "${appassets[@]}" "${assets[@]}" \
  -J "$out/generated-sources/r" ${extras:+--extra-packages "$extras"} -F "$out/resources.ap_"

# 6. Robolectric's test config.
mkdir -p "$out/test-classes/com/android/tools"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' \
  "$out/AndroidManifest.xml" "$out/resources.ap_" "$pkg" > "$out/test-classes/com/android/tools/test_config.properties"
