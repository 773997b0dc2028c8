/*
 * Converts one unsigned byte of the map buffer to an integer in steps of 5 and back. The byte sits
 * at the description's position plus the index, so raw values give 0 to 1275.
 */
package br.com.galnotix.ecofuelmanager.data.converter;

import br.com.galnotix.ecofuelmanager.data.DescricaoItemMapa;

public class OperacaoAcimaConverter implements Converter {

    private static final int INCREMENTO = 5;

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
        // Integer division truncates, so 37 is stored as 7 and reads back as 35.
        mapa[pos] = (byte) (intValue / INCREMENTO);
    }

    @Override
    public boolean equals(Object oldValue, Object newValue) {
        int oldInt = (Integer) oldValue;
        int newInt = (Integer) newValue;
        return oldInt == newInt;
    }
}
