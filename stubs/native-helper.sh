#!/bin/sh
# Stand-in for the native helper program that NativeObjectImpl starts and
# talks to (com.installshield.wizard.platform.common.util.NativeObjectImpl).
# It speaks the same line protocol: a magic line and a version line, then one
# request line `name "p1" "p2" ...` per call and one reply line on stdout;
# a failure replies ERROR with its reason on one line of stderr; `stop` ends it.

getFileOwner() {
    if r=$(stat -c %U "$1" 2>&1); then echo "$r"; else echo ERROR; echo "$r" | head -n 1 >&2; fi
}

setFileOwner() {
    if r=$(chown "$2" "$1" 2>&1); then echo OK; else echo ERROR; echo "$r" | head -n 1 >&2; fi
}

stop() {
    exit 0
}

echo 829498192872947
echo 1
while read line; do
    eval "$line" || echo ERROR
done
