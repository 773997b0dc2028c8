/*
 * Stores a two-decimal value in one unsigned byte as hundredths, giving 0.00 to 2.55. get and
 * equals both round to two places, so a value that was read back compares equal to its stored
 * form.
 */
package br.com.galnotix.ecofuelmanager.data.converter;

import br.com.galnotix.ecofuelmanager.data.DescricaoItemMapa;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class SondaWideConverter implements Converter {

    @Override
    public Object get(byte[] mapa, DescricaoItemMapa descricao, int index) {
        int pos = descricao.getPosicao() + index;
        int intValue = mapa[pos] & 0xFF;
        // Raw 147 becomes 1.47.
        double dlbValue = ((double)intValue) / 100;
        return round(dlbValue);
    }

    @Override
    public void set(byte[] mapa, DescricaoItemMapa descricao, Object valor, int index) {
        int pos = descricao.getPosicao() + index;
        double dlbValue = (Double) valor;
        // Rounding instead of truncating keeps a product such as 146.9999 from being stored as
        // 146.
        int intValue = (int) Math.round(dlbValue * 100);
        mapa[pos] = (byte) intValue;
    }

    @Override
    public boolean equals(Object oldValue, Object newValue) {
        double oldDouble = (Double) oldValue;
        double newDouble = (Double) newValue;
        // Rounding both sides first makes values that differ only below a hundredth compare as
        // equal.
        oldDouble = round(oldDouble);
        newDouble = round(newDouble);
        return oldDouble == newDouble;
    }
    private double round(double valor) {
        // Two places here, matching the hundredths resolution of the stored byte.
        return new BigDecimal(valor).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }
}
