#!/bin/sh
# Builds the native stand-ins (lib*.so) with gcc: build.sh <output folder> <JDK home>
set -e
out=${1:-target/native}
jdk=${2:-$JAVA_HOME}
mkdir -p "$out"
for n in MaFpsMake2DCodeJni MaFpsMake2DCodeAIJni MaFpsMake2DCodeRdJni; do
  gcc -shared -fPIC -O2 -Wall -I"$jdk/include" -I"$jdk/include/linux" -o "$out/lib$n.so" "$(dirname "$0")/$n.c"
done
