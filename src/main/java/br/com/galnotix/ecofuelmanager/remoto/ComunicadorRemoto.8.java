package br.com.galnotix.ecofuelmanager.remoto;

import br.com.galnotix.ecofuelmanager.data.ModeloECU;
import br.com.galnotix.ecofuelmanager.data.ModuloCan;
import br.com.galnotix.ecofuelmanager.ecu.ComunicadorEcu;
import br.com.galnotix.ecofuelmanager.ecu.ComunicadorEcuListener;
import br.com.galnotix.ecofuelmanager.ecu.TipoConexaoEcu;
import br.com.galnotix.ecofuelmanager.remoto.conexao.IConexaoRemoto;
import br.com.galnotix.ecofuelmanager.remoto.conexao.RespostaRemoto;
import br.com.galnotix.ecofuelmanager.remoto.conexao.RetornoIpPorta;
import br.com.galnotix.ecofuelmanager.remoto.conexao.TipoConexaoRemotoEnum;
import br.com.galnotix.ecofuelmanager.remoto.conexao.TipoIpEnum;
import br.com.galnotix.ecofuelmanager.remoto.util.ByteUtil;
import br.com.galnotix.ecofuelmanager.remoto.util.ValidacaoRemoto;
import br.com.galnotix.ecofuelmanager.remoto.util.encode.WgnEncoderRetorno;
import br.com.galnotix.ecofuelmanager.remoto.util.encode.WgnEncoderStatusEnum;
import br.com.galnotix.ecofuelmanager.remoto.util.encode.WgnEncoderUtil;
import br.com.galnotix.ecofuelmanager.remoto.util.wgntime.WgnTimeUtil;

import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.zip.CRC32;

// Handles the remote link: sending and receiving packets, tracking latency, building OTP tokens with CRC32,
// discovering network interfaces and the STUN address, and managing the connection state and passwords.
public class ComunicadorRemoto {

    private byte[] ipInterno = new byte[4];
    private byte[] ipExterno = new byte[4];
    private IConexaoRemoto conexao;
    private TipoConexaoRemotoEnum tipoConexao;
    private TipoIpEnum tipoIp = TipoIpEnum.IP_EXTERNO_IOT;
    private Date dataConexaoInicial = new Date();
    private Date dataConexaoFinal;
    private long idChamador;
    private long idIot;
    private long idUnit;
    private char attachStatus;
    private int messageSequence;
    private long tempoUltimaMsg;
    private boolean executaPing;
    private boolean recebeuHandshakeRedeLocal = false;
    private final int[] latencia = new int[16];
    private int qtdTentiativasTimeout;
    private int qtdMensagensInvalidas;
    private int qtdErrosDecode;
    private boolean conexaoUsb;
    private boolean primeiraVezLatencia = true;
    private boolean iotConectado = false;
    private final ComunicadorEcu comunicadorEcu = ComunicadorEcu.getCurrentInstance();
    private static ComunicadorRemoto instance;

    private String senhaConexao;
    private HashMap<Integer, char[]> senhas = new HashMap<>();

    private void alimentarLatencia() {
        long tempoResposta = System.currentTimeMillis() - tempoUltimaMsg;
        if(!primeiraVezLatencia) {
            System.arraycopy(latencia, 0, latencia, 1, latencia.length - 1);
            latencia[0] = (int) tempoResposta;
        } else {
            primeiraVezLatencia = false;
            Arrays.fill(latencia, (int) tempoResposta);
        }
    }

    public void iniciarPingIot() {
        if(executaPing) {
            return;
        }
        executaPing = true;
        new Thread(() -> {
            try {
                while (executaPing) {
                    long diferenca = System.currentTimeMillis() - tempoUltimaMsg;
                    if (diferenca > 20_000) {
                        pingIot();
                    }
                    Thread.sleep(1000);
                }
            } catch(Exception e) {
                e.printStackTrace();
                setIotConectado(false);
            }
            executaPing = false;
        }).start();
    }

    public void pararPingIot() {
        executaPing = false;
    }

    public void enviar(byte[] pacote) {
        enviar(pacote, null);
    }

