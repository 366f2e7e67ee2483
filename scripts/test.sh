#!/bin/bash
# Builds the plug-in, assembles the IDE and runs every test inside the started workbench (a fresh workspace);
# prints a closing "N passed, N failed" line and exits non-zero on a failure. Needs a display (xvfb-run -a).
# RENRETRO_TESTS_EXCLUDE: test classes left out (see README).
set -uo pipefail
cd "$(dirname "$0")/.."
mvn -q -B package || exit 1
scripts/assemble.sh || exit 1
E=target/eclipse; W=target/test-workspace
rm -rf $W
EXCLUDE=${RENRETRO_TESTS_EXCLUDE-$(sed -n 's/^- `\([A-Za-z]*\)`.*/\1/p' README.md | paste -sd,)}
timeout ${TIMEOUT:-1800} java -Xmx2g -Drenretro.tests.exclude="$EXCLUDE" -jar $E/tools/org.eclipse.equinox.launcher-1.6.900.jar \
  -install $E -configuration $E/configuration -clean -data $W -consoleLog -application com.renretro.structureviews.tests
rc=$?
[ -s $W/.metadata/.log ] && { echo "--- $W/.metadata/.log:"; cat $W/.metadata/.log; }
exit $rc
