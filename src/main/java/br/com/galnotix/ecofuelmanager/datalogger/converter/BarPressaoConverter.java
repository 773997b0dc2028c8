/*
 * Takes the first byte as unsigned, divides it by ten and rounds to two decimals, so raw 37 gives
 * 3.7 and results span 0 to 25.5.
 */
package br.com.galnotix.ecofuelmanager.datalogger.converter;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class BarPressaoConverter implements IDataloggerConverter {
    private Int8Converter int8Converter = new Int8Converter();

    @Override
    public float convert(final byte[] bytes) {
    	int valor = (int) this.int8Converter.convert(bytes);
    	return round(valor / 10f);
    }
    
	private float round(final float valor) {
		return new BigDecimal(valor).setScale(2, RoundingMode.HALF_UP).floatValue();
	}		
}
