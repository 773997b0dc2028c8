/*
 * Stores a signed correction as an unsigned byte offset by 100, in steps of 5. Raw 100 means 0,
 * raw 0 means -500 and raw 255 means 775.
 */
package br.com.galnotix.ecofuelmanager.data.converter;

import br.com.galnotix.ecofuelmanager.data.DescricaoItemMapa;

public class SondaNarrowCorrecaoConverter implements Converter {

    @Override
    public Object get(byte[] mapa, DescricaoItemMapa descricao, int index) {
        int pos = descricao.getPosicao() + index;
        int valor = mapa[pos] & 0xFF;
        return (valor - 100) * 5;
    }

    @Override
    public void set(byte[] mapa, DescricaoItemMapa descricao, Object valor, int index) {
        int pos = descricao.getPosicao() + index;
        int intValue = ((Integer)valor).intValue();
        // Divides before adding the offset, so -25 gives -5 and is stored as 95; -27 also
        // truncates toward zero to -5.
        intValue /= 5;
        intValue += 100;
        mapa[pos] = (byte) intValue;
    }

    @Override
    public boolean equals(Object oldValue, Object newValue) {
        int oldInt = (Integer) oldValue;
        int newInt = (Integer) newValue;
        return oldInt == newInt;
    }
}
