/*
 * Scales one unsigned byte by 5 in both directions, so raw values give 0 to 1275. Equality is
 * plain integer comparison.
 */
package br.com.galnotix.ecofuelmanager.data.converter;

import br.com.galnotix.ecofuelmanager.data.DescricaoItemMapa;

public class SondaNarrowConverter implements Converter {

    @Override
    public Object get(byte[] mapa, DescricaoItemMapa descricao, int index) {
        int pos = descricao.getPosicao() + index;
        int valor = mapa[pos] & 0xFF;
        return valor * 5;
    }

    @Override
    public void set(byte[] mapa, DescricaoItemMapa descricao, Object valor, int index) {
        int pos = descricao.getPosicao() + index;
        int intValue = ((Integer)valor).intValue();
        // Division truncates, so 453 is stored as 90 and reads back as 450.
        intValue /= 5;
        mapa[pos] = (byte) intValue;
    }

    @Override
    public boolean equals(Object oldValue, Object newValue) {
        int oldInt = (Integer) oldValue;
        int newInt = (Integer) newValue;
        return oldInt == newInt;
    }
}
