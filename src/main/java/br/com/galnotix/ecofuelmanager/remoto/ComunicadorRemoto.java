package br.com.galnotix.ecofuelmanager.remoto;

import br.com.galnotix.ecofuelmanager.api.LoginApiManager;
import br.com.galnotix.ecofuelmanager.api.api.app.unitconnect.AppUnitConnectEndpoint;
import br.com.galnotix.ecofuelmanager.api.api.app.unitconnect.data.AppUnitConnectRequest;
import br.com.galnotix.ecofuelmanager.api.api.app.unitconnect.data.AppUnitConnectResponse;
import br.com.galnotix.ecofuelmanager.ecu.ComunicadorEcu;
import br.com.galnotix.ecofuelmanager.remoto.conexao.IConexaoRemoto;
import br.com.galnotix.ecofuelmanager.remoto.conexao.RetornoIpPorta;
import br.com.galnotix.ecofuelmanager.remoto.conexao.TipoConexaoRemotoEnum;
import br.com.galnotix.ecofuelmanager.remoto.conexao.TipoIpEnum;
import br.com.galnotix.ecofuelmanager.remoto.conexao.serial.SerialConexaoRemoto;
import br.com.galnotix.ecofuelmanager.remoto.conexao.udp.UdpConexaoRemoto;
import br.com.galnotix.ecofuelmanager.remoto.util.ByteUtil;
import br.com.galnotix.ecofuelmanager.util.CUtil;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

public class ComunicadorRemoto {


    private String SERVER_URL_IP = "uscn1.example";
    private String SERVER_URL_PORTA = "uscn2.example";


    public static final char IDENTIFICADOR_IOT_ORDER = '@';
    public static final char IDENTIFICADOR_IOT_RESPONSE = '%';
    public static final char IDENTIFICADOR_SERVER_ORDER = '$';
    public static final char IDENTIFICADOR_SERVER_RESPONSE = '#';
    public static final char IDENTIFICADOR_APP_ORDER = '!';
    public static final char IDENTIFICADOR_APP_RESPONSE = '&';
    public static final char CONTENT_PING_PONG = 'P';
    public static final char CONTENT_BROADCAST = 'B';
    public static final char CONTENT_TIME = 'T';
    public static final char CONTENT_HANDSHAKE = 'H';
    public static final char CONTENT_CONNECT = 'C';
    public static final char CONTENT_UNCONNECTED = 'U';
    public static final char CONTENT_ROUTER = 'R';
    public static final char CONTENT_ORDER = 'O';
    public static final char CONTENT_FAIL = 'F';
    public static final char CONTENT_CLASS_SUBCLASS_UNKNOWN = 'X';
    public static final char CONTENT_ACCESS_FAIL = 'A';
    public static final char CONTENT_LOGOUT = 'L';
    public static final char CONTENT_INFORMATION = 'I';

    public static final long SERVER_CLASS_API = 0x05;
    public static final long SERVER_CLASS_APP = 0x10;
    public static final long SERVER_CLASS_CONNECT = 0x20;
    public static final long SERVER_CLASS_ROUTER = 0x30;
    public static final long SERVER_CLASS_STUN = 0x40;
    private static final char UNCLASSIFIED = 0xFF;


    private byte[] secretWord;

    private InetAddress ipServidorApp;
    private int portaServidorApp;

    private InetAddress ipServidorCnt;
    private int portaServidorCnt;

    private InetAddress ipServidorRtr;
    private int portaServidorRtr;

    private byte[] ipInterno = new byte[4];
    private int portaInterna;

    private byte[] ipExterno = new byte[4];
    private int portaExterna;

    private byte[] ipInternoIot = new byte[4];
    private int portaInternaIot;

    private byte[] ipExternoIot = new byte[4];
    private int portaExternaIot;

    private IConexaoRemoto conexao;
    private TipoConexaoRemotoEnum tipoConexao;

    private TipoIpEnum tipoIp = TipoIpEnum.IP_EXTERNO_IOT;

    private long tokenOptServer;
    private Date dataConexaoInicial = new Date();
    private Date dataConexaoFinal;

    private long wgntimeConexao;
    private boolean wgntimeValido = false;
    private final boolean servidorTeste = false;

    private long diferencaHoraLocalEServidor;
    private long idChamador;
    private long idIot;
    private long idPartner;
    private long idClient;
    private long idUnit;
    private char attachStatus;
    private long attachWogentime;

