/*
 * Sends and receives UDP datagrams for the remote link over one shared DatagramSocket, which
 * iniciar must create before any method that touches the socket. Each setIp* call turns a raw
 * address and port into one of several named destinations. setIpServidorCnt and setIpBroadcast
 * also make their destination the default that enviar(byte[]) uses. enviar picks a destination by
 * TipoIpEnum for each datagram, while bind connects the socket to one destination until unbind or
 * desconectar. receber and receberComIp wait at most the socket timeout and report a timeout as an
 * empty result instead of an exception.
 */
package br.com.galnotix.ecofuelmanager.remoto.conexao.udp;

import br.com.galnotix.ecofuelmanager.remoto.conexao.IConexaoRemoto;
import br.com.galnotix.ecofuelmanager.remoto.conexao.RespostaRemoto;
import br.com.galnotix.ecofuelmanager.remoto.conexao.TipoIpEnum;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Arrays;

public class UdpConexaoRemoto implements IConexaoRemoto {

    /**
     * Default receive timeout in milliseconds, applied by iniciar; setTimeout can replace it later
     * on the same socket.
     */
    private final int TIMEOUT = 2000;

    private InetAddress ipBroadcast;
    private int portaBroadcast;

    private InetAddress ipServidorApp;
    private int portaServidorApp;

    private InetAddress ipServidorCnt;
    private int portaServidorCnt;

    private InetAddress ipServidorRtr;
    private int portaServidorRtr;

    private InetAddress ipInternoIot;
    private int portaInternaIot;

    private InetAddress ipExternoLocal;
    private int portaExternaLocal;

    private InetAddress ipExternoIot;
    private int portaExternaIot;

    /**
     * Destination used by enviar(byte[]); whichever of setIpServidorCnt, setIpBroadcast or bind
     * ran last decides it, and it is null until one of them runs.
     */
    private TipoIpEnum tipoIpSelecionado;

    /**
     * Shared by every send and receive call; created by iniciar and closed by desconectar, after
     * which enviar drops datagrams silently.
     */
    private DatagramSocket socket;

