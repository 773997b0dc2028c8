/*
 * Checks the USB path end to end. It opens a cloud account in a temporary folder and plugs the
 * simulated remote unit. It then waits for the ECU scan to report a connection through a priority
 * listener. Finally it checks that the remote communicator uses the serial link and that the GAS
 * map it reads starts with the bytes of a bundled resource.
 */
package br.com.galnotix.ecofuelmanager.remoto;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import br.com.galnotix.ecofuelmanager.api.ContaNaNuvem;
import br.com.galnotix.ecofuelmanager.data.ModuloCan;
import br.com.galnotix.ecofuelmanager.ecu.ComunicadorEcu;
import br.com.galnotix.ecofuelmanager.ecu.ComunicadorEcuListener;
import br.com.galnotix.ecofuelmanager.ecu.TipoConexaoEcu;
import br.com.galnotix.ecofuelmanager.remoto.conexao.TipoIpEnum;

import java.io.InputStream;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.api.ServidorApi;
import stubs.ecu.EcuSimulada;

/**
 * Com a conta aberta e a unidade no catalogo, a unidade remota plugada no USB (stubs.ecu, 0x303A:0x4001)
 * e achada pela varredura de ComunicadorEcu, que conecta pelo cabo ('D', 'U', app/loginunit, 'U') na porta serial
 * do jSerialComm substituto; o mapa e lido por ela.
 */
public class ConexaoPeloCaboTest {

    @Test
    public void conectaPeloCaboELeOMapa(@TempDir Path dir) throws Exception {
        // The account is opened with a null second argument, unlike the internet test, which
        // passes the stub's address; the returned server is closed at the end.
        ServidorApi servidor = ContaNaNuvem.entrar(dir, null);
        EcuSimulada.plugarUnidadeRemota();
        // Listener callbacks may arrive on another thread, so a blocking queue hands the events to
        // the test thread.
        BlockingQueue<String> eventos = new LinkedBlockingQueue<>();
        ComunicadorEcu.getCurrentInstance().setListenerPrioritario(new ComunicadorEcuListener() {
            @Override
            public void dispositivoConectado(TipoConexaoEcu tipo) {
                eventos.add("conectado");
            }

            @Override
            public void dispositivoDesconectado(TipoConexaoEcu tipo) {
                eventos.add("desconectado");
            }
        });
        // Waits up to 60 seconds for the first event, which must be a connection; a timeout
        // returns null and fails the assertion.
        assertEquals("conectado", eventos.poll(60, TimeUnit.SECONDS));

        ComunicadorRemoto comunicador = ComunicadorRemoto.getCurrentInstance();
        assertEquals(TipoIpEnum.USB_SERIAL, comunicador.getTipoIp());
        byte[] fabrica;
        // Only the first 256 bytes are compared: readNBytes stops at 256 or at the end of the
        // resource, and Arrays.copyOf cuts the map read from the unit to 256 or pads it with
        // zeros.
        try (InputStream in = getClass().getResourceAsStream("/mapa_novo_gas.bin")) {
            fabrica = in.readNBytes(256);
        }
        assertArrayEquals(fabrica, Arrays.copyOf(comunicador.lerMapaEcoFuel(ModuloCan.GAS.getId()), 256));

        // Clears the connected flag on the shared singleton so later tests in the same JVM start
        // disconnected.
        comunicador.setIotConectado(false);
        ContaNaNuvem.sair(servidor);
    }
}
