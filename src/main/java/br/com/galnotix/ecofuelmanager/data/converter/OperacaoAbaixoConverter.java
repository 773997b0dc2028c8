/*
 * Stores an integer divided by -5 in one unsigned byte and multiplies it by -5 on read, giving 0
 * down to -1275 in steps of 5.
 */
package br.com.galnotix.ecofuelmanager.data.converter;

import br.com.galnotix.ecofuelmanager.data.DescricaoItemMapa;

public class OperacaoAbaixoConverter implements Converter{
    private static final int INCREMENTO = -5;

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
        // Java division truncates toward zero: -23 becomes 4 and reads back as -20.
        mapa[pos] = (byte)(intValue / INCREMENTO);
    }

    @Override
    public boolean equals(Object oldValue, Object newValue) {
        final int oldInt = (Integer)oldValue;
        final int newInt = (Integer)newValue;
        return oldInt == newInt;
    }
}
