#!/usr/bin/env bash
# The start: builds if needed, starts the stand-in evaluation server (stubs/) on this machine, runs
# the example host app under Robolectric on URL with the page messages in MESSAGES, then stops the
# server. The server's key is trusted by JVM setting only.
#   usage: example/run.sh URL MESSAGES_FILE
set -euo pipefail
[[ $# -eq 2 ]] || { echo "usage: example/run.sh URL MESSAGES_FILE" >&2; exit 2; }
url=$1
messages=$(cd "$(dirname "$2")" && pwd)/$(basename "$2")
cd "$(dirname "$0")/.."
port=${EVALUATION_PORT:-8443}
keystore=$PWD/target/evaluation-server.p12

mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/example-classpath.txt -Dmdep.includeScope=test
repo=$(mvn -B -q -Dstyle.color=never help:evaluate -Dexpression=settings.localRepository -DforceStdout | sed "s/\x1b\[[0-9;]*m//g")
cp=target/classes:target/test-classes:$(cat target/example-classpath.txt)

java -cp "$cp" stubs.evaluation.EvaluationServer "$port" "$keystore" &
server=$!
trap 'kill $server 2>/dev/null; wait $server 2>/dev/null || true' EXIT
for _ in $(seq 100); do
  (exec 3<>/dev/tcp/127.0.0.1/"$port") 2>/dev/null && break
  sleep 0.2
done

mkdir -p target/tmp
java -Drobolectric.usePreinstrumentedJars=false --add-opens java.base/java.io=ALL-UNNAMED -Drobolectric.offline=true \
  -Drobolectric.dependency.dir="$repo/org/robolectric/android-all/15-robolectric-14663667-2" \
  -Djava.io.tmpdir="$PWD/target/tmp" \
  -Djavax.net.ssl.trustStore="$keystore" -Djavax.net.ssl.trustStorePassword=changeit \
  -Devaluation.url="wss://localhost:$port/audioAnalysis" \
  -cp "$cp" example.ExampleRun "$url" "$messages"
