#!/usr/bin/env bash
# Starts the Notes client stand-in with the bookmarks plug-in: an Equinox runtime with every bundle that the build
# gathered in runtime/target/plugins, a fresh configuration each run, and the stand-in host application.
#   ./notes-client.sh [bookmarks file]   the client, over stubs/bookmarks.txt unless a file is given
#   ./notes-client.sh --test             the test application, running the test classes of the test bundle
# NOTES_EXPLORER (default "enabled") is passed as -Dnotes.explorer; NOTES_DATA names the workspace folder.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
target=$here/runtime/target
plugins=$target/plugins
test=false
if [ "${1:-}" = "--test" ]; then test=true; shift; fi
default=$here/stubs/bookmarks.txt
[ "$test" = true ] && default=$here/src/test/resources/bookmarks.txt
bookmarks=$(realpath "${1:-$default}")
[ -d "$plugins" ] || { echo "no $plugins: build first with mvn -B package" >&2; exit 2; }

if [ -z "${DISPLAY:-}" ] && [ -z "${NOTES_NO_XVFB:-}" ]; then
  exec env NOTES_NO_XVFB=1 xvfb-run -a -s "-screen 0 1280x1024x24" bash "$0" "$@" $([ $test = true ] && echo --test)
fi

jars="$(ls "$plugins"/*.jar) $(ls "$target"/*-batik.jar)"
app=com.ibm.notes.client.host.application
props=()
if [ $test = true ]; then
  tests=$(ls "$target"/com.ibm.notes.client.bookmarks.tests-*.jar | grep -v batik)
  jars="$jars $tests"
  app=com.ibm.notes.client.bookmarks.tests.testapplication
  classes=$(unzip -Z1 "$tests" | grep -E 'Test\.class$' | grep -v '\$' | sed 's/\.class$//; s#/#.#g' | paste -sd, -)
  props+=("-Dtest.classes=${TEST_CLASSES:-$classes}")
  data=$(mktemp -d)
else
  data=${NOTES_DATA:-$target/workspace}
fi

conf=$(mktemp -d)
bundles=""
for j in $jars; do
  name=$(basename "$j")
  case "$name" in org.eclipse.osgi-*|org.eclipse.equinox.launcher-*) continue ;; esac
  unzip -p "$j" META-INF/MANIFEST.MF 2>/dev/null | grep -c '^Bundle-SymbolicName' > /dev/null || continue
  case "$name" in
    org.eclipse.equinox.common-*|org.apache.felix.scr-*|org.eclipse.equinox.event-*) level="@2:start" ;;
    org.eclipse.core.runtime-*) level="@start" ;;
    *) level="" ;;
  esac
  bundles="$bundles${bundles:+,}reference:file:$j$level"
done
cat > "$conf/config.ini" <<INI
osgi.bundles=$bundles
osgi.bundles.defaultStartLevel=4
eclipse.application=$app
org.osgi.framework.system.packages.extra=javax.servlet,javax.servlet.http,javax.servlet.jsp,org.apache.commons.beanutils,org.jdom,org.jdom.input
INI

java -Dnotes.explorer="${NOTES_EXPLORER:-enabled}" -Dnotes.bookmarks="$bookmarks" "${props[@]}" \
  -Dosgi.framework="file:$(ls "$plugins"/org.eclipse.osgi-*.jar)" \
  -jar "$(ls "$plugins"/org.eclipse.equinox.launcher-*.jar)" \
  -configuration "$conf" -data "$data" -consoleLog
