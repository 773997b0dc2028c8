package br.com.galnotix.ecofuelmanager.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.galnotix.ecofuelmanager.config.catalogo.CatalogoManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;
import javax.ws.rs.client.ClientRequestFilter;
import javax.ws.rs.core.UriBuilder;

import stubs.api.ServidorApi;

/**
 * Para os testes das tarefas que pedem a conta da nuvem: o substituto stubs.api.ServidorApi numa porta livre e uma
 * conta nova aberta como TelaUpUser, TelaCheckcode e TelaNewUser fazem, com o catalogo carregado (a unidade
 * 0000000000000B01, de iot_uuid 0000000000001001); e o certificado dos substitutos HTTPS.
 */
public final class ContaNaNuvem {

    private ContaNaNuvem() {
    }

    /** Certificado de um substituto HTTPS para host, feito com keytool como no inicio com os substitutos (senha "segredo"). */
    public static Path certificado(Path dir, String host) throws Exception {
        Path keystore = dir.resolve(host + ".p12");
        Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", "substituto", "-keyalg", "RSA", "-validity", "2", "-dname", "CN=" + host,
                "-ext", "SAN=dns:" + host, "-storetype", "PKCS12", "-keystore", keystore.toString(),
                "-storepass", "segredo").inheritIO().start();
        assertEquals(0, keytool.waitFor());
        return keystore;
    }

    /**
     * O HttpsURLConnection do programa passa a confiar no certificado; devolve a fabrica anterior. O programa confia
     * pelo -Djavax.net.ssl.trustStore; aqui nao, pois o SSLContext padrao da JVM pode ja ter sido criado por outro teste.
     */
    public static SSLSocketFactory confiar(Path keystore) throws Exception {
        KeyStore confiaveis = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keystore)) {
            confiaveis.load(in, "segredo".toCharArray());
        }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(confiaveis);
        SSLContext cliente = SSLContext.getInstance("TLS");
        cliente.init(null, tmf.getTrustManagers(), null);
        SSLSocketFactory anterior = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(cliente.getSocketFactory());
        return anterior;
    }

    /** enderecoUnidade: onde app/unitconnect diz que a unidade esta (ip:porta), ou null. */
    public static ServidorApi entrar(Path dir, String enderecoUnidade) throws Exception {
        String host = URI.create(BaseApi.URL_BASE).getHost();
        Path keystore = certificado(dir, host);
        System.setProperty("javax.net.ssl.trustStore", keystore.toString());
        System.setProperty("javax.net.ssl.trustStorePassword", "segredo");

        ByteArrayOutputStream console = new ByteArrayOutputStream();
        ServidorApi servidor = new ServidorApi(new InetSocketAddress(InetAddress.getByName(host), 0), ServidorApi.contextoSsl(keystore, "segredo".toCharArray()),
                new PrintStream(console, true, StandardCharsets.UTF_8), enderecoUnidade, "0000000000001001", 3600);
        servidor.iniciar();
        // URL_BASE nao tem porta: o cliente do programa vai para a porta livre do substituto
        BaseApi.client = null;
        BaseApi.inicializeClient();
        BaseApi.client.register((ClientRequestFilter) pedido ->
                pedido.setUri(UriBuilder.fromUri(pedido.getUri()).port(servidor.getPorta()).build()));

        LoginApiManager api = LoginApiManager.getInstance();
        api.setDeviceUuid("DISPOSITIVO-REMOTO");
        assertEquals("OK", api.time());
        assertEquals("OK", api.loginUpUsuario("remoto@exemplo.test"));
        Matcher codigo = Pattern.compile("codigo de verificacao (\\d{6})").matcher(console.toString(StandardCharsets.UTF_8));
        assertTrue(codigo.find());
        assertEquals("NEWUSER", api.checkcode(codigo.group(1)));
        assertEquals("OK", api.novoUsuario("segredo1", "Fulano de Tal", "01/02/1990"));
        // o catalogo de outra conta (user.home e o mesmo na rodada) sai, como no Logout
        CatalogoManager.limparCatalogo();
        CatalogoManager.carregarDadosCatalogo();
        return servidor;
    }

    public static void sair(ServidorApi servidor) {
        servidor.parar();
        BaseApi.closeClient();
        BaseApi.client = null;
    }
}
