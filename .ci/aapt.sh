#!/bin/bash
# Build step run by Maven (generate-sources): unpacks each AAR dependency into the class folders
# and makes R classes and target/resources.ap_ with Debian's aapt.
set -e
T=target; X=$T/aar; R=$T/generated-sources/r
rm -rf $X $R $T/classes $T/test-classes; mkdir -p $X $R $T/classes $T/test-classes
args=(); pkgs=()
while IFS=: read -r g a t v s p; do
  [ -f "$p" ] || continue
  d=$X/$g.$a; unzip -qo "$p" -d $d
  out=$T/classes; [ "$s" = test ] && out=$T/test-classes
  for j in $d/classes.jar $d/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $out; done
  if [ -d $d/res ]; then
    find $d/res -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g; s#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
    find $d/res -path '*/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
    args+=(-S $d/res)
  fi
  [ -d $d/assets ] && args+=(-A $d/assets)
  if [ -s $d/R.txt ]; then pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)); fi
done < <(sed 's/^ *//' $T/aars.txt)
IFS=:; extra="${pkgs[*]}"; unset IFS
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${args[@]}" -A src/main/assets --extra-packages "$extra" -J $R -F $T/resources.ap_
