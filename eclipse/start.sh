#!/bin/bash
# Start the Eclipse IDE with MivaRex in it (built by `mvn -B install` into eclipse/runtime/target/eclipse).
#
#   eclipse/start.sh [--xvfb] [--bundle JAR]... [WORKSPACE] [-- JVM-OPTION...]
#
# WORKSPACE   workspace folder (default ~/mivarex-workspace)
# --xvfb      start a private Xvfb and use it (otherwise DISPLAY must be set)
# --bundle    add one more bundle (used by tests/workbench/run.sh for the test bundle)
# Every run gets a fresh configuration area. The stand-in keeps its model in $MIVAREX_STANDIN_HOME
# (default: WORKSPACE-standin). The login/server dialogs write acclient.cnf next to the client, so the run
# gets its own client folder $MIVAREX_STANDIN_HOME/bin (links to stubs/bin/mivarex and acdiffgui, a copy of
# acclient.cnf, also MIVAREX_BIN and the working directory); the plug-in customization points the preference
# mivarex.command.executable there. Env: JAVA (default java, 17+), MIVAREX_EXECUTABLE (other client, used as is).
set -euo pipefail
HERE=$(cd "$(dirname "$0")" && pwd)
ROOT=$(dirname "$HERE")
EH=$HERE/runtime/target/eclipse
XVFB= WS= BUNDLES=()
while [ $# -gt 0 ]; do
  case $1 in
    --xvfb) XVFB=1 ;;
    --bundle) BUNDLES+=("$(readlink -f "$2")"); shift ;;
    --) shift; break ;;
    -h|--help) sed -n '2,14p' "$0"; exit 0 ;;
    -*) echo "unknown option $1 (see --help)" >&2; exit 2 ;;
    *) WS=$1 ;;
  esac
  shift
done
if [ ! -f "$EH/configuration/config.ini" ]; then
  echo "Eclipse runtime not built yet: run 'mvn -B install -DskipTests' in $ROOT" >&2; exit 1
fi
WS=$(readlink -m "${WS:-$HOME/mivarex-workspace}")
export MIVAREX_STANDIN_HOME=${MIVAREX_STANDIN_HOME:-$WS-standin}
mkdir -p "$WS" "$MIVAREX_STANDIN_HOME"
if [ -z "${MIVAREX_EXECUTABLE:-}" ]; then   # own client folder: nothing is written into stubs/bin
  export MIVAREX_BIN=$MIVAREX_STANDIN_HOME/bin
  mkdir -p "$MIVAREX_BIN"
  ln -sf "$ROOT/stubs/bin/mivarex" "$ROOT/stubs/bin/acdiffgui" "$MIVAREX_BIN/"
  [ -f "$MIVAREX_BIN/acclient.cnf" ] || cp "$ROOT/stubs/bin/acclient.cnf" "$MIVAREX_BIN/"
fi
MIVAREX=${MIVAREX_EXECUTABLE:-$MIVAREX_BIN/mivarex}
[ -x "$MIVAREX" ] || echo "warning: no MivaRex client at $MIVAREX" >&2
CNF=$(dirname "$MIVAREX")/acclient.cnf
grep -qs '^SERVERS = localhost' "$CNF" || echo "warning: $CNF does not offer a localhost server" >&2
cd "$(dirname "$MIVAREX")"   # Ws-Server.xml is written to the working directory

XPID=
CONF=$(mktemp -d "${TMPDIR:-/tmp}/mivarex-eclipse-config.XXXXXX")
cleanup() { rm -rf "$CONF"; if [ -n "$XPID" ]; then kill "$XPID" 2>/dev/null || true; fi; }
trap cleanup EXIT
if [ -n "$XVFB" ]; then
  command -v Xvfb >/dev/null || { echo "Xvfb is not installed (apt-get install xvfb)" >&2; exit 1; }
  Xvfb -displayfd 3 -screen 0 1600x1000x24 -nolisten tcp 3>"$CONF/display" >/dev/null 2>&1 & XPID=$!
  for _ in $(seq 100); do [ -s "$CONF/display" ] && break; sleep 0.1; done   # Xvfb picks a free display
  [ -s "$CONF/display" ] || { echo "Xvfb did not start" >&2; exit 1; }
  export DISPLAY=:$(head -n 1 "$CONF/display")
  echo "Xvfb on $DISPLAY (screenshot: DISPLAY=$DISPLAY import -window root shot.png)"
elif [ -z "${DISPLAY:-}" ]; then
  echo "No display: DISPLAY is not set. Run from a desktop session, or add --xvfb to use a private Xvfb." >&2
  exit 3
fi

# fresh configuration area: config.ini (+ extra bundles) and the plug-in customization
if [ ${#BUNDLES[@]} -gt 0 ]; then
  EXTRA=$(printf 'reference:file:%s,' "${BUNDLES[@]}")
  sed "s|^osgi.bundles=|&$EXTRA|" "$EH/configuration/config.ini" > "$CONF/config.ini"
else
  cp "$EH/configuration/config.ini" "$CONF/"
fi
printf 'com.mivarex.ide.eclipse/mivarex.command.executable=%s\n' "$MIVAREX" > "$CONF/plugin_customization.ini"

echo "workspace $WS, stand-in model $MIVAREX_STANDIN_HOME, client $MIVAREX"
"${JAVA:-java}" -Declipse.pluginCustomization="$CONF/plugin_customization.ini" "$@" \
  -jar "$EH/plugins/org.eclipse.equinox.launcher.jar" \
  -install "$EH" -configuration "$CONF" -data "$WS" -consoleLog &
JPID=$!
trap 'kill $JPID 2>/dev/null' INT TERM   # stop Eclipse (and then Xvfb) when this script is stopped
RC=0; wait $JPID || RC=$?
while kill -0 $JPID 2>/dev/null; do RC=0; wait $JPID || RC=$?; done
exit $RC
