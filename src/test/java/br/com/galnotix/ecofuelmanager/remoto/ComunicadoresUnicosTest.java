package br.com.galnotix.ecofuelmanager.remoto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import br.com.galnotix.ecofuelmanager.ecu.ComunicadorEcu;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * ComunicadorEcu e ComunicadorRemoto se pedem um ao outro ao nascer. Pedidos ao mesmo tempo (TelaPrincipal e
 * a thread de varredura USB) tem de dar um de cada e uma so varredura: com dois, os ouvintes (TelaAberturaPanel:
 * Configurar Wi-Fi) ficam num e os eventos da conexao remota saem do outro.
 */
public class ComunicadoresUnicosTest {

    @Test
    public void pedidosAoMesmoTempoDaoUmDeCada() throws Exception {
        ComunicadorEcu[] ecu = new ComunicadorEcu[1];
        Thread outra = new Thread(() -> ecu[0] = ComunicadorEcu.getCurrentInstance());
        outra.start();
        ComunicadorRemoto remoto = ComunicadorRemoto.getCurrentInstance();
        outra.join();
        Thread.sleep(1500);
        assertSame(ecu[0], ComunicadorEcu.getCurrentInstance());
        assertSame(remoto, ComunicadorRemoto.getCurrentInstance());
        long varreduras = Thread.getAllStackTraces().values().stream()
                .filter(pilha -> Arrays.stream(pilha).anyMatch(e -> e.getClassName().equals(ComunicadorEcu.class.getName())))
                .count();
        assertEquals(1, varreduras);
    }
}
