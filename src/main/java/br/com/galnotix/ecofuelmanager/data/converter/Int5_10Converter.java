/*
 * Turns a byte into a 0 or 1 switch: stored 10 reads as 1 and any other byte reads as 0, while
 * writing 1 stores 10 and any other integer stores 5.
 */
package br.com.galnotix.ecofuelmanager.data.converter;

import br.com.galnotix.ecofuelmanager.data.DescricaoItemMapa;

public class Int5_10Converter implements Converter {
    @Override
    public Object get(byte[] mapa, DescricaoItemMapa descricao, int indexParcela) {
        final int pos = descricao.getPosicao() + indexParcela;
        final int intValue = mapa[pos] & 0xff;
        // Example: a stored 7 also reads as 0, and writing that 0 back then stores 5.
        return intValue == 10 ? 1 : 0;
    }

    @Override
    public void set(byte[] mapa, DescricaoItemMapa descricao, Object valor, int index) {
        final int intValor = (Integer) valor;
        final int pos = descricao.getPosicao() + index;
        mapa[pos] = (byte)(intValor == 1 ? 10 : 5);
    }

    @Override
    public boolean equals(Object oldValue, Object newValue) {
        int oldInt = (Integer)oldValue;
        int newInt = (Integer)newValue;
        return oldInt == newInt;
    }
}
