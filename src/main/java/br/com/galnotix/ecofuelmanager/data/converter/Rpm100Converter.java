/*
 * Stores rpm in one unsigned byte at a resolution of 100, so raw values cover 0 to 25500. Equality
 * is plain integer comparison.
 */
package br.com.galnotix.ecofuelmanager.data.converter;

import br.com.galnotix.ecofuelmanager.data.DescricaoItemMapa;

public class Rpm100Converter implements Converter {

    private static final int INCREMENTO = 100;

    @Override
    public Object get(byte[] mapa, DescricaoItemMapa descricao, int index) {
        int pos = descricao.getPosicao() + index;
        int valor = mapa[pos] & 0xFF;
        return valor * INCREMENTO;
    }

    @Override
    public void set(byte[] mapa, DescricaoItemMapa descricao, Object valor, int index) {
        int intValue = (Integer) valor;
        int pos = descricao.getPosicao() + index;
        // Division truncates, so 1450 is stored as 14 and reads back as 1400.
        mapa[pos] = (byte) (intValue / INCREMENTO);
    }

    @Override
    public boolean equals(Object oldValue, Object newValue) {
        int oldInt = (Integer) oldValue;
        int newInt = (Integer) newValue;
        return oldInt == newInt;
    }
}
