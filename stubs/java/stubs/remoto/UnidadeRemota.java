/*
 * Substituto (stand-in) da unidade remota (IoT) que remoto/ComunicadorRemoto comanda por UDP: uma unidade
 * simulada, nao a real. Responde a busca na rede local (broadcast '!' B na porta 41230: 'D' descobre, 'U'
 * autoriza com o directconnect_token de app/loginunit, 'I' quando nao esta vinculada a uma unidade), o
 * handshake (H), o ping, a desconexao e os comandos 'O', que EquipamentoRemoto atende (rede CAN, mapa e
 * senha, monitoramento, testes e calibracoes, datalogger, Wi-Fi, painel do gerador e relay Modbus). Na
 * porta STUN responde o pedido 'T' de hora e endereco publico do caminho pela internet; o programa deriva
 * esse endereco de stun1/stun2.iot.example (um hosts file aponta os dois nomes para 127.x.y.z). O aviso de
 * conexao que o servidor manda a unidade quando um app pede app/unitconnect chega por avisarConexao.
 * Cada quadro e feito e conferido como ComunicadorRemoto.enviarV2/receberValidando fazem (WgnEncoderUtil e
 * o token CRC-32); um quadro com token errado fica sem resposta, e nenhuma resposta leva content A, X, F ou L.
 * Pelo cabo USB (a porta serial que com.fazecast.jSerialComm.SerialPort substituto leva, receberPeloCabo) ela
 * responde a mesma busca e os mesmos comandos, sem endereco e sem handshake: o 'A' do 'U' ja conecta.
 *
 * Uso: java stubs.remoto.UnidadeRemota <enderecos de bind, separados por virgula> <porta, 41230> <porta STUN>
 * Dentro de stubs/rede.sh o primeiro e 0.0.0.0 (o broadcast so chega a um socket sem endereco); fora dele, um
 * endereco de loopback. A resposta sai do socket que recebeu o pedido, e o de 0.0.0.0 responde do endereco da
 * rota ate o app: o endereco que app/unitconnect nomeia (stubs.api.unidade) precisa de um socket proprio, ex.
 * 0.0.0.0,127.0.0.5. O STUN fica no primeiro endereco.
 * Ajustes: -Dstubs.remoto.iot=<id da unidade, 16 hex; 0000000000001001>,
 * -Dstubs.remoto.unidade=<unit_uuid a que esta vinculada, 16 hex; 0000000000000B01; 0 = nao vinculada>.
 */
package stubs.remoto;

import br.com.galnotix.ecofuelmanager.api.BaseApi;
import br.com.galnotix.ecofuelmanager.remoto.util.ByteUtil;
import br.com.galnotix.ecofuelmanager.remoto.util.encode.WgnEncoderRetorno;
import br.com.galnotix.ecofuelmanager.remoto.util.encode.WgnEncoderStatusEnum;
import br.com.galnotix.ecofuelmanager.remoto.util.encode.WgnEncoderUtil;
import br.com.galnotix.ecofuelmanager.remoto.util.wgntime.WgnTimeUtil;
import br.com.galnotix.ecofuelmanager.util.CrcCalc;

