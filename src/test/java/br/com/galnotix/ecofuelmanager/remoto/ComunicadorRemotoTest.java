/*
 * Runs the remote-connection flow of ComunicadorRemoto against a simulated unit. The flow covers
 * broadcast discovery, attach ('D') and user login ('U') with a time-based token, handshake and
 * connection. It then reads and writes the map with a password, reads monitoring data and requests
 * time and address through STUN. A UnidadeRemota starts on port 41230 before each test at an
 * address chosen from the environment. After each test it stops, and the shared communicator is
 * marked disconnected. Assumptions skip the tests that need the private network or the STUN hosts
 * mapping when those are absent.
 */
package br.com.galnotix.ecofuelmanager.remoto;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import br.com.galnotix.ecofuelmanager.api.BaseApi;
import br.com.galnotix.ecofuelmanager.ecu.ComunicadorEcu;
import br.com.galnotix.ecofuelmanager.ecu.ComunicadorEcuListener;
import br.com.galnotix.ecofuelmanager.ecu.TipoConexaoEcu;
import br.com.galnotix.ecofuelmanager.ecu.exception.EcuErrorResultException;
import br.com.galnotix.ecofuelmanager.gui.monitoramento.data.MonitoramentoEnum;
import br.com.galnotix.ecofuelmanager.gui.monitoramento.data.MotorMonitor;
import br.com.galnotix.ecofuelmanager.remoto.conexao.ProcuraDispositivoRedeLocal;
import br.com.galnotix.ecofuelmanager.remoto.conexao.RetornoIpPorta;
import br.com.galnotix.ecofuelmanager.remoto.conexao.TipoConexaoRemotoEnum;
import br.com.galnotix.ecofuelmanager.remoto.util.ByteUtil;
import br.com.galnotix.ecofuelmanager.remoto.util.encode.WgnEncoderUtil;
import br.com.galnotix.ecofuelmanager.remoto.util.wgntime.WgnTimeUtil;
import br.com.galnotix.ecofuelmanager.util.CrcCalc;

import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.time.Instant;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import stubs.remoto.UnidadeRemota;

/**
 * As tarefas remotas por ComunicadorRemoto como as telas o juntam (TelaConexaoGradeAccessListIot: busca, 'D',
 * 'U' com o token de app/loginunit, handshake e efetuarConexaoIot), contra a unidade substituta de
 * stubs/remoto. A busca faz broadcast em toda interface: esses testes so rodam dentro de stubs/rede.sh
 * (interface wgn0). Os do STUN pedem o hosts file de stun1/stun2.iot.example (-Djdk.net.hosts.file).
 */
public class ComunicadorRemotoTest {

    /**
     * Ids used both by the simulated unit and in the requests. Discovery prints them as 16 hex
     * digits, e.g. IOT 0x1001 as 0000000000001001.
     */
    private static final long IOT = 0x1001L, UNIDADE = 0xB01L, PARCEIRO = 0xA1L, CLIENTE = 0xC1L, USUARIO = 0x5E1L;
    /**
     * NIVEL is the user level sent with 'U' and is part of the token seed. GAS is the module code
     * used for map and password calls, and it is also the product code the monitor must report.
     */
    private static final int NIVEL = 100, GAS = 92;
    /**
     * One communicator for the whole class. Tests reuse it and reset its connected flag instead of
     * creating a new one.
     */
    private static ComunicadorRemoto comunicador;
    private UnidadeRemota unidade;

    @BeforeAll
    public static void comunicadores() throws Exception {
        // Como no programa: ComunicadorEcu primeiro; a thread dele cria o ComunicadorRemoto (os dois se pedem um
        // ao outro ao nascer, e pedidos ao mesmo tempo criariam dois). TelaPrincipal registra o ouvinte
        // prioritario; sem ele setIotConectado espera para sempre.
        ComunicadorEcu.getCurrentInstance().setListenerPrioritario(new ComunicadorEcuListener() {
            @Override
            public void dispositivoConectado(TipoConexaoEcu tipo) {
            }

            @Override
            public void dispositivoDesconectado(TipoConexaoEcu tipo) {
            }
        });
        // Gives the ComunicadorEcu thread time to create the remote communicator before
        // getCurrentInstance is called here.
        Thread.sleep(1000);
        comunicador = ComunicadorRemoto.getCurrentInstance();
    }

