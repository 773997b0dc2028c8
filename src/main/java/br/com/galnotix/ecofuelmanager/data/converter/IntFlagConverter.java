/*
 * Presents the boolean that FlagConverter reads and writes as the integers 1 and 0.
 */
package br.com.galnotix.ecofuelmanager.data.converter;

import br.com.galnotix.ecofuelmanager.data.DescricaoItemMapa;

public class IntFlagConverter extends FlagConverter {
    @Override
    public Object get(byte[] mapa, DescricaoItemMapa descricao, int pos) {
        // The pos argument is passed to FlagConverter unchanged.
        final boolean valor = (Boolean)super.get(mapa, descricao, pos);
        return valor ? 1 : 0;
    }

    @Override
    public void set(byte[] mapa, DescricaoItemMapa descricao, Object valor, int pos) {
        final int intValue = (Integer)valor;
        // Any nonzero value counts as true, so writing 5 reads back as 1.
        super.set(mapa, descricao, intValue != 0, pos);
    }

    @Override
    public boolean equals(Object oldValue, Object newValue) {
        final int oldInt = (Integer)oldValue;
        final int newInt = (Integer)newValue;
        return oldInt == newInt;
    }
}
