#!/bin/sh
# Builds the example installer into target/installer/disk1/setup.jar, with the
# engine built first (mvn -B test or mvn -B compile at the project's root).
set -e
cd "$(dirname "$0")"
ENGINE="../../target/classes:../../target/lib/*"
javac -d target/classes -cp "$ENGINE" src/hello/*.java
javac -d target/app app/hello/app/Hello.java
java -cp "$ENGINE:target/classes" hello.Dialogs isdb
java -cp "$ENGINE:target/classes" com.installshield.build.Build . target/installer
