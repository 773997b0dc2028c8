/*
 * Decodes a field with Int16Converter, truncates it to an int, divides by 100 and rounds to two
 * decimals half-up, so 6002 becomes 60.02.
 */
package br.com.galnotix.ecofuelmanager.gui.monitoramento.data.converter;

import br.com.galnotix.ecofuelmanager.datalogger.converter.IDataloggerConverter;
import br.com.galnotix.ecofuelmanager.datalogger.converter.Int16Converter;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class PowerFrequenciaConverter implements IDataloggerConverter {
	
	private final Int16Converter int16Converter = new Int16Converter();

	@Override
	public float convert(byte[] bytes) {
		int valor = (int) int16Converter.convert(bytes);

		// The float literal 100f keeps the hundredths that int division would drop.
		return round(valor / 100f);
	}
	
	private float round(float valor) {
		BigDecimal bigDecimal = new BigDecimal(valor)
				.setScale(2, RoundingMode.HALF_UP);
		
		return bigDecimal.floatValue();
	}

}
