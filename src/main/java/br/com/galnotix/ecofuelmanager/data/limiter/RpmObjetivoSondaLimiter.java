/*
 * Builds eighteen RPM values in four runs, each with its own step, labelled with grouped
 * thousands. getItens copies the list and getTodosItens returns it directly; both position queries
 * return index 17.
 */
package br.com.galnotix.ecofuelmanager.data.limiter;

import java.util.ArrayList;
import java.util.List;

public class RpmObjetivoSondaLimiter implements LimiterBase {

    private List<LimiterItem> itens = new ArrayList<LimiterItem>();

    public RpmObjetivoSondaLimiter() {
        // One counter runs on across all four loops, so indices go from 0 to 17 without
        // restarting. The runs hold 6, 6, 2 and 4 items; the step of 400 from 3000 yields only
        // 3000 and 3400.
        int index = 0;
        // De 400 até 1400
        for (int rpm = 400; rpm <= 1400; rpm += 200) {
            // "%,d" uses the default locale's grouping, so 1400 becomes "1,400" in an English
            // locale.
            itens.add(new LimiterItem(rpm, String.format("%,d", rpm), index++));
        }
        // De 1500 até 2000
        for (int rpm = 1500; rpm <= 2000; rpm += 100) {
            itens.add(new LimiterItem(rpm, String.format("%,d", rpm), index++));
        }
        // De 3000 até 3400
        for (int rpm = 3000; rpm <= 3400; rpm += 400) {
            itens.add(new LimiterItem(rpm, String.format("%,d", rpm), index++));
        }
        // De 3500 até 3800
        for (int rpm = 3500; rpm <= 3800; rpm += 100) {
            itens.add(new LimiterItem(rpm, String.format("%,d", rpm), index++));
        }
    }

    @Override
    public List<LimiterItem> getItens() {
        return new ArrayList<LimiterItem>(itens);
    }

    @Override
    public List<LimiterItem> getTodosItens() {
        return itens;
    }

    @Override
    public int findLimitPosition(double limiteMapa) {
        return itens.size() - 1;
    }

    @Override
    public int getFinalPosition() {
        return itens.size() - 1;
    }

}
