package br.com.galnotix.ecofuelmanager.config.versao;

import br.com.galnotix.ecofuelmanager.api.ContaNaNuvem;
import br.com.galnotix.ecofuelmanager.config.GerenciadorConfiguracao;
import br.com.galnotix.ecofuelmanager.config.versao.download.VersaoDownloadTask;
import br.com.galnotix.ecofuelmanager.config.versao.firmware.ArquivosFirmwareLoader;
import br.com.galnotix.ecofuelmanager.config.versao.firmware.ValidaArquivosFirmware;
import br.com.galnotix.ecofuelmanager.config.versao.firmware.VersaoFirmware;
import br.com.galnotix.ecofuelmanager.config.versao.firmware.VersaoFirmwareCan;
import br.com.galnotix.ecofuelmanager.data.ModeloECU;
import br.com.galnotix.ecofuelmanager.ecu.exception.EcuArquivoCorrompidoException;
import br.com.galnotix.ecofuelmanager.gui.principal.TelaAbertura;
import br.com.galnotix.ecofuelmanager.mapa.GeradorSHA1;

import java.awt.HeadlessException;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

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
 * Buscar atualizacao e baixar pacotes de firmware pelas classes que TelaAberturaPanel e
 * TelaVersaoDownload juntam, contra o substituto stubs.atualizacao.ServidorAtualizacao. As URLs do programa nao
 * tem porta: ele escuta na porta 443 do endereco que o arquivo hosts (-Djdk.net.hosts.file) da a
 * update.fabricante.example (o teste roda como root).
 */
class AtualizacaoFirmwareTest {

    private static final String URL_DOWNLOAD = "https://update.fabricante.example/"; // a de TelaVersaoDownload
    private static ServidorAtualizacao servidor;
    private static SSLSocketFactory fabricaAnterior;

