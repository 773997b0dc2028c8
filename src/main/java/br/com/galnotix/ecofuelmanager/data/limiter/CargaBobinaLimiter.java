/*
 * Builds a fixed list of eleven RPM breakpoints from 0 to 12000. Each value goes to LimiterItem
 * with its formatted text and its running index. Both list getters return the same internal list.
 */
package br.com.galnotix.ecofuelmanager.data.limiter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class CargaBobinaLimiter implements LimiterBase {

    private List<LimiterItem> itens = new ArrayList<LimiterItem>();

    public CargaBobinaLimiter() {
        // "#,##0" groups thousands with the default locale's separator and shows no decimals, so
        // 12000 becomes "12,000" in an English locale.
        DecimalFormat rpmFormat = new DecimalFormat("#,##0");
        int[] rpms = new int[] { 0, 250, 500, 750, 1000, 1500, 2000, 4000, 6000, 9000, 12000 };
        int index = 0;
        for (int rpm : rpms) {
            itens.add(new LimiterItem(rpm, rpmFormat.format(rpm), index++));
        }
    }

    @Override
    public List<LimiterItem> getItens() {
        return itens;
    }

    @Override
    public List<LimiterItem> getTodosItens() {
        return itens;
    }

    @Override
    public int findLimitPosition(double limiteMapa) {
        // Ignores limiteMapa and returns the last index, 10 for the eleven items.
        return itens.size() - 1;
    }

    @Override
    public int getFinalPosition() {
        return itens.size() - 1;
    }

}
