/*
 * Builds thirteen signed offsets from -180 to +180 in steps of 30. getItens copies the list and
 * getTodosItens returns it directly; both position queries return index 12.
 */
package br.com.galnotix.ecofuelmanager.data.limiter;

import java.util.ArrayList;
import java.util.List;

public class RpmLimiter implements LimiterBase {

    private List<LimiterItem> itens = new ArrayList<LimiterItem>();

    public RpmLimiter() {
        int index = 0;
        for (int rpm = -180; rpm <= 180; rpm += 30) {
            // "%+,d" always prints a sign, so 0 shows as "+0" and 30 as "+30".
            itens.add(new LimiterItem(rpm, String.format("%+,d", rpm), index++));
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
