/*
 * Drives three update flows against a simulated USB ECU through the shared ComunicadorEcu
 * singleton: flashing the interface firmware through the bootloader, flashing the gas module over
 * the CAN network, and resetting that module. Before any test runs, the firmware packages are
 * downloaded from a local update server on a free loopback port and unzipped into the configured
 * firmware folder, where the version lookups and loaders read them. A static listener turns
 * connect and disconnect callbacks into text events in a queue that esperar consumes. Each test
 * starts from a freshly plugged ECU, after waiting for the previous one to disconnect.
 */
package br.com.galnotix.ecofuelmanager.gui.principal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.galnotix.ecofuelmanager.config.GerenciadorConfiguracao;
import br.com.galnotix.ecofuelmanager.config.versao.VerificaVersao;
import br.com.galnotix.ecofuelmanager.config.versao.download.CriptoAES;
import br.com.galnotix.ecofuelmanager.config.versao.firmware.ArquivosFirmwareLoader;
import br.com.galnotix.ecofuelmanager.config.versao.firmware.VersaoFirmware;
import br.com.galnotix.ecofuelmanager.config.versao.firmware.VersaoFirmwareCan;
import br.com.galnotix.ecofuelmanager.data.ModeloECU;
import br.com.galnotix.ecofuelmanager.data.ModuloCan;
import br.com.galnotix.ecofuelmanager.ecu.ComunicadorEcu;
import br.com.galnotix.ecofuelmanager.ecu.ComunicadorEcuListener;
import br.com.galnotix.ecofuelmanager.ecu.DispositivoRedeCan;
import br.com.galnotix.ecofuelmanager.ecu.TipoConexaoEcu;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Date;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.net.ssl.SSLContext;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import stubs.atualizacao.ServidorAtualizacao;
import stubs.ecu.EcuSimulada;

/**
 * Pela ECU simulada de stubs/ecu: gravar o firmware da interface pelo bootloader
 * (TelaUpdateInterface), atualizar um modulo da rede CAN (TelaUpdateRedeCan) e resetar um modulo
 * (TelaResetRedeCan), com os comandos de ComunicadorEcu na ordem em que as telas os mandam. O firmware vem
 * dos pacotes do substituto stubs.atualizacao, instalados na pasta de firmware como TelaVersaoDownload faz.
 */
class AtualizacaoModulosUsbTest {

    /**
     * Connection events as text, e.g. "conectado ECU". The static listener and esperar share this
     * queue, and it is cleared before each plug so that events left by the previous test cannot
     * satisfy a wait.
     */
    private static final BlockingQueue<String> eventos = new LinkedBlockingQueue<>();
    /**
     * One communicator for the whole JVM, so listeners added here stay registered across tests
     * until desplugarEcu removes them.
     */
    private static final ComunicadorEcu comunicador = ComunicadorEcu.getCurrentInstance();
    /**
     * Each callback becomes "conectado <tipo>" or "desconectado <tipo>", the exact strings that
     * esperar compares against.
     */
    private static final ComunicadorEcuListener ouvinte = new ComunicadorEcuListener() {
        @Override
        public void dispositivoConectado(TipoConexaoEcu tipo) {
            eventos.add("conectado " + tipo);
        }

        @Override
        public void dispositivoDesconectado(TipoConexaoEcu tipo) {
            eventos.add("desconectado " + tipo);
        }
    };

