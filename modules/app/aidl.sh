#!/bin/sh
# Turns the app's .aidl files (the Event Horizon binder interfaces) into Java with Debian's aidl
# (package aidl).
# Usage: aidl.sh AIDL_DIR OUT_DIR
set -e
src=$1; out=$2
rm -rf "$out"; mkdir -p "$out"
for f in $(find "$src" -name '*.aidl'); do
    aidl --lang=java -I "$src" -o "$out" "$f"
done
