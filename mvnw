#!/bin/sh
# Runs Maven 3.9.16, which Tycho 4 needs, fetching it once with the machine's mvn.
M=$HOME/.m2/apache-maven-3.9.16
if [ ! -x "$M/bin/mvn" ]; then
	(cd /tmp && mvn -q dependency:copy -Dartifact=org.apache.maven:apache-maven:3.9.16:tar.gz:bin -DoutputDirectory="$HOME/.m2") &&
		tar xzf "$M-bin.tar.gz" -C "$HOME/.m2" || exit 1
fi
exec "$M/bin/mvn" "$@"
