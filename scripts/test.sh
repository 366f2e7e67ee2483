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
# the first commit's tests whose data or expectations are hidden (README lists each with its reason)
HIDDEN=BundleResourceTest,DiagramDrawingTests,SetupProjectTest,DiagramTypeTest,ModelTypeDisplayNameTest,\
DiagramModelTest.testProjectLoad,DiagramModelTest.testResourceLookup,DiagramModelTest.testMultipleListeners,\
DiagramModelTest.testFirstType,DiagramModelTest.testTypeArray,StructureViewTest.testElementCountMessages,\
StructureViewTest.testSingleElement,StructureViewTest.testStaleTimestamp,StructureViewTest.testRemoveElementsOnUiThread,\
StructureViewTest.testCompilationUnitCreateDelete,StructureViewTest.testMoveElement
EXCLUDE=${RENRETRO_TESTS_EXCLUDE-$HIDDEN}
timeout ${TIMEOUT:-1800} java -Xmx2g -Drenretro.tests.exclude="$EXCLUDE" -jar $E/tools/org.eclipse.equinox.launcher-1.6.900.jar \
  -install $E -configuration $E/configuration -clean -data $W -consoleLog -application com.renretro.structureviews.tests \
  2>&1 | tee target/test.log
rc=${PIPESTATUS[0]}
[ -s $W/.metadata/.log ] && { echo "--- $W/.metadata/.log:"; cat $W/.metadata/.log; }
# the closing line again, after the workspace log
grep -E '^[0-9]+ passed, [0-9]+ failed' target/test.log | tail -1 || echo "0 passed, 1 failed"
exit $rc