import java.io.IOException;
import java.io.PrintStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class UnidadeRemota {

    /** Parceiro e cliente do vinculo, os mesmos do substituto da API (stubs/api). */
    private static final long PARCEIRO = 0xA1L, CLIENTE = 0xC1L;
    private static final long ID_SERVIDOR_STUN = 0xFE00000000000001L;
    /** Validade do directconnect_token, a mesma dos JWT da API. */
    private static final long VALIDADE_TOKEN_SEG = 3600;
    private static final int MAX_AVISOS = 8;

    /** Um chamador (id do app): enderecos que ele declara, handshakes e o estado da autorizacao. */
    private static class Sessao {
        long hsChamador;
        long hsIot;
        byte[] ipInterno = new byte[4];
        int portaInterna;
        byte[] ipExterno = new byte[4];
        int portaExterna;
        boolean autorizada;
        boolean conectada;
        int qtdL, qtdW, qtdR;
    }

    /** Quadro V2: token, identificador, sequencia, origem, destino, content, 85, 85, classe, subclasse, dados. */
    private static class Quadro {
        final long token;
        final char identificador;
        final int sequencia;
        final long origem, destino;
        final char content;
        final int reservado1, reservado2;
        final char classe, subclasse;
        final byte[] dados;
        final InetAddress ip;
        final int porta;
        /** Onde o pedido chegou: a resposta sai dele (null pelo cabo USB). */
        final DatagramSocket socket;
        /** Pelo cabo USB: para onde vai a resposta. */
        final Consumer<byte[]> cabo;

        Quadro(byte[] m, InetAddress ip, int porta, DatagramSocket socket, Consumer<byte[]> cabo) {
            token = ByteUtil.bytesToLong(m, 0, 4);
            identificador = (char) (m[4] & 0xFF);
            sequencia = m[5] & 0xFF;
            origem = ByteUtil.bytesToLong(m, 6, 8);
            destino = ByteUtil.bytesToLong(m, 14, 8);
            content = (char) (m[22] & 0xFF);
            reservado1 = m[23] & 0xFF;
            reservado2 = m[24] & 0xFF;
            classe = (char) (m[25] & 0xFF);
            subclasse = (char) (m[26] & 0xFF);
            dados = Arrays.copyOfRange(m, 27, m.length);
            this.ip = ip;
            this.porta = porta;
            this.socket = socket;
            this.cabo = cabo;
        }
    }

    private final List<DatagramSocket> sockets = new ArrayList<>();
    private final DatagramSocket socketStun;
    private final PrintStream console;
    private final long idIot;
    private final long idUnidade;
    private final long vinculadaEm = agora();
    private final EquipamentoRemoto equipamento = new EquipamentoRemoto();
    private final Map<Long, Sessao> sessoes = new ConcurrentHashMap<>();
    /** Sessoes avisadas pelo servidor (app/unitconnect), ate o primeiro handshake dizer o id do chamador. */
    private final List<Sessao> avisadas = new CopyOnWriteArrayList<>();
    private final SecureRandom aleatorio = new SecureRandom();
    private final List<Thread> escutas = new ArrayList<>();
    private volatile boolean ativa;

    /** portaStun 0: sem servidor STUN. idUnidade 0: unidade nao vinculada. */
    public UnidadeRemota(List<InetAddress> enderecos, int porta, int portaStun, long idIot, long idUnidade, PrintStream console) throws SocketException {
        for (InetAddress endereco : enderecos) {
            DatagramSocket s = new DatagramSocket(null);
            s.setReuseAddress(true); // 0.0.0.0 e um endereco na mesma porta
            s.bind(new InetSocketAddress(endereco, porta));
            sockets.add(s);
        }
        this.socketStun = portaStun == 0 ? null : new DatagramSocket(new InetSocketAddress(enderecos.get(0), portaStun));
        this.idIot = idIot;
        this.idUnidade = idUnidade;
        this.console = console;
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 3) {
            System.err.println("Uso: UnidadeRemota <enderecos de bind, separados por virgula> <porta> <porta STUN>");
            System.exit(2);
        }
        List<InetAddress> enderecos = new ArrayList<>();
        for (String endereco : args[0].split(",")) {
            enderecos.add(InetAddress.getByName(endereco));
        }
        UnidadeRemota unidade = dosAjustes(enderecos, Integer.parseInt(args[1]), Integer.parseInt(args[2]));
        unidade.iniciar();
        System.out.printf("Unidade remota substituta %016X em %s:%s (STUN na porta %s)%n", unidade.idIot, args[0], args[1], args[2]);
    }

    /** Com os ids dos ajustes (-Dstubs.remoto.iot, -Dstubs.remoto.unidade). Sem enderecos: so pelo cabo USB. */
    public static UnidadeRemota dosAjustes(List<InetAddress> enderecos, int porta, int portaStun) throws SocketException {
        return new UnidadeRemota(enderecos, porta, portaStun,
                Long.parseUnsignedLong(System.getProperty("stubs.remoto.iot", "0000000000001001"), 16),
                Long.parseUnsignedLong(System.getProperty("stubs.remoto.unidade", "0000000000000B01"), 16),
                System.out);
    }

    public void iniciar() {
        ativa = true;
        List<DatagramSocket> todos = new ArrayList<>(sockets);
        if (socketStun != null) {
            todos.add(socketStun);
        }
        for (DatagramSocket s : todos) {
            Thread escuta = new Thread(() -> escutar(s), "unidade-remota");
            escutas.add(escuta);
            escuta.start();
        }
    }

    /** Fecha os sockets e espera as escutas: a porta so fica livre quando o receive bloqueado volta. */
    public void parar() throws InterruptedException {
        ativa = false;
        sockets.forEach(DatagramSocket::close);
        if (socketStun != null) {
            socketStun.close();
        }
        for (Thread escuta : escutas) {
            escuta.join(2000);
        }
    }

    private void escutar(DatagramSocket s) {
        byte[] buffer = new byte[WgnEncoderUtil.ENCODED_MSG_SIZE];
        while (ativa) {
            try {
                DatagramPacket p = new DatagramPacket(buffer, buffer.length);
                s.receive(p);
                receber(Arrays.copyOf(p.getData(), p.getLength()), p.getAddress(), p.getPort(), s, null);
            } catch (IOException e) {
                if (ativa) {
                    console.println("[unidade] " + e);
                }
            }
        }
    }

    /**
     * Um quadro que chegou pela porta serial do cabo USB (de '{' a '}'); a resposta vai para cabo. O cabo nao tem
     * endereco: os tokens vao com o IP 0.0.0.0 e a porta 0, como SerialConexaoRemoto.receberComIp os da.
     */
    public void receberPeloCabo(byte[] quadro, Consumer<byte[]> cabo) throws IOException {
        receber(quadro, InetAddress.getByAddress(new byte[4]), 0, null, cabo);
    }

    private void receber(byte[] quadro, InetAddress ip, int porta, DatagramSocket s, Consumer<byte[]> cabo) throws IOException {
        try {
            WgnEncoderRetorno d = WgnEncoderUtil.decodeMsg(quadro);
            if (d.getStatus() == WgnEncoderStatusEnum.MSG_OK && d.getData().length >= 27) {
                tratar(new Quadro(d.getData(), ip, porta, s, cabo));
            }
        } catch (RuntimeException e) {
            console.println("[unidade] pedido invalido: " + e);
        }
    }

    /** Um quadro de cada vez, de qualquer socket. */
    private synchronized void tratar(Quadro q) throws IOException {
        if (q.socket != null && q.socket == socketStun) {
            if (q.content == 'T' && q.identificador == '!') {
                stun(q);
            }
            return;
        }
        switch (q.content) {
            case 'B':
                broadcast(q);
                break;
            case 'C':
                aviso(q);
                break;
            case 'H':
                handshake(q);
                break;
            case 'P':
            case 'U':
            case 'O':
                comando(q);
                break;
            default:
                break; // nao reconhecido: sem resposta
        }
    }

    // ------------------------------------------------------------------ pedidos

    /** 'T': hora (27), IP (31) e porta (35) de onde o pedido veio, que sao o endereco publico do app. */
    private void stun(Quadro q) throws IOException {
        if (!confere(q, new byte[4], 0, 0, 0)) {
            return;
        }
        long tempo = agora();
        ByteBuffer r = ByteBuffer.allocate(10);
        r.put(ByteUtil.longToBytes(tempo, 4)).put(q.ip.getAddress()).put(ByteUtil.intToBytes(q.porta, 2));
        responder(q, '#', ID_SERVIDOR_STUN, 0, 0, tempo, r.array());
    }

    /**
     * '!' B: operacao (0), hora (1), flag (5), IP (6) e porta (10) do app, handshake do app (12), e para
     * 'U'/'I' vinculo (16), usuario (45), nivel (53), hora do JWT (54) e token (58). O token do quadro usa
     * esse IP e porta declarados e nenhum handshake.
     */
    private void broadcast(Quadro q) throws IOException {
        byte[] d = q.dados;
        if (q.identificador != '!' || d.length < 16 || (q.destino != 0 && q.destino != idIot)) {
            return;
        }
        byte[] ip = Arrays.copyOfRange(d, 6, 10);
        int porta = ByteUtil.bytesToInt(d, 10, 2);
        if (!confere(q, ip, porta, 0, 0)) {
            return;
        }
        Sessao s = sessoes.computeIfAbsent(q.origem, id -> new Sessao());
        char status;
        switch ((char) d[0]) {
            case 'D':
                status = 'F'; // achada: o app segue com 'U' ou 'I'
                break;
            case 'U':
                status = autorizarUsuario(d);
                break;
            case 'I':
                status = autorizarSemUnidade(d, s, q.origem);
                break;
            default:
                return;
        }
        if (s.hsIot == 0) {
            s.hsIot = aleatorio.nextInt() & 0xFFFFFFFFL;
        }
        s.ipInterno = ip;
        s.portaInterna = porta;
        s.hsChamador = ByteUtil.bytesToLong(d, 12, 4);
        s.autorizada = status == 'A';
        s.conectada = s.autorizada && q.cabo != null; // pelo cabo nao ha handshake: o 'A' ja conecta (ComunicadorEcu)
        s.qtdL = s.qtdW = s.qtdR = 0;

        long tempo = agora();
        InetSocketAddress local = origemVista(q.socket, q.ip);
        boolean vinculada = idUnidade != 0;
        ByteBuffer r = ByteBuffer.allocate(45);
        r.put((byte) status).put(ByteUtil.longToBytes(tempo, 4)).put((byte) 'S')
                .put(local.getAddress().getAddress()).put(ByteUtil.intToBytes(local.getPort(), 2))
                .put(ByteUtil.longToBytes(s.hsIot, 4))
                .put((byte) (vinculada ? 'A' : 'D'))
                .put(ByteUtil.longToBytes(vinculada ? PARCEIRO : 0, 8))
                .put(ByteUtil.longToBytes(vinculada ? CLIENTE : 0, 8))
                .put(ByteUtil.longToBytes(idUnidade, 8))
                .put(ByteUtil.longToBytes(vinculadaEm, 4));
        responder(q, '%', idIot, 0, 0, tempo, r.array());
        console.printf("[unidade] %c de %016X -> %c%n", (char) d[0], q.origem, status);
    }

    /**
     * directconnect_token de app/loginunit: o CRC de BaseApi.getOtpToken sobre iot_uuid + user_uuid + nivel. Vencido
     * (ou hora 0: ainda sem app/loginunit), 'T': o app entra na unidade e manda 'U' de novo.
     */
    private char autorizarUsuario(byte[] d) {
        if (idUnidade == 0 || ByteUtil.bytesToLong(d, 33, 8) != idUnidade) {
            return 'N';
        }
        long horaJwt = ByteUtil.bytesToLong(d, 54, 4);
        if (agora() - horaJwt > VALIDADE_TOKEN_SEG) {
            return 'T';
        }
        String carga = String.format("%016X%016X%d", idIot, ByteUtil.bytesToLong(d, 45, 8), d[53] & 0xFF);
        return BaseApi.getOtpToken(carga, horaJwt) == ByteUtil.bytesToLong(d, 58, 4) ? 'A' : 'N';
    }

    /** Sem unidade vinculada: CRC-32 do handshake da unidade, ids da unidade, do app e do usuario e do nivel. */
    private char autorizarSemUnidade(byte[] d, Sessao s, long idChamador) {
        if (idUnidade != 0 || s.hsIot == 0) {
            return 'N';
        }
        ByteBuffer crc = ByteBuffer.allocate(29);
        crc.put(ByteUtil.longToBytes(s.hsIot, 4)).put(ByteUtil.longToBytes(idIot, 8))
                .put(ByteUtil.longToBytes(idChamador, 8)).put(d, 45, 9);
        return CrcCalc.crc32_le(crc.array()) == ByteUtil.bytesToLong(d, 58, 4) ? 'A' : 'N';
    }

    /**
     * '$' C do servidor (de loopback): IP e porta LAN (0, 4), WAN (6, 10) e handshake (12) do app que pediu
     * app/unitconnect. A resposta leva 'A' e o handshake da unidade.
     */
    private void aviso(Quadro q) throws IOException {
        byte[] d = q.dados;
        if (q.identificador != '$' || d.length < 16 || !q.ip.isLoopbackAddress()
                || !confere(q, q.ip.getAddress(), q.porta, 0, 0)) {
            return;
        }
        Sessao s = new Sessao();
        s.ipInterno = Arrays.copyOfRange(d, 0, 4);
        s.portaInterna = ByteUtil.bytesToInt(d, 4, 2);
        s.ipExterno = Arrays.copyOfRange(d, 6, 10);
        s.portaExterna = ByteUtil.bytesToInt(d, 10, 2);
        s.hsChamador = ByteUtil.bytesToLong(d, 12, 4);
        s.hsIot = aleatorio.nextInt() & 0xFFFFFFFFL;
        s.autorizada = true;
        avisadas.add(s);
        if (avisadas.size() > MAX_AVISOS) {
            avisadas.remove(0);
        }
        ByteBuffer r = ByteBuffer.allocate(5).put((byte) 'A').put(ByteUtil.longToBytes(s.hsIot, 4));
        responder(q, '%', idIot, 0, 0, agora(), r.array());
    }

    /**
     * '!' H (tipo, contador): perguntas 'L' (rede local), 'W' e 'R' (internet, roteador) sao contadas e
     * respondidas com o mesmo tipo; a partir de 2, 4 e 3 perguntas vem tambem 'N', 'E' e 'S', e o app escolhe
     * 'A', 'B' ou 'C', que a unidade repete e com isso da a conexao por feita. '&' H so ecoa: sem resposta.
     */
    private void handshake(Quadro q) throws IOException {
        if (q.identificador != '!' || q.dados.length < 2) {
            return;
        }
        Sessao s = sessao(q);
        if (s == null) {
            return;
        }
        char tipo = (char) q.dados[0];
        switch (tipo) {
            case 'L':
                responderHandshake(q, s, 'L', ++s.qtdL, 2, 'N');
                break;
            case 'W':
                responderHandshake(q, s, 'W', ++s.qtdW, 4, 'E');
                break;
            case 'R':
                responderHandshake(q, s, 'R', ++s.qtdR, 3, 'S');
                break;
            case 'A':
            case 'B':
            case 'C':
                s.conectada = true;
                responderHandshake(q, s, tipo, 0, Integer.MAX_VALUE, ' ');
                console.printf("[unidade] conectada a %016X (%c)%n", q.origem, tipo);
                break;
            default:
                break;
        }
    }

    private void responderHandshake(Quadro q, Sessao s, char tipo, int contador, int minimo, char oferta) throws IOException {
        responder(q, '%', idIot, s.hsIot, s.hsChamador, agora(), new byte[]{(byte) tipo, (byte) contador});
        if (contador >= minimo) {
            responder(q, '%', idIot, s.hsIot, s.hsChamador, agora(), new byte[]{(byte) oferta, (byte) contador});
        }
    }

    /** Ping, desconexao ('U' U D) e comandos 'O', so de um app conectado. Comando desconhecido: sem resposta. */
    private void comando(Quadro q) throws IOException {
        Sessao s = q.identificador == '!' ? sessao(q) : null;
        if (s == null || !s.conectada) {
            return;
        }
        byte[] dados = null;
        if (q.content == 'P') {
            dados = new byte[0];
        } else if (q.content == 'U' && q.subclasse == 'D') {
            sessoes.remove(q.origem);
            dados = new byte[0];
            console.printf("[unidade] %016X desconectou%n", q.origem);
        } else if (q.content == 'O') {
            dados = equipamento.atender(q.classe, q.subclasse, q.dados);
        }
        if (dados != null) {
            responder(q, '%', idIot, s.hsIot, s.hsChamador, agora(), dados);
        }
    }

    // ------------------------------------------------------------------ quadros e tokens

    /**
     * A sessao autorizada do chamador cujo token confere (ou a sessao avisada pelo servidor que confere). Quadro
     * para outra unidade (destino que nao e esta) fica sem sessao.
     */
    private Sessao sessao(Quadro q) {
        if (q.destino != idIot) {
            return null;
        }
        Sessao s = sessoes.get(q.origem);
        if (s != null && s.autorizada && confereSessao(q, s)) {
            return s;
        }
        for (Sessao a : avisadas) {
            if (confereSessao(q, a)) {
                avisadas.remove(a);
                sessoes.put(q.origem, a);
                return a;
            }
        }
        return null;
    }

    /** O app assina com o IP interno (rede local) ou externo (internet); os handshakes vao nos dois. */
    private boolean confereSessao(Quadro q, Sessao s) {
        return confere(q, s.ipInterno, s.portaInterna, s.hsChamador, s.hsIot)
                || confere(q, s.ipExterno, s.portaExterna, s.hsChamador, s.hsIot);
    }

    /** Como ComunicadorRemoto.isOtpTokenValid: a hora arredondada a 16 s, 16 s antes ou 16 s depois. */
    private boolean confere(Quadro q, byte[] ip, int porta, long hsOrigem, long hsDestino) {
        long tempo = agora() & 0xFFFFFFF0L;
        for (long t : new long[]{tempo, tempo - 16, tempo + 16}) {
            if (token(t, ip, porta, hsOrigem, hsDestino, q.identificador, q.sequencia, q.origem, q.destino,
                    q.content, q.reservado1, q.reservado2, q.classe, q.subclasse) == q.token) {
                return true;
            }
        }
        return false;
    }

    /**
     * Resposta ao quadro q: mesma sequencia, content, classe e subclasse, destino o chamador. O token vai com o
     * endereco de onde o app ve a resposta vir e, para 'T' e 'B', com a hora que segue nos dados.
     */
    private void responder(Quadro q, char identificador, long origem, long hsOrigem, long hsDestino, long tempo, byte[] dados) throws IOException {
        InetSocketAddress local = origemVista(q.socket, q.ip);
        long token = token(tempo & 0xFFFFFFF0L, local.getAddress().getAddress(), local.getPort(), hsOrigem, hsDestino,
                identificador, q.sequencia, origem, q.origem, q.content, 85, 85, q.classe, q.subclasse);
        byte[] quadro = quadro(token, identificador, q.sequencia, origem, q.origem, q.content, q.classe, q.subclasse, dados);
        if (q.cabo != null) {
            q.cabo.accept(quadro);
        } else {
            q.socket.send(new DatagramPacket(quadro, quadro.length, q.ip, q.porta));
        }
    }

    private static byte[] quadro(long token, char identificador, int sequencia, long origem, long destino, char content, char classe, char subclasse, byte[] dados) {
        ByteBuffer b = ByteBuffer.allocate(27 + dados.length);
        b.put(ByteUtil.longToBytes(token, 4)).put((byte) identificador).put((byte) sequencia)
                .put(ByteUtil.longToBytes(origem, 8)).put(ByteUtil.longToBytes(destino, 8))
                .put((byte) content).put((byte) 85).put((byte) 85).put((byte) classe).put((byte) subclasse).put(dados);
        return WgnEncoderUtil.encodeMessage(b.array()).getData();
    }

    /**
     * O token de ComunicadorRemoto.getOtpToken: CRC-32 de hora, IP, porta, handshakes de origem e destino,
     * identificador, sequencia, ids, content, reservados, classe e subclasse (41 bytes). 'T' de '!', '@' ou '$'
     * vai sem endereco, hora e destino.
     */
    private static long token(long tempo, byte[] ip, int porta, long hsOrigem, long hsDestino, char identificador, int sequencia,
                              long origem, long destino, char content, int reservado1, int reservado2, char classe, char subclasse) {
        if (content == 'T' && (identificador == '!' || identificador == '@' || identificador == '$')) {
            ip = new byte[4];
            porta = 0;
            tempo = 0;
            destino = 0;
        }
        ByteBuffer b = ByteBuffer.allocate(41);
        b.put(ByteUtil.longToBytes(tempo, 4)).put(ip).put(ByteUtil.intToBytes(porta, 2))
                .put(ByteUtil.longToBytes(hsOrigem, 4)).put(ByteUtil.longToBytes(hsDestino, 4))
                .put((byte) identificador).put((byte) sequencia)
                .put(ByteUtil.longToBytes(origem, 8)).put(ByteUtil.longToBytes(destino, 8))
                .put((byte) content).put((byte) reservado1).put((byte) reservado2).put((byte) classe).put((byte) subclasse);
        return CrcCalc.crc32_le(b.array());
    }

    /**
     * De onde o app ve a resposta vir: o endereco do socket ou, sem endereco (0.0.0.0), o da rota ate o app. Pelo
     * cabo (sem socket), 0.0.0.0 e a porta 0.
     */
    private static InetSocketAddress origemVista(DatagramSocket s, InetAddress destino) throws SocketException {
        if (s == null) {
            return new InetSocketAddress(destino, 0);
        }
        InetAddress local = s.getLocalAddress();
        if (local.isAnyLocalAddress()) {
            try (DatagramSocket rota = new DatagramSocket()) {
                rota.connect(destino, s.getLocalPort());
                local = rota.getLocalAddress();
            }
        }
        return new InetSocketAddress(local, s.getLocalPort());
    }

    /** Segundos desde 1996 (wgntime). */
    static long agora() {
        return WgnTimeUtil.unixTimeToWgntime(Instant.now().getEpochSecond());
    }

    /**
     * O aviso do servidor a unidade "enderecoUnidade" (ip:porta) quando um app pede app/unitconnect: os
     * enderecos LAN e WAN e o handshake do app (token_handshake). Devolve o handshake da unidade, que vai na
     * resposta como iot_token_handshake.
     */
    public static long avisarConexao(String enderecoUnidade, String lanIp, int lanPorta, String wanIp, int wanPorta, long handshakeChamador) throws IOException {
        int p = enderecoUnidade.lastIndexOf(':');
        try (DatagramSocket s = new DatagramSocket()) {
            s.connect(InetAddress.getByName(enderecoUnidade.substring(0, p)), Integer.parseInt(enderecoUnidade.substring(p + 1)));
            s.setSoTimeout(2000);
            ByteBuffer d = ByteBuffer.allocate(16);
            d.put(InetAddress.getByName(lanIp).getAddress()).put(ByteUtil.intToBytes(lanPorta, 2))
                    .put(InetAddress.getByName(wanIp).getAddress()).put(ByteUtil.intToBytes(wanPorta, 2))
                    .put(ByteUtil.longToBytes(handshakeChamador, 4));
            long token = token(agora() & 0xFFFFFFF0L, s.getLocalAddress().getAddress(), s.getLocalPort(), 0, 0, '$', 1, 0, 0, 'C', 85, 85, 'C', 'C');
            byte[] quadro = quadro(token, '$', 1, 0, 0, 'C', 'C', 'C', d.array());
            s.send(new DatagramPacket(quadro, quadro.length));
            DatagramPacket resposta = new DatagramPacket(new byte[WgnEncoderUtil.ENCODED_MSG_SIZE], WgnEncoderUtil.ENCODED_MSG_SIZE);
            s.receive(resposta);
            byte[] m = WgnEncoderUtil.decodeMsg(Arrays.copyOf(resposta.getData(), resposta.getLength())).getData();
            if (m.length < 32 || m[22] != 'C' || m[27] != 'A') {
                throw new IOException("A unidade recusou o aviso de conexao");
            }
            return ByteUtil.bytesToLong(m, 28, 4);
        }
    }
}
