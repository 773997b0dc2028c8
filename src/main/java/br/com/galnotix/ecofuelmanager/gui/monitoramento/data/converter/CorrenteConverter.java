/*
 * Decodes a field with Int16Converter, divides it by 100 and rounds to two decimals half-up, so a
 * raw 1234 becomes 12.34.
 */
package br.com.galnotix.ecofuelmanager.gui.monitoramento.data.converter;

import br.com.galnotix.ecofuelmanager.datalogger.converter.IDataloggerConverter;
import br.com.galnotix.ecofuelmanager.datalogger.converter.Int16Converter;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class CorrenteConverter implements IDataloggerConverter {
	
	private Int16Converter int16Converter = new Int16Converter();

	@Override
	public float convert(byte[] bytes) {
		float valor = int16Converter.convert(bytes);
		
		// The literal 100 is widened to float because valor is a float, so the hundredths are
		// kept.
		return round(valor / 100);
	}
	
	private float round(float valor) {
		BigDecimal bigDecimal = new BigDecimal(valor)
				.setScale(2, RoundingMode.HALF_UP);
		
		return bigDecimal.floatValue();
	}

}
