#!/bin/bash
# Runs the workbench tests: the Eclipse runtime (eclipse/runtime/target/eclipse) plus the test bundle,
# under a private Xvfb, with a fresh workspace, stand-in model folder and configuration area.
#   tests/workbench/run.sh [TEST-CLASS-REGEX]     (after mvn -B install; e.g. run.sh 'PluginStartup.*')
# Prints the failures and the closing line "N passed, N failed"; exits non-zero unless all passed.
# MIVAREX_TESTS_KEEP=1 keeps the temp folder (workspace, stand-in model, log).
set -u
HERE=$(cd "$(dirname "$0")" && pwd)
JAR=$HERE/target/com.mivarex.ide.eclipse.tests.jar
[ -f "$JAR" ] || { echo "test bundle not built: $JAR (mvn -B install)"; exit 1; }
TMP=$(mktemp -d "${TMPDIR:-/tmp}/mivarex-workbench-tests.XXXXXX")
export MIVAREX_STANDIN_HOME=$TMP/standin MIVAREX_HOME=$TMP/home   # no user files touched
mkdir -p "$MIVAREX_HOME"
START=$(date +%s)
env -u DISPLAY timeout 900 "$HERE/../../eclipse/start.sh" --xvfb --bundle "$JAR" "$TMP/workspace" -- \
  -Dmivarex.tests.result="$TMP/result.txt" -Dmivarex.tests.filter="${1:-.*}" > "$TMP/workbench.log" 2>&1
RC=$?
echo "workbench exit code $RC after $(($(date +%s) - START)) s"
if [ -f "$TMP/result.txt" ]; then cat "$TMP/result.txt"; else echo "no result: see the workbench log"; fi
OK=0
tail -n 1 "$TMP/result.txt" 2>/dev/null | grep -qE '^[0-9]+ passed, 0 failed$' && [ $RC -eq 0 ] || OK=1
if [ $OK -ne 0 ] || [ -n "${MIVAREX_TESTS_KEEP:-}" ]; then
  echo "----- workbench log ($TMP/workbench.log) -----"; grep -v '^\s*at \|^SWT SessionManagerDBus\|^\[tests\]' "$TMP/workbench.log" | tail -n 60
else
  rm -rf "$TMP"
fi
exit $OK
