/*
 * Stores a falling-rpm rate as an unsigned byte multiplied by -10, so decoded values run from 0
 * down to -2550. Equality is plain integer comparison.
 */
package br.com.galnotix.ecofuelmanager.data.converter;

import br.com.galnotix.ecofuelmanager.data.DescricaoItemMapa;

public class RpmVelocidadeQuedaConverter implements Converter {

    /**
     * The negative step makes every decoded value zero or below.
     */
    private static final int INCREMENTO = -10;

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
        // Integer division truncates toward zero, so -35 is stored as 3 and reads back as -30.
        mapa[pos] = (byte) (intValue / INCREMENTO);
    }

    @Override
    public boolean equals(Object oldValue, Object newValue) {
        int oldInt = (Integer) oldValue;
        int newInt = (Integer) newValue;
        return oldInt == newInt;
    }
}
