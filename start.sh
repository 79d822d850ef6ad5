#!/usr/bin/env bash
# Starts the program here: the replacement server from stubs/, then the app under Robolectric from
# its launcher intent. Screenshots of the screens shown go to target/screens/.
set -euo pipefail
cd "$(dirname "$0")"
port=${PORT:-8090}
mvn -q -B -ntp test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
java -cp "target/classes:$(cat target/classpath.txt)" stubserver.ReplacementServer "$port" target/server-data &
server=$!
trap 'kill $server' EXIT
for _ in $(seq 50); do (exec 3<>/dev/tcp/127.0.0.1/$port) 2>/dev/null && break; sleep 0.2; done
mvn -B -ntp surefire:test -Dtest=AppStart -Deduai.server=http://127.0.0.1:$port/
ls target/screens
