#!/usr/bin/env bash
# Builds the plug-in and runs its tests inside the Eclipse workbench, under Xvfb.
# Tycho needs Maven 3.9: on first use it is fetched into .tools/ with the system's Maven.
set -euo pipefail
cd "$(dirname "$0")"
maven=.tools/apache-maven-3.9.11
if [ ! -x "$maven/bin/mvn" ]; then
  mkdir -p .tools
  # Run from .tools/, which holds no pom, so the system's Maven does not load Tycho.
  (cd .tools && mvn -B -q dependency:copy -Dartifact=org.apache.maven:apache-maven:3.9.11:tar.gz:bin -DoutputDirectory=. \
    && tar xzf apache-maven-3.9.11-bin.tar.gz && rm apache-maven-3.9.11-bin.tar.gz)
fi
xvfb-run -a -s "-screen 0 1280x1024x24" "$maven/bin/mvn" -B clean verify "$@"
