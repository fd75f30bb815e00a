#!/usr/bin/env bash
# Android resource/AAR step of the plain-Maven build (run by exec-maven-plugin in
# generate-sources; can also be run by hand after `mvn generate-sources`).
#
# Inputs (written by maven-dependency-plugin:build-classpath, in Maven's resolution order):
#   $OUT/android/aars-main.txt  ':'-separated AAR files of scope compile/runtime
#   $OUT/android/aars-all.txt   ':'-separated AAR files of every scope (adds test-only AARs)
# Does:
#   1. unzips every AAR into $OUT/android/aar/<its path in the local repository, minus .aar>/
#      and rewrites the few aapt2-only constructs in their res/ that aapt v1 rejects
#      (an AAR whose path in the local repository matches one of the ':'-separated $JETIFY
#      patterns is first rewritten from the support library to AndroidX by tools/Jetify.java)
#   2. extracts each main AAR's classes.jar (+ libs/*.jar) into $OUT/classes and each
#      test-only AAR's into $OUT/test-classes, so that kotlinc, javac and surefire see them
#      with no classpath tricks
#   3. runs aapt (v1) over the app's res + every main AAR's res against the API-29
#      framework-res.apk: writes R.java for the app package and, via --extra-packages, for
#      every library package into $OUT/generated-sources/aapt, and the binary resource
#      package $OUT/android/resources.ap_
#   4. writes com/android/tools/test_config.properties (Robolectric's "build system API")
#      into $OUT/generated-test-resources/android
#   5. copies src/main/java to $OUT/java-src without the files named in not-built.txt (the first
#      commit's files that are not compiled yet); Maven compiles that copy
set -euo pipefail

BASEDIR=${BASEDIR:-$(cd "$(dirname "$0")" && pwd)}
OUT=${OUT:-$BASEDIR/target}
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=${MANIFEST:-$BASEDIR/src/main/AndroidManifest.xml}
APP_RES=${APP_RES:-$BASEDIR/src/main/res}
APP_ASSETS=${APP_ASSETS:-$BASEDIR/src/main/assets}
# optional: ignore res dirs qualified above this API level (e.g. 29 = the framework aapt links against)
AAPT_MAX_RES_VERSION=${AAPT_MAX_RES_VERSION:-}
M2_REPO=${M2_REPO:-$HOME/.m2/repository}     # Maven passes ${settings.localRepository}

# packages of the project's own code that import an R of their own (aapt writes one for each)
OWN_R_PACKAGES=${OWN_R_PACKAGES:-com.landalin.xlib}
JETIFY=${JETIFY:-}
AND=$OUT/android
GEN=$OUT/generated-sources/aapt
TESTRES=$OUT/generated-test-resources/android

die() { echo "android-build.sh: ERROR: $*" >&2; exit 1; }
command -v "$AAPT" >/dev/null || die "'$AAPT' not found: apt-get install aapt android-framework-res unzip"
command -v unzip >/dev/null   || die "'unzip' not found: apt-get install unzip"
[ -f "$FRAMEWORK_RES" ]       || die "$FRAMEWORK_RES missing: apt-get install android-framework-res"
[ -f "$MANIFEST" ]            || die "$MANIFEST missing"
[ -f "$AND/aars-main.txt" ] && [ -f "$AND/aars-all.txt" ] || die "run through Maven (dependency:build-classpath writes $AND/aars-*.txt)"

split() { tr ':' '\n' < "$1" | sed '/^$/d'; }
mapfile -t MAIN_AARS < <(split "$AND/aars-main.txt")
mapfile -t ALL_AARS  < <(split "$AND/aars-all.txt")

app_pkg=$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -n1)
[ -n "$app_pkg" ] || die "no package=\"...\" in $MANIFEST"