    @BeforeAll
    static void instalarFirmware() throws Exception {
        // Binding port 0 lets the OS pick a free loopback port. The socket is closed at once so
        // that the update server can bind the same number.
        int[] portas = new int[2];
        for (int i = 0; i < 2; i++) {
            try (ServerSocket livre = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
                portas[i] = livre.getLocalPort();
            }
        }
        // So o http e usado aqui
        ServidorAtualizacao servidor = new ServidorAtualizacao(new InetSocketAddress(InetAddress.getLoopbackAddress(), portas[0]),
                new InetSocketAddress(InetAddress.getLoopbackAddress(), portas[1]), SSLContext.getDefault(), System.out);
        // The server only has to live while the packages are downloaded. The finally block stops
        // it even when a download or an unzip throws.
        servidor.iniciar();
        try {
            String url = "http://127.0.0.1:" + portas[0] + "/";
            CriptoAES cripto = new CriptoAES();
            // The firmware definition is served encoded. CriptoAES decodes it to text, and the
            // trimmed text is what VersaoFirmware parses to name the zip for the LCD monitor
            // model.
            String definicao = cripto.bytesToString(cripto.decode(baixar(url + VerificaVersao.ARQ_UPDATE_FIRMWARE_1_TXT))).trim();
            // Each downloaded zip is unpacked straight into the firmware folder.
            // getVersaoDefinicaoFirmwareLocalSistema and ArquivosFirmwareLoader later read it from
            // there.
            extrair(baixar(url + new VersaoFirmware(definicao, ModeloECU.ECOFUEL_MONITOR_LCD).getNomeArquivoZip()));
            extrair(baixar(url + new VersaoFirmwareCan("").getNomeArquivoZip()));
        } finally {
            servidor.parar();
        }

        // A do-nothing priority listener is set only when none exists, so a priority listener set
        // earlier in the same JVM is kept.
        if (comunicador.getListenerPrioritario() == null) {
            comunicador.setListenerPrioritario(new ComunicadorEcuListener() {
                @Override
                public void dispositivoConectado(TipoConexaoEcu tipo) {
                }

                @Override
                public void dispositivoDesconectado(TipoConexaoEcu tipo) {
                }
            });
        }
        // Registered after the firmware is in place, so the first events this listener sees come
        // from the first plugarEcu.
        comunicador.getListeners().add(ouvinte);
    }

    /** Os outros testes plugam a sua ECU num barramento vazio. */
    @AfterAll
    static void desplugarEcu() throws Exception {
        desplugar();
        // Removing the listener keeps this class's queue from filling with events caused by later
        // test classes.
        comunicador.getListeners().remove(ouvinte);
    }

    /**
     * Unplugs the simulated ECU, then polls every 100 ms, up to 200 times (about 20 s), until
     * neither the ECU nor the bootloader is reported connected. When the limit is reached it
     * returns without failing.
     */
    private static void desplugar() throws InterruptedException {
        EcuSimulada.desplugar();
        for (int i = 0; i < 200 && (comunicador.isEcuConectada() || comunicador.isBootloaderConectado()); i++) {
            Thread.sleep(100);
        }
    }

