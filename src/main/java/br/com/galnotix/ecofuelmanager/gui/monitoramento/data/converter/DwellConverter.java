/*
 * Decodes a field with Int16Converter, divides by 10 and rounds to two decimals half-up, so 35
 * becomes 3.5.
 */
package br.com.galnotix.ecofuelmanager.gui.monitoramento.data.converter;

import br.com.galnotix.ecofuelmanager.datalogger.converter.IDataloggerConverter;
import br.com.galnotix.ecofuelmanager.datalogger.converter.Int16Converter;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class DwellConverter implements IDataloggerConverter {
	
	private Int16Converter int16Converter = new Int16Converter();

	@Override
	public float convert(byte[] bytes) {
		float valor = int16Converter.convert(bytes);
		
		return round(valor / 10f);
	}
	
	/**
	 * The division yields tenths, so two places leave the tenth intact and only trim float error,
	 * e.g. 3.2999999 becomes 3.30.
	 */
	private float round(float valor) {
		BigDecimal bigDecimal = new BigDecimal(valor)
				.setScale(2, RoundingMode.HALF_UP);
		
		return bigDecimal.floatValue();
	}

}