    private long idIotServerApp;
    private long idIotServerCnt;
    private long idIotServerRtr;



    private long handshakeChamador;
    private long handshakeIot;

    private long routerId;

    private byte[] ipRouter = new byte[4];
    private int portaRouter;

    private long ultimoNotificarHandshake = 0L;

    private int messageSequence;

    private long tempoUltimaMsg;

    private boolean executaPing;

    private boolean recebeuHandshakeRedeLocal = false;

    private final int[] latencia = new int[16];
    private int qtdTentiativasTimeout;
    private int qtdMensagensInvalidas;
    private int qtdErrosDecode;
    private boolean conexaoUsb;

    private TipoConexaoRemotoEnum ultimoTipoConexaoTentato = TipoConexaoRemotoEnum.UDP_LOCAL;

    private boolean primeiraVezLatencia = true;


    private boolean iotConectado = false;


    private  final ComunicadorEcu comunicadorEcu = ComunicadorEcu.getCurrentInstance();

    private static ComunicadorRemoto instance;

    private static final SecureRandom GERADOR_HANDSHAKE = new SecureRandom();

    private String senhaConexao;
    private HashMap<Integer, char[]> senhas = new HashMap<>();

    /**
     * Lazily creates the single shared instance on first call. Every later call returns that same
     * object, so state left by one caller is seen by the next.
     */
    public static ComunicadorRemoto getCurrentInstance() {
        if (instance == null) {
            instance = new ComunicadorRemoto();
        }
        return instance;
    }

    private ComunicadorRemoto() {

    }

    /**
     * Masks the signed int to its unsigned 32-bit value, e.g. -1 becomes 0xFFFFFFFF (4294967295).
     * The result always fits the 4-byte handshake field written with longToBytes(..., 4).
     */
    private static long gerarHandshake() {
        return GERADOR_HANDSHAKE.nextInt() & 0xFFFFFFFFL;
    }