# Directory for one AAR: its path inside the local repository (<g/r/o/u/p>/<artifact>/<version>/<file>),
# so two AARs never share one; outside that repository, its path with '/' turned into '_'.
aar_dir() {
  local rel=${1#"$M2_REPO"/}
  [ "$rel" = "$1" ] && rel=$(tr '/' '_' <<<"${1#/}")
  echo "$AND/aar/${rel%.aar}"
}

# Writes <item type="id"> declarations for every @+id/NAME used in the XML files under $1 that no
# values file under $1 already declares, into the file $2.
declare_ids() {
  local used declared missing
  used=$(grep -rhoE '@\+id/[A-Za-z0-9_.]+"' "$1" --include='*.xml' 2>/dev/null | sed -E 's#@\+id/##; s#"$##' | sort -u || true)
  declared=$(cat "$1"/values*/*.xml 2>/dev/null | grep -oE '<item type="id" name="[^"]+"' | sed -E 's#.*name="##; s#"$##' | sort -u || true)
  missing=$(comm -23 <(printf '%s\n' "$used" | sed '/^$/d') <(printf '%s\n' "$declared" | sed '/^$/d'))
  [ -n "$missing" ] || return 0
  mkdir -p "$(dirname "$2")"
  { echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
    printf '    <item type="id" name="%s"/>\n' $missing
    echo '</resources>'; } > "$2"
}

jetify() {
  java -cp "$(ls "$OUT"/jetifier/*.jar | paste -sd: -)" "$BASEDIR/tools/Jetify.java" "$1" "$2" 2>"$AND/jetify.log" \
    || die "jetifier failed on $1: $(cat "$AND/jetify.log")"
  echo "android-build.sh: jetified $(basename "$1")"
}

# --- 1+2: unpack AARs, put their classes on the class path -------------------------------------
stamp=$AND/unpacked.stamp
want="$(cat "$AND/aars-main.txt") $(cat "$AND/aars-all.txt") $(cat "$AND/jars-jetify.txt") $(cksum < "$0") $JETIFY"
if [ -f "$stamp" ] && [ "$(cat "$stamp")" = "$want" ] && [ -d "$OUT/classes" ]; then
  echo "android-build.sh: AARs unchanged, not unpacking again"
else
  rm -rf "$AND/aar" "$AND/kotlin_module-owners"
  mkdir -p "$OUT/classes" "$OUT/test-classes" "$AND/kotlin_module-owners"
  is_main() { local x; for x in "${MAIN_AARS[@]}"; do [ "$x" = "$1" ] && return 0; done; return 1; }
  for aar in "${ALL_AARS[@]}"; do
    d=$(aar_dir "$aar"); mkdir -p "$d"
    src=$aar
    for pat in ${JETIFY//:/ }; do
      if [[ ${aar#"$M2_REPO"/} == "$pat"* ]]; then
        src=$AND/jetified-$(basename "$aar")
        jetify "$aar" "$src"
      fi
    done
    unzip -q -o "$src" -d "$d"
    if is_main "$aar"; then dest=$OUT/classes; else dest=$OUT/test-classes; fi
    for jar in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$jar" ] || continue
      entries=$(unzip -Z1 "$jar")
      # Two AARs shipping the same META-INF/*.kotlin_module would hide each other's top-level
      # Kotlin declarations from kotlinc once merged into one directory: refuse that loudly.
      for km in $(grep -E '^META-INF/.*\.kotlin_module$' <<<"$entries" || true); do
        owner=$AND/kotlin_module-owners/$(basename "$km")
        [ -f "$owner" ] && [ "$(cat "$owner")" != "$aar" ] && die "$km is in both $(cat "$owner") and $aar"
        echo "$aar" > "$owner"
      done
      # R classes come from aapt below, never from an AAR
      rcls=$(grep -E '(^|/)R(\$[^/]*)?\.class$' <<<"$entries" || true)
      if [ -n "$rcls" ]; then
        echo "android-build.sh: dropping $(wc -l <<<"$rcls") R classes shipped in $jar"
        unzip -qq -o "$jar" -d "$dest" -x $rcls
      else
        unzip -qq -o "$jar" -d "$dest"
      fi
    done
    rm -f "$dest/META-INF/MANIFEST.MF"
    # aapt v1 rejects three things that aapt2-era AARs write into res/values*/*.xml; rewrite
    # them to what aapt v1 accepts (same meaning):
    #   <id name="x"/>                                    -> <item type="id" name="x"/>
    #   <attr format="dimension" name="android:foo"/>     -> <attr name="android:foo"/>
    #     (a framework attr re-declared with a format inside <declare-styleable>)
    #   <dimen name="x">30%</dimen>                       -> <item name="x" type="dimen" format="fraction">30%</item>
    if [ -d "$d/res" ]; then
      { find "$d/res" -path '*/values*/*.xml' -type f -exec grep -l -E '<id[ />]|<attr [^>]*format="[^"]*"[^>]*name="android:|<attr [^>]*name="android:[^"]*"[^>]*format=|<dimen name="[^"]*">[^<]*%' {} + 2>/dev/null || true; } |
        while read -r f; do
          sed -i -E -e 's#<id([ />])#<item type="id"\1#g; s#</id>#</item>#g' \
            -e '/<attr [^>]*name="android:/ s# format="[^"]*"##' \
            -e 's#<dimen name="([^"]+)">([^<]*%p?)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' "$f"
        done
    fi
    # aapt v1 cannot resolve a forward reference "@id/x" to an id that a later "@+id/x" (in the
    # same or another XML file) creates; aapt2-built AARs rely on that. Declare every such id up front.
    [ -d "$d/res" ] && declare_ids "$d/res" "$d/res/values/aapt1-ids.xml"
  done
  # plain jars built on the support library: rewritten to AndroidX, their classes put first on the class path
  for jar in $(split "$AND/jars-jetify.txt"); do
    jetify "$jar" "$AND/jetified-$(basename "$jar")"
    unzip -qq -o "$AND/jetified-$(basename "$jar")" -d "$OUT/classes" -x 'META-INF/*'
  done
  echo "$want" > "$stamp"
fi

# --- 3: aapt ----------------------------------------------------------------------------------
apk=$AND/resources.ap_
settings="$AAPT $FRAMEWORK_RES max-res-version=$AAPT_MAX_RES_VERSION"
[ "$(cat "$AND/aapt.settings" 2>/dev/null)" = "$settings" ] || echo "$settings" > "$AND/aapt.settings"
if [ -f "$apk" ] && [ -d "$GEN" ] && \
   [ -z "$(find "$MANIFEST" "$stamp" "$AND/aapt.settings" "$0" "$APP_RES" "$APP_ASSETS" -newer "$apk" 2>/dev/null | head -n1)" ]; then
  echo "android-build.sh: resources unchanged since last aapt run, skipping it"
else
  res_args=()
  rm -rf "$AND/app-ids"
  if [ -d "$APP_RES" ]; then
    res_args+=(-S "$APP_RES")            # first -S wins: the app overrides its libraries
    declare_ids "$APP_RES" "$AND/app-ids/res/values/ids.xml"
    [ -d "$AND/app-ids/res" ] && res_args+=(-S "$AND/app-ids/res")
  fi
  pkgs=()
  rm -rf "$AND/assets"; mkdir -p "$AND/assets"
  for aar in "${MAIN_AARS[@]}"; do       # Maven's order: a library comes before its dependencies
    d=$(aar_dir "$aar")
    has_res=false
    [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && has_res=true
    $has_res && res_args+=(-S "$d/res")
    # a library needs an R class if it has resources or uses some (its R.txt lists them)
    if $has_res || [ -s "$d/R.txt" ]; then
      p=$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
      [ -n "$p" ] && [ "$p" != "$app_pkg" ] && pkgs+=("$p")
    fi
    [ -d "$d/assets" ] && cp -r "$d/assets/." "$AND/assets/"
  done
  [ -d "$APP_ASSETS" ] && cp -r "$APP_ASSETS/." "$AND/assets/"
  pkgs+=(${OWN_R_PACKAGES//:/ })
  extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

  rm -rf "$GEN" "$apk"; mkdir -p "$GEN" "$AND/symbols"
  set -x
  "$AAPT" package -f -m --auto-add-overlay --no-version-vectors \
    ${AAPT_MAX_RES_VERSION:+--max-res-version "$AAPT_MAX_RES_VERSION"} \
    -M "$MANIFEST" \
    -I "$FRAMEWORK_RES" \
    "${res_args[@]}" \
    -A "$AND/assets" \
    ${extra:+--extra-packages "$extra"} \
    -J "$GEN" \
    --output-text-symbols "$AND/symbols" \
    -F "$apk"
  { set +x; } 2>/dev/null
  # BuildConfig, which Android Gradle would generate for the app package
  mkdir -p "$GEN/${app_pkg//.//}"
  cat > "$GEN/${app_pkg//.//}/BuildConfig.java" <<JAVA
package $app_pkg;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "$app_pkg";
  public static final String BUILD_TYPE = "release";
}
JAVA
  echo "android-build.sh: R for $app_pkg + ${#pkgs[@]} library packages"
fi

# --- 4: Robolectric build-system properties ----------------------------------------------------
mkdir -p "$TESTRES/com/android/tools"
cp "$MANIFEST" "$AND/AndroidManifest.xml"
cat > "$TESTRES/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$AND/resources.ap_
android_merged_manifest=$AND/AndroidManifest.xml
android_custom_package=$app_pkg
EOF
echo "android-build.sh: ${#MAIN_AARS[@]} main AARs, $(( ${#ALL_AARS[@]} - ${#MAIN_AARS[@]} )) test-only AARs"

# --- 5: the sources that are built ------------------------------------------------------------
SRC=$BASEDIR/src/main/java
COPY=$OUT/java-src
rm -rf "$COPY"; mkdir -p "$COPY"
cp -r "$SRC/." "$COPY/"
n=0
while read -r f; do
  f=${f%%#*}; f=$(echo "$f" | xargs)
  [ -n "$f" ] || continue
  [ -e "$COPY/$f" ] || die "not-built.txt names $f, which is not in src/main/java"
  rm -f "$COPY/$f"; n=$((n + 1))
done < "$BASEDIR/not-built.txt"
echo "android-build.sh: $n files of src/main/java left out of the build (not-built.txt)"
