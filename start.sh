#!/usr/bin/env bash
# Starts the stand-in servers of stubs/ on 127.0.0.1:8620 and the MIDlet in the MicroEmulator
# window with quran-local.jad, and the sound device's stand-in; under Xvfb when there is no display.
set -e
cd "$(dirname "$0")"
mvn -q package -DskipTests dependency:build-classpath -Dmdep.outputFile=target/emulator.cp
(cd stubs && npm install --silent --no-audit --no-fund)
node stubs/server.js &
trap 'kill $!' EXIT
export ALSA_CONFIG_PATH=/usr/share/alsa/alsa.conf:$PWD/stubs/asound-null.conf
run="java -cp $(cat target/emulator.cp):target/quran.jar org.microemu.app.Main zalvovia.Quran --propertiesjad quran-local.jad"
if [ -n "$DISPLAY" ]; then $run; else xvfb-run -a -s "-screen 0 800x600x24" $run; fi