    @BeforeAll
    static void iniciarServidor(@TempDir Path dir) throws Exception {
        String host = URI.create(VerificaVersao.URL_SERVER).getHost();
        Path keystore = ContaNaNuvem.certificado(dir, host);

        InetAddress endereco = InetAddress.getByName(host);
        assertTrue(endereco.isLoopbackAddress(), host + " deve ir para loopback (-Djdk.net.hosts.file)");
        // O programa busca tudo por https: o http do substituto fica numa porta livre, fora do alcance dele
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

    /**
     * Como TelaVersaoDownload: VersaoDownloadTask baixa o zip para a pasta de firmware, com o tamanho do
     * Content-Length, e ele e extraido na pasta extract.
     */
    private static File baixarEExtrair(String zip) throws Exception {
        File dirFirmware = GerenciadorConfiguracao.getCurrentInstance().getLocalFirmware();
        CompletableFuture<Exception> fim = new CompletableFuture<>();
        int[] tamanho = new int[1];
        VersaoDownloadTask tarefa = new VersaoDownloadTask(URL_DOWNLOAD + zip, dirFirmware) {
            @Override
            public void processoFinalizado(boolean cancelado, Exception erro) {
                fim.complete(erro);
            }

            @Override
            public void informarDadosDownlaod(String nomeArquivo, int tamanhoBytes) {
                tamanho[0] = tamanhoBytes;
            }
        };
        tarefa.execute();
        assertNull(fim.get(30, TimeUnit.SECONDS));
        assertEquals(tamanho[0], tarefa.getArquivoDownload().length());

        File dirExtracao = new File(dirFirmware, "extract");
        dirExtracao.mkdirs();
        try (ZipInputStream zipInputStream = new ZipInputStream(Files.newInputStream(tarefa.getArquivoDownload().toPath()))) {
            ZipEntry entrada;
            while ((entrada = zipInputStream.getNextEntry()) != null) {
                Files.copy(zipInputStream, new File(dirExtracao, entrada.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        return dirExtracao;
    }

    private static void instalar(File arquivo) throws Exception {
        File dirFirmware = GerenciadorConfiguracao.getCurrentInstance().getLocalFirmware();
        Files.copy(arquivo.toPath(), new File(dirFirmware, arquivo.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    @Test
    void buscaAsVersoesEBaixaOsPacotesDeFirmware() throws Exception {
        VerificaVersao verificaVersao = new VerificaVersao();
        verificaVersao.verificarVersao();
        // O substituto nao oferece atualizacao do programa: o instalador so roda no Windows
        assertEquals(VersaoControl.VERSAO, verificaVersao.getVersaoSistema());
        assertFalse(verificaVersao.isAtualizarSistema() || verificaVersao.isAtualizarJvm());
        assertTrue(verificaVersao.isAtualizarFirmware1(), "sem firmware local, o do host e novo");
        assertTrue(verificaVersao.isAtualizarFirmwareCan());

        VersaoFirmware firmware = verificaVersao.getVersaoFirmware1Geracao();
        int versao = firmware.getVersaoFirmware();
        File extract = baixarEExtrair(firmware.getNomeArquivoZip());
        File binMonitor = new File(extract, String.format("galnotix_firm_eco1_monitor_%03d.bin", versao));
        new ValidaArquivosFirmware(firmware).validarArquivosVersao(binMonitor, null);
        instalar(binMonitor);
        instalar(new File(extract, VerificaVersao.ARQ_UPDATE_FIRMWARE_1_TXT));

        VersaoFirmwareCan can = verificaVersao.getVersaoFirmwareCan();
        extract = baixarEExtrair(can.getNomeArquivoZip());
        File[] binsCan = {new File(extract, String.format("wogen_ecofuel_ecu_%03d.bin", can.getVersaoGas())),
                new File(extract, String.format("wogen_ecofuel_speed_%03d.bin", can.getVersaoSpeed())),
                new File(extract, String.format("wogen_ecofuel_leanburn_%03d.bin", can.getVersaoWideband49()))};
        new ValidaArquivosFirmware(can).validarArquivosVersao(binsCan[0], null, binsCan[1], null, binsCan[2], true);
        for (File bin : binsCan) {
            instalar(bin);
        }
        instalar(new File(extract, VerificaVersao.ARQ_UPDATE_FIRMWARE_1_CAN_TXT));

        // Instalados, as definicoes locais valem e nao ha mais o que baixar
        assertEquals(versao, VerificaVersao.getVersaoDefinicaoFirmwareLocalSistema(ModeloECU.ECOFUEL_MONITOR_LCD).getVersaoFirmware());
        assertEquals(can.getVersaoGas(), VerificaVersao.getVersaoDefinicaoFirmwareCanLocalSistema().getVersaoGas());
        verificaVersao = new VerificaVersao();
        verificaVersao.verificarVersao();
        assertFalse(verificaVersao.isAtualizarFirmware1() || verificaVersao.isAtualizarFirmwareCan());

        // E o que a gravacao na ECU le do .bin instalado
        ArquivosFirmwareLoader loader = new ArquivosFirmwareLoader(ModeloECU.ECOFUEL_MONITOR_LCD, versao);
        loader.carregarConteudo();
        assertTrue(loader.getEnderecoFinal() > loader.getEnderecoInicial() && loader.getChecksum() > 0);
    }

    @Test
    void pacoteCorrompidoERecusado() throws Exception {
        VerificaVersao verificaVersao = new VerificaVersao();
        verificaVersao.verificarVersao();
        VersaoFirmware firmware = verificaVersao.getVersaoFirmware1Geracao();
        File bin = new File(baixarEExtrair(firmware.getNomeArquivoZip()),
                String.format("galnotix_firm_eco1_monitor_%03d.bin", firmware.getVersaoFirmware()));
        byte[] conteudo = Files.readAllBytes(bin.toPath());
        conteudo[200] ^= 1; // um digito de uma linha de dados
        Files.write(bin.toPath(), conteudo);

        // SHA-1 do arquivo diferente do anunciado
        assertThrows(EcuArquivoCorrompidoException.class, () -> new ValidaArquivosFirmware(firmware).validarArquivosVersao(bin, null));
        // SHA-1 do arquivo conferindo, mas o hash interno das linhas nao
        VersaoFirmware comSha1DoAlterado = new VersaoFirmware(firmware.getVersaoFirmware() + "|" + GeradorSHA1.getSHA1FromFile(bin), ModeloECU.ECOFUEL_MONITOR_LCD);
        assertThrows(EcuArquivoCorrompidoException.class, () -> new ValidaArquivosFirmware(comSha1DoAlterado).validarArquivosVersao(bin, null));
        // Arquivo que falta no pacote
        assertThrows(EcuArquivoCorrompidoException.class, () -> new ValidaArquivosFirmware(firmware).validarArquivosVersao(new File(bin.getParentFile(), "nao_existe.bin"), null));
    }

    /**
     * "Abrir aquivo de atualizacao" da TelaAbertura (carregarAtualizacaoArquivo): o zip de firmware baixado,
     * renomeado para .pandooupdate, instala o .bin e a definicao na pasta de firmware; um arquivo que nao e
     * pacote e recusado sem instalar nada. Sem tela, a mensagem de cada caso (JOptionPane) e o HeadlessException.
     */
    @Test
    void pacoteDeAtualizacaoPorArquivo(@TempDir Path dir) throws Exception {
        VerificaVersao verificaVersao = new VerificaVersao();
        verificaVersao.verificarVersao();
        VersaoFirmware firmware = verificaVersao.getVersaoFirmware1Geracao();
        File dirFirmware = GerenciadorConfiguracao.getCurrentInstance().getLocalFirmware();
        baixarEExtrair(firmware.getNomeArquivoZip());
        Path pacote = Files.copy(new File(dirFirmware, firmware.getNomeArquivoZip()).toPath(), dir.resolve("firmware.pandooupdate"));
        Path errado = Files.writeString(dir.resolve("errado.pandooupdate"), "nao e um pacote");
        File bin = new File(dirFirmware, String.format("galnotix_firm_eco1_monitor_%03d.bin", firmware.getVersaoFirmware()));
        File definicao = new File(dirFirmware, VerificaVersao.ARQ_UPDATE_FIRMWARE_1_TXT);
        bin.delete();
        definicao.delete();

        Field unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        unsafe.setAccessible(true);
        Object tela = unsafe.getType().getMethod("allocateInstance", Class.class).invoke(unsafe.get(null), TelaAbertura.class);
        Method carregar = TelaAbertura.class.getDeclaredMethod("carregarAtualizacaoArquivo", File.class);
        carregar.setAccessible(true);
        for (Path arquivo : List.of(errado, pacote)) {
            InvocationTargetException mensagem = assertThrows(InvocationTargetException.class, () -> carregar.invoke(tela, arquivo.toFile()));
            assertInstanceOf(HeadlessException.class, mensagem.getCause());
            assertEquals(arquivo == pacote, bin.isFile(), arquivo.toString());
        }
        assertEquals(firmware.getVersaoFirmware(), VerificaVersao.getVersaoDefinicaoFirmwareLocalSistema(ModeloECU.ECOFUEL_MONITOR_LCD).getVersaoFirmware());
        // sem firmware local de novo, como o outro teste o espera
        bin.delete();
        definicao.delete();
    }
}
