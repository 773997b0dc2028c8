package br.com.galnotix.ecofuelmanager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.galnotix.ecofuelmanager.api.BaseApi;
import br.com.galnotix.ecofuelmanager.config.device.ConfigDeviceManager;
import br.com.galnotix.ecofuelmanager.config.versao.VerificaVersao;
import br.com.galnotix.ecofuelmanager.util.appinstance.ApplicationInstanceManager;

import jakarta.json.Json;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * O inicio: App.main sem tela (a TelaPrincipal nao abre), numa JVM propria com um user.home temporario:
 * o seu inicio (TelaPrincipal, ECU, mapas) mexeria em singletons de outros testes.
 */
class AppTest {

    static {
        // ApplicationInstanceManager usa InetAddress, que le o arquivo hosts uma vez por JVM: os nomes
        // que o programa usa vao para loopback, se o argLine ainda nao der um arquivo.
        if (System.getProperty("jdk.net.hosts.file") == null) {
            try {
                Path hosts = Files.createTempFile("hosts", ".txt");
                Files.writeString(hosts, "127.0.0.1 " + URI.create(VerificaVersao.URL_SERVER).getHost() + " "
                        + URI.create(BaseApi.URL_BASE).getHost() + " smtp.office365.com stun1.iot.example stun2.iot.example\n");
                System.setProperty("jdk.net.hosts.file", hosts.toString());
            } catch (IOException e) {
                throw new ExceptionInInitializerError(e);
            }
        }
    }

    @Test
    void inicioCriaConfiguracaoEUuidERecusaSegundaInstancia(@TempDir Path home) throws Exception {
        Process app = iniciarApp(home, "app.log");
        try {
            File arqDevice = home.resolve(".wogenecofuelmanager").resolve("config_device.dat").toFile();
            long limite = System.currentTimeMillis() + 60_000;
            while (!arqDevice.isFile() && app.isAlive() && System.currentTimeMillis() < limite) {
                Thread.sleep(200);
            }
            // O arquivo acabou de aparecer: tempo para a gravacao dele terminar
            Thread.sleep(500);
            String conteudo = ConfigDeviceManager.readConteudo(arqDevice);
            assertEquals(24, Json.createReader(new StringReader(conteudo)).readObject().getString("device_uuid").length());

            // Um segundo App com a mesma pasta sai logo; o primeiro continua
            Process segundo = iniciarApp(home, "segundo.log");
            assertTrue(segundo.waitFor(30, TimeUnit.SECONDS), "o segundo App deve sair");
            assertEquals(0, segundo.exitValue());
            assertTrue(app.isAlive());
        } finally {
            app.destroyForcibly().waitFor();
        }

        // Na mesma execucao: o primeiro registro vale, o segundo e recusado e o primeiro e avisado
        CountDownLatch avisada = new CountDownLatch(1);
        ApplicationInstanceManager.setApplicationInstanceListener(avisada::countDown);
        assertTrue(ApplicationInstanceManager.registerInstance());
        assertFalse(ApplicationInstanceManager.registerInstance());
        assertTrue(avisada.await(5, TimeUnit.SECONDS), "a instancia aberta deve ser avisada");
    }

    /**
     * -D (GradeDebug) e -S (console) so valem no modo desenvolvedor. Um wogen-info.txt com
     * outro UUID, ou com uma linha que nao e UUID, nao liga nenhuma das duas.
     */
    @Test
    void opcoesDeDepuracaoSoNoModoDesenvolvedor(@TempDir Path pasta) throws Exception {
        for (Map.Entry<String, String> caso : Map.of("-D", UUID.randomUUID().toString(), "-S", "wogen").entrySet()) {
            Path home = pasta.resolve(caso.getKey());
            Files.writeString(Files.createDirectories(home.resolve(".wogenecofuelmanager")).resolve("wogen-info.txt"), caso.getValue() + "\n");
            Path log = home.resolve("debug.log");
            Process app = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                    "-Djava.awt.headless=true", "-Duser.home=" + home, "-Djdk.net.hosts.file=" + System.getProperty("jdk.net.hosts.file"),
                    "-cp", classpath(), ModoDepuracao.class.getName(), caso.getKey())
                    .redirectErrorStream(true).redirectOutput(log.toFile()).start();
            assertTrue(app.waitFor(60, TimeUnit.SECONDS), "App.main deve voltar");
            assertTrue(Files.readString(log).contains("MODO_DEBUG=false MODO_DEBUG_CONSOLE=false"), caso.getKey());
        }
    }

    /** Numa JVM propria: App.main com a opcao dada e as opcoes de depuracao que ele ligou. */
    public static class ModoDepuracao {
        public static void main(String[] args) {
            App.main(args);
            System.out.println("MODO_DEBUG=" + App.MODO_DEBUG + " MODO_DEBUG_CONSOLE=" + App.MODO_DEBUG_CONSOLE);
            System.exit(0);
        }
    }

    private static Process iniciarApp(Path home, String log) throws Exception {
        return new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Djava.awt.headless=true", "-Duser.home=" + home, "-Djdk.net.hosts.file=" + System.getProperty("jdk.net.hosts.file"),
                "-cp", classpath(), App.class.getName())
                .redirectErrorStream(true).redirectOutput(home.resolve(log).toFile()).start();
    }

    /**
     * O classpath dos testes: o do surefire, ou o do carregador do JUnit console.
     */
    private static String classpath() throws Exception {
        String cp = System.getProperty("surefire.test.class.path");
        if (cp != null) {
            return cp;
        }
        StringBuilder sb = new StringBuilder(System.getProperty("java.class.path"));
        for (ClassLoader cl = AppTest.class.getClassLoader(); cl != null; cl = cl.getParent()) {
            if (cl instanceof URLClassLoader) {
                for (URL url : ((URLClassLoader) cl).getURLs()) {
                    sb.append(File.pathSeparator).append(Path.of(url.toURI()));
                }
            }
        }
        return sb.toString();
    }
}
