package br.com.galnotix.ecofuelmanager.remoto;

import br.com.galnotix.ecofuelmanager.config.catalogo.CatalogoManager;
import br.com.galnotix.ecofuelmanager.config.catalogo.data.CatalogoItem;
import br.com.galnotix.ecofuelmanager.config.catalogo.data.ConexaoRecenteItem;
import br.com.galnotix.ecofuelmanager.erro.TrataErro;
import br.com.galnotix.ecofuelmanager.remoto.conexao.IConexaoRemoto;
import br.com.galnotix.ecofuelmanager.remoto.conexao.ProcuraDispositivoRedeLocal;
import br.com.galnotix.ecofuelmanager.remoto.conexao.TipoConexaoRemotoEnum;
import br.com.galnotix.ecofuelmanager.remoto.conexao.TipoIpEnum;
import br.com.galnotix.ecofuelmanager.remoto.util.ByteUtil;
import br.com.galnotix.ecofuelmanager.remoto.util.ValidacaoRemoto;
import br.com.galnotix.ecofuelmanager.util.CrcCalc;

import java.net.InetAddress;
import java.security.SecureRandom;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

/**
 * Request methods read and overwrite the instance fields (ids, addresses, handshakes, clock
 * offset), so the outcome of one call feeds the next.
 */
public class ComunicadorRemoto {

    /**
     * One generator is shared by all instances to draw caller handshakes.
     */
    private static final SecureRandom GERADOR_HANDSHAKE = new SecureRandom();

    private int messageSequence;
    private long idIot;
    private long idPartner;
    private long idClient;
    private long idUnit;
    private char attachStatus;
    private long attachWogentime;
    private byte[] ipInterno = new byte[4];
    private byte[] ipExterno = new byte[4];
    private byte[] ipInternoIot = new byte[4];
    private byte[] ipRouter = new byte[4];
    private int portaInterna;
    private int portaExterna;
    private int portaInternaIot;
    private long idChamador;
    private long handshakeChamador;
    private long handshakeIot;
    private long wgntimeConexao;
    private TipoConexaoRemotoEnum tipoConexao;
    private TipoIpEnum tipoIp = TipoIpEnum.IP_EXTERNO_IOT;
    private IConexaoRemoto conexao;
    private boolean wgntimeValido = false;
    private long diferencaHoraLocalEServidor;
    private TipoConexaoRemotoEnum ultimoTipoConexaoTentato = TipoConexaoRemotoEnum.UDP_LOCAL;

