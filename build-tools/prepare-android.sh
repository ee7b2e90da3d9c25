#!/usr/bin/env bash
# Android glue for the Maven build (called by antrun in generate-sources):
#  - unpacks the AARs that maven-dependency-plugin copied, their classes onto the class paths;
#  - rewrites what aapt 1 can't read in the libraries' res/, then links all res/ with aapt
#    against the framework resources of android-all (R for the app and each library, resources.ap_);
#  - writes BuildConfig, Robolectric's test config, and the source lists.
# usage: prepare-android.sh <basedir> <builddir> <app package> <android-all version for aapt> <app res dir>
set -euo pipefail
base=$1 out=$2 pkg=$3 fw=$4 res=$5
mkdir -p "$out/aar" "$out/classes" "$out/test-classes/com/android/tools" "$out/generated-sources/r" "$out/empty"

# 1. AARs: one folder each; classes.jar and libs/*.jar into the class paths
unpack() { # <folder of .aar files> <class output>
  for f in "$1"/*.aar; do
    [ -e "$f" ] || continue
    d="$out/aar/$(basename "$f" .aar)"
    [ -f "$d.done" ] && [ -f "$2/.aar-$(basename "$f" .aar)" ] && continue
    rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$f" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] || continue
      unzip -q -o "$j" -d "$2" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/MANIFEST.MF' 'module-info.class' 2>/dev/null || [ $? -eq 11 ]
    done
    touch "$d.done" "$2/.aar-$(basename "$f" .aar)"
  done
}
unpack "$out/aar-files/main" "$out/classes"
unpack "$out/aar-files/test" "$out/test-classes"

# 2. the libraries' res/, rewritten for aapt 1
res_args=() packages=(com.draratro.drbd.epubreader2)
for d in "$out"/aar/*/; do
  n=$(basename "$d")
  [ -d "$d/res" ] || continue
  r="$out/aar-res/$n"
  if [ ! -f "$r.done" ]; then
    rm -rf "$r"; mkdir -p "$r"; cp -r "$d/res/." "$r/"
    perl "$base/build-tools/aapt1-res.pl" "$r"
    touch "$r.done"
  fi
  res_args+=(-S "$r")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && packages+=("$p")
done

# 3. the framework: android-all's resources.arsc and manifest, stored uncompressed
apk="$out/framework/framework-res.apk"
if [ ! -f "$apk" ]; then
  t="$out/framework/x"; rm -rf "$t"; mkdir -p "$t"
  unzip -q -o "$out/framework/android-all-$fw.jar" resources.arsc AndroidManifest.xml -d "$t"
  (cd "$t" && zip -q -0 ../framework-res.apk resources.arsc AndroidManifest.xml)
fi

# 4. aapt: R for the app and each library package, and the resources.ap_
app_res=() assets=()
[ -d "$res" ] && app_res=(-S "$res")
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
extra=$(printf '%s\n' "${packages[@]}" | grep -vx "$pkg" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${app_res[@]}" "${res_args[@]}" \
  "${assets[@]}" -I "$apk" -J "$out/generated-sources/r" -F "$out/resources.ap_" --extra-packages "$extra" 2>&1 \
  | { grep -v -e 'skipping file' -e 'has no default translation' || true; }

# 5. BuildConfig with the field the code reads
bc="$out/generated-sources/r/${pkg//.//}/BuildConfig.java"
mkdir -p "$(dirname "$bc")"
cat > "$bc" <<EOT
package $pkg;

public final class BuildConfig {
    public static final okhttp3.logging.HttpLoggingInterceptor.Level HTTP_LOG_LEVEL = okhttp3.logging.HttpLoggingInterceptor.Level.NONE;
}
EOT

# 6. Robolectric's binary resource mode reads this
cat > "$out/test-classes/com/android/tools/test_config.properties" <<EOT
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_resources=$res
android_merged_assets=$base/src/main/assets
android_resource_apk=$out/resources.ap_
android_custom_package=$pkg
EOT

# 7. the source lists: Kotlin gets single files, kapt all of them but the project's Database_Impl
python3 - "$base" "$out/sources.properties" <<'EOT'
import os, sys
base, dest = sys.argv[1:]
keep = []
for root in ('src/main/java', 'stubs'):
    for d, _, names in os.walk(os.path.join(base, root)):
        keep += [os.path.join(d, n) for n in names if n.endswith(('.kt', '.java'))]
esc = lambda s: s.replace('\\', '\\\\')
with open(dest, 'w') as f:
    f.write('kotlin.sources=' + esc(','.join(sorted(keep))) + '\n')
    # Room's kapt generates its own Database_Impl for Database.kt; the project holds one
    # (src/main/java/.../lismobookstore/Database_Impl.java), so kapt does not read the project's copy
    # and the generated one is deleted before javac (pom: drop-generated-database-impl)
    own_impl = os.path.join(base, 'src/main/java/com/lanretix/android/lismobookstore/data/dataservice/sql/lismobookstore/Database_Impl.java')
    f.write('kapt.sources=' + esc(','.join(sorted(k for k in keep if k != own_impl))) + '\n')
EOT
