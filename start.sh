#!/usr/bin/env bash
# Starts the Eclipse IDE workbench with this plug-in installed, on the runtime that the test
# build resolved (target/work), without the test harness and test bundles.
# Usage: bash start.sh WORKSPACE-FOLDER   (needs a display; without one: xvfb-run -a bash start.sh ...)
set -euo pipefail
cd "$(dirname "$0")"
workspace=$(realpath -m "${1:?usage: bash start.sh WORKSPACE-FOLDER}")
config=target/work/configuration/config.ini
[ -f "$config" ] || bash build.sh
run=target/run
rm -rf "$run" && mkdir -p "$run/configuration"
bundles=$(sed -n 's/^osgi.bundles=//p' "$config" | tr ',' '\n' \
  | grep -vE '/org/eclipse/tycho/|/org/junit/|/org/opentest4j/|/org/apiguardian/|-test-[^/]*\.jar' | paste -sd, -)
{
  grep -vE '^(osgi.bundles|osgi.dev|osgi.install.area)=' "$config"
  echo "osgi.bundles=$bundles"
  echo "eclipse.application=org.eclipse.ui.ide.workbench"
} > "$run/configuration/config.ini"
launcher=$(echo "$bundles" | tr ',' '\n' | grep 'org.eclipse.equinox.launcher' | sed 's/^reference\\:file\\://; s/@.*//')
exec java -jar "$launcher" -install "$run" -configuration "$run/configuration" -data "$workspace" -consoleLog -nosplash