    public void procurarIotBroadcast(ProcuraDispositivoRedeLocal param) {
        // Masking keeps the random int as an unsigned 32-bit value for the 4-byte field, e.g. -1
        // becomes 0xFFFFFFFF (4294967295). A new value is drawn on every call.
        handshakeChamador = GERADOR_HANDSHAKE.nextInt() & 0xffffffffL;
        System.out.printf("Handshake do chamador: %08X%n", handshakeChamador);
        idIot = 0;
        List<InetAddress[]> redes = null;
        int interacoesMax;
        // Only plain UDP sweeps every listed network. All other connection types make a single
        // pass, so redes stays null and is never read. An empty network list sends nothing.
        if (tipoConexao != TipoConexaoRemotoEnum.UDP) {
            interacoesMax = 1;
        } else {
            redes = listarRedesDisponiveis();
            interacoesMax = redes.size();
        }
        for (int i = 0; i < interacoesMax; i++) {
            if (tipoConexao == TipoConexaoRemotoEnum.UDP) {
                InetAddress[] rede = redes.get(i);
                // rede[0] is the local address sent in the request, and rede[1] is the broadcast
                // target on port 41230.
                ipInterno = rede[0].getAddress();
                conexao.setIpBroadcast(rede[1].getAddress(), 41230);
                System.out.printf("IP Broadcast: %s:%d%n", formatIp(rede[1].getAddress()), 41230);
            } else {
                // Conexões não UDP não possuem IP interno
                ipInterno = new byte[4];
                portaInterna = 0;
            }
            // These locals shadow the fields, so discovery always sends zero ids whatever attach
            // state this instance holds.
            long idPartner = 0;
            long idClient = 0L;
            long idUnit = 0L;
            long wgntime = getWgnTimeUtc();
            // The 1120-byte buffer is an upper bound. flip() and the copy below trim the command
            // to the bytes actually written, 41 for discovery.
            ByteBuffer bfComando = ByteBuffer.allocate(1120);
            bfComando.put((byte) 'D'); // Descobrir dispositivos
            bfComando.put(ByteUtil.longToBytes(wgntime, 4));
            bfComando.put((byte) (wgntimeValido ? 'S' : 'L'));
            bfComando.put(ipInterno);
            bfComando.put(ByteUtil.intToBytes(portaInterna, 2));
            bfComando.put(ByteUtil.longToBytes(handshakeChamador, 4));
            bfComando.put((byte) 'X'); // Nenhum status informado, descoberta de dispositivo
            bfComando.put(ByteUtil.longToBytes(idPartner, 8)); // Nenhum
            bfComando.put(ByteUtil.longToBytes(idClient, 8)); // Nenhum
            bfComando.put(ByteUtil.longToBytes(idUnit, 8)); // Nenhum
            bfComando.flip();
            byte[] comando = new byte[bfComando.limit()];
            bfComando.get(comando);
            // Each reply is passed to param. Cancellation is still reported when a reply is empty.
            enviarV2('!', 'B', 'B', 'B', comando, TipoIpEnum.IP_BROADCAST, 0, true, false, false,
                    true, false, 3, resposta -> {
                        if (resposta.length != 0) {
                            // Reply offsets: origin id 6–13, device time 28–31, time flag 32, IP
                            // 33–36, port 37–38, handshake 39–42, attach status 43, unit id 60–67.
                            long idIotOrigem = ByteUtil.bytesToLong(resposta, 6, 8);
                            long wgntimeIot = ByteUtil.bytesToLong(resposta, 28, 4);
                            char wgntimeValid = (char) (resposta[32] & 0xFF);
                            byte[] ip = Arrays.copyOfRange(resposta, 33, 37);
                            int porta = ByteUtil.bytesToInt(resposta, 37, 2);
                            long handshakeIot = ByteUtil.bytesToInt(resposta, 39, 4);
                            char attachStatus = (char) (resposta[43] & 0xFF);
                            long idUnitRet = ByteUtil.bytesToLong(resposta, 60, 8);
                            param.callback(idIotOrigem, idUnitRet, ip, porta, attachStatus);
                        }
                        return param.isCancelar();
                    }
            );
        }
    }

