#!/usr/bin/env bash
# Compiles every file under src/main/java, the pom's not-built list included, and prints the
# compile errors grouped per file (Kotlin's first; javac's appear once Kotlin compiles).
# Usage: scripts/errors.sh [-v]   (-v: the errors themselves, not only their count per file)
cd "$(dirname "$0")/.." || exit 1
mkdir -p target
mvn -B -q -DskipTests -Dall=true -Dfail.on.error=false compile > target/errors.log 2>&1
grep -E '^\[ERROR\] (file://)?/' target/errors.log \
  | sed -nE 's#^\[ERROR\] (file://)?'"$PWD"'/(src/main/java|target/src-main)/([^: ]+\.(kt|java))#\3#p' > target/errors.txt
if [ "$1" = -v ]; then sort -s -k1,1 target/errors.txt; else grep -oE '^[^: ]+' target/errors.txt | sort | uniq -c | sort -rn; fi
echo "$(grep -oE '^[^: ]+' target/errors.txt | sort -u | wc -l) files with errors ($(wc -l < target/errors.txt) errors); log: target/errors.log"
