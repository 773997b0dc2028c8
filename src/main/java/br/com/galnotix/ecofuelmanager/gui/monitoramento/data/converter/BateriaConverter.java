/*
 * Decodes a field with Int16Converter, divides it by 10 and rounds to two decimals half-up, so a
 * raw 127 is returned as 12.7.
 */
package br.com.galnotix.ecofuelmanager.gui.monitoramento.data.converter;

import br.com.galnotix.ecofuelmanager.datalogger.converter.IDataloggerConverter;
import br.com.galnotix.ecofuelmanager.datalogger.converter.Int16Converter;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class BateriaConverter implements IDataloggerConverter {
	
	private Int16Converter int16Converter = new Int16Converter();

	@Override
	public float convert(byte[] bytes) {
		float valor = int16Converter.convert(bytes);
		
		// valor is a float, so this divides in floating point and keeps the tenth.
		return round(valor / 10);
	}
	
	private float round(float valor) {
		BigDecimal bigDecimal = new BigDecimal(valor)
				.setScale(2, RoundingMode.HALF_UP);
		
		return bigDecimal.floatValue();
	}

}
