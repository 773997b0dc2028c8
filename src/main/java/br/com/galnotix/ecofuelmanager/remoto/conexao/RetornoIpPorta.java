package br.com.galnotix.ecofuelmanager.remoto.conexao;

import java.net.InetAddress;

/**
 * Address and port of a server, as resolved by ComunicadorRemoto.getServerIpStun.
 */
public class RetornoIpPorta {

    private final InetAddress ip;
    private final int porta;

    public RetornoIpPorta(InetAddress ip, int porta) {
        this.ip = ip;
        this.porta = porta;
    }

    public InetAddress getIp() {
        return ip;
    }

    public int getPorta() {
        return porta;
    }

}
