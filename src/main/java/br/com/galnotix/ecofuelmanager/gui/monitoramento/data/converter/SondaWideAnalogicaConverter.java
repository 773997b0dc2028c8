/*
 * Decodes a field with Int16Converter, truncates it to an int, divides by 1000 and rounds to three
 * decimals half-up, so 850 becomes 0.85 and 1234 becomes 1.234.
 */
package br.com.galnotix.ecofuelmanager.gui.monitoramento.data.converter;

import br.com.galnotix.ecofuelmanager.datalogger.converter.IDataloggerConverter;
import br.com.galnotix.ecofuelmanager.datalogger.converter.Int16Converter;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class SondaWideAnalogicaConverter implements IDataloggerConverter {
	
	private Int16Converter int16Converter = new Int16Converter();

	@Override
	public float convert(byte[] bytes) {
		int valor = (int) int16Converter.convert(bytes);
		
		return round(valor / 1000f);
	}
	
	/**
	 * Three places match the thousandths from the division, so rounding only clears float error.
	 */
	private float round(float valor) {
		BigDecimal bigDecimal = new BigDecimal(valor)
				.setScale(3, RoundingMode.HALF_UP);
		
		return bigDecimal.floatValue();
	}

}
