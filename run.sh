#!/usr/bin/env bash
# Starts the mod on the host stand-ins through the stand-in Fabric loader: ./run.sh client|server
# The run (game) directory is NOVA_GAME_DIR (default: run/); commands are read from standard input.
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q -o install -DskipTests 2>/dev/null || mvn -B -q install -DskipTests
mvn -B -q -o -pl mod dependency:build-classpath -Dmdep.outputFile=target/classpath.txt >/dev/null 2>&1 \
	|| mvn -B -q -pl mod dependency:build-classpath -Dmdep.outputFile=target/classpath.txt >/dev/null
game_dir=${NOVA_GAME_DIR:-run}
mkdir -p "$game_dir"
# The outside services are the stand-ins on this machine (see "Outside services" in the README).
exec java -Djava.awt.headless=true -Dnova.gameDir="$game_dir" \
	-Dnova.cosmeticsApi=http://127.0.0.1:8787 -Dnova.modrinthApi=http://127.0.0.1:8788/v2 ${NOVA_JAVA_OPTS:-} \
	-cp "mod/target/classes:$(cat mod/target/classpath.txt)" net.fabricmc.loader.impl.launch.NovaLauncher "$@"
