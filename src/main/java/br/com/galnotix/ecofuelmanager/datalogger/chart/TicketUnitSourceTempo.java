package br.com.galnotix.ecofuelmanager.datalogger.chart;

import java.io.Serializable;
import java.text.DecimalFormat;

import org.jfree.chart.axis.NumberTickUnit;
import org.jfree.chart.axis.TickUnit;
import org.jfree.chart.axis.TickUnitSource;

/**
 * Unidades do eixo de tempo sempre multiplas da fracao de tempo de uma amostra, na sequencia
 * 1, 2, 5, 10, 20, 50... vezes a fracao, para que cada marca caia sobre uma amostra
 */
public class TicketUnitSourceTempo implements TickUnitSource, Serializable {

    private static final int[] MULTIPLOS = {1, 2, 5};
    /**
     * Limite da sequencia (fracao * 10^20), so para um tamanho infinito nao travar a busca
     */
    private static final int MAX_UNIDADES = 60;

    private float fracaoTempo;
    private DecimalFormat formato = new DecimalFormat("#,##0.00");

    /**
     * @param fracaoTempo   Tempo de uma amostra em segundos
     */
    public TicketUnitSourceTempo(float fracaoTempo) {
        this.fracaoTempo = fracaoTempo;
    }

    @Override
    public TickUnit getLargerTickUnit(TickUnit unit) {
        // Unidades vizinhas diferem pelo menos 2 vezes, entao 1% acima ja pega a proxima
        return getCeilingTickUnit(unit.getSize() * 1.01);
    }

    @Override
    public TickUnit getCeilingTickUnit(TickUnit unit) {
        return getCeilingTickUnit(unit.getSize());
    }

    @Override
    public TickUnit getCeilingTickUnit(double size) {
        int i = 0;
        while (i < MAX_UNIDADES && getTamanho(i) < size) {
            i++;
        }
        return new NumberTickUnit(getTamanho(i), formato);
    }

    private double getTamanho(int i) {
        return fracaoTempo * MULTIPLOS[i % MULTIPLOS.length] * Math.pow(10, i / MULTIPLOS.length);
    }
}