    @BeforeEach
    public void iniciarUnidade() throws Exception {
        // fora da rede propria so os testes do STUN rodam: a unidade fica no endereco dele
        boolean stun = stunNoLoopback();
        // On the private network the unit binds every address, so the broadcast reaches it. With
        // the STUN mapping it takes the STUN server's address and port, so requests sent to that
        // server reach the unit. Otherwise it listens on loopback.
        InetAddress endereco = redePropria() ? InetAddress.getByName("0.0.0.0")
                : stun ? comunicador.getServerIpStun().getIp() : InetAddress.getLoopbackAddress();
        unidade = new UnidadeRemota(List.of(endereco), 41230, stun ? comunicador.getServerIpStun().getPorta() : 0, IOT, UNIDADE, System.out);
        unidade.iniciar();
    }

    @AfterEach
    public void pararUnidade() throws Exception {
        unidade.parar();
        // Resetting the connected flag keeps one test's session from carrying over into the next.
        comunicador.setIotConectado(false);
    }

    private static boolean redePropria() throws Exception {
        // The private network counts as present exactly when an interface named wgn0 exists.
        return NetworkInterface.getByName("wgn0") != null;
    }

    /** Sem o hosts file o nome iria ao DNS: nem pergunta. */
    private static boolean stunNoLoopback() {
        try {
            // getServerIpStun resolves the STUN host names, so it is only tried when a hosts file
            // is configured.
            return System.getProperty("jdk.net.hosts.file") != null
                    && comunicador.getServerIpStun().getIp().isLoopbackAddress();
        } catch (UnknownHostException e) {
            return false; // hosts file sem stun1/stun2.iot.example
        }
    }

    /** Como TelaConexaoGradeAccessListIot.confirmar pela rede local, com o token que app/loginunit daria. */
    private static void conectar() throws Exception {
        // Starting from a disconnected state, then opening UDP, matches the order of the connect
        // screen.
        comunicador.setIotConectado(false);
        comunicador.iniciar(TipoConexaoRemotoEnum.UDP);
        // 'D' attaches using the ids, and the unit must answer 'F'. Afterwards the communicator
        // reports attach status 'A' and holds the unit's id.
        assertEquals('F', comunicador.broadcast('D', IOT, PARCEIRO, CLIENTE, UNIDADE, 'X', 0, 0, 0, 0));
        assertEquals('A', comunicador.getAttachStatus());
        assertEquals(UNIDADE, comunicador.getIdUnit());
        long hora = BaseApi.getWgnTimeUtc(true);
        // Token seed: IOT and USUARIO as 16 uppercase hex digits each, then NIVEL in decimal. Here
        // that is "0000000000001001" + "00000000000005E1" + "100", combined with the current time
        // from BaseApi.
        long token = BaseApi.getOtpToken(String.format("%016X%016X%d", IOT, USUARIO, NIVEL), hora);
        // The token with its lowest bit flipped must be answered 'N', and the exact token 'A'. The
        // same time value is sent in both requests.
        assertEquals('N', comunicador.broadcast('U', 0, 0, 0, 0, ' ', USUARIO, NIVEL, hora, token ^ 1));
        assertEquals('A', comunicador.broadcast('U', 0, 0, 0, 0, ' ', USUARIO, NIVEL, hora, token));
        // Handshake first, then efetuarConexaoIot. Only after both does isIotConectado report
        // true.
        comunicador.executarHandshakeIot(false, true, false);
        comunicador.efetuarConexaoIot();
        assertTrue(comunicador.isIotConectado());
    }

