#!/bin/bash
# Runs the workbench tests: the Eclipse runtime (eclipse/runtime/target/eclipse) plus the test bundle,
# under a private Xvfb, with a fresh workspace, stand-in model folder and configuration area for each
# test class (classes do not see each other's projects, sessions or stand-in model).
#   tests/workbench/run.sh [TEST-CLASS-REGEX]     (after mvn -B install; e.g. run.sh 'PluginStartup.*')
# Prints the failures and the closing line "N passed, N failed"; exits non-zero unless all passed.
# MIVAREX_TESTS_KEEP=1 keeps the temp folders (workspace, stand-in model, log).
set -u
HERE=$(cd "$(dirname "$0")" && pwd)
JAR=$HERE/target/com.mivarex.ide.eclipse.tests.jar
[ -f "$JAR" ] || { echo "test bundle not built: $JAR (mvn -B install)"; exit 1; }
PASSED=0 FAILED=0

run_class() {  # $1: regex of the test class names run in one workbench; $2: retry once on failure
  local TMP RC START OK=0 P F
  TMP=$(mktemp -d "${TMPDIR:-/tmp}/mivarex-workbench-tests.XXXXXX")
  mkdir -p "$TMP/home"
  START=$(date +%s)
  MIVAREX_STANDIN_HOME=$TMP/standin MIVAREX_HOME=$TMP/home \
    env -u DISPLAY timeout 900 "$HERE/../../eclipse/start.sh" --xvfb --bundle "$JAR" "$TMP/workspace" -- \
    -Dmivarex.tests.result="$TMP/result.txt" -Dmivarex.tests.filter="$1" > "$TMP/workbench.log" 2>&1
  RC=$?
  echo "== $1: workbench exit code $RC after $(($(date +%s) - START)) s"
  if [ -f "$TMP/result.txt" ]; then cat "$TMP/result.txt"; else echo "no result: see the workbench log"; fi
  local LAST; LAST=$(tail -n 1 "$TMP/result.txt" 2>/dev/null)
  P=0 F=1
  [[ $LAST =~ ^([0-9]+)\ passed,\ ([0-9]+)\ failed$ ]] && P=${BASH_REMATCH[1]} F=${BASH_REMATCH[2]}
  [ "$F" = 0 ] && [ $RC -eq 0 ] || { OK=1; [ "$F" = 0 ] && F=1; }
  if [ $OK -ne 0 ] || [ -n "${MIVAREX_TESTS_KEEP:-}" ]; then
    echo "----- workbench log ($TMP/workbench.log) -----"; grep -v '^\s*at \|^SWT SessionManagerDBus\|^\[tests\]' "$TMP/workbench.log" | tail -n 60
  else
    rm -rf "$TMP"
  fi
  if [ $OK -ne 0 ] && [ -n "${2:-}" ]; then
    # GUI tests under a loaded machine can time out: a failed class gets one more run in a fresh workbench
    echo "== $1 failed: running it once more"; run_class "$1"
  else
    PASSED=$((PASSED + P)); FAILED=$((FAILED + F))
  fi
}

for CLASS in $(jar tf "$JAR" | sed -n 's|^.*/\([A-Za-z0-9_]*Test\)\.class$|\1|p' | sort); do
  [[ $CLASS =~ ^(${1:-.*})$ ]] && run_class "$CLASS" retry
done
echo "$PASSED passed, $FAILED failed"
[ $FAILED -eq 0 ] && [ $PASSED -gt 0 ]
