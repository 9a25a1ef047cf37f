#!/usr/bin/env bash
# Starts the reader in MicroEmulator's window (./start.sh reader) or runs the debug MIDlet
# headless on a sample book (./start.sh debug). The phone's home (record stores, memory card
# root E:) is target/phone.
set -euo pipefail
cd "$(dirname "$0")"
[ -f target/classes/xml/main.xml ] || mvn -B -q package -DskipTests
[ -f target/phone.cp ] || mvn -B -q dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/phone.cp
CP="$(cat target/phone.cp):target/classes"
HOME_DIR="$PWD/target/phone"
CARD="$HOME_DIR/.microemulator/filesystem"
mkdir -p "$CARD/E:"
case "${1:-reader}" in
reader)
	PORT=${PORT:-8765}
	java stubs/catalog/CatalogServer.java "$PORT" &
	SERVER=$!
	trap 'kill $SERVER' EXIT
	RUN=""
	[ -n "${DISPLAY:-}" ] || RUN="xvfb-run -a"
	$RUN java -Duser.home="$HOME_DIR" -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$PORT" -cp "$CP" \
		org.microemu.app.Main --resizableDevice 240 320 --impl org.microemu.cldc.file.FileSystem \
		--appclassloader system ru.dordaria.kuix.Dordaria
	;;
debug)
	mkdir -p "$CARD/E"
	cp stubs/catalog/data/book1.fb2 "$CARD/E/3"
	LOG=target/debug-midlet.log
	java -Djava.awt.headless=true -Duser.home="$HOME_DIR" -cp "$CP" org.microemu.app.Headless \
		--impl org.microemu.cldc.file.FileSystem --appclassloader system ru.dordaria.debug.DebugMidlet >"$LOG" 2>&1 &
	PID=$!
	for i in $(seq 60); do grep -q "Converter operation \(success\|error\)" "$LOG" && break; sleep 1; done
	kill $PID
	grep "Converter operation" "$LOG"
	ls -l "$CARD/E"
	;;
esac
