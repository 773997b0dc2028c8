/*
 * Contract for a remote link: configure addresses and timeout, open it, send packets, read replies
 * and disconnect. In the serial implementation in this document, iniciar must run before enviar or
 * receber do anything.
 */
package br.com.galnotix.ecofuelmanager.remoto.conexao;

public interface IConexaoRemoto {

    byte[] getIpLocal();
    void iniciar();
    int getPortaInterna();
    String getPorta();
    void bind(TipoIpEnum tipoIp);
    void unbind();

    void setIpServidorApp(byte ips[], int porta);
    void setIpServidorCnt(byte ips[], int porta);
    void setIpServidorRtr(byte ips[], int porta);
    void setIpBroadcast(byte ips[], int porta);
    void setIpExternoLocal(byte ips[], int porta);
    void setIpInternoIot(byte ips[], int porta);
    void setIpExternoIot(byte ips[], int porta);

    /**
     * In the serial implementation this bounds how long receber waits, in milliseconds.
     */
    void setTimeout(int milliseg);

    void enviar(byte[] pacote);
    void enviar(byte[] pacote,TipoIpEnum tipoip);

    byte[] receber();
    RespostaRemoto receberComIp();
    void desconectar();
}
