/*
 * Keeps one shared link to a remote IoT unit, over UDP or a serial line, and turns each request
 * into a framed exchange that is checked by a token. iniciar creates the transport and the caller
 * id. pedirDataHoraIpExterno then learns the clock offset and this side's public address from a
 * server found through two DNS names. One of the connect calls (API, server, broadcast or direct
 * LAN) fills in the unit's ids, addresses and handshake token, and executarHandshakeIot or
 * executarHandshakeSerial settles which path carries traffic. After efetuarConexaoIot, each
 * command builds a payload and goes through enviarEmpacotadoV2 to enviarV2, which prefixes a CRC32
 * token, retries on timeout and keeps only replies that receberValidando accepts. Every step reads
 * and writes the shared instance fields, so call order matters, and exhausted retries drop the
 * transport through setIotConectado(false).
 */
package br.com.galnotix.ecofuelmanager.remoto;

import br.com.galnotix.ecofuelmanager.api.LoginApiManager;
import br.com.galnotix.ecofuelmanager.api.api.app.unitconnect.AppUnitConnectEndpoint;
import br.com.galnotix.ecofuelmanager.api.api.app.unitconnect.data.AppUnitConnectRequest;
import br.com.galnotix.ecofuelmanager.api.api.app.unitconnect.data.AppUnitConnectResponse;
import br.com.galnotix.ecofuelmanager.config.catalogo.CatalogoManager;
import br.com.galnotix.ecofuelmanager.config.catalogo.data.CatalogoItem;
import br.com.galnotix.ecofuelmanager.config.catalogo.data.ConexaoRecenteItem;
import br.com.galnotix.ecofuelmanager.data.ModeloECU;
import br.com.galnotix.ecofuelmanager.data.ModuloCan;
import br.com.galnotix.ecofuelmanager.ecu.ComunicadorEcu;
import br.com.galnotix.ecofuelmanager.ecu.ComunicadorEcuListener;
import br.com.galnotix.ecofuelmanager.ecu.DispositivoRedeCan;
import br.com.galnotix.ecofuelmanager.ecu.TipoConexaoEcu;
import br.com.galnotix.ecofuelmanager.ecu.exception.EcuErrorResultException;
import br.com.galnotix.ecofuelmanager.erro.TrataErro;
import br.com.galnotix.ecofuelmanager.gui.monitoramento.painel.data.ResultadoPainelConfig;
import br.com.galnotix.ecofuelmanager.gui.principal.TelaSenha;
import br.com.galnotix.ecofuelmanager.remoto.calibracao.TbiCalibracaoRetorno;
import br.com.galnotix.ecofuelmanager.remoto.conexao.IConexaoRemoto;
import br.com.galnotix.ecofuelmanager.remoto.conexao.ProcuraDispositivoRedeLocal;
import br.com.galnotix.ecofuelmanager.remoto.conexao.RespostaRemoto;
import br.com.galnotix.ecofuelmanager.remoto.conexao.ResultadoHandshake;
import br.com.galnotix.ecofuelmanager.remoto.conexao.RetornoIpPorta;
import br.com.galnotix.ecofuelmanager.remoto.conexao.TipoConexaoRemotoEnum;
import br.com.galnotix.ecofuelmanager.remoto.conexao.TipoIpEnum;
import br.com.galnotix.ecofuelmanager.remoto.conexao.serial.SerialConexaoRemoto;
import br.com.galnotix.ecofuelmanager.remoto.conexao.udp.UdpConexaoRemoto;
import br.com.galnotix.ecofuelmanager.remoto.datalogger.LogIotBloco;
import br.com.galnotix.ecofuelmanager.remoto.datalogger.LogIotInformacao;
import br.com.galnotix.ecofuelmanager.remoto.modbus.data.ResultadoModbusMessage;
import br.com.galnotix.ecofuelmanager.remoto.painel.EcuAlarmePainelVirtual;
import br.com.galnotix.ecofuelmanager.remoto.painel.EcuPainelVirtualStatus;
import br.com.galnotix.ecofuelmanager.remoto.painel.EcuPainelVirtualStatusBase;
import br.com.galnotix.ecofuelmanager.remoto.util.ByteUtil;
import br.com.galnotix.ecofuelmanager.remoto.util.IVerificaRetorno;
import br.com.galnotix.ecofuelmanager.remoto.util.ValidacaoRemoto;
import br.com.galnotix.ecofuelmanager.remoto.util.encode.WgnEncoderRetorno;
import br.com.galnotix.ecofuelmanager.remoto.util.encode.WgnEncoderStatusEnum;
import br.com.galnotix.ecofuelmanager.remoto.util.encode.WgnEncoderUtil;
import br.com.galnotix.ecofuelmanager.remoto.util.wgntime.WgnTimeUtil;
import br.com.galnotix.ecofuelmanager.remoto.wifibleconfig.WifiConfigRemoto;
import br.com.galnotix.ecofuelmanager.remoto.wifibleconfig.WifiConfigSetRemoto;
import br.com.galnotix.ecofuelmanager.remoto.wifibleconfig.WifiDiscorevyRemoto;
import br.com.galnotix.ecofuelmanager.remoto.wifibleconfig.WifiDiscorevyRemotoItem;
import br.com.galnotix.ecofuelmanager.util.CUtil;
import br.com.galnotix.ecofuelmanager.util.CrcCalc;
import br.com.galnotix.ecofuelmanager.util.ProgressoListener;

import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.zip.CRC32;

/**
 * Request methods read and overwrite the instance fields (ids, addresses, handshakes, clock
 * offset), so the outcome of one call feeds the next.
 */
// Command methods that send requests to the remote unit and read back its status codes:
// password checks and changes, factory reset, output tests, ignition calibration and
// datalogger control.
/**
 * Sends commands to a remote IoT device and waits for replies, with retries. It keeps the
 * addressing, ids and handshake tokens used to build and check each frame, plus counters for
 * retries and rejected replies.
 */
// Handles the remote link: sending and receiving packets, tracking latency, building OTP tokens with CRC32,
// discovering network interfaces and the STUN address, and managing the connection state and passwords.
public class ComunicadorRemoto {


    private String SERVER_URL_IP = "uscn1.example";
    private String SERVER_URL_PORTA = "uscn2.example";


    /**
     * Byte 4 of a frame holds one of these identifiers. enviarV2 sends '!' for requests, and
     * notificarHandshakePool sends '&' when it answers the unit. receberValidando treats '&', '%'
     * and '#' as responses, which is what lets it read the sender's clock from 'T' and 'B'
     * replies.
     */
    public static final char IDENTIFICADOR_IOT_ORDER = '@';
    public static final char IDENTIFICADOR_IOT_RESPONSE = '%';
    public static final char IDENTIFICADOR_SERVER_ORDER = '$';
    public static final char IDENTIFICADOR_SERVER_RESPONSE = '#';
    public static final char IDENTIFICADOR_APP_ORDER = '!';
    public static final char IDENTIFICADOR_APP_RESPONSE = '&';
    /**
     * Content codes travel at offset 22. When a reply with a valid token carries 'A', 'X', 'F' or
     * 'L', receberValidando throws at once, so such replies end the current wait with a
     * RuntimeException rather than a timeout.
     */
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

    /**
     * Of these class codes only SERVER_CLASS_STUN is read here, as the hex label that
     * pedirDataHoraIpExterno prints.
     */
    public static final long SERVER_CLASS_API = 0x05;
    public static final long SERVER_CLASS_APP = 0x10;
    public static final long SERVER_CLASS_CONNECT = 0x20;
    public static final long SERVER_CLASS_ROUTER = 0x30;
    public static final long SERVER_CLASS_STUN = 0x40;
    private static final char UNCLASSIFIED = 0xFF;


    /**
     * Four random bytes, regenerated by geSecretWord on every iniciar call.
     */
    private byte[] secretWord;

    /**
     * Server endpoints. pedirDataHoraIpExterno fills the Cnt pair with the address derived by
     * getServerIpStun and also hands that address to the transport.
     */
    private InetAddress ipServidorApp;
    private int portaServidorApp;

    private InetAddress ipServidorCnt;
    private int portaServidorCnt;

    private InetAddress ipServidorRtr;
    private int portaServidorRtr;

    /**
     * This side's LAN address and port. The broadcast loops overwrite the address with the current
     * interface address on each pass and zero it for non-UDP links. enviarV2 signs with these
     * instead of the public endpoint whenever the target is IP_BROADCAST or IP_INTERNO_IOT.
     */
    private byte[] ipInterno = new byte[4];
    private int portaInterna;

    /**
     * This side's public address and port as the time server saw them, copied from bytes 31 to 36
     * of its reply. enviarV2 uses them as the token's origin endpoint for every other target.
     */
    private byte[] ipExterno = new byte[4];
    private int portaExterna;

    /**
     * The unit's LAN endpoint, taken from connect replies or from a broadcast reply that names
     * this caller as destination.
     */
    private byte[] ipInternoIot = new byte[4];
    private int portaInternaIot;

    /**
     * The unit's public endpoint. When routerId is nonzero, receberValidando checks reply tokens
     * against this endpoint instead of the one the packet came from.
     */
    private byte[] ipExternoIot = new byte[4];
    private int portaExternaIot;

    /**
     * Active transport. Only iniciar assigns it and setIotConectado(false) clears it. Every send
     * or receive path returns an empty result while it is null, and callers turn that into "Falha
     * na comunicação", so a new iniciar call is needed after a disconnect.
     */
    private IConexaoRemoto conexao;
    private TipoConexaoRemotoEnum tipoConexao;

    /**
     * Target that enviarEmpacotadoV2 uses for every command. Connect and handshake steps move it
     * to the path that answered.
     */
    private TipoIpEnum tipoIp = TipoIpEnum.IP_EXTERNO_IOT;

    private long tokenOptServer;
    /**
     * Bounds of the current session: iniciar sets both, efetuarConexaoIot clears the end, and a
     * change to disconnected stamps it.
     */
    private Date dataConexaoInicial = new Date();
    private Date dataConexaoFinal;

    /**
     * Clock reported by the server or the unit during connection. Broadcast payloads carry 'S'
     * once wgntimeValido is true and 'L' before that, and only pedirDataHoraIpExterno sets it
     * true.
     */
    private long wgntimeConexao;
    private boolean wgntimeValido = false;
    private final boolean servidorTeste = false;

    /**
     * Added by getWgnTimeUtc(false) to the local clock. Example: the server reports 1000 while the
     * local clock reads 990, so the offset is 10, and a later local reading of 995 is sent as
     * 1005.
     */
    private long diferencaHoraLocalEServidor;
    /**
     * 64-bit id that this side writes as the frame source and hashes into every token. Replies are
     * accepted only when their destination id equals it.
     */
    private long idChamador;
    private long idIot;
    private long idPartner;
    private long idClient;
    private long idUnit;
    /**
     * Attachment data returned by a broadcast whose status is 'F'. Broadcast operations 'U' and
     * 'I' send these stored values back instead of their own arguments.
     */
    private char attachStatus;
    private long attachWogentime;

    /**
     * Source id of the time server's reply; solicitaConexaoIot addresses its connect request to
     * it.
     */
    private long idIotServerApp;
    private long idIotServerCnt;
    private long idIotServerRtr;



    /**
     * 32-bit session tokens. enviarV2 hashes handshakeChamador as origin and handshakeIot as
     * destination, and receberValidando swaps the two because a reply travels the other way.
     */
    private long handshakeChamador;
    private long handshakeIot;

    /**
     * A nonzero value means traffic to the unit goes through a route. executarHandshakeIot then
     * asks with 'R' instead of 'W' and ends on IP_ROUTER_IOT, and receberValidando checks tokens
     * against ipExternoIot. iniciar resets it to 0.
     */
    private long routerId;

    /**
     * Route endpoint returned by a connect request of type 'R'.
     */
    private byte[] ipRouter = new byte[4];
    private int portaRouter;

    /**
     * Time the last handshake frame was sent, used by notificarHandshakePool to space frames.
     */
    private long ultimoNotificarHandshake = 0L;

    /**
     * Last sequence handed out by getMessageSequence, cycling from 1 to 255.
     */
    private int messageSequence;

    /**
     * Time of the last send, set by enviar and seeded by iniciar. Each receive loop keeps waiting
     * while now minus this value is within the attempt's timeout. The ping thread measures idle
     * time from it, and alimentarLatencia measures reply delay from it.
     */
    private long tempoUltimaMsg;

    /**
     * The ping thread reads it and other threads write it, hence volatile. Setting it false ends
     * the ping loop at its next one-second check.
     */
    private volatile boolean executaPing;

    /**
     * Set when the unit sends a local ('N') handshake question. Reset at the start of each
     * executarHandshakeIot.
     */
    private boolean recebeuHandshakeRedeLocal = false;

    /**
     * Last 16 reply delays in milliseconds, newest at index 0; getMediaLatencia averages them.
     */
    private final int[] latencia = new int[16];
    /**
     * Diagnostic counters reset by iniciar: retries after a timeout, replies rejected by a check,
     * and frames that failed to decode.
     */
    private int qtdTentiativasTimeout;
    private int qtdMensagensInvalidas;
    private int qtdErrosDecode;
    private boolean conexaoUsb;

    /**
     * Path of the latest successful local, router or serial step. efetuarConexaoIotOld stores its
     * ordinal in the recent-connections catalog.
     */
    private TipoConexaoRemotoEnum ultimoTipoConexaoTentato = TipoConexaoRemotoEnum.UDP_LOCAL;

    /**
     * True until the first reply, so that alimentarLatencia can fill the whole window with that
     * first sample.
     */
    private boolean primeiraVezLatencia = true;


    /**
     * Only setIotConectado changes it, and listener events fire only when the value actually
     * changes.
     */
    private boolean iotConectado = false;


    /**
     * Fetched once when this singleton is built, and used to push connection state to the ECU
     * side.
     */
    private  final ComunicadorEcu comunicadorEcu = ComunicadorEcu.getCurrentInstance();

    /**
     * getWgnTimeUtc(false) is static and reads the clock offset through this field, so it relies
     * on getCurrentInstance having run first.
     */
    private static ComunicadorRemoto instance;

    /**
     * GERADOR_HANDSHAKE supplies the UDP handshake tokens and RANDOM_HANDSHAKE the serial one.
     */
    private static final SecureRandom GERADOR_HANDSHAKE = new SecureRandom();
    private static final SecureRandom RANDOM_HANDSHAKE = new SecureRandom();

    /**
     * Password passed to efetuarConexaoIotOld, kept after the unit accepted it.
     */
    private String senhaConexao;
    /**
     * Four-character passwords per product code, sent as command prefixes. getSenha falls back to
     * "0000", iniciar clears the map, and a change to disconnected rewrites the GAS and SPEED
     * entries as "0000".
     */
    private HashMap<Integer, char[]> senhas = new HashMap<>();

    /**
     * Creates the single instance on first use. The method is synchronized, so concurrent first
     * calls cannot build two instances.
     */
    public static synchronized ComunicadorRemoto getCurrentInstance() {
        if (instance == null) {
            instance = new ComunicadorRemoto();
        }
        return instance;
    }

    private ComunicadorRemoto() {

    }

    /**
     * Masks the signed int to its unsigned 32-bit value so it fits the 4-byte token fields; an int
     * of -1 becomes 0xFFFFFFFF (4294967295).
     */
    private static long gerarHandshake() {
        return GERADOR_HANDSHAKE.nextInt() & 0xFFFFFFFFL;
    }

    /**
     * Must run before any other request, because it is the only place that creates conexao. It
     * clears counters, timestamps the session, resets the unit handshake and route, fixes
     * idChamador and opens a UDP or serial transport. An unsupported link type throws
     * IllegalStateException after the counters and ids have already been reset.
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
        // Seeds the idle and receive timers, so the first wait is measured from now.
        tempoUltimaMsg = System.currentTimeMillis();


        this.tipoConexao = tipoConexao;
        // Passwords from a previous session are dropped. Every product then falls back to "0000"
        // until checkSenha or a password prompt stores one.
        senhas.clear();


        LoginApiManager loginApiManager = LoginApiManager.getInstance();
        // A master UUID is parsed as an unsigned 64-bit hex number, so "FFFFFFFFFFFFFFFF" becomes
        // -1 as a long. More than 16 hex digits, or any non-hex character, throws
        // NumberFormatException.
        if (!loginApiManager.getMasterUuid().isEmpty()) {
            this.idChamador = Long.parseUnsignedLong(loginApiManager.getMasterUuid(), 16);
        } else { // Sem UUID, o id do chamador é gerado uma única vez
            // Without a UUID, the generated id is kept across later iniciar calls once it has been
            // set.
            if (this.idChamador == 0L) {
                this.idChamador = gerarIdChamandor();
            }
        }

        secretWord = geSecretWord();

        switch (tipoConexao) {
            case UDP:
                this.conexao = new UdpConexaoRemoto();
                this.conexao.iniciar();

                // UDP reports the local port it bound; that port later goes into tokens and
                // payloads.
                this.portaInterna = this.conexao.getPortaInterna();


                break;
            case SERIAL:
                // The serial transport leaves portaInterna as it was and switches targeting to
                // USB_SERIAL, which enviarEmpacotadoV2 then uses for every command.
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
     * Needs a transport from iniciar. It asks the server derived by getServerIpStun for the time
     * and for this side's public address, stores both, and records the server's id for
     * solicitaConexaoIot. One 3000 ms attempt is made with zeroed handshakes, and no reply throws
     * RuntimeException.
     */
    public void pedirDataHoraIpExterno() throws Exception {

        RetornoIpPorta retornoIpPorta = getServerIpStun();

        InetAddress ipServidor = retornoIpPorta.getIp();
        int portaServidor = retornoIpPorta.getPorta();

        long serverClass = SERVER_CLASS_STUN;

        this.ipServidorCnt = ipServidor;
        this.portaServidorCnt = portaServidor;

        // The transport must know the server address before enviarV2 sends to IP_SERVIDOR.
        this.conexao.setIpServidorCnt(ipServidor.getAddress(), portaServidor);
        this.tipoIp = TipoIpEnum.IP_SERVIDOR;

        byte[] ipServidorRaw = this.ipServidorCnt.getAddress();
        System.out.printf("IP Servidor Classe %06X: %s:%d%n", serverClass, formatIp(ipServidorRaw), this.portaServidorCnt);


        // The local address and port come from the transport after the server is set, and are
        // printed for diagnosis.
        this.ipInterno = this.conexao.getIpLocal();
        this.portaInterna = this.conexao.getPortaInterna();

        System.out.printf("Meu IP Interno: %s:%d%n", formatIp(this.ipInterno), this.portaInterna);




        // O campo de rota (id do IoT) segue zerado nesta consulta
        byte[] resposta = enviarV2(IDENTIFICADOR_APP_ORDER, CONTENT_TIME, CONTENT_TIME, CONTENT_TIME, new byte[0], TipoIpEnum.IP_SERVIDOR, 0L, true, false, false, true, false, 1, null);

        // The single attempt returns either a validated reply or an empty array. Empty means no
        // matching answer arrived within 3000 ms.
        if (resposta.length == 0) {
            throw new RuntimeException("Falha na comunicação");
        }

        // The server clock sits in the four bytes from offset 27. The offset is taken against the
        // raw local clock from getWgnTimeUtc(true), so an earlier offset does not leak into the
        // new one.
        this.wgntimeConexao = ByteUtil.bytesToLong(resposta, 27, 4);
        long localWgntime = getWgnTimeUtc(true);
        this.diferencaHoraLocalEServidor = wgntimeConexao - localWgntime;
        this.wgntimeValido = true;

        // Public address at bytes 31 to 34 and port at 35 to 36, as the server saw them.
        this.ipExterno = Arrays.copyOfRange(resposta, 31,  35);
        this.portaExterna = ByteUtil.bytesToInt(resposta, 35, 2);

        System.out.printf("Meu IP Externo: %s:%d%n", formatIp(this.ipExterno), this.portaExterna);

        // Hands the learned public endpoint to the transport as well.
        conexao.setIpExternoLocal(this.ipExterno, this.portaExterna);

        System.out.printf("ID do chamaador: 0x%016X%n", this.idChamador);

        // 06 is an octal literal equal to 6, the header's source id field.
        long idIotOrigem = ByteUtil.bytesToLong(resposta, 06, 8);
        this.idIotServerCnt = idIotOrigem;

        System.out.println("Iniciado...");

    }


