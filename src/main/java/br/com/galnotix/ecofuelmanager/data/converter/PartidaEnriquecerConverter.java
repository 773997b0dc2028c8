/*
 * Maps one unsigned byte to a non-negative decimal in steps of 0.5 and back. Both reading and
 * comparing round to one decimal place, so get and equals agree on the same grid.
 */
package br.com.galnotix.ecofuelmanager.data.converter;

import br.com.galnotix.ecofuelmanager.data.DescricaoItemMapa;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class PartidaEnriquecerConverter implements Converter {

    @Override
    public Object get(byte[] mapa, DescricaoItemMapa descricao, int index) {
        int pos = descricao.getPosicao() + index;
        int valor = mapa[pos] & 0xFF;
        // A raw byte of 7 gives 7 * 0.5 = 3.5, and raw 255 gives 127.5.
        return round(valor * 0.5);
    }

    @Override
    public void set(byte[] mapa, DescricaoItemMapa descricao, Object valor, int index) {
        int pos = descricao.getPosicao() + index;
        double dlbValue = (Double) valor;
        // Dividing by 0.5 restores the raw count, so 3.5 becomes 7; Math.round absorbs small
        // binary error before the cast.
        int intValue = (int) Math.round(dlbValue / 0.5);
        mapa[pos] = (byte) intValue;
    }

    @Override
    public boolean equals(Object oldValue, Object newValue) {
        double oldDouble = (Double) oldValue;
        double newDouble = (Double) newValue;
        // Rounding both sides first makes values that differ only below a tenth compare as equal.
        oldDouble = round(oldDouble);
        newDouble = round(newDouble);
        return oldDouble == newDouble;
    }

    private double round(double valor) {
        // BigDecimal(double) takes the exact binary value, then HALF_UP rounds it to one place.
        return new BigDecimal(valor).setScale(1, RoundingMode.HALF_UP).doubleValue();
    }

}
