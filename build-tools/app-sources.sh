#!/usr/bin/env bash
# Copies src/main/java into the folder the compilers read, less the files listed in
# build-tools/not-yet.txt (paths relative to src/main/java; files that do not compile yet).
set -euo pipefail
base=$1; out=$2
rm -rf "$out"; mkdir -p "$out"
cp -r "$base/src/main/java/." "$out/"
list="$base/build-tools/not-yet.txt"
if [ -f "$list" ]; then
  while IFS= read -r f; do
    [ -n "$f" ] && [ "${f#\#}" = "$f" ] && rm -f "$out/$f"
  done < "$list"
fi
exit 0
