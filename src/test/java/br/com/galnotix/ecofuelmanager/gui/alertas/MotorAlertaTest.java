package br.com.galnotix.ecofuelmanager.gui.alertas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.galnotix.ecofuelmanager.ecu.ComunicadorEcu;
import br.com.galnotix.ecofuelmanager.gui.alertas.mapaalerta.MapaAlertaEnum;
import br.com.galnotix.ecofuelmanager.gui.monitoramento.data.MotorMonitor;
import br.com.galnotix.ecofuelmanager.gui.principal.TelaPrincipal;

import java.lang.reflect.Field;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import stubs.ecu.EcuSimulada;

/**
 * Os alertas da ECU (?A0) sao lidos enquanto o monitoramento principal roda, em qualquer ordem
 * de abas. Cada troca de aba para a leitura do Painel Controlador (PainelControladorPanel.finalizarLeitura),
 * que nao para o motor de alertas do monitoramento principal.
 */
public class MotorAlertaTest {

    @Test
    public void alertasSeguemOMonitoramentoPrincipalNasTrocasDeAba() throws Exception {
        EcuSimulada.plugar(new EcuSimulada(false, "0000"));
        ComunicadorEcu comunicador = ComunicadorEcu.getCurrentInstance();
        for (int i = 0; i < 100 && !comunicador.isEcuConectada(); i++) {
            Thread.sleep(200);
        }
        assertTrue(comunicador.isEcuConectada());
        Field f = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        f.setAccessible(true);
        TelaPrincipal.instance = (TelaPrincipal) f.getType().getMethod("allocateInstance", Class.class).invoke(f.get(null), TelaPrincipal.class);
        TelaPrincipal.instance.isEcuConectada = true;

        BlockingQueue<String> eventos = new LinkedBlockingQueue<>();
        MotorAlerta.getInstance().getListeners().add(new AlertaEventListener() {
            @Override
            public void eventoTransicao(AlertaEnum alerta, boolean novoValor) {
                eventos.add(alerta + " " + novoValor);
            }

            @Override
            public void eventoLimpar() {
            }
        });

        // aba ECU -> Monitoramento: o laco do MonitoramentoPanel inicia o monitoramento a cada passo,
        // e a troca de aba para a leitura do Painel Controlador
        MotorMonitor monitor = MotorMonitor.getInstance();
        monitor.iniciarMonitoramento();
        MotorMonitor.getInstancePainelControlador().finalizarMonitoramento();
        monitor.iniciarMonitoramento();

        comunicador.enviarAlerta(MapaAlertaEnum.MAPA_ALERTA_IFACE_DTL_CHEIO, true);
        assertEquals("ALERTA_IFACE_DTL_CHEIO true", eventos.poll(10, TimeUnit.SECONDS));
        // OK na linha do alerta
        comunicador.enviarAlerta(MapaAlertaEnum.MAPA_ALERTA_IFACE_DTL_CHEIO, false);
        assertEquals("ALERTA_IFACE_DTL_CHEIO false", eventos.poll(10, TimeUnit.SECONDS));

        // aba Inicio: o monitoramento para, e os alertas com ele
        monitor.finalizarMonitoramento();
        Thread.sleep(1000);
        comunicador.enviarAlerta(MapaAlertaEnum.MAPA_ALERTA_IFACE_DTL_CHEIO, true);
        assertNull(eventos.poll(2, TimeUnit.SECONDS));
    }
}