    @Override
    public byte[] getIpLocal() {
        // A throwaway socket is connected only to learn which local interface routes to the Cnt
        // server; a UDP connect sends nothing, and try-with-resources closes it, so the main
        // socket is untouched. setIpServidorCnt must have run first.
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.connect(this.ipServidorCnt, this.portaServidorCnt);
            return socket.getLocalAddress().getAddress();
        } catch (SocketException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void iniciar() {
        try {
            // Bound to any free local port, which getPortaInterna then reports.
            this.socket = new DatagramSocket();
            socket.setSoTimeout(this.TIMEOUT);
        } catch (SocketException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public int getPortaInterna() {
        return this.socket.getLocalPort();
    }

    @Override
    public void setIpServidorApp(byte[] ip, int porta) {
        try {
            this.ipServidorApp = InetAddress.getByAddress(ip);
            this.portaServidorApp = porta;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void setIpServidorCnt(byte[] ip, int porta) {
        try {
            this.ipServidorCnt = InetAddress.getByAddress(ip);
            this.portaServidorCnt = porta;
            // Makes the Cnt server the default destination of enviar(byte[]).
            this.tipoIpSelecionado = TipoIpEnum.IP_SERVIDOR;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void setIpServidorRtr(byte[] ip, int porta) {
        try {
            this.ipServidorRtr = InetAddress.getByAddress(ip);
            this.portaServidorRtr = porta;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void setIpBroadcast(byte[] ip, int porta) {
        try {
            this.ipBroadcast = InetAddress.getByAddress(ip);
            this.portaBroadcast = porta;
            // Needs the socket from iniciar; broadcast sending is switched on here and switched
            // off again by bind.
            this.socket.setBroadcast(true);
            this.tipoIpSelecionado = TipoIpEnum.IP_BROADCAST;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void setIpExternoLocal(byte[] ip, int porta) {
        try {
            this.ipExternoLocal = InetAddress.getByAddress(ip);
            this.portaExternaLocal = porta;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void setIpInternoIot(byte[] ip, int porta) {
        try {
            this.ipInternoIot = InetAddress.getByAddress(ip);
            this.portaInternaIot = porta;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void setIpExternoIot(byte[] ip, int porta) {
        try {
            this.ipExternoIot = InetAddress.getByAddress(ip);
            this.portaExternaIot = porta;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Não concatena comunicação bluetooth ou udp nesta classe
     * @return
     */
    @Override
    public String getPorta() {
        return "";
    }

    /**
     * Define o tempo máximo de espera em milissegundos pela resposta
     * @param timeout
     */
    @Override
    public void setTimeout(int timeout) {
        try {
            this.socket.setSoTimeout(timeout);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void bind(TipoIpEnum tipoIp){
        try {
            this.tipoIpSelecionado = tipoIp;
            InetAddress ip;
            int porta;
            // Only the five peer destinations can be bound; IP_BROADCAST, IP_ROUTER_IOT and
            // IP_INTERNO_LOCAL reach the default branch and end in a RuntimeException, with
            // tipoIpSelecionado already changed to the rejected value.
            switch (this.tipoIpSelecionado){
                case IP_SERVIDOR :
                    ip = this.ipServidorCnt;
                    porta = this.portaServidorCnt;
                    break;
                case IP_SERVIDOR_APP:
                    ip = this.ipServidorApp;
                    porta = this.portaServidorApp;
                    break;
                case IP_SERVIDOR_ROUTER:
                    ip = this.ipServidorRtr;
                    porta = this.portaServidorRtr;
                    break;
                case IP_INTERNO_IOT:
                    ip = this.ipInternoIot;
                    porta = this.portaInternaIot;
                    break;
                case IP_EXTERNO_IOT:
                    ip = this.ipExternoIot;
                    porta = this.portaExternaIot;
                    break;
                default:throw new IllegalStateException("Unexpected value: " + tipoIp);
            }
            this.socket.setBroadcast(false);
            // Once connected, the socket takes datagrams only from this peer, and
            // DatagramSocket.send throws for any other address, so enviar with another tipoIp
            // fails until unbind.
            this.socket.connect(ip, porta);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void unbind() {
        // Leaves the broadcast flag off as bind set it; setIpBroadcast must run again before
        // broadcasting.
        this.socket.disconnect();
    }

    @Override
    public void enviar(byte[] pacote) {
        this.enviar(pacote, tipoIpSelecionado);
    }

    @Override
    public synchronized void enviar(byte[] pacote, TipoIpEnum tipoIp) {
        // After desconectar the datagram is dropped without error.
        if(this.socket.isClosed())
            return;
        try {
            InetAddress ip;
            int porta;
            switch (tipoIp){
                case IP_SERVIDOR :
                    ip = this.ipServidorCnt;
                    porta = this.portaServidorCnt;
                    break;
                case IP_SERVIDOR_APP:
                    ip = this.ipServidorApp;
                    porta = this.portaServidorApp;
                    break;
                case IP_SERVIDOR_ROUTER:
                    ip = this.ipServidorRtr;
                    porta = this.portaServidorRtr;
                    break;
                case IP_INTERNO_IOT:
                    ip = this.ipInternoIot;
                    porta = this.portaInternaIot;
                    break;
                case IP_EXTERNO_IOT:
                // IP_ROUTER_IOT shares the external IoT entry, so both IP_EXTERNO_IOT and
                // IP_ROUTER_IOT go to whatever setIpExternoIot stored.
                case IP_ROUTER_IOT:
                    ip = this.ipExternoIot;
                    porta = this.portaExternaIot;
                    break;
                case IP_BROADCAST:
                    ip = this.ipBroadcast;
                    porta = this.portaBroadcast;
                    break;
                // IP_INTERNO_LOCAL is served by the address and port stored through
                // setIpExternoLocal.
                case IP_INTERNO_LOCAL:
                    ip = this.ipExternoLocal;
                    porta = this.portaExternaLocal;
                    break;
                default:throw new IllegalStateException("Unexpected value: " + tipoIp);
            }

            DatagramPacket packet = new DatagramPacket(pacote, pacote.length);
            packet.setAddress(ip);
            packet.setPort(porta);
            // A destination whose setter never ran is still null, so the datagram is skipped
            // silently instead of failing.
            if (ip == null)
                return;
            this.socket.send(packet);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public byte[] receber() {
        try {
            // Holds one datagram; a longer datagram is cut to 2518 bytes, as DatagramSocket
            // discards the excess.
            byte[] retorno = new byte[2518];
            DatagramPacket packet = new DatagramPacket(retorno, retorno.length);
            this.socket.receive(packet);

            // The offset is 0 for this packet, so the result is the first getLength bytes; for
            // example, a 12-byte reply yields a 12-element array.
            return Arrays.copyOfRange(retorno, packet.getOffset(), packet.getLength());
        } catch (SocketTimeoutException e){
            // An empty array tells the caller that nothing arrived within the timeout.
            return new byte[0];
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public RespostaRemoto receberComIp() {
        try {
            byte[] retorno = new byte[2518];
            DatagramPacket packet = new DatagramPacket(retorno, retorno.length);
            this.socket.receive(packet);
            return new RespostaRemoto(Arrays.copyOfRange(retorno, packet.getOffset(), packet.getLength()), packet.getAddress().getAddress(), packet.getPort());
        } catch (SocketTimeoutException e){
            // On timeout the payload is empty, the address is four zero bytes and the port is 0.
            return new RespostaRemoto(new byte[0], new byte[4],0);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void desconectar() {
        // Disconnecting clears any bind before the socket is closed; afterwards enviar returns at
        // once and a receive fails because the socket is closed.
        this.socket.disconnect();
        if (!this.socket.isClosed())
            this.socket.close();
    }
}