    /**
     * Resets the error counters, timestamps, IoT handshake, router id and cached passwords before
     * opening a new connection. Fields learned from the server, such as the external address, are
     * not touched here and keep their previous values.
     */
    public void iniciar(TipoConexaoRemotoEnum tipoConexao) throws UnknownHostException {


        qtdTentiativasTimeout = 0;
        qtdMensagensInvalidas = 0;
        qtdErrosDecode = 0;

        dataConexaoInicial = new Date();
        dataConexaoFinal = new Date();

        conexaoUsb = false;
        handshakeIot = 0L;
        this.routerId = 0L;
        tempoUltimaMsg = System.currentTimeMillis();


        this.tipoConexao = tipoConexao;
        senhas.clear();


        LoginApiManager loginApiManager = LoginApiManager.getInstance();
        if (!loginApiManager.getMasterUuid().isEmpty()) {
            // The master UUID is read as up to 16 hex digits of an unsigned 64-bit value, so
            // "FFFFFFFFFFFFFFFF" becomes -1L. Text that is not hex, or is longer than 16 digits,
            // makes parseUnsignedLong throw NumberFormatException.
            this.idChamador = Long.parseUnsignedLong(loginApiManager.getMasterUuid(), 16);
        } else { // Sem UUID, o id do chamador é gerado uma única vez
            if (this.idChamador == 0L) {
                this.idChamador = gerarIdChamandor();
            }
        }

        secretWord = geSecretWord();

        switch (tipoConexao) {
            case UDP:
                this.conexao = new UdpConexaoRemoto();
                // conexao.iniciar() must run before getPortaInterna(), so the port is read from a
                // connection that has already been started.
                this.conexao.iniciar();

                this.portaInterna = this.conexao.getPortaInterna();


                break;
            case SERIAL:
                this.conexaoUsb = true;
                this.conexao = new SerialConexaoRemoto();
                this.conexao.iniciar();
                this.tipoIp = TipoIpEnum.USB_SERIAL;
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + tipoConexao);
        }


    }

    /**
     * Queries the server at the STUN class for its time and for this host's public address. The
     * connection must already exist (iniciar), because the server address is set on it before
     * sending. Throws when the reply is empty.
     */
    public void pedirDataHoraIpExterno() throws Exception {

        RetornoIpPorta retornoIpPorta = getServerIpStun();

        InetAddress ipServidor = retornoIpPorta.getIp();
        int portaServidor = retornoIpPorta.getPorta();

        long serverClass = SERVER_CLASS_STUN;

        this.ipServidorCnt = ipServidor;
        this.portaServidorCnt = portaServidor;

        // The server address is handed to the connection before enviarV2, so the request has
        // somewhere to go.
        this.conexao.setIpServidorCnt(ipServidor.getAddress(), portaServidor);
        this.tipoIp = TipoIpEnum.IP_SERVIDOR;

        byte[] ipServidorRaw = this.ipServidorCnt.getAddress();
        System.out.printf("IP Servidor Classe %06X: %s:%d%n", serverClass, formatIp(ipServidorRaw), this.portaServidorCnt);


        this.ipInterno = this.conexao.getIpLocal();
        this.portaInterna = this.conexao.getPortaInterna();

        System.out.printf("Meu IP Interno: %s:%d%n", formatIp(this.ipInterno), this.portaInterna);




        // O campo de rota (id do IoT) segue zerado nesta consulta
        byte[] resposta = enviarV2(IDENTIFICADOR_APP_ORDER, CONTENT_TIME, CONTENT_TIME, CONTENT_TIME, new byte[0], TipoIpEnum.IP_SERVIDOR, 0L, true, false, false, true, false, 1, null);

        if (resposta.length == 0) {
            throw new RuntimeException("Falha na comunicação");
        }

        // Reply layout: bytes 27..30 hold the server time (4 bytes), 31..34 the public IPv4 and
        // 35..36 the public port. The offset is server minus local time; e.g. server 1000 and
        // local 990 give +10.
        this.wgntimeConexao = ByteUtil.bytesToLong(resposta, 27, 4);
        long localWgntime = getWgnTimeUtc(true);
        this.diferencaHoraLocalEServidor = wgntimeConexao - localWgntime;
        this.wgntimeValido = true;

        this.ipExterno = Arrays.copyOfRange(resposta, 31,  35);
        this.portaExterna = ByteUtil.bytesToInt(resposta, 35, 2);

        System.out.printf("Meu IP Externo: %s:%d%n", formatIp(this.ipExterno), this.portaExterna);

        // The connection is told its own public address only after it has been read from the
        // reply.
        conexao.setIpExternoLocal(this.ipExterno, this.portaExterna);

        System.out.printf("ID do chamaador: 0x%016X%n", this.idChamador);

        int idIotOrigem = ByteUtil.bytesToInt(resposta, 06, 8);
        this.idIotServerCnt = idIotOrigem;

        System.out.println("Iniciado...");

    }


    /**
     * Asks the HTTP API to connect to unit ideUnit, sending this side's LAN/WAN address and a
     * fresh handshake. A non-200 status returns a space (0x20) and leaves idIot and idUnit
     * unchanged.
     */
    public char solicitaConexaoApi(long ideUnit, long idIot, char connectType) {

        this.handshakeChamador = gerarHandshake();

        System.out.printf("Handshake do chamador: %08X%n", this.handshakeChamador);
        System.out.printf("IP Externo: %s:%d%n", formatIp(this.ipExterno), this.portaExterna);
        System.out.printf("IP Interno: %s:%d%n", formatIp(this.ipInterno), this.portaInterna);

        byte[] ipExternoRouter;
        int portaExternaRouter;
        long routerId;
        if(connectType == 'R') {
            ipExternoRouter = this.ipRouter;
            portaExternaRouter = this.portaRouter;
            routerId = getRouterId();
        } else {
            ipExternoRouter = new byte[4];
            portaExternaRouter = 0;
            routerId = 0;
        }


        System.out.println("Conectando com a API...");

        AppUnitConnectRequest request =  new AppUnitConnectRequest();
        request.setLanIp(CUtil.ipToStr(this.ipInterno));
        request.setLanPort(this.portaInterna);
        request.setWanIp(CUtil.ipToStr(this.ipExterno));
        request.setWanPort(this.portaExterna);
        request.setTokenHandshake(this.handshakeChamador);
        request.setConnectType(String.valueOf(connectType));

        // The unit id is formatted as 16 uppercase hex digits, e.g. 0x1A becomes
        // "000000000000001A" and -1L becomes "FFFFFFFFFFFFFFFF".
        AppUnitConnectEndpoint endpoint = new AppUnitConnectEndpoint(String.format("%016X", ideUnit));
        AppUnitConnectResponse response = endpoint.connect(request);

        if(response.getStatus() != 200) {
            return (char) 0x20;
        }

        this.idIot = idIot;
        this.idUnit = ideUnit;


        
        // A null result becomes a space (0x20). A null port or handshake becomes 0.
        char status = response.getStatusResult() != null ? response.getStatusResult().charAt(0) : 0x20;
        byte[] ipExternoRouterRet = CUtil.strToIp(response.getRouterIp());
        int portaExternaRouterRet = response.getRouterPort() != null ? response.getRouterPort() : 0;

        this.ipInternoIot = CUtil.strToIp(response.getIotLanIp());
        this.portaInternaIot = response.getIotLanPort() != null ? response.getIotLanPort() : 0;
        this.ipExternoIot = CUtil.strToIp(response.getIotWanIp());
        this.portaExternaIot = response.getIotWanPort() != null ? response.getIotWanPort() : 0;
        this.handshakeIot = response.getIotTokenHandshake() != null ? response.getIotTokenHandshake() : 0;

        // The IoT addresses are pushed to the connection only when the status equals
        // CONTENT_ACCESS_FAIL. For any other status the fields are updated but the connection is
        // left as it was.
        if(status == CONTENT_ACCESS_FAIL) {

            this.conexao.setIpInternoIot(this.ipInternoIot, this.portaInternaIot);

            // For a router connection, the external IoT target is the router address returned by
            // the API, and routerId is set to 1. Otherwise it is the IoT's own WAN address.
            if(connectType == CONTENT_ROUTER) {
                this.routerId = 1;

                this.ipRouter = ipExternoRouterRet;
                this.portaRouter = portaExternaRouterRet;
                this.conexao.setIpExternoIot(this.ipRouter, this.portaRouter);

                System.out.printf("RouterID: 0x%08X IP da rota: %s:%d%n", this.routerId, formatIp(this.ipRouter), this.portaRouter);
            } else {
                this.conexao.setIpExternoIot(this.ipExternoIot, this.portaExternaIot);
            }

            System.out.printf("IP Externo IOT: %s:%d%n", formatIp(this.ipExternoIot), this.portaExternaIot);
            System.out.printf("IP Interno IOT: %s:%d%n", formatIp(this.ipInternoIot), this.portaInternaIot);


        }


        return status;

    }


    /**
     * Asks the connect server to link this caller with IoT idIot. Each call generates a new
     * handshake. An empty reply throws with no retry.
     */
    public char solicitaConexaoIot(long idIot, char connectType) {

        this.handshakeChamador = gerarHandshake();

        System.out.printf("Handshake do chamador: %08X%n", this.handshakeChamador);
        System.out.printf("IP Externo: %s:%d%n", formatIp(this.ipExterno), this.portaExterna);
        System.out.printf("IP Interno: %s:%d%n", formatIp(this.ipInterno), this.portaInterna);

        byte[] ipExternoRouter;
        int portaExternaRouter;
        long routerId;
        if(connectType == 'R') {
            ipExternoRouter = this.ipRouter;
            portaExternaRouter = this.portaRouter;
            routerId = getRouterId();
        } else {
            ipExternoRouter = new byte[4];
            portaExternaRouter = 0;
            routerId = 0;
        }


        // Command layout, 34 bytes in total: 'C'(1), caller id(8), LAN IPv4(4), LAN port(2), WAN
        // IPv4(4), WAN port(2), handshake(4), connectType(1), IoT id(8). The address arrays must
        // be exactly 4 bytes or every later field shifts.
        ByteBuffer bfComando = ByteBuffer.allocate(1120);
        bfComando.put((byte) CONTENT_CONNECT);
        bfComando.put(ByteUtil.longToBytes(idChamador, 8));
        bfComando.put(this.ipInterno);
        bfComando.put(ByteUtil.intToBytes(this.portaInterna, 2));
        bfComando.put(this.ipExterno);
        bfComando.put(ByteUtil.intToBytes(this.portaExterna, 2));
        bfComando.put(ByteUtil.longToBytes(this.handshakeChamador, 4));
        bfComando.put((byte) connectType);
        bfComando.put(ByteUtil.longToBytes(idIot, 8));


        // flip() and the copy keep only the bytes actually written, not the 1120-byte capacity.
        bfComando.flip();

        byte[] comando = new byte[bfComando.limit()];
        bfComando.get(comando);

        byte[] resposta = enviarV2(IDENTIFICADOR_APP_ORDER, CONTENT_CONNECT, CONTENT_CONNECT, 'D', comando, TipoIpEnum.IP_SERVIDOR, this.idIotServerCnt, true, false, false, true, true, 1, null);

        if (resposta.length == 0) {
            throw new RuntimeException("Falha na comunicação");
        }


        this.idIot = idIot;


        // & 0xFF maps the signed byte to 0..255 before the cast, so a byte of -1 reads as 255 and
        // not 0xFFFF.
        char status = (char) (resposta[27] & 0xFF);

        // Reply offsets: 28..35 date/time, 36..41 caller public address and port, 42..47 callee
        // public address and port, 48..51 handshake, 52 connect type, 53..60 IoT id, 61..64 router
        // id, 65..70 router address and port. The reply must hold at least 87 bytes, ending with
        // the IoT handshake at 83..86.
        long cntDataHora = ByteUtil.bytesToLong(resposta, 28, 8);

        byte[] ipPublicoChamador = Arrays.copyOfRange(resposta, 36, 40);
        int portaPublicoChamador = ByteUtil.bytesToInt(resposta, 40, 2);

        byte[] ipPublicoChamado = Arrays.copyOfRange(resposta, 42, 46);
        int portaPublicoChamado = ByteUtil.bytesToInt(resposta, 46, 2);

        long handshakeChamadoTranferido = ByteUtil.bytesToLong(resposta, 48, 4);

        char connecTypeRetorno = (char) (resposta[52] & 0xFF);




        long cntIdIot = ByteUtil.bytesToLong(resposta, 53, 8);

        long rrRouterId = ByteUtil.bytesToLong(resposta, 61, 4);

        byte[] rrIpPublicoRouter = Arrays.copyOfRange(resposta, 65, 69);
        int rrPortaPublicoRouter = ByteUtil.bytesToInt(resposta, 69, 2);

        // IoT LAN address at 71..76, WAN address at 77..82.
        this.ipInternoIot = Arrays.copyOfRange(resposta, 71, 75);
        this.portaInternaIot =  ByteUtil.bytesToInt(resposta, 75, 2);

        this.ipExternoIot = Arrays.copyOfRange(resposta, 77, 81);
        this.portaExternaIot = ByteUtil.bytesToInt(resposta, 81, 2);

        this.handshakeIot = ByteUtil.bytesToLong(resposta, 83, 4);


        // As in solicitaConexaoApi, the connection's IoT targets change only on status
        // CONTENT_ACCESS_FAIL. In that case, a router connection uses the router id and address
        // read from the reply.
        if(status == CONTENT_ACCESS_FAIL) {

            this.conexao.setIpInternoIot(this.ipInternoIot, this.portaInternaIot);

            if(connectType == CONTENT_ROUTER) {
                this.routerId = rrRouterId;

                this.ipRouter = rrIpPublicoRouter;
                this.portaRouter = rrPortaPublicoRouter;
                this.conexao.setIpExternoIot(this.ipRouter, this.portaRouter);

                System.out.printf("RouterID: 0x%08X IP da rota: %s:%d%n", this.routerId, formatIp(this.ipRouter), this.portaRouter);
            } else {
                this.conexao.setIpExternoIot(this.ipExternoIot, this.portaExternaIot);
            }

            System.out.printf("IP Externo IOT: %s:%d%n", formatIp(this.ipExternoIot), this.portaExternaIot);
            System.out.printf("IP Interno IOT: %s:%d%n", formatIp(this.ipInternoIot), this.portaInternaIot);


        }


        return status;

    }

    /**
     * Older variant. Its command has no leading 'C' byte and carries the router id, address and
     * port before the IoT id.
     */
    private char solicitaConexaoIotOld(long idIot, char connectType, boolean usaNomeAmigavel, int tentativa) {


        this.handshakeChamador = gerarHandshake();

        System.out.printf("Handshake do chamador: %08X%n", this.handshakeChamador);
        System.out.printf("IP Externo: %s:%d%n", formatIp(this.ipExterno), this.portaExterna);
        System.out.printf("IP Interno: %s:%d%n", formatIp(this.ipInterno), this.portaInterna);

        byte[] ipExternoRouter;
        int portaExternaRouter;
        long routerId;
        if(connectType == 'R') {
            ipExternoRouter = this.ipRouter;
            portaExternaRouter = this.portaRouter;
            routerId = getRouterId();
        } else {
            ipExternoRouter = new byte[4];
            portaExternaRouter = 0;
            routerId = 0;
        }


        // Command layout, 43 bytes in total: caller id(8), LAN(4+2), WAN(4+2), handshake(4),
        // connectType(1), router id(4), router IPv4(4), router port(2), IoT id(8).
        ByteBuffer bfComando = ByteBuffer.allocate(1120);
        bfComando.put(ByteUtil.longToBytes(idChamador, 8));
        bfComando.put(this.ipInterno);
        bfComando.put(ByteUtil.intToBytes(this.portaInterna, 2));
        bfComando.put(this.ipExterno);
        bfComando.put(ByteUtil.intToBytes(this.portaExterna, 2));
        bfComando.put(ByteUtil.longToBytes(this.handshakeChamador, 4));
        bfComando.put((byte) connectType);
        bfComando.put(ByteUtil.longToBytes(routerId, 4));
        bfComando.put(ipExternoRouter);
        bfComando.put(ByteUtil.intToBytes(portaExternaRouter, 2));
        bfComando.put(ByteUtil.longToBytes(idIot, 8));


        bfComando.flip();

        byte[] comando = new byte[bfComando.limit()];
        bfComando.get(comando);

        byte[] resposta = enviarV2(IDENTIFICADOR_APP_ORDER, CONTENT_CONNECT, CONTENT_CONNECT, CONTENT_ACCESS_FAIL, comando, TipoIpEnum.IP_SERVIDOR, this.idIotServerCnt, true, false, false, true, false, 1, null);

        if (resposta.length == 0) {
            // Retries on an empty reply while tentativa < 2. Starting at 1 this gives two sends
            // before the throw. Each retry reruns the whole method, so it sends a new handshake.
            if(tentativa < 2) {
                return solicitaConexaoIotOld(idIot, connectType, usaNomeAmigavel, ++tentativa);
            } else {
                throw new RuntimeException("Falha na comunicação");
            }
        }


        this.idIot = idIot;


        char status = (char) (resposta[27] & 0xFF);
        long cntDataHora = ByteUtil.bytesToLong(resposta, 28, 8);
        byte[] ipPublicoChamador = Arrays.copyOfRange(resposta, 36, 40);
        int portaPublicoChamador = ByteUtil.bytesToInt(resposta, 40, 2);

        byte[] ipPublicoChamado = Arrays.copyOfRange(resposta, 42, 46);
        int portaPublicoChamado = ByteUtil.bytesToInt(resposta, 46, 2);

        long handshakeChamadoTranferido = ByteUtil.bytesToLong(resposta, 48, 4);

        char connecTypeRetorno = (char) (resposta[52] & 0xFF);


        // In this reply layout the router fields sit at 53..62 and bytes 63..70 are read but not
        // used. Bytes from 71 on match solicitaConexaoIot.
        long rrRouterId = ByteUtil.bytesToLong(resposta, 53, 4);

        byte[] rrIpPublicoRouter = Arrays.copyOfRange(resposta, 57, 61);
        int rrPortaPublicoRouter = ByteUtil.bytesToInt(resposta, 61, 2);


        long rrIdInutilizado = ByteUtil.bytesToLong(resposta, 63, 8);

        this.ipInternoIot = Arrays.copyOfRange(resposta, 71, 75);
        this.portaInternaIot =  ByteUtil.bytesToInt(resposta, 75, 2);

        this.ipExternoIot = Arrays.copyOfRange(resposta, 77, 81);
        this.portaExternaIot = ByteUtil.bytesToInt(resposta, 81, 2);

        this.handshakeIot = ByteUtil.bytesToLong(resposta, 83, 4);


        if(status == CONTENT_ACCESS_FAIL) {

            this.conexao.setIpInternoIot(this.ipInternoIot, this.portaInternaIot);

            if(connectType == CONTENT_ROUTER) {
                this.routerId = rrRouterId;

                this.ipRouter = rrIpPublicoRouter;
                this.portaRouter = rrPortaPublicoRouter;
                this.conexao.setIpExternoIot(this.ipRouter, this.portaRouter);

                System.out.printf("RouterID: 0x%08X IP da rota: %s:%d%n", this.routerId, formatIp(this.ipRouter), this.portaRouter);
            } else {
                this.conexao.setIpExternoIot(this.ipExternoIot, this.portaExternaIot);
            }

            System.out.printf("IP Externo IOT: %s:%d%n", formatIp(this.ipExternoIot), this.portaExternaIot);
            System.out.printf("IP Interno IOT: %s:%d%n", formatIp(this.ipInternoIot), this.portaInternaIot);


        }


        return status;




    }

}
