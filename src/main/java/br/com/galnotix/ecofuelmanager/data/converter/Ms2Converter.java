/*
 * Stores an integer halved in one unsigned byte and doubles it on read, so readable values are
 * even numbers from 0 to 510.
 */
package br.com.galnotix.ecofuelmanager.data.converter;

import br.com.galnotix.ecofuelmanager.data.DescricaoItemMapa;

public class Ms2Converter implements Converter{
    private static final int INCREMENTO = 2;

    @Override
    public Object get(byte[] mapa, DescricaoItemMapa descricao, int index) {
        final int pos = descricao.getPosicao() + index;
        final int valor = mapa[pos] & 0xff;
        return valor * INCREMENTO;
    }

    @Override
    public void set(byte[] mapa, DescricaoItemMapa descricao, Object valor, int index) {
        final int intValue = (Integer)valor;
        final int pos = descricao.getPosicao() + index;
        // Odd values lose their remainder: 7 is written as 3 and reads back as 6.
        mapa[pos] = (byte)(intValue / INCREMENTO);
    }

    @Override
    public boolean equals(Object oldValue, Object newValue) {
        final int oldInt = (Integer)oldValue;
        final int newInt = (Integer)newValue;
        return oldInt == newInt;
    }
}