    /**
     * Connects through the HTTP API instead of a UDP frame. A fresh caller token and this side's
     * LAN and WAN endpoints are posted for the unit id. A non-200 answer returns ' ' (0x20) and
     * leaves idIot and idUnit unchanged. Otherwise the ids and the unit's addresses and token are
     * stored, and the first character of the result status is returned.
     */
    public char solicitaConexaoApi(long ideUnit, long idIot, char connectType) {

        // A new token for each attempt; replies signed with an older token fail the checks in
        // receberValidando.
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
            routerId = gerarRouterId();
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

        // The unit id goes into the endpoint as 16 uppercase hex digits, so 0x1A becomes
        // "000000000000001A".
        AppUnitConnectEndpoint endpoint = new AppUnitConnectEndpoint(String.format("%016X", ideUnit));
        AppUnitConnectResponse response = endpoint.connect(request);

        if(response.getStatus() != 200) {
            return (char) 0x20;
        }

        // The ids are stored only after a 200 answer.
        this.idIot = idIot;
        this.idUnit = ideUnit;


        
        // A missing result status becomes ' '. The router port, the unit ports and the unit token
        // default to 0 when absent.
        char status = response.getStatusResult() != null ? response.getStatusResult().charAt(0) : 0x20;
        byte[] ipExternoRouterRet = CUtil.strToIp(response.getRouterIp());
        int portaExternaRouterRet = response.getRouterPort() != null ? response.getRouterPort() : 0;

        // These unit fields are replaced for any 200 answer, whatever the status character.
        this.ipInternoIot = CUtil.strToIp(response.getIotLanIp());
        this.portaInternaIot = response.getIotLanPort() != null ? response.getIotLanPort() : 0;
        this.ipExternoIot = CUtil.strToIp(response.getIotWanIp());
        this.portaExternaIot = response.getIotWanPort() != null ? response.getIotWanPort() : 0;
        this.handshakeIot = response.getIotTokenHandshake() != null ? response.getIotTokenHandshake() : 0;

        // The transport is pointed at the unit only when the status equals CONTENT_ACCESS_FAIL
        // ('A'). With any other status the new values stay in the fields only.
        if(status == CONTENT_ACCESS_FAIL) {

            this.conexao.setIpInternoIot(this.ipInternoIot, this.portaInternaIot);

            if(connectType == CONTENT_ROUTER) {
                // The API answer carries no route id, so 1 is stored to make routerId nonzero and
                // switch on the routed handling.
                this.routerId = 1;

                this.ipRouter = ipExternoRouterRet;
                this.portaRouter = portaExternaRouterRet;
                this.conexao.setIpExternoIot(this.ipRouter, this.portaRouter);

                System.out.printf("RouterID: 0x%08X IP da rota: %s:%d%n", this.routerId, formatIp(this.ipRouter), this.portaRouter);
            } else {
                // Without a route, the unit's own public endpoint becomes the external target.
                this.conexao.setIpExternoIot(this.ipExternoIot, this.portaExternaIot);
            }

            System.out.printf("IP Externo IOT: %s:%d%n", formatIp(this.ipExternoIot), this.portaExternaIot);
            System.out.printf("IP Interno IOT: %s:%d%n", formatIp(this.ipInternoIot), this.portaInternaIot);


        }


        return status;

    }


    /**
     * Connects through the server over UDP. The request carries this side's id, endpoints and
     * fresh token plus the wanted type and unit id, and goes to idIotServerCnt with handshakes.
     * Because unicaTentativa is true, enviarV2 makes one 3000 ms attempt even though
     * tentativaConexao is also set. No reply throws RuntimeException; otherwise the reply's status
     * byte is returned.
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
            routerId = gerarRouterId();
        } else {
            ipExternoRouter = new byte[4];
            portaExternaRouter = 0;
            routerId = 0;
        }


        // Payload: 'C', caller id (8), LAN address (4) and port (2), WAN address (4) and port (2),
        // token (4), connect type (1) and unit id (8), 34 bytes in all.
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


        // flip followed by copying limit() bytes sends only what was written, not the whole
        // 1120-byte buffer. Every payload builder in this class uses the same pattern.
        bfComando.flip();

        byte[] comando = new byte[bfComando.limit()];
        bfComando.get(comando);

        // Subclass 'D' selects this layout; solicitaConexaoIotOld uses 'A' with a longer one.
        byte[] resposta = enviarV2(IDENTIFICADOR_APP_ORDER, CONTENT_CONNECT, CONTENT_CONNECT, 'D', comando, TipoIpEnum.IP_SERVIDOR, this.idIotServerCnt, true, false, false, true, true, 1, null);

        if (resposta.length == 0) {
            throw new RuntimeException("Falha na comunicação");
        }


        this.idIot = idIot;


        // Reply data after the 27-byte header: status at 27, server time at 28 (8 bytes), caller
        // and callee public endpoints at 36 and 42, the callee's relayed token at 48, connect type
        // at 52 and unit id at 53.
        char status = (char) (resposta[27] & 0xFF);

        long cntDataHora = ByteUtil.bytesToLong(resposta, 28, 8);

        byte[] ipPublicoChamador = Arrays.copyOfRange(resposta, 36, 40);
        int portaPublicoChamador = ByteUtil.bytesToInt(resposta, 40, 2);

        byte[] ipPublicoChamado = Arrays.copyOfRange(resposta, 42, 46);
        int portaPublicoChamado = ByteUtil.bytesToInt(resposta, 46, 2);

        long handshakeChamadoTranferido = ByteUtil.bytesToLong(resposta, 48, 4);

        char connecTypeRetorno = (char) (resposta[52] & 0xFF);




        long cntIdIot = ByteUtil.bytesToLong(resposta, 53, 8);

        // Route id at 61 (4 bytes) and route endpoint at 65 to 70. Then come the unit's LAN
        // endpoint at 71 to 76, its WAN endpoint at 77 to 82 and its token at 83 to 86.
        long rrRouterId = ByteUtil.bytesToLong(resposta, 61, 4);

        byte[] rrIpPublicoRouter = Arrays.copyOfRange(resposta, 65, 69);
        int rrPortaPublicoRouter = ByteUtil.bytesToInt(resposta, 69, 2);

        this.ipInternoIot = Arrays.copyOfRange(resposta, 71, 75);
        this.portaInternaIot =  ByteUtil.bytesToInt(resposta, 75, 2);

        this.ipExternoIot = Arrays.copyOfRange(resposta, 77, 81);
        this.portaExternaIot = ByteUtil.bytesToInt(resposta, 81, 2);

        // Stored for any status, so later frames are signed with the unit's latest token even when
        // the transport is not re-pointed below.
        this.handshakeIot = ByteUtil.bytesToLong(resposta, 83, 4);


        // As in solicitaConexaoApi, only status 'A' moves the transport. With type 'R', the route
        // endpoint becomes the external target and routerId takes the id from the reply.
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
     * Same exchange with the older 43-byte payload, which also carries the route id and route
     * endpoint. An empty reply is retried by recursion while tentativa is below 2, so a first call
     * with 0 makes up to three attempts before throwing. usaNomeAmigavel is only passed along to
     * the retries.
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
            routerId = gerarRouterId();
        } else {
            ipExternoRouter = new byte[4];
            portaExternaRouter = 0;
            routerId = 0;
        }


        // Payload: caller id (8), LAN endpoint (6), WAN endpoint (6), token (4), type (1), route
        // id (4), route endpoint (6) and unit id (8).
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

        // Subclass CONTENT_ACCESS_FAIL ('A') marks this older layout.
        byte[] resposta = enviarV2(IDENTIFICADOR_APP_ORDER, CONTENT_CONNECT, CONTENT_CONNECT, CONTENT_ACCESS_FAIL, comando, TipoIpEnum.IP_SERVIDOR, this.idIotServerCnt, true, false, false, true, false, 1, null);

        if (resposta.length == 0) {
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


        // In this reply the route fields sit at 53 to 62 and bytes 63 to 70 are skipped. The unit
        // endpoints and token sit at the same offsets as in solicitaConexaoIot.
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


    /**
     * Discovers units on each local network. With UDP it walks every interface that has a
     * broadcast address and points the transport's broadcast target at port 41230; other links run
     * one pass with a zero address. Each pass sends a 41-byte discovery frame three times. Through
     * the criterio callback, it reports every accepted reply to param until the wait window closes
     * or param asks to cancel.
     */
    public void procurarIotBroadcast(ProcuraDispositivoRedeLocal param) {
        handshakeChamador = GERADOR_HANDSHAKE.nextInt() & 0xffffffffL;
        System.out.printf("Handshake do chamador: %08X%n", handshakeChamador);
        // Discovery frames go to destination 0, so no unit id is carried over from a previous
        // session.
        idIot = 0;
        List<InetAddress[]> redes = null;
        int interacoesMax;
        if (tipoConexao != TipoConexaoRemotoEnum.UDP) {
            interacoesMax = 1;
        } else {
            redes = listarRedesDisponiveis();
            interacoesMax = redes.size();
        }
        // redes stays null for non-UDP links; the loop then runs once and never indexes it.
        for (int i = 0; i < interacoesMax; i++) {
            if (tipoConexao == TipoConexaoRemotoEnum.UDP) {
                InetAddress[] rede = redes.get(i);
                ipInterno = rede[0].getAddress();
                conexao.setIpBroadcast(rede[1].getAddress(), 41230);
                System.out.printf("IP Broadcast: %s:%d%n", formatIp(rede[1].getAddress()), 41230);
            } else {
                // Conexões não UDP não possuem IP interno
                ipInterno = new byte[4];
                portaInterna = 0;
            }
            long idPartner = 0;
            long idClient = 0L;
            long idUnit = 0L;
            // The clock includes the server offset. It is flagged 'S' once pedirDataHoraIpExterno
            // has succeeded and 'L' otherwise.
            long wgntime = getWgnTimeUtc();
            // Payload: 'D', clock (4), clock flag (1), LAN endpoint (6), token (4), 'X' and three
            // zero ids of 8 bytes each, 41 bytes in all.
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
            // qtdEnvios 3 sends the frame three times per attempt. With usaHandshake false, both
            // handshakes enter the checksum as 0 in both directions.
            enviarV2('!', 'B', 'B', 'B', comando, TipoIpEnum.IP_BROADCAST, 0, true, false, false,
                    true, false, 3, resposta -> {
                        // receberValidando returns empty arrays for timeouts and for frames that
                        // fail its checks, so only accepted replies reach param.
                        if (resposta.length != 0) {
                            // Reply offsets: unit id at 6, unit clock at 28, clock flag at 32,
                            // unit LAN endpoint at 33 to 38, unit token at 39, attach status at
                            // 43, and the attachment's unit id at 60 to 67.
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
                        // Returning true makes enviarV2 stop and return. While it returns false,
                        // replies keep being collected until 3000 ms have passed since the last
                        // send.
                        return param.isCancelar();
                    }
            );
        }
    }

    /**
     * Runs one broadcast-style exchange whose payload depends on operacao. Only 'D' on UDP walks
     * the interfaces and targets the broadcast address; any other operation is sent once to the
     * unit's LAN address. The first reply addressed to this caller updates the unit id, clock
     * offset, LAN endpoint and token, and its status is returned. ' ' means no such reply arrived.
     */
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
        // One new caller token per call, shared by all passes of the loop.
        handshakeChamador = GERADOR_HANDSHAKE.nextInt() & 0xffffffffL;
        List<InetAddress[]> redes = null;
        int interacoesMax;
        // One pass for non-UDP links, or for any operation other than 'D'.
        if (tipoConexao != TipoConexaoRemotoEnum.UDP || operacao != 'D') {
            interacoesMax = 1;
        } else {
            redes = listarRedesDisponiveis();
            interacoesMax = redes.size();
        }
        for (int i = 0; i < interacoesMax; i++) {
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
            // For 'I', the directConnectToken argument is ignored and recomputed with
            // CrcCalc.crc32_le over 29 bytes: unit token (4), unit id (8), caller id (8), user id
            // (8) and access level (1).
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
            // The tail depends on the operation. 'C' ends after the token. 'U' and 'I' append the
            // stored attach status and ids, the attach time, user id, access level, unit token
            // time and direct-connect token. Every other operation appends the attach status and
            // ids given as arguments.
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
            // The destination is the idIot argument, or the current unit id when that argument is
            // 0.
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
                // A 'C' reply carries no attachment block, so those fields stay at their blank
                // defaults.
                if (operacao != 'C') {
                    attachStatusRet = (char) (resposta[43] & 0xFF);
                    idPartnerRet = ByteUtil.bytesToLong(resposta, 44, 8);
                    idClientRet = ByteUtil.bytesToLong(resposta, 52, 8);
                    idUnitRet = ByteUtil.bytesToLong(resposta, 60, 8);
                    attachWogenTimeRet = ByteUtil.bytesToLong(resposta, 68, 4);
                }
                // Replies addressed to another caller are ignored, and the next interface is
                // tried.
                if (idIotDestino == idChamador) {
                    this.idIot = idIotOrigem;
                    wgntimeConexao = wgntimeIot;
                    long localWgntime = getWgnTimeUtc(true);
                    // The clock offset is rebuilt from the unit's clock against the raw local
                    // clock.
                    diferencaHoraLocalEServidor = wgntimeConexao - localWgntime;
                    ipInternoIot = ip;
                    portaInternaIot = porta;
                    // Attachment data is kept only when the unit reports 'F'.
                    if (statusResult == 'F') {
                        this.attachStatus = attachStatusRet;
                        this.idPartner = idPartnerRet;
                        this.idClient = idClientRet;
                        this.idUnit = idUnitRet;
                        this.attachWogentime = attachWogenTimeRet;
                    }
                    switch (tipoConexao) {
                        case UDP:
                            // A LAN port of 0 in the reply is replaced by the discovery port
                            // 41230.
                            conexao.setIpInternoIot(ipInternoIot, portaInternaIot == 0 ? 41230 : portaInternaIot);
                            tipoIp = TipoIpEnum.IP_INTERNO_IOT;
                            ultimoTipoConexaoTentato = TipoConexaoRemotoEnum.UDP_LOCAL;
                            break;
                        case SERIAL:
                            ultimoTipoConexaoTentato = TipoConexaoRemotoEnum.SERIAL;
                            // On serial with status 'A', the unit is looked up in the catalog by
                            // its serial form and logged as a serial attempt. Lookup failures are
                            // logged and do not stop the connection.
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
                    this.handshakeIot = handshakeIot;
                    return statusResult;
                }
            }
        }
        // No pass produced a reply addressed to this caller.
        return ' ';
    }

    /**
     * Older local connect. It sends a 16-byte 'C' payload (clock, flag, LAN endpoint, token) to
     * each interface's broadcast address and takes the first reply addressed to this caller.
     * Unlike broadcast, a pass with no reply throws immediately instead of moving on to the next
     * interface. A serial link logs the recent connection whatever the status.
     */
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

    /**
     * Older direct connect to the unit's LAN address. The endpoint fields are copied to locals, so
     * zeroing them for non-UDP links leaves the instance fields alone. The reply must echo this
     * unit id and this call's caller token, or a RuntimeException is thrown. On success the unit's
     * token is stored and the status returned.
     */
    public char solicitaConexaoLocalIotOld(long idIot, char tipo) {
        handshakeChamador = GERADOR_HANDSHAKE.nextInt() & 0xffffffffL;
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
            // On UDP the local port is re-read from the transport rather than taken from the
            // field.
            portaInterna = conexao.getPortaInterna();
        }
        long routerId = 0;
        byte[] ipRouter = new byte[4];
        int portaRouter = 0;
        ByteBuffer bfComando = ByteBuffer.allocate(1120);
        bfComando.put((byte) 'C');
        // messageSequence + 1 equals the sequence getMessageSequence hands to enviarV2 for this
        // frame, for values below 255 and when no other frame is sent in between.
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
        // idIot is stored before the checks below, so it keeps the requested id even when they
        // throw.
        this.idIot = idIot;
        // Reply layout: status 27, sequence 28, partner id 29, caller LAN and WAN endpoints 37 to
        // 48, echoed caller token 49, type 53, route id 54, route endpoint 58 to 63, unit id 64,
        // unit LAN and WAN endpoints 72 to 83, unit token 84.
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

        if (idIot != idIotRet) { // Verificar se é o mesmo dispositivo
            throw new RuntimeException("ID do IOT não confere");
        }
        if (handshakeChamador != tokenHandshakeApp) { // Verficar se o handshake confere
            throw new RuntimeException("Handshake do chamador não confere");
        }

