package br.com.galnotix.ecofuelmanager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.galnotix.ecofuelmanager.api.BaseApi;
import br.com.galnotix.ecofuelmanager.config.device.ConfigDeviceManager;
import br.com.galnotix.ecofuelmanager.config.versao.VerificaVersao;
import br.com.galnotix.ecofuelmanager.ecu.ComunicadorEcu;
import br.com.galnotix.ecofuelmanager.ecu.ComunicadorEcuListener;
import br.com.galnotix.ecofuelmanager.util.appinstance.ApplicationInstanceManager;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Tarefa 0: App.main com o user.home temporario do teste (sem tela: a TelaPrincipal nao abre).
 */
class AppTest {

    static {
        // App.main consulta o host de atualizacao (manuais) e a TelaPrincipal o da API: os dois vao
        // para loopback por um arquivo hosts, se o argLine ainda nao der um.
        if (System.getProperty("jdk.net.hosts.file") == null) {
            try {
                Path hosts = Files.createTempFile("hosts", ".txt");
                Files.writeString(hosts, "127.0.0.1 " + URI.create(VerificaVersao.URL_SERVER).getHost() + " "
                        + URI.create(BaseApi.URL_BASE).getHost() + "\n");
                System.setProperty("jdk.net.hosts.file", hosts.toString());
            } catch (IOException e) {
                throw new ExceptionInInitializerError(e);
            }
        }
    }

    @Test
    void inicioCriaConfiguracaoEUuidERecusaSegundaInstancia() throws Exception {
        List<ComunicadorEcuListener> ouvintesAntes = new ArrayList<>(ComunicadorEcu.getCurrentInstance().getListeners());
        App.main(new String[0]);

        File arqDevice = new File(new File(System.getProperty("user.home"), ".wogenecofuelmanager"), "config_device.dat");
        assertTrue(arqDevice.isFile());
        // Lido de volta do arquivo cifrado: um arquivo ilegivel geraria outro uuid a cada leitura.
        String uuid = ConfigDeviceManager.getDeviceUuid();
        assertEquals(24, uuid.length());
        assertEquals(uuid, ConfigDeviceManager.getDeviceUuid());

        CountDownLatch avisada = new CountDownLatch(1);
        ApplicationInstanceManager.setApplicationInstanceListener(avisada::countDown);
        assertFalse(ApplicationInstanceManager.registerInstance());
        assertTrue(avisada.await(5, TimeUnit.SECONDS), "a instancia aberta deve ser avisada");

        // A TelaPrincipal (que falha sem tela) termina aqui; os ouvintes da ECU que seus paineis
        // deixaram saem, para nao reagir nos testes seguintes da mesma JVM.
        SwingUtilities.invokeAndWait(() -> { });
        ComunicadorEcu.getCurrentInstance().getListeners().retainAll(ouvintesAntes);
    }
}
