/*
 * Doubles the unsigned first byte and divides by 100 with two decimals, so results span 0 to 5.1
 * and raw 200 gives 4.0.
 */
package br.com.galnotix.ecofuelmanager.datalogger.converter;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class PowergearTensaoConverter implements IDataloggerConverter {
	private Int8Converter int8Converter = new Int8Converter();

	@Override
	public float convert(final byte[] bytes) {
		int valor = (int) this.int8Converter.convert(bytes);
		return round((valor * 2)/100f);
	}
	   
	private float round(final float valor) {
		return new BigDecimal(valor).setScale(2, RoundingMode.HALF_UP).floatValue();
	}	
}
