#!/bin/bash
# Runs a main class of the suite on the build's classpath: ./run.sh CLASS [ARGS...]
# Builds first when target/classes is missing or older than pom.xml (mvn -B -q compile).
set -e
cd "$(dirname "$0")"
export JAVA_HOME=${JAVA_HOME:-$(ls -d /usr/lib/jvm/temurin-25-jdk-* | head -1)}
if [ ! -f target/classpath.txt ] || [ pom.xml -nt target/classpath.txt ]; then
    mvn -q -B dependency:build-classpath -Dmdep.outputFile=target/classpath.txt >&2
fi
if [ ! -d target/classes ] || [ pom.xml -nt target/classes ]; then
    mvn -q -B compile >&2
fi
exec "$JAVA_HOME/bin/java" -cp "target/classes:$(cat target/classpath.txt)" "$@"
