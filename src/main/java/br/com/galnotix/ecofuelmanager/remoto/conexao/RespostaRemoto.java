package br.com.galnotix.ecofuelmanager.remoto.conexao;

/**
 * A packet received from the remote link with the address it came from. With no packet the
 * answer is empty (length 0), the ip is 4 zero bytes and the port is 0.
 */
public class RespostaRemoto {

    private byte[] resposta;
    private final byte[] ip;
    private final int porta;

    public RespostaRemoto(byte[] resposta, byte[] ip, int porta) {
        this.resposta = resposta;
        this.ip = ip;
        this.porta = porta;
    }

    public byte[] getResposta() {
        return resposta;
    }

    /**
     * ComunicadorRemoto replaces the raw frame with the decoded data, or with an empty array when
     * the frame cannot be decoded.
     */
    public void setResposta(byte[] resposta) {
        this.resposta = resposta;
    }

    public byte[] getIp() {
        return ip;
    }

    public int getPorta() {
        return porta;
    }

}
