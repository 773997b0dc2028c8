/*
 * Stores rpm in one unsigned byte at a resolution of 50, so raw values cover 0 to 12750. Equality
 * is plain integer comparison.
 */
package br.com.galnotix.ecofuelmanager.data.converter;

import br.com.galnotix.ecofuelmanager.data.DescricaoItemMapa;

public class Rpm50Converter implements Converter {

    private static final int INCREMENTO = 50;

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
        // Division truncates, so 1475 is stored as 29 and reads back as 1450.
        mapa[pos] = (byte) (intValue / INCREMENTO);
    }

    @Override
    public boolean equals(Object oldValue, Object newValue) {
        int oldInt = (Integer) oldValue;
        int newInt = (Integer) newValue;
        return oldInt == newInt;
    }
}
