#!/bin/bash
# Builds the plug-in, assembles the IDE and starts it with the plug-in installed on a workspace folder.
# usage: scripts/ide.sh [workspace-folder]   (default target/workspace; needs a display, e.g. xvfb-run -a or DISPLAY=:99)
set -euo pipefail
cd "$(dirname "$0")/.."
WS=$(mkdir -p "${1:-target/workspace}" && cd "${1:-target/workspace}" && pwd)
mvn -q -B package
scripts/assemble.sh
E=target/eclipse
exec java -Xmx2g -jar $E/tools/org.eclipse.equinox.launcher-1.6.900.jar -install $E \
  -configuration $E/configuration -clean -data "$WS" -consoleLog -application org.eclipse.ui.ide.workbench
