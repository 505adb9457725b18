#!/bin/sh
# Restart script of the sample application (stand-in): it records each call
# in reinicios.log beside the application's version.txt.
echo "$(date '+%Y-%m-%d %H:%M:%S') ${1:-reiniciar}" >> "$(dirname "$0")/../reinicios.log"
echo "aplicacion: ${1:-reiniciar}"
