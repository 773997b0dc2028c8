/*
 * Stores an integer divided by 10 in one unsigned byte and multiplies it back by 10 on read, so
 * readable values are 0 to 2550 in steps of 10.
 */
package br.com.galnotix.ecofuelmanager.data.converter;

import br.com.galnotix.ecofuelmanager.data.DescricaoItemMapa;

public class Int10Converter implements Converter{
    private static final int INCREMENTO = 10;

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
        // Integer division truncates, so 127 is written as 12 and reads back as 120.
        mapa[pos] = (byte)(intValue / INCREMENTO);
    }

    @Override
    public boolean equals(Object oldValue, Object newValue) {
        final int oldInt = (Integer)oldValue;
        final int newInt = (Integer)newValue;
        return oldInt == newInt;
    }
}
