package br.com.galnotix.ecofuelmanager.gui.manuais.loader;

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
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.atualizacao.ServidorAtualizacao;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Baixar e atualizar os manuais pelas classes que TelaManuaisPanel e TelaManualDownload juntam,
 * contra o substituto stubs.atualizacao.ServidorAtualizacao em update.fabricante.example:80 (hosts file,
 * -Djdk.net.hosts.file; o teste roda como root). Os manuais sao baixados por http: o https nao e usado aqui.
 */
class ManuaisLoaderTest {

    private static ServidorAtualizacao servidor;

    @BeforeAll
    static void iniciarServidor() throws Exception {
        InetAddress endereco = InetAddress.getByName(URI.create(VerificaVersao.URL_SERVER).getHost());
        assertTrue(endereco.isLoopbackAddress(), "update.fabricante.example deve ir para loopback (-Djdk.net.hosts.file)");
        servidor = new ServidorAtualizacao(new InetSocketAddress(endereco, 80), new InetSocketAddress(endereco, 443),
                SSLContext.getDefault(), System.out);
        servidor.iniciar();
    }

    @AfterAll
    static void pararServidor() {
        servidor.parar();
    }

    /** Como TelaManualDownload: VersaoDownloadTask baixa para a pasta temporaria. */
    private static File baixar(ManuaisLoader loader, ManuaisEnum manual) throws Exception {
        CompletableFuture<Exception> fim = new CompletableFuture<>();
        VersaoDownloadTask tarefa = new VersaoDownloadTask(loader.getUrl(manual), GerenciadorConfiguracao.getCurrentInstance().getLocalTemp()) {
            @Override
            public void processoFinalizado(boolean cancelado, Exception erro) {
                fim.complete(erro);
            }
        };
        tarefa.execute();
        assertNull(fim.get(30, TimeUnit.SECONDS));
        return tarefa.getArquivoDownload();
    }

    @Test
    void verificaBaixaEGuardaOsManuaisERecusaOCorrompido() throws Exception {
        ManuaisLoader loader = ManuaisLoader.getInstance();
        for (ManuaisEnum manual : ManuaisEnum.values()) {
            Files.deleteIfExists(loader.getArquivo(manual).toPath());
        }
        loader.verificarAtualizacoes();

        // Uma copia local diferente da anunciada e baixada de novo
        Files.writeString(loader.getArquivo(ManuaisEnum.ECOFUEL_SPEED).toPath(), "versao antiga");
        for (ManuaisEnum manual : ManuaisEnum.values()) {
            assertTrue(loader.precisaBaixarManual(manual), manual.name());
            loader.instalar(manual, baixar(loader, manual));
            File guardado = loader.getArquivo(manual);
            assertTrue(guardado.getParentFile().getPath().endsWith("manuais") && Files.readString(guardado.toPath(), StandardCharsets.ISO_8859_1).startsWith("%PDF"));
            assertFalse(loader.precisaBaixarManual(manual), manual.name());
        }

        // Um PDF com SHA-1 diferente do da lista e apagado e nao substitui o guardado
        ManuaisEnum manual = ManuaisEnum.LEAN_BURN;
        byte[] bom = Files.readAllBytes(loader.getArquivo(manual).toPath());
        File baixado = baixar(loader, manual);
        byte[] conteudo = Files.readAllBytes(baixado.toPath());
        conteudo[conteudo.length / 2] ^= 1;
        Files.write(baixado.toPath(), conteudo);
        assertThrows(EcuArquivoCorrompidoException.class, () -> loader.instalar(manual, baixado));
        assertFalse(baixado.exists());
        assertArrayEquals(bom, Files.readAllBytes(loader.getArquivo(manual).toPath()));
    }
}
