#!/bin/bash
# Builds into OUTDIR the three native libraries that io.gallero.payformscanner.PayFormScanner loads:
# lept (a link to this machine's Leptonica), the tess stand-in over this machine's libtesseract, and the
# engine stand-in, under the name the loader asks for it by. Usage: build.sh OUTDIR
set -e
out=$(mkdir -p "$1" && cd "$1" && pwd)
cd "$(dirname "$0")"
jdk=$(ls -d /usr/lib/jvm/java-17-openjdk-* | head -1)
engine=$(grep -o 'loadLibrary("[^"]*")' ../../src/main/java/io/gallero/payformscanner/PayFormScanner.java | sed -n 3p | cut -d'"' -f2)
ln -sf "$(readlink -f "$(gcc -print-file-name=liblept.so)")" "$out/liblept.so"
gcc -shared -fPIC -O2 -Wall -o "$out/libtess.so" tess.c $(pkg-config --cflags --libs lept tesseract)
gcc -shared -fPIC -O2 -Wall -I"$jdk/include" -I"$jdk/include/linux" -o "$out/lib$engine.so" engine.c \
    $(pkg-config --cflags lept) -L"$out" -ltess -llept -Wl,-rpath,'$ORIGIN'
