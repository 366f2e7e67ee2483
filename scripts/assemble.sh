#!/bin/bash
# Assembles an Eclipse 4.34 IDE with JDT from the Maven Central bundles the pom names, plus the built plug-in jar:
# target/eclipse/plugins (every jar named <Bundle-SymbolicName>_<version>.jar), the Equinox launcher, and
# target/eclipse/configuration/config.ini. Plain jars are wrapped as bundles with bnd.
# usage: scripts/assemble.sh  (after mvn package)
set -euo pipefail
cd "$(dirname "$0")/.."
E=target/eclipse; P=$E/plugins; T=$E/tools
if [ ! -f $E/.collected ]; then
  rm -rf $E; mkdir -p $P $T
  mvn -q -B dependency:copy-dependencies -DincludeScope=provided -DoutputDirectory=$P
  mvn -q -B dependency:copy -Dartifact=org.eclipse.platform:org.eclipse.equinox.launcher:1.6.900 -DoutputDirectory=$T
  mvn -q -B dependency:copy -Dartifact=biz.aQute.bnd:biz.aQute.bnd:7.0.0 -DoutputDirectory=$T
  tmp=$(mktemp -d)
  wrap() { # jar-glob bsn [force]
    local f; f=$(ls $P/$1 2>/dev/null | head -1) || true
    [ -n "$f" ] || return 0
    if [ -z "${3:-}" ] && unzip -p "$f" META-INF/MANIFEST.MF | grep -q '^Bundle-SymbolicName'; then return 0; fi
    local base ver; base=$(basename "$f" .jar); ver=$(echo "${base##*-}" | awk -F. '{printf "%d.%d.%d", $1, ($2==""?0:$2), ($3==""?0:$3)}')
    printf 'Bundle-SymbolicName: %s\nBundle-Version: %s\nExport-Package: *;version=%s;-split-package:=merge-first\nImport-Package: *;resolution:=optional\n-nouses: true\n-noextraheaders: true\n' "$2" "$ver" "$ver" > $tmp/$2.bnd
    java -jar $T/biz.aQute.bnd-7.0.0.jar wrap -f -b "$2" -v "$ver" -p $tmp/$2.bnd -o $tmp/$2.jar "$f" >/dev/null
    mv $tmp/$2.jar "$P/$2_$ver.jar" && rm "$f"
  }
  wrap 'batik-css-*.jar' org.apache.batik.css
  wrap 'batik-util-*.jar' org.apache.batik.util
  wrap 'batik-i18n-*.jar' org.apache.batik.i18n
  wrap 'batik-constants-*.jar' org.apache.batik.constants
  wrap 'batik-shared-resources-*.jar' org.apache.batik.shared.resources
  wrap 'xmlgraphics-commons-*.jar' org.apache.xmlgraphics
  wrap 'xml-apis-ext-*.jar' org.w3c.css.sac
  wrap 'commonmark-ext-gfm-tables-*.jar' org.commonmark-gfm-tables
  wrap 'commonmark-0*.jar' org.commonmark
  wrap 'commons-logging-*.jar' org.apache.commons.logging
  wrap 'commons-jxpath-*.jar' org.apache.commons.jxpath force
  wrap 'junit-4*.jar' org.junit
  wrap 'hamcrest-core-*.jar' org.hamcrest.core
  rm -rf $tmp
  for j in $P/*.jar; do
    mf=$(unzip -p "$j" META-INF/MANIFEST.MF | tr -d '\r' | awk '/^ /{sub(/^ /,""); line=line $0; next} {if(line) print line; line=$0} END{print line}')
    bsn=$(echo "$mf" | sed -n 's/^Bundle-SymbolicName: *//p' | cut -d';' -f1 | tr -d ' ')
    ver=$(echo "$mf" | sed -n 's/^Bundle-Version: *//p' | tr -d ' ')
    if [ -z "$bsn" ]; then rm "$j"; continue; fi
    [ "$j" = "$P/${bsn}_${ver:-0.0.0}.jar" ] || mv "$j" "$P/${bsn}_${ver:-0.0.0}.jar"
  done
  touch $E/.collected
fi
rm -f $P/com.renretro.structureviews_*.jar
cp target/com.renretro.structureviews-1.0.0.jar $P/com.renretro.structureviews_1.0.0.jar
entries=()
for j in "$(cd $P && pwd)"/*.jar; do
  bsn=$(basename "$j"); bsn=${bsn%%_*}
  case "$bsn" in
    org.eclipse.osgi|osgi.annotation|org.eclipse.jdt.launching.macosx) continue;;
    org.apache.felix.scr|org.eclipse.equinox.common|org.eclipse.equinox.event) sfx='@2:start';;
    org.eclipse.core.runtime) sfx='@start';;
    *) sfx='';;
  esac
  entries+=("reference:file:$j$sfx")
done
mkdir -p $E/configuration
{ printf 'osgi.bundles='; (IFS=,; echo "${entries[*]}")
  echo "osgi.bundles.defaultStartLevel=4"
  echo "osgi.checkConfiguration=true"
  echo "eclipse.ignoreApp=false"; } > $E/configuration/config.ini
