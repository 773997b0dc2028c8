/*
 * Decodes a field with Int16Converter, truncates it to an int, divides by 100 and rounds to two
 * decimals half-up, so 125 becomes 1.25 and 80 becomes 0.8.
 */
package br.com.galnotix.ecofuelmanager.gui.monitoramento.data.converter;

import br.com.galnotix.ecofuelmanager.datalogger.converter.IDataloggerConverter;
import br.com.galnotix.ecofuelmanager.datalogger.converter.Int16Converter;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class BarBoostObjetivoConverter implements IDataloggerConverter {
	
	private Int16Converter int16Converter = new Int16Converter();

	@Override
	public float convert(byte[] bytes) {
		int valor = (int) int16Converter.convert(bytes);
		
		return round(valor / 100f);
	}
	
	/**
	 * The BigDecimal is built from the float's exact binary value, cut to two places and turned
	 * back into a float.
	 */
	private float round(float valor) {
		BigDecimal bigDecimal = new BigDecimal(valor)
				.setScale(2, RoundingMode.HALF_UP);
		
		return bigDecimal.floatValue();
	}

}
