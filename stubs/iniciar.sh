#!/usr/bin/env bash
# Inicia o programa (App.main) com todos os substitutos de stubs/, numa rede propria (stubs/rede.sh, como root):
#  - ECU por USB: org.usb4java.javax.Services e stubs.ecu (no classpath antes do usb4java-javax)
#  - unidade remota no cabo USB (remoto): com.fazecast.jSerialComm e stubs.remoto, no programa (classpath antes
#    do jSerialComm); Enter no terminal tira e poe o cabo de novo
#  - API da nuvem: stubs.api.ServidorApi em https://api.service.example (127.0.0.2:443)
#  - host de atualizacao: stubs.atualizacao.ServidorAtualizacao em http/https://update.fabricante.example (127.0.0.3)
#  - SMTP: o DebuggingServer do Python em smtp.office365.com:587 (127.0.0.4), sem STARTTLS nem AUTH
#  - unidade remota: stubs.remoto.UnidadeRemota na porta 41230 (rede local 10.77.0.2 e internet 127.0.0.5),
#    com o STUN em 127.0.0.7:3478, que o programa deriva dos enderecos de stun1/stun2.iot.example
# Os nomes vao para esses enderecos por um hosts file (-Djdk.net.hosts.file); o certificado dos
# substitutos HTTPS e feito com keytool a cada inicio.
# Uso: stubs/iniciar.sh [gas|speed|remoto|nenhum] [senha da ECU, 0000 = sem senha]   (nenhum: sem ECU no USB)    Sem tela: xvfb-run -a stubs/iniciar.sh
set -euo pipefail
cd "$(dirname "$0")/.."
if [ "${REDE_WGN:-}" != "1" ]; then
    mvn -B -q test-compile
    mvn -B -q dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
    exec stubs/rede.sh "$0" "$@"
fi
T=$(mktemp -d)
trap 'kill $(jobs -p) 2>/dev/null || true; rm -rf "$T"' EXIT
cat > "$T/hosts" <<HOSTS
127.0.0.2 api.service.example
127.0.0.3 update.fabricante.example
127.0.0.4 smtp.office365.com
127.75.85.32 stun1.iot.example
127.32.161.70 stun2.iot.example
HOSTS
keytool -genkeypair -alias substitutos -keyalg RSA -validity 2 -dname CN=substitutos \
    -ext SAN=dns:api.service.example,dns:update.fabricante.example -storetype PKCS12 \
    -keystore "$T/substitutos.p12" -storepass segredo >/dev/null 2>&1
JAVA=(java -Djdk.net.hosts.file="$T/hosts" -cp "target/test-classes:target/classes:$(cat target/classpath.txt)")

python3 -W ignore -m smtpd -n -c DebuggingServer 127.0.0.4:587 &
"${JAVA[@]}" -Dstubs.api.unidade=127.0.0.5:41230 stubs.api.ServidorApi 127.0.0.2 443 "$T/substitutos.p12" segredo &
"${JAVA[@]}" stubs.atualizacao.ServidorAtualizacao 127.0.0.3 80 443 "$T/substitutos.p12" segredo &
"${JAVA[@]}" stubs.remoto.UnidadeRemota 0.0.0.0,127.0.0.5 41230 3478 &
sleep 3
"${JAVA[@]}" -Djavax.net.ssl.trustStore="$T/substitutos.p12" -Djavax.net.ssl.trustStorePassword=segredo \
    -Dstubs.ecu.modelo="${1:-gas}" -Dstubs.ecu.senha="${2:-0000}" br.com.galnotix.ecofuelmanager.App
