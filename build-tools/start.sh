#!/usr/bin/env bash
# Starts the app on this machine: builds it, then runs the host (src/test/java/.../host/AppHost),
# which starts the local API replacement, points the app at it and launches the launcher activity
# under Robolectric. Type commands at its prompt (screen, click <id>, type <id> <text>, back,
# wait <seconds>, shot <file.png>, log, quit).
set -euo pipefail
cd "$(dirname "$0")/.."
repo=${MAVEN_REPO:-$HOME/.m2/repository}
mvn -B -q test-compile dependency:build-classpath -Dmaven.repo.local="$repo" \
  -Dmdep.outputFile=target/host.classpath -Dmdep.includeScope=test -Dmdep.excludeTypes=aar >&2
exec java ${JAVA_OPTS:-} --add-opens=java.base/java.io=ALL-UNNAMED -Drobolectric.usePreinstrumentedJars=false -Dmaven.repo.local="$repo" \
  -cp "target/test-classes:target/classes:$(cat target/host.classpath)" com.ixronix.coffee.host.AppHost
