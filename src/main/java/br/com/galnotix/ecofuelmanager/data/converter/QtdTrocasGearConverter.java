/*
 * Shifts the value from the parent 8-bit converter up by one on read and down by one on write. A
 * stored 0 therefore reads as 1, and writing 1 stores 0.
 */
package br.com.galnotix.ecofuelmanager.data.converter;

import br.com.galnotix.ecofuelmanager.data.DescricaoItemMapa;

public class QtdTrocasGearConverter extends Int8Converter {

    @Override
    public Object get(byte[] mapa, DescricaoItemMapa descricao, int index) {
        int value = (Integer) super.get(mapa, descricao, index);
        return value + 1;
    }

    @Override
    public void set(byte[] mapa, DescricaoItemMapa descricao, Object valor, int index) {
        int intValue = (Integer) valor;
        // Undoes the +1 from get before delegating the write.
        intValue --;
        super.set(mapa, descricao, intValue, index);
    }
}
