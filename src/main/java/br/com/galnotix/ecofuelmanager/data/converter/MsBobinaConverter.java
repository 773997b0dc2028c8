/*
 * Converts a byte to a decimal whose step depends on the element index: 0.20 for element 0, 0.10
 * for element 1 and 0.05 for every later one. get multiplies and rounds to two decimals, and set
 * reverses it.
 */
package br.com.galnotix.ecofuelmanager.data.converter;

import br.com.galnotix.ecofuelmanager.data.DescricaoItemMapa;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class MsBobinaConverter implements Converter {

    @Override
    public Object get(byte[] mapa, DescricaoItemMapa descricao, int index) {
        final int pos = descricao.getPosicao() + index;
        final int intValue = mapa[pos] & 0xff;
        final int incremento;
        // incremento is in hundredths. Example: element 0 with byte 10 gives 10 * 20 / 100 = 2.00.
        if (index == 0) incremento = 20;
        else if (index == 1) incremento = 10;
        else incremento = 5;
        final double dlbValue = (intValue * incremento / 100.0);
        return round(dlbValue);
    }

    @Override
    public void set(byte[] mapa, DescricaoItemMapa descricao, Object valor, int index) {
        final int pos = descricao.getPosicao() + index;
        final double valorDbl = (Double) valor;
        int intValue = (int) Math.round(valorDbl * 100.0);
        final int incremento;
        if (index == 0) incremento = 20;
        else if (index == 1) incremento = 10;
        else incremento = 5;

        // Integer division truncates to the step below. Example: element 2 with 0.33 gives 33 / 5
        // = 6, which reads back as 0.30.
        intValue /= incremento;

        mapa[pos] = (byte)intValue;
    }

    @Override
    public boolean equals(Object oldValue, Object newValue) {
        double oldDouble = (Double)oldValue;
        double newDouble = (Double)newValue;
        oldDouble = round(oldDouble);
        newDouble = round(newDouble);
        return oldDouble == newDouble;
    }

    private double round(double valor) {
        return new BigDecimal(valor).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }
}
