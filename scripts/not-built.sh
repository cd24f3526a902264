#!/usr/bin/env bash
# Works out the pom's not.built list anew: starting from every file under src/main/java, it
# compiles and leaves out each file with an error, again and again, until what is left compiles.
# Then it writes the list into pom.xml.
# BUILD_DIR=<dir> builds in another folder than target/.
cd "$(dirname "$0")/.." || exit 1
out=${BUILD_DIR:-$PWD/target}
mkdir -p "$out"
: > "$out/not-built.txt"
for i in $(seq 1 40); do
  mvn -B -q -DskipTests -Dfail.on.error=false -Dbuild.dir="$out" \
    -Dnot.built="$(tr '\n' ' ' < "$out/not-built.txt")" compile 2>&1 | sed "s/\x1b\[[0-9;]*m//g" > "$out/not-built.log"
  sed -nE 's#^\[ERROR\] (file://)?'"$PWD"'/(src/main/java|'"${out#$PWD/}"'/src-main)/([^: ]+\.(kt|java)).*#\3#p' \
    "$out/not-built.log" | sort -u > "$out/new.txt"
  echo "round $i: $(wc -l < "$out/new.txt") more files left out, $(wc -l < "$out/not-built.txt") before"
  if [ ! -s "$out/new.txt" ]; then
    if grep -q '^\[ERROR\]' "$out/not-built.log"; then grep '^\[ERROR\]' "$out/not-built.log" | head; exit 1; fi
    break
  fi
  sort -u "$out/not-built.txt" "$out/new.txt" -o "$out/not-built.txt"
done
python3 - "$out/not-built.txt" <<'PY'
import re, sys
files = open(sys.argv[1]).read().split()
pom = open("pom.xml").read()
body = "".join("      %s\n" % f for f in files)
pom = re.sub(r"(<not\.built>\n).*?(    </not\.built>)", lambda m: m.group(1) + body + m.group(2), pom, flags=re.S)
open("pom.xml", "w").write(pom)
print("%d files in the not.built list" % len(files))
PY
