/*
 * Decodes a field with Int32Converter, divides by 10000 and rounds to one decimal half-up, so
 * 123456 becomes 12.3 and finer digits are discarded.
 */
package br.com.galnotix.ecofuelmanager.gui.monitoramento.data.converter;

import br.com.galnotix.ecofuelmanager.datalogger.converter.IDataloggerConverter;
import br.com.galnotix.ecofuelmanager.datalogger.converter.Int32Converter;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class DistanciaPercorridaConverter implements IDataloggerConverter {
	
	private Int32Converter int32Converter = new Int32Converter();

	@Override
	public float convert(byte[] bytes) {
		// Held as a float, a decoded value above 16,777,216 may already have lost its last units
		// before the division.
		float valor = int32Converter.convert(bytes);
		
		return round(valor / 10000);
	}
	
	private float round(float valor) {
		BigDecimal bigDecimal = new BigDecimal(valor)
				.setScale(1, RoundingMode.HALF_UP);
		
		return bigDecimal.floatValue();
	}

}
