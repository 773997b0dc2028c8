/*
 * Builds twenty-five breakpoints in three runs with different steps: -0.70 to -0.10 by 0.1, 0.00
 * to 1.00 by 0.1, and 1.20 to 2.40 by 0.2. Each is labelled with two decimals and numbered in
 * order. getItens returns a copy and getTodosItens the internal list; both position queries return
 * index 24.
 */
package br.com.galnotix.ecofuelmanager.data.limiter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class MapLimiter implements LimiterBase {

    private final List<LimiterItem> itens = new ArrayList<LimiterItem>();

    public MapLimiter() {
        int index = 0;
        for (double map = -0.70; map <= -0.10; map = round(map + .1)) {
            itens.add(new LimiterItem(map, String.format("%.2f", map), index++));
        }
        for (double map = 0.00; map <= 1.00; map = round(map + .1)) {
            itens.add(new LimiterItem(map, String.format("%.2f", map), index++));
        }
        for (double map = 1.20; map <= 2.40; map = round(map + .2)) {
            itens.add(new LimiterItem(map, String.format("%.2f", map), index++));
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

    /**
     * Rounding each step to two decimals stops binary drift from breaking the loop bounds. For
     * example, 2.20 + 0.2 gives 2.4000000000000004, which rounds to 2.40 and still passes <= 2.40.
     */
    private double round(double valor) {
        return new BigDecimal(valor).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

}
