#!/bin/sh
# The start command: runs the app under Robolectric with the page's stand-in reading standard input
# (see src/test/java/com/calrovik/kerberos/PageSession.java). Build first: mvn -q install -DskipTests
# Usage: start.sh [ACTIVITY CLASS]   (default: com.calrovik.kerberos.MainActivity)
app=$(cd "$(dirname "$0")" && pwd)
activity=${1:-com.calrovik.kerberos.MainActivity}
exec java -Drobolectric.usePreinstrumentedJars=false -Dpage.activity="$activity" \
    -cp "$app/target/test-classes:$app/target/classes:$(cat "$app/target/test-classpath.txt")" \
    com.calrovik.kerberos.PageSession
