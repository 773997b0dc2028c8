/*
 * Builds fourteen steps from 0 to 130 in tens, labelled as plain integers and numbered in order.
 * getItens returns a copy, getTodosItens returns the internal list, and both position queries
 * return index 13.
 */
package br.com.galnotix.ecofuelmanager.data.limiter;

import java.util.ArrayList;
import java.util.List;

public class PotenciaEletricaLimiter implements LimiterBase {

    private final List<LimiterItem> itens = new ArrayList<LimiterItem>();

    public PotenciaEletricaLimiter() {
        int index = 0;
        for (int porc = 0; porc <= 130; porc += 10) {
            itens.add(new LimiterItem(porc, String.valueOf(porc), index++));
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
