#!/usr/bin/env bash
# Stand-in for the Commodore Plus/4 that runs the receiver: not the real machine, only its far end
# of the cable. socat makes a virtual null-modem pair: the program opens PORT, a /dev link that
# jSSC lists, and this script reads the other end as the receiver does. Each file arrives as its
# name up to a zero byte ("MYGAME-FINAL,P,W"), a 4-byte big-endian size, then that many bytes; it is
# saved in DIR under the name before the first comma, and one line tells its name and size.
# A pty has no modem lines, so the program reads CTS as off. Runs as root until stopped.
# Usage: bash stubs/plus4-receiver.sh [PORT] [DIR]    (defaults: /dev/ttyUSB0 and ./received)
set -u
port=${1:-/dev/ttyUSB0}
dir=${2:-received}
mkdir -p "$dir"

receive() {
    while IFS= read -r -d '' name; do
        size=$((16#$(head -c 4 | od -An -tx1 | tr -d ' \n')))
        head -c "$size" > "$dir/${name%%,*}"
        echo "${name%%,*}: $size bytes"
    done
}

socat -u "pty,rawer,link=$port,wait-slave" STDOUT | receive &
trap 'kill $(jobs -p) 2>/dev/null; rm -f "$port"' EXIT
trap 'exit 0' INT TERM
until [ -e "$port" ]; do sleep 0.1; done
# Holding the port open here keeps the pair up while the program opens and closes its end.
exec 3<"$port"
echo "Receiver on $port, saving to $dir"
wait
