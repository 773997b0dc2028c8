/*
 * Reads the byte from Int8Converter as hundredths, giving 0.00 to 2.55, and writes a decimal back
 * rounded to the nearest hundredth.
 */
package br.com.galnotix.ecofuelmanager.data.converter;

import br.com.galnotix.ecofuelmanager.data.DescricaoItemMapa;

public class Ms001Converter extends Int8Converter {

    @Override
    public Object get(byte[] mapa, DescricaoItemMapa descricao, int index) {
        final int valor = (Integer)super.get(mapa, descricao, index);
        return valor / 100.0;
    }

    @Override
    public void set(byte[] mapa, DescricaoItemMapa descricao, Object valor, int index) {
        final double valorDouble = (Double)valor;
        // Example: 1.234 becomes 123 and reads back as 1.23.
        final int valorInt = (int) Math.round(valorDouble * 100.0);
        super.set(mapa,descricao,valorInt,index);
    }

    @Override
    public boolean equals(Object oldValue, Object newValue) {
        final double oldDouble = (Double)oldValue;
        final double newDouble = (Double)newValue;
        // Unlike set, equals compares the doubles exactly, with no rounding.
        return oldDouble == newDouble;
    }
}