        handshakeIot = tokenHandshakeIot;
        return statusResult;
    }


    /**
     * Chooses between the unit's LAN path and its external path by exchanging 'H' frames. One
     * thread asks with 'L' and with 'W' or 'R', up to 20 times each. The other thread reads
     * answers, counts them and, once enough have arrived, announces a choice ('A' LAN, 'B' from
     * 'W' answers, 'C' from 'R' answers) until the unit confirms one. Both threads are joined; a
     * confirmed choice binds the transport and sets tipoIp, otherwise RuntimeException is thrown.
     */
    public void executarHandshakeIot(boolean notificarIpExterno, boolean notificarIpInterno, boolean lenta) throws InterruptedException, UnknownHostException{
        // Each read in the answer thread blocks for at most 2000 ms.
        conexao.setTimeout(2000);
        
        recebeuHandshakeRedeLocal = false;
        final ResultadoHandshake result = new ResultadoHandshake();
        
        //Thread que realiza o envio da pergunta para o Iot
        Thread procPergunta = new Thread(() -> {
            try{
                long tempoL = System.currentTimeMillis();
                // A side that is not requested starts with 0 questions, so only the other side is
                // asked.
                int interacaoL = notificarIpInterno?20:0;
                long tempoW = System.currentTimeMillis();
                int interacaoW = notificarIpExterno?20:0;
                // lenta delays the first question of each side to 1500 ms. After any question the
                // gap drops to 150 ms.
                int tempoEsperaL = lenta?1500:150;
                int tempoEsperaW = lenta?1500:150;
                
                // Stops when both sides have used their 20 questions or the answer thread has made
                // a choice.
                while((interacaoL > 0 || interacaoW > 0) && result.isContinuarPergunta()){
                    // A question goes out when its gap has passed or when the answer thread has
                    // asked for one right away.
                    if(notificarIpInterno && interacaoL > 0 && ((System.currentTimeMillis() - tempoL) >= tempoEsperaL || result.isPerguntaHandshakeLNow())){
                        notificarHandshake('L', result.getQtdRespostaL(), true, TipoIpEnum.IP_INTERNO_IOT);
                        result.setPerguntaHandshakeLNow(false);
                        interacaoL--;
                        tempoEsperaL = 150;
                        tempoL = System.currentTimeMillis();
                    }

                    if(notificarIpExterno && interacaoW > 0 && ((System.currentTimeMillis() - tempoW) >= tempoEsperaW || result.isPerguntaHandshakeWRNow())){
                        // With a route the external question is 'R' and is counted in
                        // qtdRespostaR; otherwise it is 'W', counted in qtdRespostaW.
                        if(routerId==0){
                            notificarHandshake('W', result.getQtdRespostaW(), true, TipoIpEnum.IP_EXTERNO_IOT);
                        }else{
                            notificarHandshake('R', result.getQtdRespostaR(), true, TipoIpEnum.IP_EXTERNO_IOT);
                        }
                        result.setPerguntaHandshakeWRNow(false);
                        interacaoW--;
                        tempoEsperaW = 150;
                        tempoW = System.currentTimeMillis();
                    }

                    // A short pause keeps the loop from spinning at full speed between checks.
                    Thread.sleep(5);
                }
            }catch(Exception e){
                e.printStackTrace();
            }finally{
                // Ending the question loop, normally or by error, lets the answer thread stop at
                // its next timeout.
                result.setContinuarPergunta(false);
            }
        });
        
        //Thread que processa a resposta do IOT (pode ser que o IOT algum momento não receba a pergunta pois ela acontece ao mesmot tempo, então apenas responder)
        Thread procResposta = new Thread(() ->{
            try{
                boolean continuarLeitura = true;
                while(continuarLeitura){
                    RespostaRemoto respostaComIp = receberComIp();
                    // Sequence 0 accepts any sequence, because the unit's frames do not follow
                    // this side's numbering; content, class and subclass must all be 'H'.
                    byte[] resposta = receberValidando(respostaComIp, 0, 'H', 'H', 'H', true);
                    
                    if(resposta.length != 0){
                        // Message type at byte 27 and the sender's counter at 28.
                        char tipo = (char) (resposta[27] & 255);
                        int contador = resposta[28] & 255;
                        result.setRecebeuContato(true);
                        switch(tipo){
                            case 'L':
                                result.setQtdRespostaL(result.getQtdRespostaL()+1);
                                break;
                            case 'W':
                                result.setQtdRespostaW(result.getQtdRespostaW()+1);
                                break;
                            case 'R':
                                result.setQtdRespostaR(result.getQtdRespostaR()+1);
                                break;
                                
                            case 'N':
                                recebeuHandshakeRedeLocal = true;
                                // Once a choice exists, every further question from the unit is
                                // answered with that same choice.
                                if(result.getOpcaoEscolhida() != ' '){
                                    notificarHandshake(result.getOpcaoEscolhida(), 0, true, result.getTipoIpOpcaoEscolhida());
                                }else{
                                    // The LAN path wins when at least two 'L' answers arrived here
                                    // and the unit's counter has also reached 2. For example, two
                                    // answers with counter 1 only echo 'N' with that counter.
                                    if(result.getQtdRespostaL() >= 2 && contador >= 2){
                                        result.setContinuarPergunta(false);
                                        result.setOpcaoEscolhida('A');
                                        result.setTipoIpOpcaoEscolhida(TipoIpEnum.IP_INTERNO_IOT);
                                        notificarHandshake('A', 0, true, TipoIpEnum.IP_INTERNO_IOT);
                                    }else{
                                        notificarHandshake('N', contador, false, TipoIpEnum.IP_INTERNO_IOT);
                                    }
                                }
                                // Tells the question thread to send the next LAN question at once.
                                result.setPerguntaHandshakeLNow(true);
                                break;
                            case 'S':
                                if(result.getOpcaoEscolhida() != ' '){
                                    notificarHandshake(result.getOpcaoEscolhida(), 0, true, result.getTipoIpOpcaoEscolhida());
                                }else{
                                    // The 'C' choice needs three 'R' answers and a unit counter of
                                    // at least 3. The 'B' choice below needs four 'W' answers and
                                    // a counter of at least 4.
                                    if(result.getQtdRespostaR() >= 3 && contador >= 3){
                                        result.setContinuarPergunta(false);
                                        result.setOpcaoEscolhida('C');
                                        result.setTipoIpOpcaoEscolhida(TipoIpEnum.IP_EXTERNO_IOT);
                                        notificarHandshake('C', 0, true, TipoIpEnum.IP_EXTERNO_IOT);
                                    }else{
                                        notificarHandshake('S', contador, false, TipoIpEnum.IP_EXTERNO_IOT);
                                    }
                                }
                                result.setPerguntaHandshakeWRNow(true);
                                break;
                            case 'E':
                                if(result.getOpcaoEscolhida() != ' '){
                                    notificarHandshake(result.getOpcaoEscolhida(), 0, true, result.getTipoIpOpcaoEscolhida());
                                }else{
                                    if(result.getQtdRespostaW() >= 4 && contador >= 4){
                                        result.setContinuarPergunta(false);
                                        result.setOpcaoEscolhida('B');
                                        result.setTipoIpOpcaoEscolhida(TipoIpEnum.IP_EXTERNO_IOT);
                                        notificarHandshake('B', 0, true, TipoIpEnum.IP_EXTERNO_IOT);
                                    }else{
                                        notificarHandshake('E', contador, false, TipoIpEnum.IP_EXTERNO_IOT);
                                    }
                                }
                                result.setPerguntaHandshakeWRNow(true);
                                break;
                            // A confirmed 'C' or 'B' ends reading with the external path selected;
                            // 'A' ends it with the LAN path.
                            case 'C':
                            case 'B':
                                //WIFI REMOTO
                                result.setSucessoEscolhaRede(true);
                                result.setTipoIpSelecionado(TipoIpEnum.IP_EXTERNO_IOT);
                                continuarLeitura = false;
                                break;
                            case 'A':
                                //WIFI LOCAL
                                result.setSucessoEscolhaRede(true);
                                result.setTipoIpSelecionado(TipoIpEnum.IP_INTERNO_IOT);
                                continuarLeitura = false;
                                break;
                            default:
                                break;
                        }
                    }else{
                        // An empty result (timeout or rejected frame) ends the thread only after
                        // the question thread has finished; while questions continue, it keeps
                        // listening.
                        System.out.println("Timeout - Aguardando resposta IOT Handshake");
                        if(!result.isContinuarPergunta()){
                            break;
                        }
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        });
        procPergunta.start();
        procResposta.start();
        
        // Both threads must finish before the result is read, so this call blocks for the whole
        // exchange.
        procPergunta.join();
        procResposta.join();
        
        if(result.isSucessoEscolhaRede()){
            conexao.bind(result.getTipoIpSelecionado());
            
            //Como o comunicador consegue se conectar via UDP para comandos remoto no router ele vai forçar a usar desta forma
            if(result.getTipoIpSelecionado()==TipoIpEnum.IP_EXTERNO_IOT && routerId != 0){
                // ultimoTipoConexaoTentato records UDP_ROUTER here, and UDP_LOCAL or UDP in the
                // other branch, to match the chosen IP type.
                tipoIp = TipoIpEnum.IP_ROUTER_IOT;
                ultimoTipoConexaoTentato = TipoConexaoRemotoEnum.UDP_ROUTER;
            }else{
                tipoIp = result.getTipoIpSelecionado();
                ultimoTipoConexaoTentato = (result.getTipoIpSelecionado()==TipoIpEnum.IP_INTERNO_IOT?TipoConexaoRemotoEnum.UDP_LOCAL:TipoConexaoRemotoEnum.UDP);
            }
            
            System.out.println("Sucesso conectado");
        }else{
            throw new RuntimeException("Falha ao se conectar com o IOT");
        }
    }
    
    /**
     * Each notification runs on its own thread, so the answer thread never waits for a send. The
     * lock on notificarHandshakePool keeps the sends one at a time. Interruptions are only
     * printed.
     */
    private void notificarHandshake(final char tipo, final int contador, final boolean pergunta, final TipoIpEnum tipoIp) throws InterruptedException{
        new Thread(() -> {
            try{
                notificarHandshakePool(tipo, contador, pergunta, tipoIp);
            }catch(InterruptedException e){
                e.printStackTrace();
            }
        }).start();
    }
    
    /**
     * Holds this object's lock, which enviarV2 also takes, so handshake sends cannot interleave
     * with other exchanges. If the previous handshake frame left between 1 and 4 ms ago, it sleeps
     * for that same elapsed time. For example, a frame sent 3 ms ago means a 3 ms sleep and a 6 ms
     * gap; at 0 ms or at 5 ms and more, no sleep happens.
     */
    private synchronized void notificarHandshakePool(final char tipo, final int contador, final boolean pergunta, final TipoIpEnum tipoIp) throws InterruptedException{
        long diferencaTransmissao = System.currentTimeMillis() - ultimoNotificarHandshake;
        if(diferencaTransmissao < 5 && diferencaTransmissao > 0){
            Thread.sleep(diferencaTransmissao);
        }
        
        // Two-byte payload: message type and counter. A counter above 255 keeps only its low byte.
        ByteBuffer bfComando = ByteBuffer.allocate(1120);
        bfComando.put((byte) tipo);
        bfComando.put((byte) contador);
        bfComando.flip();

        byte[] comando = new byte[bfComando.limit()];
        bfComando.get(comando);
        
        // '!' marks a question and '&' an answer. aguardaResposta false makes enviarV2 return
        // right after sending and leaves the replies to the answer thread.
        enviarV2(pergunta ? '!' : '&', 'H', 'H', 'H', comando, tipoIp, idIot, true, false, true, false, false, 1, null);
        
        ultimoNotificarHandshake = System.currentTimeMillis();
    }
    
    public void executarHandshakeSerial(){
        executarHandshakeSerial(0);
    }
    
    /**
     * Serial handshake with a raw 22-byte frame that bypasses enviarV2 and its token: '$', 'S',
     * eight zero bytes, a fresh caller token and the caller id. An empty reply is retried by
     * recursion up to tentativas 3, so a call with 0 sends up to four times before throwing. A
     * reply starting with '&' must echo the caller id and token; then the unit token and id are
     * stored and the unit is logged as a recent serial attempt. A mismatch stores nothing and does
     * not throw.
     */
    public void executarHandshakeSerial(int tentativas){
        handshakeChamador = RANDOM_HANDSHAKE.nextInt() & 0xFFFFFFFFL;
        ByteBuffer bfComando = ByteBuffer.allocate(1120);
        bfComando.put((byte) '$');
        bfComando.put((byte) 'S');
        bfComando.put(ByteUtil.longToBytes(0, 8));
        bfComando.put(ByteUtil.longToBytes(handshakeChamador, 4));
        bfComando.put(ByteUtil.longToBytes(idChamador, 8));
        bfComando.flip();

        byte[] comando = new byte[bfComando.limit()];
        bfComando.get(comando);
        
        // Uses the single-argument transport send, and receber, which returns the first decoded
        // frame without any header checks.
        enviar(comando);
        byte[] resposta = receber();
        if(resposta.length == 0){
           if(tentativas < 3){
                executarHandshakeSerial(tentativas+1);
                return;
            }else{
                throw new RuntimeException("Falha na comunicação");
            }
        }
        if(resposta[0] == '&'){
            // Reply offsets: caller id at 2, caller token at 10, unit token at 14 and unit id at
            // 18.
            long idChamadorRetorno = ByteUtil.bytesToLong(resposta, 2, 8);
            long handshakeChamadorRetorno = ByteUtil.bytesToLong(resposta, 10, 4);
            long handshakeIotRetorno = ByteUtil.bytesToLong(resposta, 14, 4);
            long idIotRetorno = ByteUtil.bytesToLong(resposta, 18, 8);
            if(idChamador == idChamadorRetorno && handshakeChamador == handshakeChamadorRetorno){
                handshakeIot = handshakeIotRetorno;
                idIot = idIotRetorno;
                //Já que tudo correu bem, vamos ver se conhecemos este item
                try{
                    CatalogoItem itemCatalogo = CatalogoManager.pesquisarCatalogoItemPorIotId(ValidacaoRemoto.convertDispositivoIdToSerial(idIotRetorno));
                    if(itemCatalogo != null){
                        CatalogoManager.adicionarConexaoRecente(new ConexaoRecenteItem(itemCatalogo.getUnitUuid(), System.currentTimeMillis(), TipoConexaoRemotoEnum.SERIAL_TENTATIVA.ordinal()));
                    }
                }catch(Exception ex){
                    ex.printStackTrace();
                    TrataErro.gravarLog(ex);
                }
            }
        }else{
            throw new RuntimeException("Falha na comunicação");
        }
    }
    
    /**
     * Final step after a connect and handshake. It reopens the session times, raises the connected
     * state (which notifies the listeners) and starts the idle ping thread.
     */
    public void efetuarConexaoIot(){
        dataConexaoInicial = new Date();
        dataConexaoFinal = null;
        setIotConectado(true);
        iniciarPingIot();
    }
    
    /**
     * Procedimento ANTIGO NUNCA MAIS USAR
     */
    public char efetuarConexaoIotOld(String senha){
        // Old login: one permission byte plus the password converted to 16 bytes by
        // ByteUtil.stringToBytes, sent as content 'U', class 'U', subclass 'C'. Status 'O' opens
        // the session as efetuarConexaoIot does, keeps the password and logs the recent connection
        // with the last attempt type.
        int permissao = 0x32;
        
        ByteBuffer bfComando = ByteBuffer.allocate(1120);
        bfComando.put((byte) (permissao));
        bfComando.put(ByteUtil.stringToBytes(senha,16));
        bfComando.flip();

        byte[] comando = new byte[bfComando.limit()];
        bfComando.get(comando);

        byte[] resposta = enviarEmpacotadoV2('U', 'U', 'C', comando);
        if(resposta.length == 0){
            throw new RuntimeException("Falha na comunicação");
        }
        
        char status = (char)resposta[27];
        
        if(status == 'O'){
            dataConexaoInicial = new Date();
            dataConexaoFinal = null;
            senhaConexao = senha;
            setIotConectado(true);
            iniciarPingIot();
            
            try{
                CatalogoItem itemCatalogo = CatalogoManager.pesquisarCatalogoItemPorIotId(ValidacaoRemoto.convertDispositivoIdToSerial(idIot));
                if(itemCatalogo != null){
                    CatalogoManager.adicionarConexaoRecente(new ConexaoRecenteItem(itemCatalogo.getUnitUuid(), System.currentTimeMillis(), ultimoTipoConexaoTentato.ordinal()));
                }
            }catch(Exception ex){
                ex.printStackTrace();
                TrataErro.gravarLog(ex);
            }
        }

        return status;
    }
    
    /**
     * Empty payload. The ping thread calls this after 20 s without traffic, and its exception is
     * what ends that thread.
     */
    public void pingIot(){
        byte[] resposta = enviarEmpacotadoV2('P','P','P', new byte[]{});
        if(resposta.length == 0){
            throw new RuntimeException("Falha na comunicação");
        }
    }
    
    /**
     * The ping thread is stopped first so it cannot send during the logout. If the logout gets no
     * reply, enviarV2 has already dropped the transport after its retries, and this method throws
     * before reaching its own setIotConectado call.
     */
    public void efetuarDesconexaoIot(){
        pararPingIot();
        byte[] resposta = enviarEmpacotadoV2('U', 'U', 'D', new byte[]{});
        if(resposta.length == 0){
            throw new RuntimeException("Falha na comunicação");
        }
        
        setIotConectado(false);
    }
    
    /**
     * Returns the whole reply frame, header included, so callers parse the monitoring data from
     * offset 27 on.
     */
    public byte[] lerMonitoramentoIot(){
        byte[] resposta = enviarEmpacotadoV2('O', 'E', 'M', new byte[]{});
        if(resposta.length == 0){
            throw new RuntimeException("Falha na comunicação");
        }
        return resposta;
    }
    
    public byte[] lerMapaEcoFuel(int codigoProduto) throws Exception{
        return lerMapaEcoFuel(codigoProduto, 0);
    }
    
    /**
     * Payload is the product code followed by its four-character password. The status sits at byte
     * 28, and any value not handled in the switch is treated as success.
     */
    private byte[] lerMapaEcoFuel(int codigoProduto, int tentativa) throws Exception{
        char[] senha = getSenha(codigoProduto);
        ByteBuffer bfComando = ByteBuffer.allocate(1120);
        bfComando.put((byte) codigoProduto);
        bfComando.put((byte) senha[0]);
        bfComando.put((byte) senha[1]);
        bfComando.put((byte) senha[2]);
        bfComando.put((byte) senha[3]);
        bfComando.flip();

        byte[] comando = new byte[bfComando.limit()];
        bfComando.get(comando);
        
        byte[] resposta = enviarEmpacotadoV2('O', 'E', 'P', comando);
        if(resposta.length == 0){
            throw new RuntimeException("Falha na comunicação");
        }
        char status = (char) (resposta[28] & 255);
        // 'T', 'R', 'C' and 'Q' are retried with 100 ms pauses while tentativa is below 3.
        // That gives up to 4 attempts, and the last answer falls into the switch and throws.
        if( (status == 'T' || status == 'R' || status == 'C' || status == 'Q') && tentativa < 3 ){
            System.err.printf("Leitura do mapa tentativa %d resposta %c%n", tentativa, status);
            Thread.sleep(100);
            tentativa++;
            return lerMapaEcoFuel(codigoProduto, tentativa);
        }
        switch(status){
            case 'I':
                throw new EcuErrorResultException("ID PRODUCT ERROR - erro na identificação do produto solicitado");
            case 'P':
                // A confirmed password screen restarts with tentativa 0, so each new password
                // gets the full retries. This repeats for as long as the user confirms.
                if(new TelaSenha(codigoProduto).abrir()){
                    return lerMapaEcoFuel(codigoProduto, 0);
                }else{
                    throw new EcuErrorResultException("PASSWORD ERROR - senha de acesso a mapas inválida");
                }
            case 'T':
                throw new EcuErrorResultException("TIMEOUT - estourou o tempo de espera o mapa e não foi recebido o mapa");
            case 'R':
                throw new EcuErrorResultException("REDE CAN - problemas ao transmitir dados na CAN");
            case 'C':
                throw new EcuErrorResultException("CRC ERROR - erro de CRC ao receber pacotes do PIC18");
            case 'Q':
                throw new EcuErrorResultException("QTD ERROR - erro na quantidade de pacotes recebidos do PIC18");
            case 'X':
                throw new EcuErrorResultException("UNKNOWED - erro desconhecido");
            default:
                // The result array holds 512 bytes. The 256 map bytes from offset 29 fill its
                // first half, and the rest stays zero.
                final int TAMANHO_MAPA = 256;
                byte[] mapa = new byte[TAMANHO_MAPA*2];
                System.arraycopy(resposta, 29, mapa, 0, TAMANHO_MAPA);
                return mapa;
        }
    }
    
    /**
     * Payload: product code, password and the first 256 bytes of mapa, 261 bytes in all; a mapa
     * shorter than 256 bytes throws IndexOutOfBoundsException. 'P' opens the password prompt and
     * repeats the upload for as long as the user confirms. Unlisted statuses count as success.
     */
    public void enviarMapaEcoFuel(int codigoProduto, byte[] mapa) throws Exception{
        char[] senha = getSenha(codigoProduto);
        ByteBuffer bfComando = ByteBuffer.allocate(1120);
        bfComando.put((byte) codigoProduto);
        bfComando.put((byte) senha[0]);
        bfComando.put((byte) senha[1]);
        bfComando.put((byte) senha[2]);
        bfComando.put((byte) senha[3]);
        bfComando.put(mapa,0,256);
        bfComando.flip();

        byte[] comando = new byte[bfComando.limit()];
        bfComando.get(comando);
        
        byte[] resposta = enviarEmpacotadoV2('O','E','C', comando);
        if(resposta.length == 0){
            throw new RuntimeException("Falha na comunicação");
        }
        char status = (char) (resposta[28] & 255);
        
        switch(status){
            case 'I':
                throw new EcuErrorResultException("ID PRODUCT ERROR - erro na identificação do produto solicitado");
            case 'P':
                if(new TelaSenha(codigoProduto).abrir()){
                    enviarMapaEcoFuel(codigoProduto, mapa);
                    return;
                }else{
                    throw new EcuErrorResultException("PASSWORD ERROR - senha de acesso a mapas inválida");
                }
            case 'T':
                throw new EcuErrorResultException("TIMEOUT - estourou o tempo de espera o mapa e não foi recebido o mapa");
            case 'R':
                throw new EcuErrorResultException("REDE CAN - problemas ao transmitir dados na CAN");
            case 'C':
                throw new EcuErrorResultException("CRC ERROR - erro de CRC ao receber pacotes do PIC18");
            case 'Q':
                throw new EcuErrorResultException("QTD ERROR - erro na quantidade de pacotes recebidos do PIC18");
            case 'X':
                throw new EcuErrorResultException("UNKNOWED - erro desconhecido");
            default:
                //Sucesso
                break;
        }
    }


    /**
     * Checks a password with the unit and records it; null means check the stored one. 'O' stores
     * the password, 'Z' stores "0000", and the other listed codes throw. Returns true only for 'O'
     * with a password other than "0000": "1234" with 'O' gives true, "0000" with 'O' gives false,
     * and 'Z' gives false.
     */
    public boolean checkSenha(int codigoProduto, char[] senhaValidar) throws Exception {

        if (senhaValidar == null) {
            senhaValidar = getSenha(codigoProduto);
        }

        ByteBuffer bfComando = ByteBuffer.allocate(1120);
        bfComando.put((byte) codigoProduto);

        bfComando.put((byte) senhaValidar[0]);
        bfComando.put((byte) senhaValidar[1]);
        bfComando.put((byte) senhaValidar[2]);
        bfComando.put((byte) senhaValidar[3]);

        bfComando.flip();

        byte[] comando = new byte[bfComando.limit()];
        bfComando.get(comando);

        byte[] resposta = enviarEmpacotadoV2('O', 'E', 'Y', comando);
        if (resposta.length == 0) {
            throw new RuntimeException("Falha na comunicação");
        }
        char status = (char) (resposta[28] & 0xFF);
        switch (status) {
            case 'I': // ID PRODUCT ERROR - erro na identificação do produto solicitado
                throw new EcuErrorResultException("ID PRODUCT ERROR - erro na identificação do produto solicitado");
            case 'O': // OK - comando executado
                setSenha(codigoProduto, senhaValidar);
                break;
            case 'P':// PASSWORD ERROR - senha inválida
                throw new EcuErrorResultException("PASSWORD ERROR - senha inválida");
            case 'R': // REDE CAN - problemas ao transmitir dados na CAN
                throw new EcuErrorResultException("REDE CAN - problemas ao transmitir dados na CAN");
            case 'T':// TIMEOUT - estourou o tempo de espera da confirmação
                throw new EcuErrorResultException("TIMEOUT - estourou o tempo de espera da confirmação");
            case 'X':// UNKNOWED - erro desconhecido
                throw new EcuErrorResultException("UNKNOWED - erro desconhecido");
            case 'Z':
                setSenha(codigoProduto, new char[]{'0', '0', '0', '0'});
                break;
        }

        // Unlisted statuses store nothing and return false.
        return status == 'O' && (senhaValidar[0] != '0' || senhaValidar[1] != '0' || senhaValidar[2] != '0' || senhaValidar[3] != '0');
    }

    /**
     * Payload: product code, the current stored password, then the new one, 9 bytes. Only 'O'
     * replaces the stored password; unlisted statuses return without storing.
     */
    public void alterarSenha(int codigoProduto, char[] senhaNova) throws Exception {
        char[] senha = getSenha(codigoProduto);

        ByteBuffer bfComando = ByteBuffer.allocate(1120);
        bfComando.put((byte) codigoProduto);
        bfComando.put((byte) senha[0]);
        bfComando.put((byte) senha[1]);
        bfComando.put((byte) senha[2]);
        bfComando.put((byte) senha[3]);
        bfComando.put((byte) senhaNova[0]);
        bfComando.put((byte) senhaNova[1]);
        bfComando.put((byte) senhaNova[2]);
        bfComando.put((byte) senhaNova[3]);
        bfComando.flip();

        byte[] comando = new byte[bfComando.limit()];
        bfComando.get(comando);

        byte[] resposta = enviarEmpacotadoV2('O', 'E', 'X', comando);
        if (resposta.length == 0) {
            throw new RuntimeException("Falha na comunicação");
        }
        char status = (char) (resposta[28] & 0xFF);
        switch (status) {
            case 'D':// IGIT ERROR - digitos da senha nova são inválidos
                throw new EcuErrorResultException("IGIT ERROR - digitos da senha nova são inválidos");
            case 'I':// ID PRODUCT ERROR - erro na identificação do produto solicitado
                throw new EcuErrorResultException("ID PRODUCT ERROR - erro na identificação do produto solicitado");
            case 'O': // OK - comando executado
                setSenha(codigoProduto, senhaNova);
                break;
            case 'P': // PASSWORD ERROR - senha atual inválida
                throw new EcuErrorResultException("PASSWORD ERROR - senha atual inválida");
            case 'R': // REDE CAN - problemas ao transmitir dados na CAN
                throw new EcuErrorResultException("REDE CAN - problemas ao transmitir dados na CAN");
            case 'T':// TIMEOUT - estourou o tempo de espera da confirmação
                throw new EcuErrorResultException("TIMEOUT - estourou o tempo de espera da confirmação");
            case 'X':// UNKNOWED - erro desconhecido
                throw new EcuErrorResultException("UNKNOWED - erro desconhecido");
        }
    }

    /**
     * Asks the unit for a product's password. For any status not handled in the switch, the four
     * characters at bytes 29 to 32 are returned without being stored.
     */
    public char[] solicitarSenha(int codigoProduto) throws Exception {
        ByteBuffer bfComando = ByteBuffer.allocate(1120);
        bfComando.put((byte) codigoProduto);
        bfComando.flip();

        byte[] comando = new byte[bfComando.limit()];
        bfComando.get(comando);

        byte[] resposta = enviarEmpacotadoV2('O', 'E', 'A', comando);
        if (resposta.length == 0) {
            throw new RuntimeException("Falha na comunicação");
        }
        char status = (char) (resposta[28] & 0xFF);
        switch (status) {
            case 'C':// CRC ERROR - erro de CRC ao receber pacotes do PIC18
                throw new EcuErrorResultException("CRC ERROR - erro de CRC ao receber pacotes do PIC18");
            case 'I':// ID PRODUCT ERROR - erro na identificação do produto solicitado
                throw new EcuErrorResultException("ID PRODUCT ERROR - erro na identificação do produto solicitado");
            case 'R': // REDE CAN - problemas ao transmitir dados na CAN
                throw new EcuErrorResultException("REDE CAN - problemas ao transmitir dados na CAN");
            case 'T':// TIMEOUT - estourou o tempo de espera da confirmação
                throw new EcuErrorResultException("TIMEOUT - estourou o tempo de espera da confirmação");
            case 'X':// UNKNOWED - erro desconhecido
                throw new EcuErrorResultException("UNKNOWED - erro desconhecido");
            default:
                char[] senha = new char[4];
                for (int i = 0; i < senha.length; i++) {
                    senha[i] = (char) resposta[29 + i];
                }
                return senha;
        }
    }

    /**
     * Payload: product code, board id, then the serial high byte before the low byte. Unlisted
     * statuses count as success.
     */
    public void resetFabrica(int codigoProduto, int idPlaca, int serialLo, int serialHi) throws Exception {

        ByteBuffer bfComando = ByteBuffer.allocate(1120);
        bfComando.put((byte) codigoProduto);
        bfComando.put((byte) idPlaca);

        bfComando.put((byte) serialHi);
        bfComando.put((byte) serialLo);

        bfComando.flip();
        byte[] comando = new byte[bfComando.limit()];
        bfComando.get(comando);
        byte[] resposta = enviarEmpacotadoV2('O', 'E', 'R', comando);
        if (resposta.length == 0) {
            throw new RuntimeException("Falha na comunicação");
        }
        char status = (char) (resposta[28] & 0xFF);
        switch (status) {
            case 'C':// CRC ERROR - erro de CRC ao receber pacotes do PIC18
                throw new EcuErrorResultException("CRC ERROR - erro de CRC ao receber pacotes do PIC18");
            case 'I':// ID PRODUCT ERROR - erro na identificação do produto solicitado
                throw new EcuErrorResultException("ID PRODUCT ERROR - erro na identificação do produto solicitado");
            case 'M':// MOTOR ERROR - motor em funcionamento e reset não pode ser feito
                throw new EcuErrorResultException("MOTOR ERROR - motor em funcionamento e reset não pode ser feito");
            case 'R': // REDE CAN - problemas ao transmitir dados na CAN
                throw new EcuErrorResultException("REDE CAN - problemas ao transmitir dados na CAN");
            case 'S':// SERIAL ERROR - serial inválido
                throw new EcuErrorResultException("SERIAL ERROR - serial inválido");
            case 'T':// TIMEOUT - estourou o tempo de espera da confirmação
                throw new EcuErrorResultException("TIMEOUT - estourou o tempo de espera da confirmação");
            case 'X':// UNKNOWED - erro desconhecido
                throw new EcuErrorResultException("UNKNOWED - erro desconhecido");
        }
    }

    /**
     * This command reads its status at byte 27, not at 28 as the password and map commands do.
     * Unlisted statuses count as success.
     */
    public void testarSaida(char codigoSaida) throws Exception {

        ByteBuffer bfComando = ByteBuffer.allocate(1120);
        bfComando.put((byte) codigoSaida);
        bfComando.flip();
        byte[] comando = new byte[bfComando.limit()];
        bfComando.get(comando);
        byte[] resposta = enviarEmpacotadoV2('O', 'E', 'T', comando);
        if (resposta.length == 0) {
            throw new RuntimeException("Falha na comunicação");
        }
        char status = (char) (resposta[27] & 0xFF);
        switch (status) {
            case 'M':// MOTOR ERROR - motor em funcionamento e teste não pode ser feito
                throw new EcuErrorResultException("MOTOR ERROR - motor em funcionamento e teste não pode ser feito");
            case 'R': // REDE CAN - problemas ao transmitir dados na CAN
                throw new EcuErrorResultException("REDE CAN - problemas ao transmitir dados na CAN");
            case 'T':// TIMEOUT - estourou o tempo de espera da confirmação
                throw new EcuErrorResultException("TIMEOUT - estourou o tempo de espera da confirmação");
            case 'X':// UNKNOWED - erro desconhecido
                throw new EcuErrorResultException("UNKNOWED - erro desconhecido");
        }
    }

    /**
     * Payload is the product code and the target as one byte. The unit rejects targets outside 0
     * to 200 with 'S'.
     */
    public void testarTbi(int codigoProduto, int objetivo) throws Exception {

        ByteBuffer bfComando = ByteBuffer.allocate(1120);
        bfComando.put((byte) codigoProduto);

        bfComando.put((byte) objetivo);

        bfComando.flip();

        byte[] comando = new byte[bfComando.limit()];
        bfComando.get(comando);

        byte[] resposta = enviarEmpacotadoV2('O', 'E', 'V', comando);
        if (resposta.length == 0) {
            throw new RuntimeException("Falha na comunicação");
        }

        char status = (char) (resposta[27] & 0xFF);

        switch (status) {
            case 'I': // PRODUCT ID ERROR - codigo do produto inválido
                throw new EcuErrorResultException("PRODUCT ID ERROR - codigo do produto inválido");
            case 'M': // MOTOR ERROR - motor em funcionamento e teste não pode ser feito
                throw new EcuErrorResultException("MOTOR ERROR - motor em funcionamento e teste não pode ser feito");
            case 'R': // REDE CAN - problemas ao transmitir dados na CAN
                throw new EcuErrorResultException("REDE CAN - problemas ao transmitir dados na CAN");
            case 'S': // SETPOINT ERROR - valor objetivo fora da faixa de 0 a 200 (0-100%)
                throw new EcuErrorResultException("SETPOINT ERROR - valor objetivo fora da faixa de 0 a 200 (0-100%)");
            case 'T':// TIMEOUT - estourou o tempo de espera da confirmação
                throw new EcuErrorResultException("TIMEOUT - estourou o tempo de espera da confirmação");
            case 'X':// UNKNOWED - erro desconhecido
                throw new EcuErrorResultException("UNKNOWED - erro desconhecido");
        }
    }

    /**
     * Starts data logging. Payload: interval (2), channel count (2) and two bytes per channel id,
     * so three channels make 10 bytes. On 'O' the reply gives the instance, pass, buffer size,
     * interval, accepted channel count and bytes per sample, followed by the accepted ids from
     * offset 39. Any other status throws.
     */
    public LogIotInformacao dataloggerInicia(int interval, int[] idCanais) throws Exception {
        ByteBuffer bfComando = ByteBuffer.allocate(1120);
        bfComando.put(ByteUtil.intToBytes(interval, 2));
        bfComando.put(ByteUtil.intToBytes(idCanais.length, 2));
        for (int idCanal : idCanais) {
            bfComando.put(ByteUtil.intToBytes(idCanal, 2));
        }

        bfComando.flip();

        byte[] comando = new byte[bfComando.limit()];
        bfComando.get(comando);

        byte[] resposta = enviarEmpacotadoV2('O', 'M', 'S', comando);
        if (resposta.length == 0) {
            throw new RuntimeException("Falha na comunicação");
        }

        char status = (char) (resposta[27] & 0xFF);
        switch (status) {
            case 'C': // CHANNELS - não existem canais válidos
                throw new EcuErrorResultException("CHANNELS - não existem canais válidos");
            case 'I': // INSTANCE - instancia não disponível para inicar o logger
                throw new EcuErrorResultException("INSTANCE - instancia não disponível para inicar o logger");
            case 'O': // OK - comando executado
                LogIotInformacao logInformacao = new LogIotInformacao();
                logInformacao.setDataIncial(new Date());
                logInformacao.setInstance(resposta[28] & 0xFF);
                logInformacao.setPass(ByteUtil.bytesToInt(resposta, 29, 2));
                logInformacao.setTamanhoBuffer(ByteUtil.bytesToInt(resposta, 31, 2));
                logInformacao.setInterval(ByteUtil.bytesToInt(resposta, 33, 2));
                logInformacao.setQtdCanais(ByteUtil.bytesToInt(resposta, 35, 2));
                logInformacao.setQtdBytesAmostra(ByteUtil.bytesToInt(resposta, 37, 2));
                List<Integer> listaIdCanaisAceitos = new ArrayList<>();
                // Accepted ids take two bytes each, so three channels end at offset 45, and the
                // reply must be at least 45 bytes long.
                int posInicial = 39;
                int posFinal = posInicial + (logInformacao.getQtdCanais() * 2);
                System.out.printf("Pos Final %d  Len: %d%n", posFinal, resposta.length);
                if (posFinal > resposta.length) {
                    throw new EcuErrorResultException("LIMIT EXCEDED - quantidade de dados por amostra diverge do retornado");
                }
                for (int i = posInicial; i < posFinal; i += 2) {
                    listaIdCanaisAceitos.add(ByteUtil.bytesToInt(resposta, i, 2));
                }
                int[] idCanaisAceitos = new int[listaIdCanaisAceitos.size()];
                for (int i = 0; i < idCanaisAceitos.length; i++) {
                    idCanaisAceitos[i] = listaIdCanaisAceitos.get(i);
                }
                logInformacao.setIdCanais(idCanaisAceitos);
                return logInformacao;
            default:
                throw new EcuErrorResultException("FAILURE - Falha no processo de iniciar o datalogger (" + status + ")");
        }
    }

    /**
     * Requests one block of logged data with the payload order, instance and pass (2 bytes). Each
     * field after the status is read only if the reply is long enough, so short replies give zeros
     * instead of errors.
     */
    public LogIotBloco dataloggerSolicita(char ordem, int instance, int pass) throws Exception {
        ByteBuffer bfComando = ByteBuffer.allocate(1120);
        bfComando.put((byte) ordem);
        bfComando.put((byte) (instance & 0xFF));

        bfComando.put(ByteUtil.intToBytes(pass, 2));

        bfComando.flip();

        byte[] comando = new byte[bfComando.limit()];
        bfComando.get(comando);

        byte[] resposta = enviarEmpacotadoV2('O', 'M', 'W', comando);
        if (resposta.length == 0) {
            throw new RuntimeException("Falha na comunicação");
        }

        LogIotBloco bloco = new LogIotBloco();
        bloco.setStatus((char) (resposta[27] & 0xFF));
        int posFinal = resposta.length;
        // A reply of 30 bytes or more holds the block size at 28.
        if (posFinal >= 30) {
            bloco.setQtdBytesBloco(ByteUtil.bytesToInt(resposta, 28, 2));
        }
        // A zero block size clears the remaining count, the packet number and the data.
        if (bloco.getQtdBytesBloco() > 0) {
            if (posFinal >= 32) {
                bloco.setQtdBytesBufferRestaram(ByteUtil.bytesToInt(resposta, 30, 2));
            }
            if (posFinal >= 34) {
                bloco.setPacketNumber(ByteUtil.bytesToInt(resposta, 32, 2));
            }

            // The data runs from offset 34 to the end of the reply; for example, a 40-byte reply
            // yields 6 data bytes.
            if (posFinal >= 35) {
                bloco.setBytesBloco(Arrays.copyOfRange(resposta, 34, posFinal));
            } else {
                bloco.setBytesBloco(new byte[0]);
            }
        } else {
            bloco.setQtdBytesBufferRestaram(0);
            bloco.setPacketNumber(0);
            bloco.setBytesBloco(new byte[0]);
        }
        return bloco;
    }

    public void zerarMinimosMaximos(int codigoProduto) throws Exception {

        ByteBuffer bfComando = ByteBuffer.allocate(1120);
        bfComando.put((byte) codigoProduto);
        bfComando.flip();
        byte[] comando = new byte[bfComando.limit()];
        bfComando.get(comando);
        byte[] resposta = enviarEmpacotadoV2('O', 'E', 'Z', comando);
        if (resposta.length == 0) {
            throw new RuntimeException("Falha na comunicação");
        }
        char status = (char) (resposta[28] & 0xFF);
        switch (status) {
            case 'I':
                // PRODUCT ID ERROR - codigo do produto inválido
                throw new EcuErrorResultException("PRODUCT ID ERROR - codigo do produto inválido");
            case 'R':
                throw new EcuErrorResultException("REDE CAN - problemas ao transmitir dados na CAN");
            case 'T':// TIMEOUT - estourou o tempo de espera da confirmação
                throw new EcuErrorResultException("TIMEOUT - estourou o tempo de espera da confirmação");
            case 'X':// UNKNOWED - erro desconhecido
                throw new EcuErrorResultException("UNKNOWED - erro desconhecido");
        }
    }

    /**
     * Ignition timing calibration, authorised with the GAS password. Payload: password, order,
     * fine adjustment and sync tooth, 7 bytes. A success code must equal the order sent, so order
     * 'G' answered by 'B' throws. 'P' opens the password prompt and repeats the call. Returns
     * bytes 28 and 29 as unsigned values; unlisted statuses also reach this return.
     */
    public int[] calibrarPontoIgnicao(char ordem, int ajusteFino, int denteSincronismo) throws Exception {

        char[] senha = getSenha(ModuloCan.GAS.getId());
        ByteBuffer bfComando = ByteBuffer.allocate(1120);

        bfComando.put((byte) senha[0]);
        bfComando.put((byte) senha[1]);
        bfComando.put((byte) senha[2]);
        bfComando.put((byte) senha[3]);

        bfComando.put((byte) ordem);

        bfComando.put((byte) ajusteFino);
        bfComando.put((byte) denteSincronismo);

        bfComando.flip();
        byte[] comando = new byte[bfComando.limit()];
        bfComando.get(comando);
        byte[] resposta = enviarEmpacotadoV2('O', 'E', 'I', comando);
        if (resposta.length == 0) {
            throw new RuntimeException("Falha na comunicação");
        }

        char status = (char) (resposta[27] & 0xFF);
        switch (status) {
            case 'B': // BEGIN OK - sucesso na execução do comando BEGIN
                if (status != ordem) {
                    throw new EcuErrorResultException("BEGIN OK - sucesso na execução do comando BEGIN; Atual '" + status + "'");
                }
                break;
            case 'D': // DECLINE OK - sucesso na execução do comando DECLINE/CANCEL
                if (status != ordem) {
                    throw new EcuErrorResultException("DECLINE OK - sucesso na execução do comando DECLINE/CANCEL; Atual '" + status + "'");
                }
                break;
            case 'E': // END OK - sucesso na execuçaõ do comando END
                if (status != ordem) {
                    throw new EcuErrorResultException("END OK - sucesso na execuçaõ do comando END; Atual '" + status + "'");
                }
                break;
            case 'G': // GO ON OK - sucesso na execução do comando GO ON
                if (status != ordem) {
                    throw new EcuErrorResultException("GO ON OK - sucesso na execução do comando GO ON; Atual '" + status + "'");
                }
                break;
            case 'M': // MOTOR ERROR - motor está parado e por isso não pode ser feito a calibração do ponto
                throw new EcuErrorResultException("MOTOR ERROR - motor está parado e por isso não pode ser feito a calibração");
            case 'P':// PASSWORD ERROR - senha de acesso a mapas inválida
                if (new TelaSenha(ModuloCan.GAS.getId()).abrir()) {
                    return calibrarPontoIgnicao(ordem, ajusteFino, denteSincronismo);
                } else {
                    throw new EcuErrorResultException("PASSWORD ERROR - senha de acesso a mapas inválida");
                }
            case 'R': // REDE CAN - problemas ao transmitir dados na CAN
                throw new EcuErrorResultException("REDE CAN - problemas ao transmitir dados na CAN");
            case 'T':// TIMEOUT - estourou o tempo de espera da confirmação
                throw new EcuErrorResultException("TIMEOUT - estourou o tempo de espera da confirmação");
            case 'X':// UNKNOWED - erro desconhecido
                throw new EcuErrorResultException("UNKNOWED - erro desconhecido");
        }
        int[] retorno = new int[2];
        retorno[0] = resposta[28] & 0xFF;
        retorno[1] = resposta[29] & 0xFF;
        return retorno;

    }


    /**
     * TBI calibration, authorised with the GAS password; the payload is product code, password and
     * order. The status is at byte 28, and 'B' and 'S' must match the order. The result carries
     * the step (29), the done flag (byte 30 equal to 1), the error (31) and the current (32 to
     * 33); unlisted statuses also reach it.
     */
    public TbiCalibracaoRetorno calibrarTbi(int codigoProduto, char ordem) throws Exception {
        char[] senha = getSenha(ModuloCan.GAS.getId());

        // Gera o buffer
        ByteBuffer bfComando = ByteBuffer.allocate(1120);
        bfComando.put((byte) codigoProduto);
        bfComando.put((byte) senha[0]);
        bfComando.put((byte) senha[1]);
        bfComando.put((byte) senha[2]);
        bfComando.put((byte) senha[3]);
        bfComando.put((byte) ordem);
        bfComando.flip();

        // Obtem os bytes
        byte[] comando = new byte[bfComando.limit()];
        bfComando.get(comando);

        // Solicita o envio
        byte[] resposta = enviarEmpacotadoV2('O', 'E', 'K', comando);

        // Se não tiver dados, erro
        if (resposta.length == 0) {
            throw new RuntimeException("Falha na comunicação");
        }

        // Status
        char status = (char) (resposta[0x1C] & 0x00FF);
        switch (status) {
            case 'M':
                throw new EcuErrorResultException("MOTOR ERROR - motor está ligado e por isso não é possível executar a calibração");
            case 'E':
                throw new EcuErrorResultException("ERROR - falha ao tentar iniciar a calibração pois o TBI não está conectado");
            case 'T':
                throw new EcuErrorResultException("TIMEOUT - estourou o tempo de espera da confirmação");
            case 'R':
                throw new EcuErrorResultException("REDE CAN - problemas ao transmitir dados na CAN");
            case 'X':
                throw new EcuErrorResultException("UNKNOWED - erro desconhecido");
            case 'P':
                if (new TelaSenha(ModuloCan.GAS.getId()).abrir()) {
                    return calibrarTbi(codigoProduto, ordem);
                } else {
                    throw new EcuErrorResultException("PASSWORD ERROR - senha de acesso a mapas inválida");
                }
            case 'C':
                throw new EcuErrorResultException("CALIBRANDO - já está em calibração, não pode iniciar novamente");
            case 'B':
                if (status != ordem) {
                    throw new EcuErrorResultException("BEGIN OK - ordem de INICIO da calibração do TBI aceita com sucesso; Atual '" + status + "'");
                }
                break;
            case 'S':
                if (status != ordem) {
                    throw new EcuErrorResultException("STATUS OK - responde ao status; Atual '" + status + "'");
                }
                break;
        }

        // Retorno
        TbiCalibracaoRetorno retorno = new TbiCalibracaoRetorno();
        retorno.setStepCalibracao(resposta[0x1D] & 0x00FF);
        retorno.setCalibracaoRealizada((resposta[0x1E] & 0x00FF) == 1);
        retorno.setErro(resposta[0x1F] & 0x00FF);
        retorno.setCorrente(ByteUtil.bytesToInt(resposta, 0x20, 0x02));
        return retorno;
    }

    /**
     * MAP calibration with the GAS password. The status is at 27, and the two bytes at 28 and 29
     * are returned as they are. 'P' repeats the call after the password prompt.
     */
    public byte[] calibrarMap() throws Exception {
        char[] senha = getSenha(ModuloCan.GAS.getId());

        // Gera o buffer
        ByteBuffer bfComando = ByteBuffer.allocate(1120);
        bfComando.put((byte) senha[0]);
        bfComando.put((byte) senha[1]);
        bfComando.put((byte) senha[2]);
        bfComando.put((byte) senha[3]);
        bfComando.flip();

        // Obtem os bytes
        byte[] comando = new byte[bfComando.limit()];
        bfComando.get(comando);

        // Solicita o envio
        byte[] resposta = enviarEmpacotadoV2('O', 'E', 'O', comando);

        // Se não tiver dados, erro
        if (resposta.length == 0) {
            throw new RuntimeException("Falha na comunicação");
        }

        // Status
        char status = (char) (resposta[0x1B] & 0x00FF);
        switch (status) {
            case 'M':
                throw new EcuErrorResultException("MOTOR ERROR - motor está ligado e por isso não é possível executar a calibração");
            case 'E':
                throw new EcuErrorResultException("ERROR - falha ao tentar calibrar o map");
            case 'T':
                throw new EcuErrorResultException("TIMEOUT - estourou o tempo de espera da confirmação");
            case 'R':
                throw new EcuErrorResultException("REDE CAN - problemas ao transmitir dados na CAN");
            case 'X':
                throw new EcuErrorResultException("UNKNOWED - erro desconhecido");
            case 'P':
                if (new TelaSenha(ModuloCan.GAS.getId()).abrir()) {
                    return calibrarMap();
                } else {
                    throw new EcuErrorResultException("PASSWORD ERROR - senha de acesso a mapas inválida");
                }
        }

        // Retorno
        return Arrays.copyOfRange(resposta, 0x1C, 0x1E);
    }

    /**
     * Partial hour-meter reset with the GAS password. 'P' repeats after the prompt, and unlisted
     * statuses count as success.
     */
    public void resetarHorimetroParcial() throws Exception {
        char[] senha = getSenha(ModuloCan.GAS.getId());

        // Gera o buffer
        ByteBuffer bfComando = ByteBuffer.allocate(1120);
        bfComando.put((byte) senha[0]);
        bfComando.put((byte) senha[1]);
        bfComando.put((byte) senha[2]);
        bfComando.put((byte) senha[3]);
        bfComando.flip();

        // Obtem os bytes
        byte[] comando = new byte[bfComando.limit()];
        bfComando.get(comando);

        // Solicita o envio
        byte[] resposta = enviarEmpacotadoV2('O', 'E', 'H', comando);

        // Se não tiver dados, erro
        if (resposta.length == 0) {
            throw new RuntimeException("Falha na comunicação");
        }

        // Status
        char status = (char) (resposta[0x1B] & 0x00FF);
        switch (status) {
            case 'M':
                throw new EcuErrorResultException("MOTOR ERROR - motor está ligado e por isso não é possível executar a calibração");
            case 'T':
                throw new EcuErrorResultException("TIMEOUT - estourou o tempo de espera da confirmação");
            case 'R':
                throw new EcuErrorResultException("REDE CAN - problemas ao transmitir dados na CAN");
            case 'X':
                throw new EcuErrorResultException("UNKNOWED - erro desconhecido");
            case 'P':
                if (new TelaSenha(ModuloCan.GAS.getId()).abrir()) {
                    resetarHorimetroParcial();
                } else {
                    throw new EcuErrorResultException("PASSWORD ERROR - senha de acesso a mapas inválida");
                }
                break;
        }
    }

    /**
     * Reads the unit's Wi-Fi state and stored configuration from fixed offsets. Direct indexing
     * goes up to 0xF6, so the reply must be at least 247 bytes long; copyOfRange on its own would
     * pad short ranges with zeros. Live connection data runs from 0x1B to 0x78 and the stored
     * configuration starts at 0x79.
     */
    public WifiConfigRemoto wifiSolicitarConfig() throws Exception {
        // Solicita o envio
        byte[] resposta = enviarEmpacotadoV2('O', 'W', 'G', new byte[0]);

        // Se não tiver dados, erro
        if (resposta.length == 0) {
            throw new RuntimeException("Falha na comunicação");
        }

        // Retorno
        WifiConfigRemoto config = new WifiConfigRemoto();

        config.setMacWfifSta(Arrays.copyOfRange(resposta, 0x1B, 0x21));
        config.setWifiStatus((char) (resposta[0x21] & 0x00FF));
        config.setNetworkStatus((char) (resposta[0x22] & 0x00FF));
        config.setIpStatus((char) (resposta[0x23] & 0x00FF));
        config.setDiscoveryStatus((char) (resposta[0x24] & 0x00FF));

        // Signal strength keeps the byte's sign, so 0xC4 reads as -60.
        config.setConnectedWifiRssiSignal(resposta[0x25]); // byte
        config.setConnectedWifiAuth(resposta[0x26] & 0x00FF);
        // The SSID field is 0x21 (33) bytes long.
        config.setConnectedWifiSsid(ByteUtil.bytesToString(resposta, 0x27, 0x21));
        config.setConnectedWifiBssid(Arrays.copyOfRange(resposta, 0x48, 0x4E));
        config.setConnectedWifiConnectionMode((char) (resposta[0x4E] & 0x00FF));

        config.setConnectedWifiDhcpMode((char) (resposta[0x4F] & 0x00FF));
        config.setConnectedWifiIp(Arrays.copyOfRange(resposta, 0x50, 0x54));
        config.setConnectedWifiMask(Arrays.copyOfRange(resposta, 0x54, 0x58));
        config.setConnectedWifiGateway(Arrays.copyOfRange(resposta, 0x58, 0x5C));
        config.setConnectedWifiDns(Arrays.copyOfRange(resposta, 0x5C, 0x60));

        config.setConnectedWifiChannel(resposta[0x60] & 0x00FF);

        config.setConnectedWifiSetRoaming((char) (resposta[0x61] & 0x00FF));
        config.setConnectedWifiSetTransitionBss((char) (resposta[0x62] & 0x00FF));
        config.setConnectedWifiSetMbo((char) (resposta[0x63] & 0x00FF));
        config.setConnectedWifiConnectCount(ByteUtil.bytesToInt(resposta, 0x64, 0x02));

        config.setConnectedWifiLastConnect(ByteUtil.bytesToInt(resposta, 0x66, 0x04));
        config.setConnectedWifiDisconnectCount(ByteUtil.bytesToInt(resposta, 0x6A, 0x02));
        config.setConnectedWifiLastDisconnect(ByteUtil.bytesToInt(resposta, 0x6C, 0x04));
        config.setConnectedWifiLastDisconnectReason(resposta[0x70] & 0x00FF); // byte

        config.setConnectedWifiDiscoveryInUse((char) (resposta[0x71] & 0x00FF));
        config.setConnectedWifiDiscoveryRequester(resposta[0x72] & 0x00FF);
        config.setConnectedWifiDiscoverySessionCode(resposta[0x73] & 0x00FF);
        config.setConnectedWifiDiscoverySessionCode(resposta[0x74] & 0x00FF);

        // Public address as four raw bytes.
        config.setConnectedWifiExternalIp(Arrays.copyOfRange(resposta, 0x75, 0x79));

        ///// AQUI INICIA A CONFIG

        config.setConfigWifiSsid(ByteUtil.bytesToString(resposta, 0x79, 0x21)); // CONFIG
        config.setConfigWifiPassword(ByteUtil.bytesToString(resposta, 0x9A, 0x41)); //064 + #00
        config.setConfigWifiBssid(Arrays.copyOfRange(resposta, 0xDB, 0xE1));
        config.setConfigWifiConnectionMode((char) (resposta[0xE1] & 0x00FF));
        config.setConfigWifiDhcpMode((char) (resposta[0xE2] & 0x00FF));

        config.setConfigWifiIp(Arrays.copyOfRange(resposta, 0xE3, 0xE7));
        config.setConfigWifiMask(Arrays.copyOfRange(resposta, 0xE7, 0xEB));
        config.setConfigWifiRouter(Arrays.copyOfRange(resposta, 0xEB, 0xEF));
        config.setConfigWifiDns(Arrays.copyOfRange(resposta, 0xEF, 0xF3));

        config.setConfigWifiChannel(resposta[0xF3] & 0x00FF);
        config.setConfigWifiRoaming((char) (resposta[0xF4] & 0x00FF));
        config.setConfigWifiTransitionBss((char) (resposta[0xF5] & 0x00FF));
        config.setConfigWifiMbo((char) (resposta[0xF6] & 0x00FF));

        return config;
    }

    /**
     * Writes the stored configuration in the order and sizes that wifiSolicitarConfig reads from
     * 0x79. The SSID is converted to 33 bytes and the password to 65, followed by BSSID, modes,
     * addresses, channel and option flags. Only 'S' is success; 'P' repeats after the password
     * prompt, and unknown codes throw.
     */
    public void wifiConexao(WifiConfigSetRemoto config) throws Exception {
        ByteBuffer bfComando = ByteBuffer.allocate(1120);
        bfComando.put(ByteUtil.stringToBytes(config.getConfigWifiSsid(), 33));
        bfComando.put(ByteUtil.stringToBytes(config.getConfigWifiPassword(), 65));
        bfComando.put(config.getConfigWifiBssid());
        bfComando.put((byte) config.getConfigWifiConnectionMode());
        bfComando.put((byte) config.getConfigWifiDhcpMode());
        bfComando.put(config.getConfigWifiIp());
        bfComando.put(config.getConfigWifiMask());
        bfComando.put(config.getConfigWifiRouter());
        bfComando.put(config.getConfigWifiDns());
        bfComando.put((byte) config.getConfigWifiChannel());
        bfComando.put((byte) config.getConfigWifiRoaming());
        bfComando.put((byte) config.getConfigWifiTransitionBss());
        bfComando.put((byte) config.getConfigWifiMbo());
        bfComando.flip();

        // Obtem os bytes
        byte[] comando = new byte[bfComando.limit()];
        bfComando.get(comando);

        // Solicita o envio
        byte[] resposta = enviarEmpacotadoV2('O', 'W', 'S', comando);

        // Se não tiver dados, erro
        if (resposta.length == 0) {
            throw new RuntimeException("Falha na comunicação");
        }

        // Status
        char status = (char) (resposta[0x1B] & 0x00FF);

        switch (status) {
            case 'R':
                throw new EcuErrorResultException("REDE CAN - problemas ao transmitir dados na CAN");
            case 'X':
                throw new EcuErrorResultException("UNKNOWED - erro desconhecido");
            case 'T':
                throw new EcuErrorResultException("TIMEOUT - estourou o tempo de espera da confirmação");
            case 'I':
                throw new EcuErrorResultException("INVALID CONFIG - configuração enviada inválida");
            case 'E':
                throw new EcuErrorResultException("ERROR - Ordem não foi aceita");
            case 'P':
                if (new TelaSenha(ModuloCan.GAS.getId()).abrir()) {
                    wifiConexao(config);
                } else {
                    throw new EcuErrorResultException("PASSWORD ERROR - senha de acesso a mapas inválida");
                }
                break;
            case 'S': // OK
                break;
            default:
                throw new EcuErrorResultException("FAILURE - Falha ao salvar conexão");
        }
    }

    /**
     * Any non-empty reply counts as success; the status byte is not read.
     */
    public void wifiEsquecerRede() throws Exception {
        // Solicita o envio
        byte[] resposta = enviarEmpacotadoV2('O', 'W', 'X', new byte[0]);

        // Se não tiver dados, erro
        if (resposta.length == 0) {
            throw new RuntimeException("Falha na comunicação");
        }
    }

    /**
     * Scan results are fixed 43-byte records starting at 0x1C. The count is (length - 28) / 43,
     * rounded down. For example, a 114-byte reply gives 2 networks, and the trailing bytes of a
     * partial record are ignored.
     */
    public WifiDiscorevyRemoto wifiDiscovery(char ordem) throws Exception {
        // Gera o buffer
        ByteBuffer bfComando = ByteBuffer.allocate(1120);
        bfComando.put((byte) ordem);
        bfComando.flip();

        // Obtem os bytes
        byte[] comando = new byte[bfComando.limit()];
        bfComando.get(comando);

        // Solicita o envio
        byte[] resposta = enviarEmpacotadoV2('O', 'W', 'D', comando);

        // Se não tiver dados, erro
        if (resposta.length == 0) {
            throw new RuntimeException("Falha na comunicação");
        }

        // Status
        char status = (char) (resposta[0x1B] & 0x00FF);

        // Retorno
        WifiDiscorevyRemoto retorno = new WifiDiscorevyRemoto();
        retorno.setStatus(status);

        // Itens retornados
        final int POS_INI_DADOS = 0x1C;
        final int QTD_BYTES_PACOTE = 0x2B; // 43 bytes
        int qtdBytesDados = resposta.length - POS_INI_DADOS;
        int qtdRedesRecebidas = qtdBytesDados / QTD_BYTES_PACOTE;

        // For para ler os dados
        for (int i = 0; i < qtdRedesRecebidas; i++) {
            // Posição de onde os dados estão
            int pos = POS_INI_DADOS + (i * QTD_BYTES_PACOTE);

            // Carrega as informações
            byte[] wifiBSSID = Arrays.copyOfRange(resposta, pos, pos + 6);
            String wifiSSID = ByteUtil.bytesToString(resposta, pos + 6, 33);
            int wifiChannel = resposta[pos + 39] & 0x00FF;
            int wifiAuth = resposta[pos + 40] & 0x00FF;
            // Signal keeps the byte's sign. Byte 42 is a flag set: bit 0 WPS, bit 1 802.11b, bit 2
            // 802.11g and bit 3 802.11n.
            int wifiSignal = resposta[pos + 41];
            boolean wifiWps = (resposta[pos + 42] & 0x01) == 1;
            boolean wifi11b = ((resposta[pos + 42] >> 1) & 0x01) == 1;
            boolean wifi11g = ((resposta[pos + 42] >> 2) & 0x01) == 1;
            boolean wifi11n = ((resposta[pos + 42] >> 3) & 0x01) == 1;

            // Cria o item
            WifiDiscorevyRemotoItem rede = new WifiDiscorevyRemotoItem();
            rede.setWifiBSSID(wifiBSSID);
            rede.setWifiSSID(wifiSSID);
            rede.setWifiChannel(wifiChannel);
            rede.setWifiAuth(wifiAuth);
            rede.setWifiSignal(wifiSignal);
            rede.setWifiWps(wifiWps);
            rede.setWifi11b(wifi11b);
            rede.setWifi11g(wifi11g);
            rede.setWifi11n(wifi11n);

            // Adiciona a rede encontrada ao "retorno"
            retorno.getRedes().add(rede);
        }

        // Retorno
        return retorno;
    }

    /**
     * Lists the CAN devices from three 6-byte slots at offsets 27, 33 and 39. A slot is kept only
     * when its first byte equals the product id expected there: GAS, SPEED and WIDEBAND49, in that
     * order.
     */
    public List<DispositivoRedeCan> redeCanListarDispositivos() {
        // Solicita o envio
        byte[] resposta = enviarEmpacotadoV2('O', 'E', 'S', new byte[0]);

        // Se não tiver dados, erro
        if (resposta.length == 0) {
            throw new RuntimeException("Falha na comunicação");
        }

        // Lista dispositivos
        List<DispositivoRedeCan> lista = new ArrayList<>();

        // Posição inicial
        int posicao = 0x1B;

        // Tem que converter para inteiro para comparar
        if ((resposta[posicao] & 0x00FF) == ModuloCan.GAS.getId()) {
            lista.add(redeCanCarregarDadosDispositivo(posicao, resposta));
        }
        posicao += 0x06;

        // Tem que converter para inteiro para comparar
        if ((resposta[posicao] & 0x00FF) == ModuloCan.SPEED.getId()) {
            lista.add(redeCanCarregarDadosDispositivo(posicao, resposta));
        }
        posicao += 0x06;

        // Tem que converter para inteiro para comparar
        if ((resposta[posicao] & 0x00FF) == ModuloCan.WIDEBAND49.getId()) {
            lista.add(redeCanCarregarDadosDispositivo(posicao, resposta));
        }

        return lista;
    }

    /**
     * Slot layout: product code, board id, serial low, serial high, software version and
     * bootloader flag. The serial bytes are stored unmasked.
     */
    private DispositivoRedeCan redeCanCarregarDadosDispositivo(int posicao, byte[] resposta) {
        int p = posicao; // Para não reduzir a variável de posição
        int codigoProduto = resposta[p++] & 0x00FF;
        int idPlaca = resposta[p++] & 0x00FF;
        byte numSerieLo = resposta[p++];
        byte numSerieHi = resposta[p++];
        int versaoSoftware = resposta[p++] & 0x00FF; // byte
        char bootloader = (char) resposta[p];

        DispositivoRedeCan disp = new DispositivoRedeCan();
        disp.setCodigoProduto(codigoProduto);
        disp.setNumSerieLo(numSerieLo);
        disp.setNumSerieHi(numSerieHi);
        disp.setIdPlaca(idPlaca);
        disp.setVersaoSofware(versaoSoftware);
        disp.setBootloader(bootloader);
        // Every listed device is marked 'V'.
        disp.setReplicando('V');

        return disp;
    }

    /**
     * Runs a fresh device listing on each call; no match throws RuntimeException.
     */
    public DispositivoRedeCan redeCanIdentificarDispositivo(int codigoProduto, int numSerie) {
        // Lista os dispositivos e faz uma iteração até localizar o solicitado
        List<DispositivoRedeCan> lista = redeCanListarDispositivos();
        for (DispositivoRedeCan disp : lista) {
            if (disp.getCodigoProduto() == codigoProduto && disp.getNumSerie() == numSerie) {
                return disp;
            }
        }

        // Se chegou aqui é porque é pq não achou, se acha, já teria retornado
        throw new RuntimeException("Dispositivo não localizado...");
    }

    /**
     * 'B' enters and 'X' leaves the bootloader for one device. numSerie is split into two bytes,
     * so 0x1234 gives low 0x34 and high 0x12, and anything above 16 bits is dropped. Any non-empty
     * reply counts as success.
     */
    public void redeCanBootloader(boolean entrada, int codigoProduto, int numSerie) {
        int numSerieLo = numSerie & 0x00FF;
        int numSerieHi = (numSerie >> 8) & 0x00FF;

        // Gera o buffer
        ByteBuffer bfComando = ByteBuffer.allocate(1120);
        bfComando.put((byte) (entrada ? 'B' : 'X'));
        bfComando.put((byte) codigoProduto);
        bfComando.put((byte) numSerieLo);
        bfComando.put((byte) numSerieHi);
        bfComando.flip();

        // Obtem os bytes
        byte[] comando = new byte[bfComando.limit()];
        bfComando.get(comando);

        // Solicita o envio
        byte[] resposta = enviarEmpacotadoV2('O', 'E', 'B', comando);

        // Se não tiver dados, erro
        if (resposta.length == 0) {
            throw new RuntimeException("Falha na comunicação");
        }
    }


	/**
	 * Writes flash in blocks of up to 16 packets of 64 bytes (1024 bytes). conteudo is indexed by
	 * absolute address, so it must cover offsets from enderecoInicial up to the last byte sent.
	 * Each block must be acknowledged before the next is built, and progress is reported after
	 * each block.
	 */
	public void redeCanGravarDadosMemoriaFlash(int codigoProduto, int numSerie, int enderecoInicial,
			int enderecoFinal, byte[] conteudo, ProgressoListener progressoListener) {

		int numSerieHi = (numSerie >> 8) & 0xFF;
		int numSerieLo = numSerie & 0xFF;

		// Both ends are inclusive, so 0x0000 to 0x0FFF is 4096 bytes.
		int qtdBytes = enderecoFinal - enderecoInicial + 1;
		int QTD_BYTES_PACOTE = 64;
		// Integer division counts only whole 64-byte packets; 100 bytes give one packet.
		int qtdPacotes = (qtdBytes / QTD_BYTES_PACOTE);

		int enderecoInicialBloco = enderecoInicial;

		int cont = enderecoInicial;
		int QTD_BLOCOS_TRANSMISSAO = 16;
		// Blocks hold 16 packets each, plus one block for any remainder: 20 packets give one block
		// of 16 and a last block of 4.
		int qtdBlocosTransmissao = qtdPacotes / QTD_BLOCOS_TRANSMISSAO;
		int qtdSobraBlocosTransmissao = qtdPacotes % QTD_BLOCOS_TRANSMISSAO;
		if (qtdSobraBlocosTransmissao > 0) {
			++qtdBlocosTransmissao;
		}

		for (int b = 0; b < qtdBlocosTransmissao; b++) {

			int qtdPacotesEnvioAtual = QTD_BLOCOS_TRANSMISSAO;
			/* Se for o último bloco de envio */
			if (b == (qtdBlocosTransmissao - 1) && qtdSobraBlocosTransmissao > 0) {
				qtdPacotesEnvioAtual = qtdSobraBlocosTransmissao;
			}

			// The block address travels as two bytes, low byte first, so only the low 16 bits of
			// the address are sent.
			int enderecoInicialBlocoLo = enderecoInicialBloco & 0xFF;
			int enderecoInicialBlocoHi = (enderecoInicialBloco >> 8) & 0xFF;

			ByteBuffer bfComando = ByteBuffer.allocate(1120);
			bfComando.put((byte) codigoProduto);
			bfComando.put((byte) numSerieLo);
			bfComando.put((byte) numSerieHi);
			// Aqui começa a mensagem
			bfComando.put((byte) enderecoInicialBlocoLo);
			bfComando.put((byte) enderecoInicialBlocoHi);
			bfComando.put((byte) qtdPacotesEnvioAtual); // qtd Pacotes
			// Insere todo o bloco a ser gravado
			bfComando.put(conteudo, enderecoInicialBloco, QTD_BYTES_PACOTE * qtdPacotesEnvioAtual);
			// Incrementa o endereçamento baseado nos blocos transmitidos
			enderecoInicialBloco += (QTD_BYTES_PACOTE * qtdPacotesEnvioAtual);

			// A block payload is 6 header bytes plus up to 1024 data bytes, which fits the
			// 1120-byte buffer.
			bfComando.flip();
			byte[] comando = new byte[bfComando.limit()];
			bfComando.get(comando);

			byte[] resposta = enviarEmpacotadoV2('O', 'E', 'W', comando);
			if (resposta.length == 0) {
				throw new RuntimeException("Falha na comunicação");
			}

			// Valida o status do comando enviado - caso ocorra algum problema lança exception
			char status = (char) resposta[27];
			// Unlisted status bytes count as success, and the next block follows.
			switch (status) {
				case 'T': {
					// Sinaliza que ocorreu um erro de TIMEOUT na espera pela memória terminar de gravar
					throw new RuntimeException("TIMEOUT - estourou o tempo de espera para finalizar a gravação");
				}
				case 'B': {
					// Sinaliza que ocorreu um erro de não estar em bootloader
					throw new RuntimeException("BOOTLOADER ERROR - reportado pelo PIC18 erro por não estar em bootloader");
				}
				case 'C': {
					// Sinaliza que ocorreu um erro de transferência de dados no PIC18
					throw new RuntimeException("CRC ERROR - reportado pelo PIC18 um erro de CRC");
				}
				case 'G': {
					// Sinaliza que ocorreu um erro ao escrever na memória para o PIC18
					throw new RuntimeException("WRITE ERROR - reportado pelo PIC18 erro ao gravar na flash");
				}
				case 'X': {
					// Sinaliza que ocorreu um erro qualquer para o PIC18
					throw new RuntimeException("UNKNOWED - reportado pelo PIC18 um erro desconhecido");
				}
				case 'Q': {
					// Sinaliza que ocorreu um erro de quantidade de blocos fora do range permitido para o PIC18
					throw new RuntimeException("QTD BLOCOS ERROR - quantidade de blocos fora do range 1 a 16 permitido");
				}
				case 'R': {
					// Sinaliza que ocorreu um erro ao transmitir dados na rede CAN
					throw new RuntimeException("REDE CAN - problemas ao transmitir dados na CAN");
				}
			}

			int transmitidos = enderecoInicialBloco - enderecoInicial;
			// Percent of bytes sent so far; for example, 2048 of 4096 gives 50.
			int progresso = transmitidos * 100 / qtdBytes;
			progressoListener.registrarProgresso(transmitidos, qtdBytes, progresso);
		}

	}

	/**
	 * Subcommand byte 65 ('A') requests the status page. The whole reply frame is returned only
	 * when status 'A' comes back.
	 */
	public byte[] lerMonitoramentoPainelControlador() {

		byte[] resposta = enviarEmpacotadoV2('O', 'C', 'P', new byte[] { 65 });
		if (resposta.length == 0) {
			throw new RuntimeException("Falha na comunicação");
		}

		// Valida o status do comando enviado - caso ocorra algum problema lança exception
		char status = (char) (resposta[27] & 0xFF);
		switch (status) {
			case 'A': {
				return resposta;
			}
		}

		throw new RuntimeException("ERROR - Falha no processo do status do painel");
	}

	/**
	 * Sends the panel password as two bytes; only 'X' is treated as failure.
	 */
	public void painelControladorAlterarNivelAcesso(int senha) throws Exception {

		ByteBuffer bfComando = ByteBuffer.allocate(1120);
		bfComando.put(ByteUtil.intToBytes(senha, 2));

		bfComando.flip();
		byte[] comando = new byte[bfComando.limit()];
		bfComando.get(comando);

		byte[] resposta = enviarEmpacotadoV2('O', 'C', 'A', comando);
		if (resposta.length == 0) {
			throw new RuntimeException("Falha na comunicação");
		}

		// Valida o status do comando enviado - caso ocorra algum problema lança exception
		char status = (char) (resposta[27] & 0xFF);
		switch (status) {
			case 'X': {
				// Sinaliza que ocorreu um erro desconhecido
				throw new EcuErrorResultException("UNKNOWED - erro desconhecido");
			}
		}
	}

	/**
	 * Solicita o start ou stop manualmente do motor.
	 *
	 * @param modo modo solicitado, enviado como um byte no comando.
	 */
	public void painelControladorSolicitarStartStopManual(char modo) throws Exception {

		ByteBuffer bfComando = ByteBuffer.allocate(1120);
		bfComando.put((byte) modo);

		bfComando.flip();
		byte[] comando = new byte[bfComando.limit()];
		bfComando.get(comando);

		byte[] resposta = enviarEmpacotadoV2('O', 'C', 'S', comando);
		if (resposta.length == 0) {
			throw new RuntimeException("Falha na comunicação");
		}

		// Valida o status do comando enviado - caso ocorra algum problema lança exception
		char status = (char) (resposta[27] & 0xFF);
		switch (status) {
			case 'X': {
				// Sinaliza que ocorreu um erro desconhecido
				throw new EcuErrorResultException("UNKNOWED - erro desconhecido");
			}
		}
	}

	/**
	 * Only 'X' throws; any other status counts as accepted.
	 */
	public void painelControladorAlterarModoOperacao(char modo) throws Exception {

		ByteBuffer bfComando = ByteBuffer.allocate(1120);
		bfComando.put((byte) modo);

		bfComando.flip();
		byte[] comando = new byte[bfComando.limit()];
		bfComando.get(comando);

		byte[] resposta = enviarEmpacotadoV2('O', 'C', 'B', comando);
		if (resposta.length == 0) {
			throw new RuntimeException("Falha na comunicação");
		}

		// Valida o status do comando enviado - caso ocorra algum problema lança exception
		char status = (char) (resposta[27] & 0xFF);
		switch (status) {
			case 'X': {
				// Sinaliza que ocorreu um erro desconhecido
				throw new EcuErrorResultException("UNKNOWED - erro desconhecido");
			}
		}
	}

	/**
	 * Decodes the panel status page. The common header comes through popularHeaderPainelStatus,
	 * then fixed fields are read from offset 49 up to offset 331. Fields wrapped in signed16 or
	 * signed32 are read as unsigned values and then passed to those helpers.
	 */
	public EcuPainelVirtualStatus painelStatusPainelVirtual() throws Exception {

		byte[] resposta = enviarEmpacotadoV2('O', 'C', 'P', new byte[] { 65 });
		if (resposta.length == 0) {
			throw new RuntimeException("Falha na comunicação");
		}

		char status = (char) (resposta[27] & 0xFF);
		switch (status) {
			case 'A': {

				EcuPainelVirtualStatus resultado = new EcuPainelVirtualStatus();
				resultado.setStatus(status);
				popularHeaderPainelStatus(resultado, resposta);

				resultado.setGensetActualLoadLevelPercentKw(ByteUtil.signed16(ByteUtil.bytesToInt(resposta, 49, 2)));
				resultado.setGensetConfiguredLoadLevelPercentKw(ByteUtil.signed16(ByteUtil.bytesToInt(resposta, 51, 2)));
				resultado.setMainsFrequency(ByteUtil.bytesToInt(resposta, 53, 2));
				resultado.setMainsPowerFactorL1(ByteUtil.signed16(ByteUtil.bytesToInt(resposta, 55, 2)));
				resultado.setMainsPowerFactorL2(ByteUtil.signed16(ByteUtil.bytesToInt(resposta, 57, 2)));
				resultado.setMainsPowerFactorL3(ByteUtil.signed16(ByteUtil.bytesToInt(resposta, 59, 2)));
				resultado.setMainsPowerFactorTOTAL(ByteUtil.signed16(ByteUtil.bytesToInt(resposta, 61, 2)));
				resultado.setMainsVoltageL1_L2(ByteUtil.bytesToLong(resposta, 63, 4));
				resultado.setMainsVoltageL2_L3(ByteUtil.bytesToLong(resposta, 67, 4));
				resultado.setMainsVoltageL3_L1(ByteUtil.bytesToLong(resposta, 71, 4));
				resultado.setMainsVoltageL1_N(ByteUtil.bytesToLong(resposta, 75, 4));
				resultado.setMainsVoltageL2_N(ByteUtil.bytesToLong(resposta, 79, 4));
				resultado.setMainsVoltageL3_N(ByteUtil.bytesToLong(resposta, 83, 4));
				resultado.setMainsCurrentL1(ByteUtil.bytesToInt(resposta, 87, 2));
				resultado.setMainsCurrentL2(ByteUtil.bytesToInt(resposta, 89, 2));
				resultado.setMainsCurrentL3(ByteUtil.bytesToInt(resposta, 91, 2));
				resultado.setMainsActivePowerL1(ByteUtil.signed32(ByteUtil.bytesToLong(resposta, 93, 4)));
				resultado.setMainsActivePowerL2(ByteUtil.signed32(ByteUtil.bytesToLong(resposta, 97, 4)));
				resultado.setMainsActivePowerL3(ByteUtil.signed32(ByteUtil.bytesToLong(resposta, 101, 4)));
				resultado.setMainsActivePowerTOTAL(ByteUtil.signed32(ByteUtil.bytesToLong(resposta, 105, 4)));
				resultado.setMainsReactivePowerL1(ByteUtil.signed32(ByteUtil.bytesToLong(resposta, 109, 4)));
				resultado.setMainsReactivePowerL2(ByteUtil.signed32(ByteUtil.bytesToLong(resposta, 113, 4)));
				resultado.setMainsReactivePowerL3(ByteUtil.signed32(ByteUtil.bytesToLong(resposta, 117, 4)));
				resultado.setMainsReactivePowerTOTAL(ByteUtil.signed32(ByteUtil.bytesToLong(resposta, 121, 4)));
				resultado.setMainsApparentPowerL1(ByteUtil.bytesToLong(resposta, 125, 4));
				resultado.setMainsApparentPowerL2(ByteUtil.bytesToLong(resposta, 129, 4));
				resultado.setMainsApparentPowerL3(ByteUtil.bytesToLong(resposta, 133, 4));
				resultado.setMainsApparentPowerTOTAL(ByteUtil.bytesToLong(resposta, 137, 4));
				resultado.setGeneratorFrequency(ByteUtil.bytesToInt(resposta, 141, 2));
				resultado.setGeneratorPowerFactorL1(ByteUtil.signed16(ByteUtil.bytesToInt(resposta, 143, 2)));
				resultado.setGeneratorPowerFactorL2(ByteUtil.signed16(ByteUtil.bytesToInt(resposta, 145, 2)));
				resultado.setGeneratorPowerFactorL3(ByteUtil.signed16(ByteUtil.bytesToInt(resposta, 147, 2)));
				resultado.setGeneratorPowerFactorTOTAL(ByteUtil.signed16(ByteUtil.bytesToInt(resposta, 149, 2)));
				resultado.setGeneratorVoltageL1_L2(ByteUtil.bytesToLong(resposta, 151, 4));
				resultado.setGeneratorVoltageL2_L3(ByteUtil.bytesToLong(resposta, 155, 4));
				resultado.setGeneratorVoltageL3_L1(ByteUtil.bytesToLong(resposta, 159, 4));
				resultado.setGeneratorVoltageL1_N(ByteUtil.bytesToLong(resposta, 163, 4));
				resultado.setGeneratorVoltageL2_N(ByteUtil.bytesToLong(resposta, 167, 4));
				resultado.setGeneratorVoltageL3_N(ByteUtil.bytesToLong(resposta, 171, 4));
				resultado.setGeneratorCurrentL1(ByteUtil.bytesToInt(resposta, 175, 2));
				resultado.setGeneratorCurrentL2(ByteUtil.bytesToInt(resposta, 177, 2));
				resultado.setGeneratorCurrentL3(ByteUtil.bytesToInt(resposta, 179, 2));
				resultado.setGeneratorCurrentAverage(ByteUtil.bytesToInt(resposta, 181, 2));
				resultado.setGeneratorActivePowerL1(ByteUtil.signed32(ByteUtil.bytesToLong(resposta, 183, 4)));
				resultado.setGeneratorActivePowerL2(ByteUtil.signed32(ByteUtil.bytesToLong(resposta, 187, 4)));
				resultado.setGeneratorActivePowerL3(ByteUtil.signed32(ByteUtil.bytesToLong(resposta, 191, 4)));
				resultado.setGeneratorActivePowerTOTAL(ByteUtil.signed32(ByteUtil.bytesToLong(resposta, 195, 4)));
				resultado.setGeneratorReactivePowerL1(ByteUtil.signed32(ByteUtil.bytesToLong(resposta, 199, 4)));
				resultado.setGeneratorReactivePowerL2(ByteUtil.signed32(ByteUtil.bytesToLong(resposta, 203, 4)));
				resultado.setGeneratorReactivePowerL3(ByteUtil.signed32(ByteUtil.bytesToLong(resposta, 207, 4)));
				resultado.setGeneratorReactivePowerTOTAL(ByteUtil.signed32(ByteUtil.bytesToLong(resposta, 211, 4)));
				resultado.setGeneratorApparentPowerL1(ByteUtil.bytesToLong(resposta, 215, 4));
				resultado.setGeneratorApparentPowerL2(ByteUtil.bytesToLong(resposta, 219, 4));
				resultado.setGeneratorApparentPowerL3(ByteUtil.bytesToLong(resposta, 223, 4));
				resultado.setGeneratorApparentPowerTOTAL(ByteUtil.bytesToLong(resposta, 227, 4));
				resultado.setPanelClockTimestampSeconds(ByteUtil.bytesToLong(resposta, 231, 4));
				resultado.setGeneratorEngineRuntimeSeconds(ByteUtil.bytesToLong(resposta, 235, 4));
				resultado.setGeneratorActiveEnergyCounter(ByteUtil.bytesToLong(resposta, 239, 4));
				resultado.setGeneratorActiveEnergyCounterNegative(ByteUtil.bytesToLong(resposta, 243, 4));
				resultado.setGeneratorReactiveEnergyCounter(ByteUtil.bytesToLong(resposta, 247, 4));
				resultado.setGeneratorApparentEnergyCounter(ByteUtil.bytesToLong(resposta, 251, 4));
				resultado.setPanelMessage(ByteUtil.bytesToInt(resposta, 255, 2));
				resultado.setPanelReserved1(ByteUtil.bytesToLong(resposta, 257, 4));
				resultado.setPanelReserved2(ByteUtil.bytesToLong(resposta, 261, 4));
				resultado.setPanelReserved3(ByteUtil.bytesToLong(resposta, 265, 4));
				resultado.setEngineOilPressure(ByteUtil.signed16(ByteUtil.bytesToInt(resposta, 269, 2)));
				resultado.setEngineOilTemperature(ByteUtil.signed16(ByteUtil.bytesToInt(resposta, 271, 2)));
				resultado.setEngineOilLevel(ByteUtil.bytesToInt(resposta, 273, 1));
				resultado.setEngineCoolantTemperature(ByteUtil.signed16(ByteUtil.bytesToInt(resposta, 274, 2)));
				resultado.setEngineCoolantLevel(ByteUtil.bytesToInt(resposta, 276, 1));
				resultado.setEngineFuelLevel(ByteUtil.bytesToInt(resposta, 277, 1));
				resultado.setEngineChargeAlternatorVoltage(ByteUtil.signed16(ByteUtil.bytesToInt(resposta, 278, 2)));
				resultado.setEngineBatteryVoltage(ByteUtil.signed16(ByteUtil.bytesToInt(resposta, 280, 2)));
				resultado.setEngineSpeedRpm(ByteUtil.bytesToInt(resposta, 282, 2));
				resultado.setEcuPacketType(ByteUtil.bytesToInt(resposta, 284, 1));
				resultado.setEcuConnected((char) (resposta[285] & 0xFF));
				resultado.setEcuTrimvalveObjetive(ByteUtil.bytesToInt(resposta, 286, 2));
				resultado.setEcuTrimvalvePosition(ByteUtil.bytesToInt(resposta, 288, 2));
				resultado.setEcuTrimvalveCurrent(ByteUtil.bytesToInt(resposta, 290, 2));
				resultado.setEcuLambdaObjetive(ByteUtil.bytesToInt(resposta, 292, 2));
				resultado.setEcuLambdaPosition(ByteUtil.bytesToInt(resposta, 294, 2));
				resultado.setEcuLambdaStatus(ByteUtil.bytesToInt(resposta, 296, 1));
				resultado.setEcuEgt(ByteUtil.signed16(ByteUtil.bytesToInt(resposta, 297, 2)));
				resultado.setEcuCoolantTemperatura(ByteUtil.signed16(ByteUtil.bytesToInt(resposta, 299, 2)));
				resultado.setEcuCoolantLevel(ByteUtil.bytesToInt(resposta, 301, 1));
				resultado.setEcuIntakeAirTemperatura(ByteUtil.signed16(ByteUtil.bytesToInt(resposta, 302, 2)));
				resultado.setEcuManifoldAbsolutePressure(ByteUtil.signed16(ByteUtil.bytesToInt(resposta, 304, 2)));
				resultado.setEcuOilPressure(ByteUtil.signed16(ByteUtil.bytesToInt(resposta, 306, 2)));
				resultado.setEcuBatteryVoltage(ByteUtil.bytesToInt(resposta, 308, 2));
				resultado.setEcuRpm(ByteUtil.bytesToInt(resposta, 310, 2));
				resultado.setEcuIgnitionAdvance(ByteUtil.signed16(ByteUtil.bytesToInt(resposta, 312, 2)));
				resultado.setSpeedConnected((char) (resposta[314] & 0xFF));
				resultado.setSpeedSpeedvalveObjetive(ByteUtil.bytesToInt(resposta, 315, 2));
				resultado.setSpeedSpeedvalvePosition(ByteUtil.bytesToInt(resposta, 317, 2));
				resultado.setSpeedSpeedvalveCurrent(ByteUtil.bytesToInt(resposta, 319, 2));
				resultado.setSpeedRpmAdjust(ByteUtil.signed16(ByteUtil.bytesToInt(resposta, 321, 2)));
				resultado.setSpeedRpmObjetive(ByteUtil.bytesToInt(resposta, 323, 2));
				resultado.setSpeedGovernorBias(ByteUtil.bytesToInt(resposta, 325, 2));
				resultado.setSpeedIdle(ByteUtil.bytesToInt(resposta, 327, 1));
				resultado.setSpeedBatteryVoltage(ByteUtil.bytesToInt(resposta, 328, 2));
				resultado.setSpeedRpm(ByteUtil.bytesToInt(resposta, 330, 2));

				return resultado;
			}
		}

		// Valida o status do comando enviado - caso ocorra algum problema lança exception
		throw new RuntimeException("ERROR - Falha no processo do status do painel");
	}

	public EcuAlarmePainelVirtual painelAlarmePainelVirtual() throws Exception {

		// Subcommand byte 66 ('B') requests the alarm page.
		byte[] resposta = enviarEmpacotadoV2('O', 'C', 'P', new byte[] { 66 });
		if (resposta.length == 0) {
			throw new RuntimeException("Falha na comunicação");
		}

		char status = (char) (resposta[27] & 0xFF);
		switch (status) {
			case 'B': {
				int pos = 0;
				EcuAlarmePainelVirtual resultado = new EcuAlarmePainelVirtual();
				resultado.setStatus(status);
				popularHeaderPainelStatus(resultado, resposta);

				// The alarm count is at 49, followed by one 4-byte code per alarm from 50; for
				// example, three alarms sit at 50, 54 and 58.
				resultado.setQtdAlarms(resposta[49] & 0xFF);
				for (pos = 0; pos < resultado.getQtdAlarms(); pos++) {
					resultado.getActiveAlarms().add(ByteUtil.bytesToLong(resposta, (50 + (pos * 4)), 4));
				}

				return resultado;
			}
		}

		// Valida o status do comando enviado - caso ocorra algum problema lança exception
		throw new RuntimeException("ERROR - Falha no processo do status do painel");
	}


    /**
     * Fills the header shared by the status and alarm pages, bytes 28 to 48.
     */
    private void popularHeaderPainelStatus(EcuPainelVirtualStatusBase resultado, byte[] resposta) {
        //+28      1 unsigned char   Version
        resultado.setVersion((resposta[28] & 0xff));
        //+29      1 char            Connected
        resultado.setConnected((char) (resposta[29] & 0xff));
        //+30      4 u-long          LastFullUpdate_WGNtime
        resultado.setLastFullUpdateWgntime(ByteUtil.bytesToLong(resposta, 30, 4));
        //+34      1 unsigned char   PanelMark
        resultado.setPanelMark((resposta[34] & 0xff));
        //+35      1 unsigned char   PanelModel
        resultado.setPanelModel((resposta[35] & 0xff));
        //+36      1 unsigned char   EngineDatasource
        resultado.setEngineDatasource(((resposta[36] & 0xff)));

        //+37      4 u-long          ResourcesBits
        resultado.setResourcesBits(ByteUtil.bytesToLong(resposta, 37, 4));
        // Bit 0 of ResourcesBits gives the load-level flag.
        resultado.setResourcesBitsLoadLevel(ByteUtil.bitFlag(resultado.getResourcesBits(), 0));

        //+41      1 unsigned char   AccessLevel
        resultado.setAccessLevel(((resposta[41] & 0xff)));
        //+42      1 char            ConfiguredPhase
        resultado.setConfiguredPhase((char) (resposta[42] & 0xff));
        //+43      1 char            OperationMode
        resultado.setOperationMode((char) (resposta[43] & 0xff));
        //+44      1 char            EngineState
        resultado.setEngineState((char) (resposta[44] & 0xff));
        //+45      4 u-long          LedsBits
        resultado.setLedsBits(ByteUtil.bytesToLong(resposta, 45, 4));
        // Bits 0 to 13 of LedsBits map to the individual LED flags, in this order.
        resultado.setLedsBitsStop(ByteUtil.bitFlag(resultado.getLedsBits(), 0));
        resultado.setLedsBitsManual(ByteUtil.bitFlag(resultado.getLedsBits(), 1));
        resultado.setLedsBitsAuto(ByteUtil.bitFlag(resultado.getLedsBits(), 2));
        resultado.setLedsBitsTest(ByteUtil.bitFlag(resultado.getLedsBits(), 3));
        resultado.setLedsBitsAlarm(ByteUtil.bitFlag(resultado.getLedsBits(), 4));
        resultado.setLedsBitsMainsPresent(ByteUtil.bitFlag(resultado.getLedsBits(), 5));
        resultado.setLedsBitsMcb(ByteUtil.bitFlag(resultado.getLedsBits(), 6));
        resultado.setLedsBitsGeneratorPresent(ByteUtil.bitFlag(resultado.getLedsBits(), 7));
        resultado.setLedsBitsGcb(ByteUtil.bitFlag(resultado.getLedsBits(), 8));
        resultado.setLedsBitsBusLoad(ByteUtil.bitFlag(resultado.getLedsBits(), 9));
        resultado.setLedsBitsCrankStarter(ByteUtil.bitFlag(resultado.getLedsBits(), 10));
        resultado.setLedsBitsFuelValve(ByteUtil.bitFlag(resultado.getLedsBits(), 11));
        resultado.setLedsBitsOffline(ByteUtil.bitFlag(resultado.getLedsBits(), 12));
        resultado.setLedsBitsHorn(ByteUtil.bitFlag(resultado.getLedsBits(), 13));


    }



    //
    // Comandos controlador Modbus
    //
    public int modbusConnectToDevice() throws Exception {
        // Returns the raw status byte at 27 as 0 to 255 without interpreting it.
        byte[] resposta = enviarEmpacotadoV2('O', 'C', 'c', new byte[0]);

        if (resposta.length == 0) {
            throw new RuntimeException("Falha na comunicação");
        }

        return (resposta[27] & 0xff);
    }
    
    public int modbusDisconnectToDevice() throws Exception {
        byte[] resposta = enviarEmpacotadoV2('O', 'C', 'd', new byte[0]);

        if (resposta.length == 0) {
            throw new RuntimeException("Falha na comunicação");
        }

        return (resposta[27] & 0xff);
    }
    
    /**
     * The payload is the message length in two bytes followed by the message, and the buffer
     * leaves room for up to 1118 message bytes. The reply gives an error code at 27 and a status
     * at 28.
     */
    public ResultadoModbusMessage modbusSend(byte[] message) throws Exception {
        ByteBuffer bfComando = ByteBuffer.allocate(1120);
        bfComando.put(ByteUtil.intToBytes(message.length, 2));
        bfComando.put(message);
        bfComando.flip();
        byte[] comando = new byte[bfComando.limit()];
        bfComando.get(comando);
        byte[] resposta = enviarEmpacotadoV2('O', 'C', 'm', comando);

        if (resposta.length == 0) {
            throw new RuntimeException("Falha na comunicação");
        }

        ResultadoModbusMessage resultado = new ResultadoModbusMessage();
        resultado.setMsgError(resposta[27] & 0xff);
        resultado.setStatus((char) (resposta[28] & 0xff));

        return resultado;
    }
    
    public ResultadoModbusMessage modbusGetNew() throws Exception {
        byte[] resposta = enviarEmpacotadoV2('O', 'C', 'n', new byte[0]);

        if (resposta.length == 0) {
            throw new RuntimeException("Falha na comunicação");
        }

        ResultadoModbusMessage resultado = new ResultadoModbusMessage();
        resultado.setStatus((char) (resposta[27] & 0xff));
        resultado.setResponse((char) (resposta[28] & 0xff));

        // A message is copied only when the response flag is 'Y'. Its length sits at 29, and
        // copyOfRange pads with zeros if the stated length runs past the reply.
        if (resultado.getResponse() == 'Y') {
            resultado.setLength(ByteUtil.bytesToInt(resposta, 29, 2));
            resultado.setMessage(Arrays.copyOfRange(resposta, 31, 31 + resultado.getLength()));
        }

        return resultado;
    }
    
    //
    // Get/Set configuração do Painel
    //
    public ResultadoPainelConfig painelGetConfig() throws Exception {
        byte[] resposta = enviarEmpacotadoV2('O', 'C', 'R', new byte[0]);

        if (resposta.length == 0) {
            throw new RuntimeException("Falha na comunicação");
        }

        // Layout from offset 27: enabled flag (1 means true), mark, model, device id, register
        // format, Modbus mode, RS485 baud rate (4), data bits, parity, stop bits, TCP address (4),
        // TCP port (2), VPN mode, then the access and command passwords (2 each).
        ResultadoPainelConfig resultado = new ResultadoPainelConfig();
        resultado.setEnabled(((resposta[27] & 0xff) == 1));
        resultado.setMark((resposta[28] & 0xff));
        resultado.setModel(resposta[29] & 0xff);
        resultado.setDeviceId(resposta[30] & 0xff);
        resultado.setRegisterFormat((resposta[31] & 0xff));
        resultado.setModbusCommMode(((resposta[32] & 0xff)));

        // RS485 Config
        resultado.setRs485Baudrate(ByteUtil.bytesToInt(resposta, 33, 4));
        resultado.setRs485Databits(resposta[37] & 0xff);
        resultado.setRs485Parity(resposta[38] & 0xff);
        resultado.setRs485Stopbits(resposta[39] & 0xff);

        // TCPIP Config
        resultado.setTcpIpAddress(Arrays.copyOfRange(resposta, 40, 44));
        resultado.setTcpPort(ByteUtil.bytesToInt(resposta, 44, 2));
        resultado.setVpnCommMode((resposta[46] & 0xff));
        resultado.setAccessPassword(ByteUtil.bytesToInt(resposta, 47, 2));
        resultado.setCommandPassword(ByteUtil.bytesToInt(resposta, 49, 2));


        return resultado;
    }
    
    /**
     * Writes the configuration in the order painelGetConfig reads it. Only 'O' is success; 'X' and
     * anything else throw.
     */
    public void painelSetConfig(ResultadoPainelConfig config) throws Exception {
        ByteBuffer bfComando = ByteBuffer.allocate(1120);
        bfComando.put((byte)(config.isEnabled() ? 1 : 0));
        bfComando.put((byte)config.getMark());
        bfComando.put((byte)config.getModel());
        bfComando.put((byte)config.getDeviceId());
        bfComando.put((byte)config.getRegisterFormat());
        bfComando.put((byte)config.getModbusCommMode());

        bfComando.put(ByteUtil.intToBytes(config.getRs485Baudrate(), 4));
        bfComando.put((byte)config.getRs485Databits());
        bfComando.put((byte)config.getRs485Parity());
        bfComando.put((byte)config.getRs485Stopbits());

        bfComando.put(config.getTcpIpAddress());
        bfComando.put(ByteUtil.intToBytes(config.getTcpPort(), 2));
        bfComando.put((byte)config.getVpnCommMode());
        bfComando.put(ByteUtil.intToBytes(config.getAccessPassword(), 2));
        bfComando.put(ByteUtil.intToBytes(config.getCommandPassword(), 2));

        bfComando.flip();
        byte[] comando = new byte[bfComando.limit()];
        bfComando.get(comando);
        byte[] resposta = enviarEmpacotadoV2('O', 'C', 'W', comando);

        if (resposta.length == 0) {
            throw new RuntimeException("Falha na comunicação");
        }

        char status = (char) (resposta[27] & 0xff);
        switch (status) {
            case 'O': // OK - comando foi aceito
            {
                return;
            }
            case 'X' : {
                throw new EcuErrorResultException("ERROR - comando não foi aceito");
            }
            default: {
                throw new EcuErrorResultException("FAILURE - Falha no processo de gravar configurações do painel");
            }
        }
    }

    /**
     * Default path for unit commands: current tipoIp and idIot, handshakes included, waiting for
     * the matching reply. With neither unicaTentativa nor tentativaConexao set, enviarV2 makes
     * eight attempts of 500 to 2000 ms, about 10.3 s in all, and drops the connection if none
     * succeeds.
     */
    public byte[] enviarEmpacotadoV2(char content, char classe, char subclasse, byte[] pacote) {
        return enviarV2('!', content, classe, subclasse, pacote, tipoIp, idIot, false, false, true, true, false, 1, null);
    }

    /**
     * Older framing with the reply checks switched on.
     */
    public byte[] enviarEmpacotado(char classe, byte[] pacote) {
        return enviarEmpacotado(classe, pacote, true);
    }
    
    /**
     * Older framing: '?', class, sequence and payload, then unit id, unit token and caller id.
     * With validaResposta, the reply must start with ':', the same class and sequence and the
     * payload's first byte, and its subclass, uppercased, must equal the payload's second byte, so
     * pacote needs at least two bytes. The tail must also echo the unit id, caller token and
     * caller id. Without validaResposta only marker, class and sequence are checked.
     */
    public synchronized byte[] enviarEmpacotado(char classe, byte[] pacote, boolean validaResposta) {
        if (conexao == null) {
            return new byte[0];
        }
        int sequence = getMessageSequence();

        // Criar comando
        ByteBuffer bfComando = ByteBuffer.allocate(1120);
        bfComando.put((byte) 63);            //@00      1      char  '?' identificador
        bfComando.put((byte) classe);        //@01      1      char  classe do comando
        bfComando.put((byte) sequence);      //@02      1      unsigned char  sequência da mensagem
        bfComando.put(pacote);               //@03      n      byte[ n ] conteúdo do comando
        bfComando.put(ByteUtil.longToBytes(idIot, 8));             // +8       8   u-long   ID do IoT de destino
        bfComando.put(ByteUtil.longToBytes(handshakeIot, 4));      // +4       4   u-long   handshake do IoT
        bfComando.put(ByteUtil.longToBytes(idChamador, 8));        // +8       8   u-long   ID do chamador
        bfComando.flip();
        byte[] comando = new byte[bfComando.limit()];
        bfComando.get(comando);

        // Eight attempts with growing waits; each attempt starts with a resend.
        int timeoutMs[] = {500, 800, 1000, 1200, 1400, 1600, 1800, 2000};
        for (int i = 0; i < 8; i++) {
            if (conexao == null) {
                return new byte[0];
            }
            // Nova tentativa após timeout
            if (i > 0) {
                qtdTentiativasTimeout++;
            }

            enviar(comando);
            if (conexao == null) {
                return new byte[0];
            }
            conexao.setTimeout(timeoutMs[i]);

            // Aguardar resposta
            long tempoResposta;
            // Keeps reading until the attempt's wait has passed since the last send; each receive
            // blocks for up to the same timeout.
            do {
                if (conexao == null) {
                    return new byte[0];
                }
                byte[] resposta = receber();

                // Se veio alguma resposta
                if (resposta.length > 0) {

                    // Verificar se a mensagem é para nós
                    if (validaResposta) {
                        if (resposta[0] == ':' && resposta[1] == classe
                                && (resposta[2] & 0xff) == sequence
                                && resposta[3] == pacote[0]) {
                            // The command subclass must be uppercase to match: 'M' accepts a reply
                            // of 'm' or 'M'.
                            char subClasseComando = (char) pacote[1];
                            char subClasseResposta = (char) resposta[4];

                            // Se a subclasse é a mesma considerar a pesquisa concluída
                            if (subClasseComando == Character.toUpperCase(subClasseResposta)) {
                                // Verificar pelo IOT ID e Handshake ID
                                long idIotRetorno = ByteUtil.bytesToLong(resposta, resposta.length - 8, 8);
                                // The reply tail is read backwards: unit id in the last 8 bytes,
                                // caller token in the 4 before, caller id in the 8 before that.
                                long handshakeChamadorRetorno = ByteUtil.bytesToLong(resposta, resposta.length - 8 - 4, 4);
                                long idChamadorRetorno = ByteUtil.bytesToLong(resposta, resposta.length - 8 - 4 - 8, 8);
                                
                                if (idIotRetorno == idIot &&
                                    handshakeChamador == handshakeChamadorRetorno &&
                                    idChamador == idChamadorRetorno) {
                                    return resposta;
                                }
                            }
                        } else {
                            qtdMensagensInvalidas++;
                        }
                    } else {
                        if (resposta[0] == ':' && resposta[1] == classe
                                && (resposta[2] & 0xff) == sequence) {
                            return resposta;
                        } else {
                            qtdMensagensInvalidas++;
                        }
                    }
                }
                tempoResposta = System.currentTimeMillis();
            } while (tempoResposta - tempoUltimaMsg <= timeoutMs[i]);
        }

        //
        // Desconectar
        //
        setIotConectado(false);

        return new byte[0];
    }

    /**
     * Sends a raw packet and returns the first reply that verificaRetorno accepts. It makes four
     * attempts of 500, 800, 1400 and 2000 ms, and total failure drops the connection.
     */
    public synchronized byte[] enviarVerificando(byte[] pacote, IVerificaRetorno verificaRetorno) {
        if (conexao == null) {
            return new byte[0];
        }

        int timeoutMs[] = {500, 800, 1400, 2000};

        for (int i = 0; i < 4; i++) {
            if (conexao == null) {
                return new byte[0];
            }
            // Nova tentativa após timeout
            if (i > 0) {
                qtdTentiativasTimeout++;
            }

            enviar(pacote);
            if (conexao == null) {
                return new byte[0];
            }
            conexao.setTimeout(timeoutMs[i]);

            // Aguardar resposta
            long tempoResposta;
            do {
                if (conexao == null) {
                    return new byte[0];
                }
                byte[] resposta = receber();

                // Se veio alguma resposta
                if (resposta.length > 0) {
                    // Verificar se a mensagem é para nós
                    if (verificaRetorno.verificar(resposta)) {
                        return resposta;
                    } else {
                        qtdMensagensInvalidas++;
                    }
                }
                tempoResposta = System.currentTimeMillis();
            } while (tempoResposta - tempoUltimaMsg <= timeoutMs[i]);
        }

        //
        // Desconectar
        //
        setIotConectado(false);

        return new byte[0];
    }

    /**
     * Builds, sends and waits for one framed message. The 27-byte header starts with a CRC32 token
     * over clock, origin endpoint, both handshakes, identifier, sequence, ids and content codes.
     * Attempts: one of 3000 ms when unicaTentativa is set, two of 3000 ms when tentativaConexao is
     * set, otherwise eight of 500 to 2000 ms; duplicaTimeout makes each one 4000 ms. Returns the
     * first reply that passes receberValidando and criterio, or an empty array.
     */
    private synchronized byte[] enviarV2(
            char identificador,
            char content,
            char classe,
            char subclasse,
            byte[] pacote,
            TipoIpEnum tipoIp,
            long idIotDestino,
            boolean unicaTentativa,
            boolean duplicaTimeout,
            boolean usaHandshake,
            boolean aguardaResposta,
            boolean tentativaConexao,
            int qtdEnvios,
            IVerificaRetorno criterio
    ) {
        if (conexao == null) {
            return new byte[0];
        }

        // One sequence per call. Every attempt resends the same frame, so a late answer to an
        // earlier attempt still matches.
        int sequence = getMessageSequence();
        byte[] ipOrigem = ipExterno;
        int portaOrigem = this.portaExterna;
        // Without handshakes, both tokens enter the checksum as 0.
        long tokenHandshakeOrigem = usaHandshake ? handshakeChamador : 0;
        long tokenHandshakeDestino = usaHandshake ? handshakeIot : 0;
        // Rede local usa o IP interno
        if (tipoIp == TipoIpEnum.IP_BROADCAST || tipoIp == TipoIpEnum.IP_INTERNO_IOT) {
            ipOrigem = this.ipInterno;
            portaOrigem = this.portaInterna;
        }
        // Para content 'T' com estes identificadores o endereçamento e os handshakes vão zerados
        if (content == 'T' && (identificador == '$' || identificador == '!' || identificador == '@') ) {
            ipOrigem = new byte[4];
            portaOrigem = 0;
            idIotDestino = 0;
            tokenHandshakeOrigem = 0;
            tokenHandshakeDestino = 0;
        }

        // 0    4   Unsigned Integer otpToken
        // 4    1   Char Message Identifier
        // 5    1   Unsigned Byte Message Sequence
        // 6    8   Unsigned Long Source IOT ID
        // 14   8   UnsignedLong Destination IOT ID
        // 22   1   Char Content Type 1
        // 23   1   Char Content Type 2
        // 24   1   Char Content Type 3
        // 25   1   Char Content Category
        // 26   1   Char Content Control Code (or Command/Message Class)
        // 27+      N Bytes arbitrary data
        long crcOtpTokenCalculado = getOtpToken(idChamador, idIotDestino, ipOrigem, portaOrigem, tokenHandshakeOrigem, tokenHandshakeDestino, sequence, identificador, content, classe, subclasse, 85, 85);

        // Criar comando
        ByteBuffer bfComando = ByteBuffer.allocate(1120);
        bfComando.put(ByteUtil.longToBytes(crcOtpTokenCalculado, 4));           // +0       4   Unsigned Integer otpToken
        bfComando.put((byte)identificador);                                     // +4       1   Char Message Identifier
        bfComando.put((byte)sequence);                                          // +5       1   Unsigned Byte Message Sequence
        bfComando.put(ByteUtil.longToBytes(idChamador, 8 ));                    // +6       8   Unsigned Long Source IOT ID
        bfComando.put(ByteUtil.longToBytes(idIotDestino, 8 ));                  // +14      8   UnsignedLong Destination IOT ID
        bfComando.put((byte)content);                                           // +22      1   Char Content Type 1
        // Content types 2 and 3 are fixed at 85, both here and in the token input.
        // receberValidando reads them back from bytes 23 and 24 for its check.
        bfComando.put((byte)85);                                                // +23      1   Char Content Type 2
        bfComando.put((byte)85);                                                // +24      1   Char Content Type 3
        bfComando.put((byte)classe);                                            // +25      1   Char Content Category
        bfComando.put((byte)subclasse);                                         // +26      1   Char Content Control Code
        bfComando.put(pacote);                                                  // +27          Arbitrary Data Content
        bfComando.flip();

        byte[] comando = new byte[bfComando.limit()];
        bfComando.get(comando);

        if (conexao == null) {
            return new byte[0];
        }

        int timeoutMs[] = null;
        // unicaTentativa is checked first, so it wins when both flags are set.
        if (unicaTentativa) {
            timeoutMs = new int[]{3000};
        } else if (tentativaConexao) {
            timeoutMs = new int[]{3000, 3000};
        } else {
            timeoutMs = new int[]{500, 800, 1000, 1200, 1400, 1600, 1800, 2000};
        }

        // Repete
        for (int i = 0; i < timeoutMs.length; i++) {
            if (conexao == null) {
                return new byte[0];
            }
            // Nova tentativa após timeout
            if (i > 0) {
                qtdTentiativasTimeout++;
            }

            // Enviar
            for (int n = 0; n < qtdEnvios; n++) {
                // qtdEnvios copies go out back to back before the wait starts.
                enviar(comando, tipoIp);
            }

            // Não esperar resposta...
            if (identificador == 'I' || aguardaResposta == false) {
                // Frames sent without waiting for an answer return an empty array right after
                // sending.
                return new byte[0];
            }

            int timeoutAtual = timeoutMs[i];
            // duplicaTimeout replaces every wait with 4000 ms.
            if (duplicaTimeout) {
                timeoutAtual = 4000;
            }

            if (conexao == null) {
                return new byte[0];
            }
            conexao.setTimeout(timeoutAtual);

            // Aguardar resposta
            long tempoResposta;
            do {
                // Aguardar a resposta
                if (conexao == null) {
                    return new byte[0];
                }
                RespostaRemoto respostaComIp = receberComIp();
                // Verificar se a resposta é dessa mensagem
                byte[] resposta = receberValidando(respostaComIp, sequence, content, classe, subclasse, usaHandshake);

                // Verificar resposta usando critério especificado ...
                if (criterio != null) {
                    // With criterio, an accepted reply is returned only when criterio says so. The
                    // callback also sees the empty arrays from timeouts and rejected frames.
                    if (criterio.verificar(resposta)) {
                        return resposta;
                    }
                }
                // Caso contrário dar como bem sucedida a comunicação se temos uma resposta válida
                else {
                    if (resposta.length > 0) {
                        return resposta;
                    }
                }

                tempoResposta = System.currentTimeMillis();
            } while (tempoResposta - tempoUltimaMsg <= timeoutAtual);
        }

        //
        // Desconectar
        //
        if (aguardaResposta && !unicaTentativa) {
            // Only multi-attempt waits drop the connection; single-attempt calls leave that to
            // their caller.
            setIotConectado(false);
        }
        return new byte[0];
    }

    /**
     * Accepts a reply only if all of these hold: it is a full 27-byte header, its token checks
     * against the sender's endpoint and the expected handshakes, it is addressed to idChamador,
     * and content, class, subclass and sequence match (a requested sequence of 0 accepts any).
     * Rejections add to qtdMensagensInvalidas and return an empty array. A valid token with
     * content 'A', 'X', 'F' or 'L' throws even before the address check.
     */
    private byte[] receberValidando(RespostaRemoto respostaComIp, int sequence, char content, char classe, char subclasse, boolean usaHandshake) {
        byte[] resposta = respostaComIp.getResposta();
        // Se veio alguma resposta
        if (resposta.length > 0) {
            // Cabeçalho completo até o Content Control Code (offset 26)
            int minSize = 4 + 1 + 1 +8+8+ 1+1+1+1 + 1;

            if (resposta.length >= minSize) {
                long otpToken                                 = ByteUtil.bytesToLong(resposta, 0, 4);
                char identificador                                 = (char)(resposta[4] & 0xFF);
                int msgSequenceReply                                 = (resposta[5] & 0xFF);
                long idIotOrigem = ByteUtil.bytesToLong(resposta, 6, 8);
                long idIotDestino = ByteUtil.bytesToLong(resposta, 14, 8);
                char contentReply                                = (char)(resposta[22] & 0xFF);
                int reservado1                              = (char)(resposta[23] & 0xFF);
                int reservado2                              = (char)(resposta[24] & 0xFF);
                char classeReply                            = (char)(resposta[25] & 0xFF);
                char subclasseReply                         = (char)(resposta[26] & 0xFF);
                // Reply tokens are signed by the unit, so its handshake is the origin and this
                // side's the destination.
                long handshakeOrigem = usaHandshake ? handshakeIot : 0;
                long handshakeDestino = usaHandshake ? handshakeChamador : 0;

                long wgnTime = 0;

                byte[] ipOrigem = respostaComIp.getIp();
                int portaOrigem = respostaComIp.getPorta();

                // Through a route the packet arrives from the route endpoint, so the token is
                // checked against the unit's public endpoint instead.
                if ( routerId > 0 && usaHandshake) {
                    ipOrigem = ipExternoIot;
                    portaOrigem = portaExternaIot;
                }

                // For time and broadcast responses, the sender's clock is used for the check:
                // offset 27 for 'T' and 28 for 'B'. A unit whose clock differs from the local one
                // therefore still validates.
                boolean isResponse = identificador == '&' || identificador == '%' || identificador == '#';
                if ((contentReply == 'T' || contentReply == 'B') && isResponse) {
                    int pos = contentReply == 'T' ? 27 : 28;
                    wgnTime = ByteUtil.bytesToLong(resposta, pos, 4);
                }

                boolean isValid = isOtpTokenValid(idIotOrigem, idIotDestino, ipOrigem, portaOrigem, handshakeOrigem, handshakeDestino, msgSequenceReply, identificador, contentReply, classeReply, subclasseReply, reservado1, reservado2, otpToken, wgnTime);

                if (isValid) {
                    switch (contentReply) {
                        case 'A': {
                            throw new RuntimeException("Falha de acesso (Content A)");
                        }
                        case 'X': {
                            throw new RuntimeException("Comando não reconhecido (Content X)");
                        }
                        case 'F': {
                            throw new RuntimeException("Falha ao processar a mensagem (Content F)");
                        }
                        case 'L': {
                            throw new RuntimeException("Logout (Content L)");
                        }
                    }
                }

                if (isValid && idChamador == idIotDestino ) {
                    // Verificar se o pacote atual corresponde ao recebido ...
                    if( content == contentReply && classe == classeReply && subclasse == subclasseReply
                            && (sequence == msgSequenceReply || sequence == 0)) {
                        // Se tudo correspondeu a ação realizada deu certo
                        return resposta;
                    } else {
                        qtdMensagensInvalidas++;
                    }
                } else {
                    qtdMensagensInvalidas++;
                }
            }
        } else {
            qtdMensagensInvalidas++;
        }

        return new byte[0];
    }


    /**
     * Takes the delay since the last send on each decoded reply. The first sample fills all 16
     * slots, and later ones shift the window. Example: a first reply after 40 ms gives an average
     * of 40, and a next one after 80 ms gives (80 + 15 × 40) / 16 = 42.
     */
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

    /**
     * Starts one background thread unless one is already flagged. Every second, the thread pings
     * when more than 20 000 ms have passed since the last send, so any traffic postpones the
     * pings. A failed ping ends the thread and drops the connection, and the flag is cleared on
     * exit.
     */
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

    /**
     * The thread sees the flag within a second and exits.
     */
    public void pararPingIot() {
        executaPing = false;
    }

    public void enviar(byte[] pacote) {
        enviar(pacote, null);
    }

    /**
     * Encodes with WgnEncoderUtil before sending, and an encoding failure throws. A transport
     * error drops the connection, but the send time and the log line are still written.
     */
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

    /**
     * Returns the decoded frame, or an empty array on timeout, missing transport or decode error.
     * Decode errors are counted, and each decoded frame feeds the latency window.
     */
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

    /**
     * Works like receber but keeps the sender's endpoint for the token check. Without a transport
     * it returns an empty reply from a zero address and port 0.
     */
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

    /**
     * Tries the token at three clock values so that small clock drift still validates. The clock
     * is rounded down to a multiple of 16 and tried as is, then 16 lower, then 16 higher: 0x1234
     * becomes 0x1230, then 0x1220, then 0x1240.
     */
    private boolean isOtpTokenValid(long idIotOrigem, long idIotDestino, byte[] ipOrigem, int portaOrigem,
                                    long tokenHandshakeOrigem, long tokenHandshakeDestino, int numSeq,
                                    char identificador, char content, char classe, char subclasse,
                                    int reserved1, int reserved2, long otpToken, long wgnTimeParam) {
        // A clock taken from the reply takes precedence over the local clock plus server offset.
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

    /**
     * Overload used when sending: it passes 0, so the current clock, rounded down to a multiple of
     * 16, is used.
     */
    private long getOtpToken(long idIotOrigem, long idIotDestino, byte[] ipOrigem, int portaOrigem,
                            long tokenHandshakeOrigem, long tokenHandshakeDestino, int numSeq,
                            char identificador, char content, char classe, char subclasse,
                            int reserved1, int reserved2) {
        return getOtpToken(idIotOrigem, idIotDestino, ipOrigem, portaOrigem, tokenHandshakeOrigem,
                tokenHandshakeDestino, numSeq, identificador, content, classe, subclasse,
                reserved1, reserved2, 0);
    }

    /**
     * Builds the 41-byte input and returns its CRC32: clock (4), origin address (4) and port (2),
     * origin and destination handshakes (4 each), identifier, sequence, origin and destination ids
     * (8 each), content, two reserved bytes, class and subclass.
     */
    private long getOtpToken(long idIotOrigem, long idIotDestino, byte[] ipOrigem, int portaOrigem,
                            long tokenHandshakeOrigem, long tokenHandshakeDestino, int numSeq,
                            char identificador, char content, char classe, char subclasse,
                            int reserved1, int reserved2, long wgnTimeParam) {
        byte[] otpToken = new byte[41];
        long wgnTime;
        // Time requests ('T' with '!', '@' or '$') are signed with a zero clock, zero origin
        // endpoint and zero destination id. The token therefore depends on neither the clock nor
        // the public address, which pedirDataHoraIpExterno learns from the reply.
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
        // Non-UDP links always sign with a zero origin endpoint.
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
        // The CRC32 result lies in 0 to 2^32 - 1 and is written as the first 4 bytes of the frame.
        return getCrc32(otpToken);
    }

    public static long getWgnTimeUtc() {
        return getWgnTimeUtc(false);
    }

    /**
     * semCalculo true gives the raw local clock, used when computing a new offset; false adds
     * diferencaHoraLocalEServidor.
     */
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
        // Both names must resolve, or UnknownHostException propagates to pedirDataHoraIpExterno.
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

        // The port is the first byte times 256 plus the second; for example, 0x12 and 0x34 give
        // 4660.
        int porta = port[0] * 256 + port[1];
        return new RetornoIpPorta(InetAddress.getByAddress(ip), porta);
    }

    /**
     * Returns pairs of local address and broadcast address for each usable interface. Loopback,
     * down and virtual interfaces are skipped, as are those whose display name contains the
     * filtered text. Only addresses that report a broadcast address are kept, and errors are
     * rethrown unchecked.
     */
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

    /**
     * Builds an id from marker byte 0xFE at index 7, the four bytes of the public address, the
     * port and a zero byte at index 0, then hands it to ValidacaoRemoto for the check digit.
     * ipExterno needs at least 4 bytes.
     */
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

    /**
     * The array holds 0xFD and 0xE0 at indexes 7 and 6 and zeros elsewhere. The result therefore
     * depends only on ValidacaoRemoto's check digit and is the same on every call.
     */
    public long gerarIdChamandor() {
        byte[] id = new byte[8];
        id[7] = (byte) 0xFD;
        id[6] = (byte) 0xE0;
        id[0] = (byte) 0x00;
        return ValidacaoRemoto.calcularDigitoVerificadorDispositivoId(ByteUtil.bytesToLong(id, 0, id.length));
    }

    /**
     * Draws a random value in [0, 0xFFFFFFFF) and splits it into four bytes, lowest byte first.
     */
    public byte[] geSecretWord() {
        long valorRandom = (long) (new SecureRandom().nextDouble() * 0xFFFFFFFFL);
        byte[] secret = new byte[4];
        for(int i=0; i<4; i++){
            secret[i] = (byte)((valorRandom >> i * 8) & 0xFF);
        }
        return secret;
    }

    /**
     * Random route id in [0, 0xFFFFFFFF).
     */
    public long gerarRouterId() {
        return (long) (Math.random() * 0xFFFFFFFFL);
    }

    /**
     * Cycles from 1 to 255 and never returns 0, which matters because receberValidando treats a
     * requested sequence of 0 as any sequence.
     */
    private int getMessageSequence() {
        messageSequence++;
        if(messageSequence > 255) {
            messageSequence = 1;
        }
        return messageSequence;
    }

    /**
     * Sets a 100 ms timeout on the transport, so later receive calls give up sooner.
     */
    public void liberarResposta() {
        if(conexao != null) {
            conexao.setTimeout(100);
        }
    }

    /**
     * Log line: direction and average latency, then printable ASCII bytes (32 to 126) as
     * characters and every other byte as two hex digits; for example, 'A' prints as A and 0x0D as
     * 0D.
     */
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

    /**
     * Integer average of the 16 samples, rounded down.
     */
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

    /**
     * false always closes and clears the transport and tells the ECU side, even when already
     * disconnected. A change to true sets the ECU model to ECOFUEL_IOT with a zero serial. A
     * change to false stamps the end time and resets the GAS and SPEED passwords. On any change it
     * waits for the priority listener, then notifies it and every other listener, each inside its
     * own try.
     */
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
                // Polls every 100 ms until a priority listener is registered, so the call blocks
                // until one exists or the thread is interrupted.
                while(listenerPrioritario == null) {
                    Thread.sleep(100);
                    listenerPrioritario = comunicadorEcu.getListenerPrioritario();
                }
            } catch (InterruptedException ignored) {
            }
            // After an interrupt the listener may still be null, and then no listener is notified.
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

    /**
     * Stores the array reference as given.
     */
    public void setSenha(int codigoProduto, char[] senha) {
        senhas.put(codigoProduto, senha);
    }

    public char[] getSenha(int codigoProduto) {
        char[] senha;
        if((senha = senhas.get(codigoProduto)) == null)
            senha = new char[]{'0', '0', '0', '0'};
        return senha;
    }

    /**
     * Needs at least four bytes; each byte is shown unsigned.
     */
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

    /**
     * Returns the field array itself.
     */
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