    public void enviar(byte[] pacote, TipoIpEnum tipoIp) {
        if(conexao == null) {
            return;
        }
        WgnEncoderRetorno encode = WgnEncoderUtil.encodeMessage(pacote);
        if (encode.getStatus() != WgnEncoderStatusEnum.MSG_OK) {
            throw new RuntimeException("Erro encode envio pacote " + encode.getStatus());
        }
        try {
            if(tipoIp == null) {
                conexao.enviar(encode.getData());
            } else {
                conexao.enviar(encode.getData(), tipoIp);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            setIotConectado(false);
        }
        tempoUltimaMsg = System.currentTimeMillis();
        escreverSaida("TX", pacote);
    }

    public byte[] receber() {
        if(conexao == null) {
            return new byte[0];
        }
        byte[] pacote = conexao.receber();
        if(pacote.length == 0) {
            return pacote;
        }
        WgnEncoderRetorno decode = WgnEncoderUtil.decodeMsg(pacote);
        if (decode.getStatus() != WgnEncoderStatusEnum.MSG_OK) {
            qtdErrosDecode++;
            System.err.println("Erro decode recebimento pacote " + decode.getStatus());
            return new byte[0];
        }
        alimentarLatencia();
        escreverSaida("RX", decode.getData());
        return decode.getData();
    }

    public RespostaRemoto receberComIp() {
        if(conexao == null) {
            return new RespostaRemoto(new byte[0], new byte[4], 0);
        }
        RespostaRemoto pacote = conexao.receberComIp();
        if(pacote.getResposta().length == 0) {
            return pacote;
        }
        WgnEncoderRetorno decode = WgnEncoderUtil.decodeMsg(pacote.getResposta());
        if (decode.getStatus() != WgnEncoderStatusEnum.MSG_OK) {
            qtdErrosDecode++;
            System.err.println("Erro decode recebimento pacote " + decode.getStatus());
            pacote.setResposta(new byte[0]);
            return pacote;
        }
        alimentarLatencia();
        escreverSaida("RX", decode.getData());
        pacote.setResposta(decode.getData());
        return pacote;
    }

    private boolean isOtpTokenValid(long idIotOrigem, long idIotDestino, byte[] ipOrigem, int portaOrigem,
                                    long tokenHandshakeOrigem, long tokenHandshakeDestino, int numSeq,
                                    char identificador, char content, char classe, char subclasse,
                                    int reserved1, int reserved2, long otpToken, long wgnTimeParam) {
        long wgnTime = (wgnTimeParam != 0 ? wgnTimeParam : ComunicadorRemoto.getWgnTimeUtc());
        wgnTime = wgnTime & 0xFFFFFFF0L;
        for (int tentativa = 1; tentativa <= 3; tentativa++) {
            if (tentativa == 2) {
                wgnTime -= 16;
            } else if (tentativa == 3) {
                wgnTime += 32;
            }
            long otpTokenCalculado = getOtpToken(idIotOrigem, idIotDestino, ipOrigem, portaOrigem, tokenHandshakeOrigem,
                    tokenHandshakeDestino, numSeq, identificador, content, classe, subclasse,
                    reserved1, reserved2, wgnTime);
            if (otpTokenCalculado == otpToken) {
                return true;
            }
        }
        return false;
    }

    private long getOtpToken(long idIotOrigem, long idIotDestino, byte[] ipOrigem, int portaOrigem,
                            long tokenHandshakeOrigem, long tokenHandshakeDestino, int numSeq,
                            char identificador, char content, char classe, char subclasse,
                            int reserved1, int reserved2) {
        return getOtpToken(idIotOrigem, idIotDestino, ipOrigem, portaOrigem, tokenHandshakeOrigem,
                tokenHandshakeDestino, numSeq, identificador, content, classe, subclasse,
                reserved1, reserved2, 0);
    }

    private long getOtpToken(long idIotOrigem, long idIotDestino, byte[] ipOrigem, int portaOrigem,
                            long tokenHandshakeOrigem, long tokenHandshakeDestino, int numSeq,
                            char identificador, char content, char classe, char subclasse,
                            int reserved1, int reserved2, long wgnTimeParam) {
        byte[] otpToken = new byte[41];
        long wgnTime;
        if(content == 'T' && (identificador == '!' || identificador == '@' || identificador == '$')) {
            ipOrigem = new byte[4];
            portaOrigem = 0;
            wgnTime = 0;
            idIotDestino = 0;
        } else {
            if (wgnTimeParam == 0) {
                wgnTime = ComunicadorRemoto.getWgnTimeUtc();
                wgnTime = wgnTime & 0xFFFFFFF0L;
            } else {
                wgnTime = wgnTimeParam;
            }
        }
        if(tipoConexao != TipoConexaoRemotoEnum.UDP) {
            ipOrigem = new byte[4];
            portaOrigem = 0;
        }
        System.arraycopy(ByteUtil.longToBytes(wgnTime, 4), 0, otpToken, 0, 4);
        System.arraycopy(ipOrigem, 0, otpToken, 4, 4);
        System.arraycopy(ByteUtil.intToBytes(portaOrigem, 2), 0, otpToken, 8, 2);
        System.arraycopy(ByteUtil.longToBytes(tokenHandshakeOrigem, 4), 0, otpToken, 10, 4);
        System.arraycopy(ByteUtil.longToBytes(tokenHandshakeDestino, 4), 0, otpToken, 14, 4);
        otpToken[18] = (byte) identificador;
        otpToken[19] = (byte) numSeq;
        System.arraycopy(ByteUtil.longToBytes(idIotOrigem, 8), 0, otpToken, 20, 8);
        System.arraycopy(ByteUtil.longToBytes(idIotDestino, 8), 0, otpToken, 28, 8);
        otpToken[36] = (byte) content;
        otpToken[37] = (byte) reserved1;
        otpToken[38] = (byte) reserved2;
        otpToken[39] = (byte) classe;
        otpToken[40] = (byte) subclasse;
        return getCrc32(otpToken);
    }

    public static long getWgnTimeUtc() {
        return getWgnTimeUtc(false);
    }

    public static long getWgnTimeUtc(boolean semCalculo) {
        Instant instant = Instant.now();
        long localTime = WgnTimeUtil.unixTimeToWgntime(instant.getEpochSecond());
        if(semCalculo)
            return localTime;
        return localTime + instance.diferencaHoraLocalEServidor;
    }

    private long getCrc32(byte[] dados) {
        CRC32 crc32 = new CRC32();
        crc32.update(dados);
        return crc32.getValue();
    }

    // The STUN server address and port are obtained by XOR-ing bytes of two DNS-resolved addresses
    RetornoIpPorta getServerIpStun() throws UnknownHostException {
        String url = "stun1.iot.example";
        InetAddress resultDns = InetAddress.getByName(url);
        byte[] dados1 = resultDns.getAddress();

        url = "stun2.iot.example";
        resultDns = InetAddress.getByName(url);
        byte[] dados2 = resultDns.getAddress();

        byte[] ip = new byte[4];
        ip[3] = (byte)((dados2[3] & 0xFF) ^ 0x41);
        ip[2] = (byte)((dados1[1] & 0xFF) ^ 0x4B);
        ip[1] = (byte)((dados1[2] & 0xFF) ^ 0x55);
        ip[0] = (byte)((dados1[3] & 0xFF) ^ 0x5F);
        int[] port = new int[2];
        port[0] = (dados2[1] & 0xFF) ^ 0x2D;
        port[1] = (dados2[2] & 0xFF) ^ 0x37;

        int porta = port[0] * 256 + port[1];
        return new RetornoIpPorta(InetAddress.getByAddress(ip), porta);
    }

    public List<InetAddress[]> listarRedesDisponiveis() {
        try {
            List<InetAddress[]> lista = new ArrayList<>();
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface networkInterface = interfaces.nextElement();
                if (networkInterface.isLoopback() || !networkInterface.isUp() || networkInterface.isVirtual() ||
                            (networkInterface.getDisplayName() != null &&
                                    networkInterface.getDisplayName().toLowerCase().contains("virtualbox"))) {
                    continue;
                }
                List<InterfaceAddress> interfaceAddressList = networkInterface.getInterfaceAddresses();
                if(interfaceAddressList != null) {
                    for(InterfaceAddress interfaceAddress : interfaceAddressList) {
                        if(interfaceAddress.getBroadcast() != null && interfaceAddress.getAddress() != null) {
                            lista.add(new InetAddress[] { interfaceAddress.getAddress(), interfaceAddress.getBroadcast()});
                        }
                    }
                }
            }
            return lista;
        } catch(Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    public long getIdChamandor() {
        return idChamador;
    }

    public long gerarIdChamandorIp(byte[] ipExterno, int portaExterna) {
        byte[] porta = ByteUtil.intToBytes(portaExterna, 2);
        byte[] id = new byte[8];
        id[7] = (byte) 0xFE;
        id[6] = ipExterno[0];
        id[5] = ipExterno[1];
        id[4] = ipExterno[2];
        id[3] = ipExterno[3];
        id[2] = porta[0];
        id[1] = porta[1];
        id[0] = (byte) 0x00;
        return ValidacaoRemoto.calcularDigitoVerificadorDispositivoId(ByteUtil.bytesToLong(id, 0, id.length));
    }

    public long gerarIdChamandor() {
        byte[] id = new byte[8];
        id[7] = (byte) 0xFD;
        id[6] = (byte) 0xE0;
        id[0] = (byte) 0x00;
        return ValidacaoRemoto.calcularDigitoVerificadorDispositivoId(ByteUtil.bytesToLong(id, 0, id.length));
    }

    public byte[] geSecretWord() {
        long valorRandom = (long) (new SecureRandom().nextDouble() * 0xFFFFFFFFL);
        byte[] secret = new byte[4];
        for(int i=0; i<4; i++){
            secret[i] = (byte)((valorRandom >> i * 8) & 0xFF);
        }
        return secret;
    }

    public long getRouterId() {
        return (long) (Math.random() * 0xFFFFFFFFL);
    }

    private int getMessageSequence() {
        messageSequence++;
        if(messageSequence > 255) {
            messageSequence = 1;
        }
        return messageSequence;
    }

    public void liberarResposta() {
        if(conexao != null) {
            conexao.setTimeout(100);
        }
    }

    private void escreverSaida(String tipo, byte[] dados) {
        System.out.printf("%s %3d >>> ", tipo, getMediaLatencia());
        for(byte b : dados) {
            if (b>=32 && b<=126) {
                System.out.printf(" %c ", b);
            } else {
                System.out.printf("%02X ", b);
            }
        }
        System.out.println();
    }

    public int getMediaLatencia() {
        int media = 0;
        for(int tempo : latencia) {
            media += tempo;
        }
        media = media / latencia.length;
        return media;
    }

    public Date getDataConexaoInicial() {
        return dataConexaoInicial;
    }

    public Date getDataConexaoFinal() {
        return dataConexaoFinal;
    }

    public void setIotConectado(boolean iotConectado) {
        if(!iotConectado) {
            try {
                if(conexao != null) {
                    conexao.desconectar();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            ComunicadorEcu.getCurrentInstance().setIotConectado(false);
            conexao = null;
        }
        if(iotConectado != this.iotConectado) {
            this.iotConectado = iotConectado;
            if(iotConectado) {
                comunicadorEcu.setModeloECU(ModeloECU.ECOFUEL_IOT);
                comunicadorEcu.setNumSerie(new byte[4]);
                ComunicadorEcu.getCurrentInstance().setIotConectado(true);
            } else {
                dataConexaoFinal = new Date();
                setSenha(ModuloCan.GAS.getId(), new char[]{'0', '0', '0', '0'});
                setSenha(ModuloCan.SPEED.getId(), new char[]{'0', '0', '0', '0'});
            }
            ComunicadorEcuListener listenerPrioritario = comunicadorEcu.getListenerPrioritario();
            try {
                while(listenerPrioritario == null) {
                    Thread.sleep(100);
                    listenerPrioritario = comunicadorEcu.getListenerPrioritario();
                }
            } catch (InterruptedException ignored) {
            }
            if(listenerPrioritario != null) {
                try {
                    if (iotConectado) {
                        listenerPrioritario.dispositivoConectado(TipoConexaoEcu.ECU);
                    } else {
                        listenerPrioritario.dispositivoDesconectado(TipoConexaoEcu.ECU);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                List<ComunicadorEcuListener> listeners = comunicadorEcu.getListeners();
                if(listeners != null) {
                    for (ComunicadorEcuListener evento : listeners) {
                        try {
                            if (iotConectado) {
                                evento.dispositivoConectado(TipoConexaoEcu.ECU);
                            } else {
                                evento.dispositivoDesconectado(TipoConexaoEcu.ECU);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    public void setSenha(int codigoProduto, char[] senha) {
        senhas.put(codigoProduto, senha);
    }

    public char[] getSenha(int codigoProduto) {
        char[] senha;
        if((senha = senhas.get(codigoProduto)) == null)
            senha = new char[]{'0', '0', '0', '0'};
        return senha;
    }

    public String formatIp(byte[] ip) {
        return String.format("%d.%d.%d.%d", ip[0] & 0xFF, ip[1] & 0xFF, ip[2] & 0xFF, ip[3] & 0xFF);
    }

    public String getSenhaConexao() {
        return senhaConexao;
    }

    public boolean isIotConectado() {
        return iotConectado;
    }

    public boolean isConexaoUsb() {
        return conexaoUsb;
    }

    public TipoIpEnum getTipoIp() {
        return tipoIp;
    }

    public TipoConexaoRemotoEnum getTipoConexao() {
        return tipoConexao;
    }

    public byte[] getIpInterno() {
        return ipInterno;
    }

    public boolean isRecebeuHandshakeRedeLocal() {
        return recebeuHandshakeRedeLocal;
    }

    public long getIdIot() {
        return idIot;
    }

    public long getIdUnit() {
        return idUnit;
    }

    public char getAttachStatus() {
        return attachStatus;
    }

    public int getQtdTentiativasTimeout() {
        return qtdTentiativasTimeout;
    }

    public int getQtdMensagensInvalidas() {
        return qtdMensagensInvalidas;
    }

    public int getQtdErrosDecode() {
        return qtdErrosDecode;
    }
}
