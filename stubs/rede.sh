#!/usr/bin/env bash
# Roda um comando numa rede propria (unshare -n): so o loopback e um par veth 10.77.0.1/24 <-> 10.77.0.2/24.
# A busca de unidades na rede local (broadcast na porta 41230) fica nesse par e nao sai da maquina.
# Uso: stubs/rede.sh comando [argumentos...]
set -euo pipefail
if [ "${REDE_WGN:-}" != "1" ]; then
    exec unshare -n env REDE_WGN=1 "$0" "$@"
fi
ip link set lo up
ip link add wgn0 type veth peer name wgn1
ip addr add 10.77.0.1/24 broadcast 10.77.0.255 dev wgn0
ip addr add 10.77.0.2/24 broadcast 10.77.0.255 dev wgn1
ip link set wgn0 up
ip link set wgn1 up
exec "$@"
