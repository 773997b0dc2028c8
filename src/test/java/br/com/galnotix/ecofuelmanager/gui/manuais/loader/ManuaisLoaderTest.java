/*
 * Runs ManuaisLoader end to end against a local ServidorAtualizacao serving HTTPS on the loopback
 * address. Every local manual is deleted, the announced list is fetched, and each PDF is
 * downloaded through VersaoDownloadTask into the configured temp folder and installed. A download
 * whose bytes were altered must then be refused. The server and the JVM-wide default
 * HttpsURLConnection socket factory are static state, set once in iniciarServidor and restored in
 * pararServidor, so the test method depends on that setup having run first.
 */
package br.com.galnotix.ecofuelmanager.gui.manuais.loader;

import br.com.galnotix.ecofuelmanager.api.ContaNaNuvem;
import br.com.galnotix.ecofuelmanager.config.GerenciadorConfiguracao;
import br.com.galnotix.ecofuelmanager.config.versao.VerificaVersao;
import br.com.galnotix.ecofuelmanager.config.versao.download.VersaoDownloadTask;
import br.com.galnotix.ecofuelmanager.ecu.exception.EcuArquivoCorrompidoException;
import br.com.galnotix.ecofuelmanager.gui.manuais.ManuaisEnum;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.api.ServidorApi;
import stubs.atualizacao.ServidorAtualizacao;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Baixar e atualizar os manuais pelas classes que TelaManuaisPanel e TelaManualDownload juntam,
 * contra o substituto stubs.atualizacao.ServidorAtualizacao em update.fabricante.example:443 (hosts file,
 * -Djdk.net.hosts.file; o teste roda como root). Os manuais sao baixados por https.
 */
class ManuaisLoaderTest {

    private static ServidorAtualizacao servidor;
    /**
     * Holds what ContaNaNuvem.confiar returned; pararServidor reinstalls it as the default
     * HttpsURLConnection factory so later tests keep their trust settings.
     */
    private static SSLSocketFactory fabricaAnterior;

    @BeforeAll
    static void iniciarServidor(@TempDir Path dir) throws Exception {
        // The certificate is generated for the host of VerificaVersao.URL_SERVER, so the name
        // checked during the TLS handshake matches it.
        String host = URI.create(VerificaVersao.URL_SERVER).getHost();
        Path keystore = ContaNaNuvem.certificado(dir, host);
        InetAddress endereco = InetAddress.getByName(host);
        assertTrue(endereco.isLoopbackAddress(), "update.fabricante.example deve ir para loopback (-Djdk.net.hosts.file)");
        // O http do substituto fica numa porta livre, fora do alcance do programa
        servidor = new ServidorAtualizacao(new InetSocketAddress(endereco, 0), new InetSocketAddress(endereco, 443),
                ServidorApi.contextoSsl(keystore, "segredo".toCharArray()), System.out);
        servidor.iniciar();
        fabricaAnterior = ContaNaNuvem.confiar(keystore);
    }

    @AfterAll
    static void pararServidor() {
        servidor.parar();
        HttpsURLConnection.setDefaultSSLSocketFactory(fabricaAnterior);
    }

    /** Como TelaManualDownload: VersaoDownloadTask baixa para a pasta temporaria. */
    private static File baixar(ManuaisLoader loader, ManuaisEnum manual) throws Exception {
        // Completes with the task's error, or null on success, so the test thread can block on the
        // background download.
        CompletableFuture<Exception> fim = new CompletableFuture<>();
        VersaoDownloadTask tarefa = new VersaoDownloadTask(loader.getUrl(manual), GerenciadorConfiguracao.getCurrentInstance().getLocalTemp()) {
            @Override
            public void processoFinalizado(boolean cancelado, Exception erro) {
                fim.complete(erro);
            }
        };
        tarefa.execute();
        // Waits at most 30 seconds; a timeout throws and a non-null error fails the test.
        assertNull(fim.get(30, TimeUnit.SECONDS));
        return tarefa.getArquivoDownload();
    }

    @Test
    void verificaBaixaEGuardaOsManuaisERecusaOCorrompido() throws Exception {
        ManuaisLoader loader = ManuaisLoader.getInstance();
        for (ManuaisEnum manual : ManuaisEnum.values()) {
            Files.deleteIfExists(loader.getArquivo(manual).toPath());
        }
        // Called after the local files are removed and before precisaBaixarManual is asked in the
        // loop below.
        loader.verificarAtualizacoes();

        // Uma copia local diferente da anunciada e baixada de novo
        Files.writeString(loader.getArquivo(ManuaisEnum.ECOFUEL_SPEED).toPath(), "versao antiga");
        for (ManuaisEnum manual : ManuaisEnum.values()) {
            assertTrue(loader.precisaBaixarManual(manual), manual.name());
            loader.instalar(manual, baixar(loader, manual));
            File guardado = loader.getArquivo(manual);
            // ISO-8859-1 maps each byte to one char, so the PDF signature check works on binary
            // content; the file must also sit in a folder named manuais.
            assertTrue(guardado.getParentFile().getPath().endsWith("manuais") && Files.readString(guardado.toPath(), StandardCharsets.ISO_8859_1).startsWith("%PDF"));
            assertFalse(loader.precisaBaixarManual(manual), manual.name());
        }

        // Um PDF com SHA-1 diferente do da lista e apagado e nao substitui o guardado
        ManuaisEnum manual = ManuaisEnum.LEAN_BURN;
        // Kept to prove below that the refused install leaves the installed bytes untouched.
        byte[] bom = Files.readAllBytes(loader.getArquivo(manual).toPath());
        File baixado = baixar(loader, manual);
        byte[] conteudo = Files.readAllBytes(baixado.toPath());
        // Flipping the lowest bit of the middle byte keeps the size and the PDF header, so only
        // the hash comparison can catch the change.
        conteudo[conteudo.length / 2] ^= 1;
        Files.write(baixado.toPath(), conteudo);
        assertThrows(EcuArquivoCorrompidoException.class, () -> loader.instalar(manual, baixado));
        assertFalse(baixado.exists());
        assertArrayEquals(bom, Files.readAllBytes(loader.getArquivo(manual).toPath()));
    }
}
