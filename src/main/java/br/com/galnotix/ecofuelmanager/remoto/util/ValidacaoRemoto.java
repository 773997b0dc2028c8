package br.com.galnotix.ecofuelmanager.remoto.util;

public class ValidacaoRemoto {
	
	/**
	 * While false, converterSerialFormatoNovo returns its input unchanged.
	 */
	public static final boolean CONVERTER_SERIAL_ANTIGO = false;
	
	/**
	 * Calcula um CRC-8 (polinômio refletido 0x8C) sobre os 7 bytes mais altos do ID
	 * e o coloca no byte mais baixo.
	 */
	public static long calcularDigitoVerificadorDispositivoId(long dispositivoIdSemDigito){
		long retorno = 0L;
		
		long tmp = dispositivoIdSemDigito;
		long crc = 0;

    int inbyte;
    int outbyte;
    int mix;
    int i;		
		
		// Walks bytes 7 down to 1, most significant first; byte 0 is left out because it receives
		// the check digit.
		for(int j = 7; j > 0; j--){
			inbyte = (int)(tmp>>(j*8)&0xFF);
			
			for(i = 8; i > 0; i--){
				mix = (int)((crc ^ inbyte) & 0x01);
				crc >>= 1;
      
				if(mix != 0){
					crc ^= 0x8C;
        }
			
				inbyte >>= 1;
			}
		}
		
		// The low byte is cleared first; crc stays below 256, so adding it never carries into the
		// ID.
		retorno = (dispositivoIdSemDigito&0xFFFFFFFFFFFFFF00L)+crc;		
		
		return retorno;
	}
	
	/**
	 * Converte o ID de dispositivo (um valor numérico de 64 bits) para uma representação em hexadecimal que comumente
	 * é chamada de número de série.
	 */
	public static String convertDispositivoIdToSerial(long dispositivoId){
    // Always 16 uppercase hex digits, zero-padded; -1 prints as FFFFFFFFFFFFFFFF.
    return String.format("%016X", dispositivoId);
  	}	
	
	/**
	 * Converter um valor de série lido do dispositivo para o formato novo.
	 */
	public static long converterSerialFormatoNovo(long serialRecebido){
		long converter = serialRecebido;
		
		if(CONVERTER_SERIAL_ANTIGO){
			converter = (serialRecebido & 0xFF) << 56;
		}
		return converter;
	}
	
}
