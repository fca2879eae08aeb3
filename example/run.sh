#!/bin/bash
# Builds the library, starts the data server stand-in with the sample data on a free local port,
# runs the example against it, and stops the stand-in.
set -eo pipefail
cd "$(dirname "$0")/.."
mvn -q -B -DskipTests compile 2>&1 | sed "s/\x1b\[0m//g"
log=$(mktemp)
java stubs/DataServer.java stubs/sample.data 0 > "$log" &
server=$!
trap 'kill $server 2>/dev/null; rm -f "$log"' EXIT
until grep -q "^Data server stand-in on" "$log"; do
	kill -0 $server 2>/dev/null || { cat "$log"; exit 1; }
	sleep 0.2
done
url=$(sed -n 's/^Data server stand-in on \([^ ]*\).*/\1/p' "$log")
java -cp target/classes example/Example.java "$url"
