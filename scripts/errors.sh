#!/usr/bin/env bash
# Compiles every file under src/main/java, the pom's not-built list included, and prints the
# compile errors grouped per file (Kotlin's first; javac's appear once Kotlin compiles).
# Usage: scripts/errors.sh [-v]   (-v: the errors themselves, not only their count per file)
# BUILD_DIR=<dir> builds in another folder than target/.
cd "$(dirname "$0")/.." || exit 1
out=${BUILD_DIR:-$PWD/target}
mkdir -p "$out"
mvn -B -q -DskipTests -Dall=true -Dfail.on.error=false -Dbuild.dir="$out" compile 2>&1 | sed "s/\x1b\[[0-9;]*m//g" > "$out/errors.log"
grep -E '^\[ERROR\] (file://)?/' "$out/errors.log" \
  | sed -nE 's#^\[ERROR\] (file://)?'"$PWD"'/(src/main/java|'"${out#$PWD/}"'/src-main)/([^: ]+\.(kt|java))#\3#p' > "$out/errors.txt"
if [ "$1" = -v ]; then sort -s -k1,1 "$out/errors.txt"; else grep -oE '^[^: ]+' "$out/errors.txt" | sort | uniq -c | sort -rn; fi
echo "$(grep -oE '^[^: ]+' "$out/errors.txt" | sort -u | wc -l) files with errors ($(wc -l < "$out/errors.txt") errors); log: $out/errors.log"