    /**
     * Reads the whole response body. Any HTTP or I/O error propagates and fails the class setup.
     */
    private static byte[] baixar(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /**
     * Each entry name is resolved directly under the firmware folder, and files left there by
     * earlier runs are overwritten.
     */
    private static void extrair(byte[] zip) throws Exception {
        File dirFirmware = GerenciadorConfiguracao.getCurrentInstance().getLocalFirmware();
        try (ZipInputStream entrada = new ZipInputStream(new ByteArrayInputStream(zip))) {
            ZipEntry item;
            while ((item = entrada.getNextEntry()) != null) {
                Files.copy(entrada, new File(dirFirmware, item.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /**
     * Discards unrelated events until the wanted one arrives. If 20 seconds pass with no event,
     * poll returns null, and assertEquals then fails naming the expected event. Each poll restarts
     * the timeout, so a steady stream of other events extends the wait.
     */
    private static void esperar(String evento) throws InterruptedException {
        String chegou;
        do {
            chegou = eventos.poll(20, TimeUnit.SECONDS);
        } while (chegou != null && !chegou.equals(evento));
        assertEquals(evento, chegou);
    }

    /** Uma ECU de gas sem senha, nova a cada teste, ligada a uma interface com firmware anterior ao oferecido. */
    @BeforeEach
    void plugarEcu() throws Exception {
        // Unplugging first gives each test an empty bus, even when the previous test left the ECU
        // in bootloader.
        desplugar();
        // Cleared after the unplug so that the disconnect events just produced are not read as
        // part of this test.
        eventos.clear();
        EcuSimulada.plugar(new EcuSimulada(false, "0000"));
        esperar("conectado ECU");
    }

    private static DispositivoRedeCan moduloGas() throws Exception {
        // Asks the interface for the CAN device list and takes the first device whose module is
        // GAS. orElseThrow fails the test when no such device is attached.
        return comunicador.redeCanListarDispositivos().stream().filter(d -> d.getModuloCan() == ModuloCan.GAS).findFirst().orElseThrow();
    }

    @Test
    void gravaOFirmwareDaInterfacePeloBootloader() throws Exception {
        // The result of this query through the ECU is not checked here.
        comunicador.getInformacaoBootloaderPelaEcu();
        VersaoFirmware versao = VerificaVersao.getVersaoDefinicaoFirmwareLocalSistema(comunicador.getModeloECU());
        // The installed definition must be newer than the version the connected ECU reports.
        // Otherwise flashing would not show a version change at the end.
        assertTrue(versao.getVersaoFirmware() > comunicador.getVersaoSoftwareEcu(), "firmware da interface oferecido e instalado");
        ArquivosFirmwareLoader loader = new ArquivosFirmwareLoader(comunicador.getModeloECU(), versao.getVersaoFirmware());
        byte[] dados = loader.carregarConteudo();

        // Emptying the buffers before the switch keeps leftover bytes from being read as the
        // bootloader's reply.
        comunicador.esvaziarBuffers();
        comunicador.entrarEmBootloader();
        // The interface reconnects as BOOTLOADER, and the bootloader commands below are only sent
        // once that event is seen.
        esperar("conectado BOOTLOADER");
        comunicador.getInformacaoBootloader();
        // The flash is erased first. The write then covers the loader's start-to-end address range
        // with dados, and no progress callback is passed.
        comunicador.apagarMemoriaFlashBootloader();
        comunicador.gravarDadosMemoriaFlashBootloader(loader.getEnderecoInicial(), loader.getEnderecoFinal(), dados, null);
        // After writing, the master checksum the bootloader reports must equal the checksum the
        // loader computed from the file.
        assertEquals(loader.getChecksum(), comunicador.getInformacaoBootloader().getMasterChecksum());
        comunicador.gravarVersaoBootloader(versao.getVersaoFirmware(), new Date());
        comunicador.sairDoBootloader();

        // Leaving the bootloader shows up as a new ECU connection. getIdentificacao then refreshes
        // getVersaoSoftwareEcu, which must now report the flashed version.
        esperar("conectado ECU");
        comunicador.getIdentificacao();
        assertEquals(versao.getVersaoFirmware(), comunicador.getVersaoSoftwareEcu());
    }

    @Test
    void atualizaOModuloDeGasPelaRedeCan() throws Exception {
        VersaoFirmwareCan versaoCan = VerificaVersao.getVersaoDefinicaoFirmwareCanLocalSistema();
        DispositivoRedeCan gas = moduloGas();
        // The CAN loader picks the gas image by module, by the gas version in the local CAN
        // definition and by the board id read from the device.
        ArquivosFirmwareLoader loader = new ArquivosFirmwareLoader(ModuloCan.GAS, versaoCan.getVersaoGas(), gas.getIdPlaca());
        byte[] conteudo = loader.carregarConteudoCan();
        // Every redeCan command below addresses one device on the bus by this numeric module code
        // plus its serial number.
        int codigo = ModuloCan.GAS.getId();

        comunicador.redeCanEntrarBootloader(codigo, gas.getNumSerie());
        // TelaUpdateRedeCan so grava com o modulo em bootloader e a interface repassando os blocos ('V')
        DispositivoRedeCan emBootloader = comunicador.redeCanIdentificarDispositivo(codigo, gas.getNumSerie());
        assertEquals('S', emBootloader.getBootloader());
        assertEquals('V', emBootloader.getReplicando());
        // Progress reports from the CAN write are ignored here.
        comunicador.redeCanGravarDadosMemoriaFlash(codigo, gas.getNumSerie(), loader.getEnderecoInicial(), loader.getEnderecoFinal(), conteudo,
                (processado, total, progresso) -> { });
        comunicador.redeCanSairBootloader(codigo, gas.getNumSerie());

        // After leaving the bootloader, the module must report 'N' again where it reported 'S'
        // above.
        assertEquals('N', comunicador.redeCanIdentificarDispositivo(codigo, gas.getNumSerie()).getBootloader());
    }

    @Test
    void resetaOModuloDeGasParaOPadraoDeFabrica() throws Exception {
        DispositivoRedeCan gas = moduloGas();
        int codigo = gas.getModuloCan().getId();
        // Writes 0x42 at EEPROM address 10 first, so that the reset has a non-default value to
        // clear.
        comunicador.redeCanGravarEEprom(codigo, gas.getNumSerie(), 10, 0x42);

        comunicador.redeCanResetFabrica(codigo, gas.getNumSerie());

        // Byte 10 of the full EEPROM read must come back as 0xFF after the factory reset.
        assertEquals((byte) 0xFF, comunicador.redeCanLerMemoriaEEProm(codigo, gas.getNumSerie(), (lidos, total, progresso) -> { })[10]);
    }
}
