/*
 * Contract shared by the limiters: two item-list getters and two index queries over those items.
 */
package br.com.galnotix.ecofuelmanager.data.limiter;

import java.util.List;

public interface LimiterBase {

    public List<LimiterItem> getItens();

    public List<LimiterItem> getTodosItens();

    public int findLimitPosition(double limiteMapa);

    public int getFinalPosition();

}
