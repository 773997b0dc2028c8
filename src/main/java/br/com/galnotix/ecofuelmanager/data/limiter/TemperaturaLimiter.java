/*
 * Builds six steps from 10 to 110 in twenties, labelled as plain integers and numbered in order.
 * getItens copies the list, getTodosItens returns the internal one, and both position queries
 * return index 5.
 */
package br.com.galnotix.ecofuelmanager.data.limiter;

import java.util.ArrayList;
import java.util.List;

public class TemperaturaLimiter implements LimiterBase {

    private List<LimiterItem> itens = new ArrayList<LimiterItem>();

    public TemperaturaLimiter() {
        int index = 0;
        for (int graus = 10; graus <= 110; graus += 20) {
            itens.add(new LimiterItem(graus, String.valueOf(graus), index++));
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