    @Test
    public void achaAUnidadeNaRedeLocalEConecta() throws Exception {
        assumeTrue(redePropria(), "busca por broadcast: so dentro de stubs/rede.sh");
        comunicador.setIotConectado(false);
        comunicador.iniciar(TipoConexaoRemotoEnum.UDP);
        List<String> achadas = new CopyOnWriteArrayList<>();
        comunicador.procurarIotBroadcast(new ProcuraDispositivoRedeLocal() {
            @Override
            public void callback(long idIot, long idUnit, byte[] ip, int porta, char attachStatus) {
                // Formatted the same way as the expected entry below, so a match means ids, attach
                // status and port all agree.
                achadas.add(String.format("%016X %016X %c %d", idIot, idUnit, attachStatus, porta));
            }
        });
        // The unit must appear with attach status 'A' on port 41230. The whole list is the failure
        // message.
        assertTrue(achadas.contains("0000000000001001 0000000000000B01 A 41230"), achadas.toString());

        conectar();
        assertEquals(IOT, comunicador.getIdIot());
        // A ping over the live connection, followed by a disconnect that must clear the connected
        // flag.
        comunicador.pingIot();
        comunicador.efetuarDesconexaoIot();
        assertFalse(comunicador.isIotConectado());
    }

    @Test
    public void leEGravaOMapaComASenha() throws Exception {
        assumeTrue(redePropria(), "conexao pela rede local: so dentro de stubs/rede.sh");
        conectar();
        byte[] fabrica;
        try (InputStream in = getClass().getResourceAsStream("/mapa_novo_gas.bin")) {
            // Only the first 256 bytes of the factory map are compared against the unit's map. The
            // rest of the read map is not checked against the file.
            fabrica = in.readNBytes(256);
        }
        byte[] mapa = comunicador.lerMapaEcoFuel(GAS);
        assertArrayEquals(fabrica, Arrays.copyOf(mapa, 256));

        // Incrementing the byte at offset 40 makes the written map differ from the factory map, so
        // reading it back proves the write.
        mapa[40]++;
        comunicador.enviarMapaEcoFuel(GAS, mapa);
        assertArrayEquals(mapa, comunicador.lerMapaEcoFuel(GAS));

        // com senha o mapa so vai com ela; senha errada e recusada
        comunicador.alterarSenha(GAS, "1234".toCharArray());
        // A wrong password must raise EcuErrorResultException whose message contains "PASSWORD
        // ERROR".
        EcuErrorResultException erro = assertThrows(EcuErrorResultException.class, () -> comunicador.checkSenha(GAS, "9999".toCharArray()));
        assertTrue(erro.getMessage().contains("PASSWORD ERROR"));
        assertTrue(comunicador.checkSenha(GAS, "1234".toCharArray()));
        // After the right password is accepted, the map still reads back as it was last written.
        assertArrayEquals(mapa, comunicador.lerMapaEcoFuel(GAS));
    }

    @Test
    public void leOMonitoramento() throws Exception {
        assumeTrue(redePropria(), "conexao pela rede local: so dentro de stubs/rede.sh");
        conectar();
        MotorMonitor monitor = MotorMonitor.getInstance();
        // Each call pulls one monitoring frame over the IoT link into the shared MotorMonitor.
        monitor.processarComandoIotIndivual();
        // Before the start command the engine idles: RPM 0, battery 13.8 within 0.01, and product
        // code equal to GAS.
        assertEquals(0f, ((Number) monitor.get(MonitoramentoEnum.F1_GAS_RPM)).floatValue());
        assertEquals(13.8f, ((Number) monitor.get(MonitoramentoEnum.F1_GAS_BAT)).floatValue(), 0.01f);
        assertEquals(GAS, ((Number) monitor.get(MonitoramentoEnum.N1_GAS_CODIGO_PRODUTO)).intValue());

        // partida pelo painel: o motor gira
        comunicador.painelControladorSolicitarStartStopManual((char) 0x41);
        // After the panel command, the next frame must show about 1800 RPM (within 5), and the
        // virtual panel must report engine state 'R'.
        monitor.processarComandoIotIndivual();
        assertEquals(1800f, ((Number) monitor.get(MonitoramentoEnum.F1_GAS_RPM)).floatValue(), 5f);
        assertEquals('R', comunicador.painelStatusPainelVirtual().getEngineState());
    }

    @Test
    public void stunDaHoraEEnderecoPublico() throws Exception {
        assumeTrue(stunNoLoopback(), "sem hosts file para stun1/stun2.iot.example");
        comunicador.setIotConectado(false);
        comunicador.iniciar(TipoConexaoRemotoEnum.UDP);
        comunicador.pedirDataHoraIpExterno(); // resposta vazia ou recusada lanca
        // The internal address the communicator reports must be loopback, because the request went
        // to the loopback-mapped server.
        assertTrue(InetAddress.getByAddress(comunicador.getIpInterno()).isLoopbackAddress());
    }

