package br.com.galnotix.ecofuelmanager.api;

import br.com.galnotix.ecofuelmanager.api.api.app.unitconnect.AppUnitConnectEndpoint;
import br.com.galnotix.ecofuelmanager.api.api.app.unitconnect.data.AppUnitConnectRequest;
import br.com.galnotix.ecofuelmanager.api.api.app.unitconnect.data.AppUnitConnectResponse;
import br.com.galnotix.ecofuelmanager.config.catalogo.CatalogoManager;
import br.com.galnotix.ecofuelmanager.config.catalogo.data.CatalogoItem;
import br.com.galnotix.ecofuelmanager.gui.monitoramento.painel.alarme.monitoralarmstring.AlarmStringManager;

import com.auth0.jwt.JWT;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.Instant;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.ws.rs.client.ClientRequestFilter;
import javax.ws.rs.core.UriBuilder;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.api.ServidorApi;
import stubs.remoto.UnidadeRemota;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Entrar, criar conta, catalogo e textos de alarme pelas chamadas que as telas fazem
 * (TelaLogin, TelaCheckcode, TelaUpUser, TelaNewUser, TelaConexaoGradeAccessListIot) contra o
 * substituto stubs.api.ServidorApi, iniciado aqui numa porta livre de loopback.
 */
class LoginApiManagerTest {

    private static final ByteArrayOutputStream CONSOLE = new ByteArrayOutputStream();
    private static final Pattern CODIGO = Pattern.compile("e-mail para (\\S+): codigo de verificacao (\\d{6})");
    private static ServidorApi servidor;
    private static UnidadeRemota unidade;
    private static Path keystore;

    static {
        // O nome de URL_BASE vai para loopback por um arquivo hosts, lido na primeira resolucao de
        // nome da JVM; se o argLine ja o da, vale o dele.
        if (System.getProperty("jdk.net.hosts.file") == null) {
            try {
                Path hosts = Files.createTempFile("hosts", ".txt");
                Files.writeString(hosts, "127.0.0.1 " + URI.create(BaseApi.URL_BASE).getHost() + "\n");
                System.setProperty("jdk.net.hosts.file", hosts.toString());
            } catch (IOException e) {
                throw new ExceptionInInitializerError(e);
            }
        }
    }

    @BeforeAll
    static void iniciarServidor(@TempDir Path dir) throws Exception {
        String host = URI.create(BaseApi.URL_BASE).getHost();
        keystore = ContaNaNuvem.certificado(dir, host);
        System.setProperty("javax.net.ssl.trustStore", keystore.toString());
        System.setProperty("javax.net.ssl.trustStorePassword", "segredo");

        InetAddress endereco = InetAddress.getByName(host);
        assertTrue(endereco.isLoopbackAddress(), host + " deve ir para loopback (-Djdk.net.hosts.file)");
        // JWT de 2 s: o teste de token vencido espera ele vencer
        servidor = new ServidorApi(new InetSocketAddress(endereco, 0), ServidorApi.contextoSsl(keystore, "segredo".toCharArray()),
                new PrintStream(CONSOLE, true, StandardCharsets.UTF_8), "127.0.0.9:41230", "0000000000001001", 2);
        servidor.iniciar();
        // a unidade que app/unitconnect avisa
        unidade = new UnidadeRemota(List.of(InetAddress.getByName("127.0.0.9")), 41230, 0, 0x1001L, 0xB01L,
                new PrintStream(CONSOLE, true, StandardCharsets.UTF_8));
        unidade.iniciar();

        // URL_BASE nao tem porta (443): o cliente do programa, criado com o trustStore acima, vai
        // para a porta livre do substituto
        BaseApi.client = null;
        BaseApi.inicializeClient();
        BaseApi.client.register((ClientRequestFilter) pedido ->
                pedido.setUri(UriBuilder.fromUri(pedido.getUri()).port(servidor.getPorta()).build()));
    }

    @AfterAll
    static void pararServidor() throws InterruptedException {
        servidor.parar();
        unidade.parar();
        BaseApi.closeClient();
        BaseApi.client = null;
        System.clearProperty("javax.net.ssl.trustStore");
        System.clearProperty("javax.net.ssl.trustStorePassword");
    }

    /** O ultimo codigo que o substituto "mandou por e-mail" para este endereco. */
    private static String codigoEnviado(String email) {
        String codigo = null;
        Matcher m = CODIGO.matcher(CONSOLE.toString(StandardCharsets.UTF_8));
        while (m.find()) {
            if (m.group(1).equals(email)) {
                codigo = m.group(2);
            }
        }
        assertNotNull(codigo, "codigo enviado para " + email);
        return codigo;
    }

    /** TelaUpUser -> TelaCheckcode -> TelaNewUser, no dispositivo dado. */
    private static void criarConta(String email, String senha, String dispositivo) {
        LoginApiManager api = LoginApiManager.getInstance();
        api.setDeviceUuid(dispositivo);
        assertEquals("OK", api.time());
        assertEquals("OK", api.loginUpUsuario(email));
        assertEquals("WGNCODE", api.checkcode("9999999"));
        assertEquals("NEWUSER", api.checkcode(codigoEnviado(email)));
        assertEquals("OK", api.novoUsuario(senha, "Fulano de Tal", "01/02/1990"));
        assertEquals("OK", api.login());
    }

