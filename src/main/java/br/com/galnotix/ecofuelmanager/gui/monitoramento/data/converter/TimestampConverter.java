/*
 * Decodes a field with Int32Converter and multiplies it by 1000 as a float with no rounding, so 5
 * becomes 5000.
 */
package br.com.galnotix.ecofuelmanager.gui.monitoramento.data.converter;

import br.com.galnotix.ecofuelmanager.datalogger.converter.IDataloggerConverter;
import br.com.galnotix.ecofuelmanager.datalogger.converter.Int32Converter;

/**
 * Conversor para o timestamp.
 */
public class TimestampConverter implements IDataloggerConverter {
	
	private Int32Converter int32Converter = new Int32Converter();

	@Override
	public float convert(byte[] bytes) {
		float valor = int32Converter.convert(bytes);
		
		// The product stays a float, so large results keep only about seven significant digits.
		return valor * 1000;
	}

}