    @Test
    public void respostaComTokenErradoERecusada() throws Exception {
        assumeTrue(stunNoLoopback(), "sem hosts file para stun1/stun2.iot.example");
        // The unit is stopped so that this test can bind the STUN address and port itself.
        unidade.parar();
        RetornoIpPorta stun = comunicador.getServerIpStun();
        try (DatagramSocket servidor = new DatagramSocket(new InetSocketAddress(stun.getIp(), stun.getPorta()))) {
            // um servidor STUN de teste: a 1a resposta vai com o token errado, a 2a com o certo
            Thread respostas = new Thread(() -> {
                try {
                    // erro 1 flips the lowest bit of the token and erro 0 leaves it intact. The
                    // first pedirDataHoraIpExterno must therefore throw and the second must
                    // succeed.
                    for (long erro : new long[]{1, 0}) {
                        DatagramPacket p = new DatagramPacket(new byte[2048], 2048);
                        servidor.receive(p);
                        // The request is decoded to its plain payload before the answer is built
                        // from it.
                        byte[] q = WgnEncoderUtil.decodeMsg(Arrays.copyOf(p.getData(), p.getLength())).getData();
                        byte[] r = respostaStun(q, p, stun, erro);
                        servidor.send(new DatagramPacket(r, r.length, p.getAddress(), p.getPort()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            respostas.start();
            comunicador.setIotConectado(false);
            comunicador.iniciar(TipoConexaoRemotoEnum.UDP);
            assertThrows(RuntimeException.class, comunicador::pedirDataHoraIpExterno);
            comunicador.pedirDataHoraIpExterno();
            // Waits at most 5 seconds for the responder thread before the socket closes.
            respostas.join(5000);
        }
    }

    /** '#' T T T: hora, IP e porta; token CRC-32 de hora, endereco do servidor, cabecalho (receberValidando). */
    private static byte[] respostaStun(byte[] pedido, DatagramPacket p, RetornoIpPorta stun, long erro) {
        // Current time converted to the unit's time format.
        long hora = WgnTimeUtil.unixTimeToWgntime(Instant.now().getEpochSecond());
        // destino echoes the 8 bytes at offset 6 of the request. origem is a fixed sender id.
        long origem = 0xFE00000000000001L, destino = ByteUtil.bytesToLong(pedido, 6, 8);
        // t is the data the token covers: 4 bytes of time with the low 4 bits cleared, the
        // server's IPv4 address (4 bytes) and port (2), 8 zero bytes, and the 23-byte header. That
        // gives 4+4+2+8+23 = 41. An address longer than 4 bytes would overflow the buffer.
        ByteBuffer t = ByteBuffer.allocate(41).put(ByteUtil.longToBytes(hora & 0xFFFFFFF0L, 4)).put(stun.getIp().getAddress())
                .put(ByteUtil.intToBytes(stun.getPorta(), 2)).put(new byte[8]).put((byte) '#').put(pedido[5])
                .put(ByteUtil.longToBytes(origem, 8)).put(ByteUtil.longToBytes(destino, 8)).put(new byte[]{'T', 85, 85, 'T', 'T'});
        // r is the reply: the CRC-32 token (4 bytes), the same 23-byte header, the full time (4),
        // the sender's address (4) and port (2), for 4+23+4+4+2 = 37 bytes. The client thus sees
        // its own address and port as its external endpoint.
        ByteBuffer r = ByteBuffer.allocate(37).put(ByteUtil.longToBytes(CrcCalc.crc32_le(t.array()) ^ erro, 4))
                .put((byte) '#').put(pedido[5]).put(ByteUtil.longToBytes(origem, 8)).put(ByteUtil.longToBytes(destino, 8))
                .put(new byte[]{'T', 85, 85, 'T', 'T'}).put(ByteUtil.longToBytes(hora, 4)).put(p.getAddress().getAddress())
                .put(ByteUtil.intToBytes(p.getPort(), 2));
        // Encoded the same way requests are, so the client's decoder accepts it before it checks
        // the token.
        return WgnEncoderUtil.encodeMessage(r.array()).getData();
    }
}