    @Test
    void criarContaERecuperarSenha() {
        LoginApiManager api = LoginApiManager.getInstance();
        criarConta("nova@exemplo.test", "senha1", "DISPOSITIVO-CONTA");
        assertTrue(api.isTokenValid());
        assertEquals("nova@exemplo.test", api.getEmailLogado());
        // os textos de alarme vieram com a entrada (AlarmStringManager.iniciar)
        assertEquals("Falha na partida", AlarmStringManager.getByCode(0x00010002L));

        // Esqueceu a senha: o mesmo caminho leva a LOSTPASS e a senha nova passa a valer
        assertEquals("OK", api.loginUpUsuario("nova@exemplo.test"));
        assertEquals("LOSTPASS", api.checkcode(codigoEnviado("nova@exemplo.test")));
        assertEquals("OK", api.lostPassword("senha2"));
        api.limpar();
        assertEquals("ERR", api.logon("nova@exemplo.test", "senha1"));
        assertEquals("NEWSESSION", api.logon("nova@exemplo.test", "senha2"));
    }

    @Test
    void entrarComCodigoELerCatalogo() throws IOException {
        criarConta("entrar@exemplo.test", "segredo1", "DISPOSITIVO-A");
        LoginApiManager api = LoginApiManager.getInstance();
        api.limpar();

        // Outro dispositivo: logon pede o codigo (TelaLogin -> TelaCheckcode)
        api.setDeviceUuid("DISPOSITIVO-B");
        assertEquals("OK", api.time());
        assertEquals("ERR", api.logon("entrar@exemplo.test", "errada"));
        assertEquals("NEWSESSION", api.logon("entrar@exemplo.test", "segredo1"));
        assertEquals("VIAEMAIL", api.checkcodeReenviar("E"));
        assertEquals("OK", api.checkcode(codigoEnviado("entrar@exemplo.test")));
        assertTrue(api.isTokenValid());
        // Com a sessao guardada, o logon seguinte entra sem codigo
        assertEquals("OK", api.logon("entrar@exemplo.test", "segredo1"));

        CatalogoManager.carregarDadosCatalogo();
        List<CatalogoItem> catalogo = CatalogoManager.getListaCatalogo();
        assertEquals(List.of("Gerador 1", "Gerador 2"), catalogo.stream().map(CatalogoItem::getUnitLabel).toList());

        // Entrar na unidade e pedir a conexao pela internet (a parte da API)
        String unidade = catalogo.get(0).getUnitUuid();
        assertTrue(api.isTokenUnitValid(api.loginUnit(unidade)));
        assertEquals("0000000000001001", CatalogoManager.pesquisarCatalogoItemPorUnitId(unidade).getIotUuid());
        AppUnitConnectRequest pedido = new AppUnitConnectRequest();
        pedido.setLanIp("127.0.0.1");
        pedido.setWanIp("127.0.0.1");
        pedido.setConnectType("D");
        AppUnitConnectResponse resposta = new AppUnitConnectEndpoint(unidade).connect(pedido);
        assertEquals(200, resposta.getStatus());
        assertEquals("A", resposta.getStatusResult());
        assertEquals("127.0.0.9", resposta.getIotWanIp());
        assertEquals(41230, resposta.getIotWanPort());
    }

    @Test
    void tokenVencidoOuAusenteRecebe401() throws Exception {
        criarConta("token@exemplo.test", "segredo2", "DISPOSITIVO-C");
        LoginApiManager api = LoginApiManager.getInstance();
        String vencido = api.getJwtToken();
        Thread.sleep(Duration.between(Instant.now(), JWT.decode(vencido).getExpiresAtAsInstant()).toMillis() + 1500);
        assertFalse(api.isTokenValid());

        // Vencido: 401, o programa entra de novo (session/login) e repete o pedido
        CatalogoManager.carregarDadosCatalogo();
        assertNotEquals(vencido, api.getJwtToken());
        assertEquals(2, CatalogoManager.getListaCatalogo().size());
        assertTrue(CONSOLE.toString(StandardCharsets.UTF_8).contains("GET app/accesslist -> 401"));

        // Ausente (saiu): 401, login recusado, o token fica vazio e a tela pede login
        api.limpar();
        IOException erro = assertThrows(IOException.class, CatalogoManager::carregarDadosCatalogo);
        assertTrue(erro.getMessage().startsWith("[401]"));
        assertEquals("", api.getJwtToken());
    }

    /** Um servidor que recusa ate o token que acabou de dar: depois de entrar uma vez, o pedido volta com o 401. */
    @Test
    void tokenRecusadoMesmoDepoisDeEntrarVoltaCom401() throws Exception {
        ServidorApi anterior = servidor;
        // JWT vencido ao nascer: session/login responde OK, app/* sempre 401
        servidor = new ServidorApi(new InetSocketAddress(InetAddress.getByName(URI.create(BaseApi.URL_BASE).getHost()), 0),
                ServidorApi.contextoSsl(keystore, "segredo".toCharArray()), new PrintStream(CONSOLE, true, StandardCharsets.UTF_8),
                null, "0000000000001001", -60);
        servidor.iniciar();
        try {
            criarConta("recusado@exemplo.test", "segredo3", "DISPOSITIVO-D");
            IOException erro = assertThrows(IOException.class, CatalogoManager::carregarDadosCatalogo);
            assertTrue(erro.getMessage().startsWith("[401]"));
        } finally {
            servidor.parar();
            servidor = anterior;
            LoginApiManager.getInstance().limpar();
        }
    }
}