    public char broadcast(
            char operacao,
            long idIot,
            long idPartner,
            long idClient,
            long idUnit,
            char attachStatus,
            long idUser,
            int accessLevel,
            long jwtUnitWogenTime,
            long directConnectToken) {
        handshakeChamador = GERADOR_HANDSHAKE.nextInt() & 0xffffffffL;
        List<InetAddress[]> redes = null;
        int interacoesMax;
        // Only discovery ('D') over UDP sweeps the networks. Every other operation makes one
        // attempt aimed at the known device.
        if (tipoConexao != TipoConexaoRemotoEnum.UDP || operacao != 'D') {
            interacoesMax = 1;
        } else {
            redes = listarRedesDisponiveis();
            interacoesMax = redes.size();
        }
        for (int i = 0; i < interacoesMax; i++) {
            // For UDP operations other than 'D', ipInterno keeps whatever an earlier sweep left in
            // it.
            if (tipoConexao == TipoConexaoRemotoEnum.UDP) {
                if (operacao == 'D') {
                    InetAddress[] rede = redes.get(i);
                    ipInterno = rede[0].getAddress();
                    conexao.setIpBroadcast(rede[1].getAddress(), 41230);
                }
            } else {
                // Conexões não UDP não possuem IP interno
                ipInterno = new byte[4];
                portaInterna = 0;
            }
            long wgntime = getWgnTimeUtc();
            ByteBuffer bfComando = ByteBuffer.allocate(1120);
            bfComando.put((byte) operacao);
            bfComando.put(ByteUtil.longToBytes(wgntime, 4));
            bfComando.put((byte) (wgntimeValido ? 'S' : 'L'));
            bfComando.put(ipInterno);
            bfComando.put(ByteUtil.intToBytes(portaInterna, 2));
            bfComando.put(ByteUtil.longToBytes(handshakeChamador, 4));
            // The 'I' token is recomputed here and overrides the directConnectToken argument: a
            // CRC32 over 29 bytes (handshakeIot 4, stored idIot 8, idChamador 8, idUser 8,
            // accessLevel 1). It uses handshakeIot saved from an earlier reply, so a prior
            // exchange must have set it.
            if (operacao == 'I') {
                ByteBuffer bfCrc = ByteBuffer.allocate(1120);
                bfCrc.put(ByteUtil.longToBytes(handshakeIot, 4));
                bfCrc.put(ByteUtil.longToBytes(this.idIot, 8));
                bfCrc.put(ByteUtil.longToBytes(idChamador, 8));
                bfCrc.put(ByteUtil.longToBytes(idUser, 8));
                bfCrc.put((byte) accessLevel);
                bfCrc.flip();
                byte[] dados = new byte[bfCrc.limit()];
                bfCrc.get(dados);
                directConnectToken = CrcCalc.crc32_le(dados);
            }
            // Payload size depends on the operation. 'C' stops after the 16-byte header
            // (1+4+1+4+2+4). 'U' and 'I' send the stored attach fields plus user data, 62 bytes.
            // Every other operation sends the caller's attach fields, 41 bytes.
            if (operacao != 'U' && operacao != 'I') {
                if (operacao != 'C') {
                    bfComando.put((byte) attachStatus);
                    bfComando.put(ByteUtil.longToBytes(idPartner, 8));
                    bfComando.put(ByteUtil.longToBytes(idClient, 8));
                    bfComando.put(ByteUtil.longToBytes(idUnit, 8));
                }
            } else {
                bfComando.put((byte) this.attachStatus);
                bfComando.put(ByteUtil.longToBytes(this.idPartner, 8));
                bfComando.put(ByteUtil.longToBytes(this.idClient, 8));
                bfComando.put(ByteUtil.longToBytes(this.idUnit, 8));
                bfComando.put(ByteUtil.longToBytes(attachWogentime, 4));
                bfComando.put(ByteUtil.longToBytes(idUser, 8));
                bfComando.put((byte) accessLevel);
                bfComando.put(ByteUtil.longToBytes(jwtUnitWogenTime, 4));
                bfComando.put(ByteUtil.longToBytes(directConnectToken, 4));
            }
            bfComando.flip();
            byte[] comando = new byte[bfComando.limit()];
            bfComando.get(comando);
            // Only 'D' goes to broadcast. A zero idIot argument falls back to the stored device
            // id.
            byte[] resposta = enviarV2('!', 'B', 'B', 'B', comando, operacao == 'D' ? TipoIpEnum.IP_BROADCAST : TipoIpEnum.IP_INTERNO_IOT, idIot == 0 ? this.idIot : idIot, true, false, false,
                    true, false, 1, null);
            if (resposta.length != 0) {
                long idIotOrigem = ByteUtil.bytesToLong(resposta, 6, 8);
                long idIotDestino = ByteUtil.bytesToLong(resposta, 14, 8);
                char statusResult = (char) (resposta[27] & 0xFF);
                long wgntimeIot = ByteUtil.bytesToLong(resposta, 28, 4);
                char wgntimeValid = (char) (resposta[32] & 0xFF);
                byte[] ip = Arrays.copyOfRange(resposta, 33, 37);
                int porta = ByteUtil.bytesToInt(resposta, 37, 2);
                long handshakeIot = ByteUtil.bytesToLong(resposta, 39, 4);
                char attachStatusRet = ' ';
                long idPartnerRet = 0L;
                long idClientRet = 0L;
                long idUnitRet = 0L;
                long attachWogenTimeRet = 0L;
                // 'C' replies are not read past offset 43, so the attach values stay at the
                // defaults above.
                if (operacao != 'C') {
                    attachStatusRet = (char) (resposta[43] & 0xFF);
                    idPartnerRet = ByteUtil.bytesToLong(resposta, 44, 8);
                    idClientRet = ByteUtil.bytesToLong(resposta, 52, 8);
                    idUnitRet = ByteUtil.bytesToLong(resposta, 60, 8);
                    attachWogenTimeRet = ByteUtil.bytesToLong(resposta, 68, 4);
                }
                // A reply is accepted only when it is addressed to this caller. Otherwise the loop
                // moves on to the next network, and after the last one ' ' is returned.
                if (idIotDestino == idChamador) {
                    this.idIot = idIotOrigem;
                    wgntimeConexao = wgntimeIot;
                    long localWgntime = getWgnTimeUtc(true);
                    // The difference is device time minus local time, kept for later time
                    // calculations.
                    diferencaHoraLocalEServidor = wgntimeConexao - localWgntime;
                    ipInternoIot = ip;
                    portaInternaIot = porta;
                    // The stored attach state is replaced only when the device answers 'F'.
                    if (statusResult == 'F') {
                        this.attachStatus = attachStatusRet;
                        this.idPartner = idPartnerRet;
                        this.idClient = idClientRet;
                        this.idUnit = idUnitRet;
                        this.attachWogentime = attachWogenTimeRet;
                    }
                    switch (tipoConexao) {
                        case UDP:
                            // A device port of 0 falls back to the default 41230.
                            conexao.setIpInternoIot(ipInternoIot, portaInternaIot == 0 ? 41230 : portaInternaIot);
                            tipoIp = TipoIpEnum.IP_INTERNO_IOT;
                            ultimoTipoConexaoTentato = TipoConexaoRemotoEnum.UDP_LOCAL;
                            break;
                        case SERIAL:
                            ultimoTipoConexaoTentato = TipoConexaoRemotoEnum.SERIAL;
                            // Over serial, the recent-connection entry is recorded only for status
                            // 'A'. Catalog errors are logged and do not change the returned
                            // status.
                            if (statusResult == 'A') {
                                try {
                                    CatalogoItem itemCatalogo = CatalogoManager.pesquisarCatalogoItemPorIotId(ValidacaoRemoto.convertDispositivoIdToSerial(idIotOrigem));
                                    if (itemCatalogo != null) {
                                        CatalogoManager.adicionarConexaoRecente(new ConexaoRecenteItem(itemCatalogo.getUnitUuid(), System.currentTimeMillis(), TipoConexaoRemotoEnum.SERIAL_TENTATIVA.ordinal()));
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    TrataErro.gravarLog(ex);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    // Stored so that a later 'I' request can build its token from it.
                    this.handshakeIot = handshakeIot;
                    return statusResult;
                }
            }
        }
        // ' ' means no network produced a reply addressed to this caller.
        return ' ';
    }

    public char solicitaAcessoEConexaoLocalIotOld(long idIot) {
        conexao.setTimeout(1000);
        handshakeChamador = GERADOR_HANDSHAKE.nextInt() & 0xffffffffL;
        List<InetAddress[]> redes = null;
        int interacoesMax;
        if (tipoConexao != TipoConexaoRemotoEnum.UDP) {
            interacoesMax = 1;
        } else {
            redes = listarRedesDisponiveis();
            interacoesMax = redes.size();
        }
        for (int i = 0; i < interacoesMax; i++) {
            if (tipoConexao == TipoConexaoRemotoEnum.UDP) {
                InetAddress[] rede = redes.get(i);
                ipInterno = rede[0].getAddress();
                conexao.setIpBroadcast(rede[1].getAddress(), 41230);
            } else {
                // Conexões não UDP não possuem IP interno
                ipInterno = new byte[4];
                portaInterna = 0;
            }
            long wgntime = getWgnTimeUtc();
            ByteBuffer bfComando = ByteBuffer.allocate(1120);
            bfComando.put((byte) 'C'); // Comando de conexão
            bfComando.put(ByteUtil.longToBytes(wgntime, 4));
            bfComando.put((byte) (wgntimeValido ? 'S' : 'L'));
            bfComando.put(ipInterno);
            bfComando.put(ByteUtil.intToBytes(portaInterna, 2));
            bfComando.put(ByteUtil.longToBytes(handshakeChamador, 4));
            bfComando.flip();
            byte[] comando = new byte[bfComando.limit()];
            bfComando.get(comando);
            byte[] resposta = enviarV2('!', 'B', 'B', 'B', comando, TipoIpEnum.IP_BROADCAST, idIot, true, false, false,
                    true, false, 1, null);
            // Unlike broadcast, an empty reply aborts the whole sweep instead of trying the next
            // network.
            if (resposta.length == 0) {
                throw new RuntimeException("Falha na comunicação");
            }
            long idIotOrigem = ByteUtil.bytesToLong(resposta, 6, 8);
            long idIotDestino = ByteUtil.bytesToLong(resposta, 14, 8);
            char statusResult = (char) (resposta[27] & 0xFF);
            long wgntimeIot = ByteUtil.bytesToLong(resposta, 28, 4);
            char wgntimeValid = (char) (resposta[32] & 0xFF);
            byte[] ip = Arrays.copyOfRange(resposta, 33, 37);
            int porta = ByteUtil.bytesToInt(resposta, 37, 2);
            long handshakeIot = ByteUtil.bytesToLong(resposta, 39, 4);
            if (idIotDestino == idChamador) {
                this.idIot = idIotOrigem;
                wgntimeConexao = wgntimeIot;
                long localWgntime = getWgnTimeUtc(true);
                diferencaHoraLocalEServidor = wgntimeConexao - localWgntime;
                ipInternoIot = ip;
                portaInternaIot = porta;
                switch (tipoConexao) {
                    case UDP:
                        conexao.setIpInternoIot(ipInternoIot, portaInternaIot);
                        tipoIp = TipoIpEnum.IP_INTERNO_IOT;
                        ultimoTipoConexaoTentato = TipoConexaoRemotoEnum.UDP_LOCAL;
                        break;
                    case SERIAL:
                        ultimoTipoConexaoTentato = TipoConexaoRemotoEnum.SERIAL;
                        // Here the recent-connection entry is recorded whatever status the device
                        // returned.
                        try {
                            CatalogoItem itemCatalogo = CatalogoManager.pesquisarCatalogoItemPorIotId(ValidacaoRemoto.convertDispositivoIdToSerial(idIotOrigem));
                            if (itemCatalogo != null) {
                                CatalogoManager.adicionarConexaoRecente(new ConexaoRecenteItem(itemCatalogo.getUnitUuid(), System.currentTimeMillis(), TipoConexaoRemotoEnum.SERIAL_TENTATIVA.ordinal()));
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            TrataErro.gravarLog(ex);
                        }
                        break;
                    default:
                        break;
                }
                this.handshakeIot = handshakeIot;
                return statusResult;
            }
        }
        return ' ';
    }

    public char solicitaConexaoLocalIotOld(long idIot, char tipo) {
        handshakeChamador = GERADOR_HANDSHAKE.nextInt() & 0xffffffffL;
        // These are copies, so zeroing them for non-UDP connections leaves the stored addresses
        // and ports untouched.
        byte[] ipInterno = this.ipInterno;
        int portaInterna = this.portaInterna;
        byte[] ipExterno = this.ipExterno;
        int portaExterna = this.portaExterna;
        if (tipoConexao != TipoConexaoRemotoEnum.UDP) {
            ipInterno = new byte[4];
            portaInterna = 0;
            ipExterno = new byte[4];
            portaExterna = 0;
        } else {
            portaInterna = conexao.getPortaInterna();
        }
        // The router fields are always sent as zeros.
        long routerId = 0;
        byte[] ipRouter = new byte[4];
        int portaRouter = 0;
        ByteBuffer bfComando = ByteBuffer.allocate(1120);
        bfComando.put((byte) 'C');
        // The cast keeps only the low 8 bits, e.g. messageSequence 255 is sent as 0.
        // messageSequence itself is not advanced here.
        bfComando.put((byte) (messageSequence + 1));
        bfComando.put(ByteUtil.longToBytes(idChamador, 8));
        bfComando.put(ipInterno);
        bfComando.put(ByteUtil.intToBytes(portaInterna, 2));
        bfComando.put(ipExterno);
        bfComando.put(ByteUtil.intToBytes(portaExterna, 2));
        bfComando.put(ByteUtil.longToBytes(handshakeChamador, 4));
        bfComando.put((byte) tipo);
        bfComando.put(ByteUtil.longToBytes(routerId, 4));
        bfComando.put(ipRouter);
        bfComando.put(ByteUtil.intToBytes(portaRouter, 2));
        bfComando.put(ByteUtil.longToBytes(idIot, 8));
        bfComando.flip();
        byte[] comando = new byte[bfComando.limit()];
        bfComando.get(comando);
        byte[] resposta = enviarV2('!', 'C', 'C', 'C', comando, TipoIpEnum.IP_INTERNO_IOT, idIot, true, false,
                false, true, false, 1, null);
        if (resposta.length == 0) {
            throw new RuntimeException("Falha na comunicação");
        }
        // The id is stored before the two checks below, so a thrown mismatch still leaves
        // this.idIot changed.
        this.idIot = idIot;
        char statusResult = (char) (resposta[27] & 0xFF);
        int msgSenquence = resposta[28] & 0xFF;
        long idPartnerRet = ByteUtil.bytesToLong(resposta, 29, 8); //Nunca usado
        byte[] ipInternoRecebido = Arrays.copyOfRange(resposta, 37, 41);
        int portaInternaRecebida = ByteUtil.bytesToInt(resposta, 41, 2);
        byte[] ipExternoRecebido = Arrays.copyOfRange(resposta, 43, 47);
        int portaExternaRecebida = ByteUtil.bytesToInt(resposta, 47, 2);
        long tokenHandshakeApp = ByteUtil.bytesToLong(resposta, 49, 4);
        char connectType = (char) (resposta[53] & 0xFF); // nunca usado
        long routerIdRetornado = ByteUtil.bytesToLong(resposta, 54, 4); // nunca usado
        byte[] ipRouterRetornado = Arrays.copyOfRange(resposta, 58, 62); // nunca usado
        int portaRouterRetornada = ByteUtil.bytesToInt(resposta, 62, 2);
        long idIotRet = ByteUtil.bytesToLong(resposta, 64, 8);
        byte[] ipInternoIotRecebido = Arrays.copyOfRange(resposta, 72, 76);
        int portaInternaIotRecebida = ByteUtil.bytesToInt(resposta, 76, 2);
        byte[] ipExternoIotRecebido = Arrays.copyOfRange(resposta, 78, 82);
        int portaExternaIotRecebida = ByteUtil.bytesToInt(resposta, 82, 2);
        long tokenHandshakeIot = ByteUtil.bytesToLong(resposta, 84, 4);

        // Both the device id and the echoed caller handshake must match before the device
        // handshake is accepted.
        if (idIot != idIotRet) { // Verificar se é o mesmo dispositivo
            throw new RuntimeException("ID do IOT não confere");
        }
        if (handshakeChamador != tokenHandshakeApp) { // Verficar se o handshake confere
            throw new RuntimeException("Handshake do chamador não confere");
        }

        // Reached only after both checks pass.
        handshakeIot = tokenHandshakeIot;
        return statusResult;
    }
}
