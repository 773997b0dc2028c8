/*
 * Polls the monitored raw value of each alert that has a memory limiter on a background thread
 * every 500 ms. Whenever that value changes, it tells every registered listener, passing whether
 * the value is now above zero. habilitaPrimeiraVez fills the shared map with zero baselines, and
 * iniciarMonitoramento resets the map and then starts a thread tagged with a generation number.
 * finalizarMonitoramento clears the flag that keeps the loop running, and the polling loop and the
 * reset both use the map under the instance lock.
 */
package br.com.galnotix.ecofuelmanager.gui.alertas.memorialimitadores;

import br.com.galnotix.ecofuelmanager.gui.alertas.AlertaEnum;
import br.com.galnotix.ecofuelmanager.gui.alertas.AlertaEventListener;
import br.com.galnotix.ecofuelmanager.gui.monitoramento.data.MotorMonitor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MotorMemoriaLimitador {

    private final List<AlertaEventListener> listeners = new ArrayList<>();

    private static MotorMemoriaLimitador instance;

    private volatile boolean monitorar;
    private volatile int geracao;
    private boolean primeiraVezExecutando;

    private Map<AlertaEnum, Integer> mapa = new HashMap<>();

    private MotorMemoriaLimitador() {
    }

    public static MotorMemoriaLimitador getInstance() {
        if (instance == null) {
            instance = new MotorMemoriaLimitador();
        }
        return instance;
    }

    public synchronized void habilitaPrimeiraVez() {
        try {
            primeiraVezExecutando = true;
            mapa.clear();
            for (AlertaEnum alerta : AlertaEnum.values()) {
                if (alerta.getMemoriaLimitador() != null) {
                    mapa.put(alerta, 0);
                }
            }
        } finally {
            primeiraVezExecutando = false;
        }
    }

    public void iniciarMonitoramento() {
        if (monitorar) {
            return;
        }
        monitorar = true;
        // Each start increments the generation, so a thread left from an earlier start exits at
        // its next loop check, even when monitoring is stopped and restarted within one sleep.
        final int minhaGeracao = ++geracao;
        habilitaPrimeiraVez();

        new Thread(() -> {
            try {
                MotorMonitor motorMonitor = MotorMonitor.getInstance();

                while (monitorar && geracao == minhaGeracao) {

                    if (!primeiraVezExecutando) {
                        synchronized (MotorMemoriaLimitador.this) {

                            for (AlertaEnum alerta : mapa.keySet()) {
                                // The raw value is cast through Float and truncated to int, so 2.7
                                // becomes 2 and 0.4 becomes 0. Against the zero baseline, a first
                                // reading of 3 fires one event with true, and a reading of 0 fires
                                // none.
                                int valorMonitoramento = (int) (float) (Float) motorMonitor.getRaw(alerta.getMemoriaLimitador());
                                if (valorMonitoramento != mapa.get(alerta)) {
                                    mapa.put(alerta, valorMonitoramento);
                                    for (AlertaEventListener listener : listeners) {
                                        listener.eventoTransicao(alerta, valorMonitoramento > 0);
                                    }
                                }
                            }
                        }
                    }

                    Thread.sleep(500);
                }
            } catch (Exception ex) {
                // Any exception, including one thrown by a listener, ends this thread. monitorar
                // is cleared afterwards, so iniciarMonitoramento can start it again.
                monitorar = false;
                ex.printStackTrace();
            }
        }, "MonitMemoriaLimit").start();
    }

    public void finalizarMonitoramento() {
        monitorar = false;
    }

    public List<AlertaEventListener> getListeners() {
        return listeners;
    }
}
