#!/usr/bin/env bash
# Monta um JMeter 2.7 em target/jmeter (mvn package: o jar do plug-in em lib/ext, as dependências em lib/)
# e o inicia com as flags que o Java 17 exige. Sem argumentos abre a GUI; os argumentos vão para o JMeter.
set -e
cd "$(dirname "$0")"
[ -f target/jmeter/lib/ext/jmeter-ext-1.0.jar ] || mvn -B -q package -DskipTests
mkdir -p target/jmeter/lib/junit
OPENS=$(sed -n 's:.*<java17.opens>\(.*\)</java17.opens>.*:\1:p' pom.xml)
exec java $OPENS -jar target/jmeter/bin/ApacheJMeter.jar "$@"
