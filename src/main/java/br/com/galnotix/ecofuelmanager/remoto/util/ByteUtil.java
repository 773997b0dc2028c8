/*
 * Packs and unpacks numbers and text in byte arrays, with index 0 holding the lowest byte, so the
 * encoders and decoders round-trip; for example intToBytes(0x1234, 2) gives {0x34, 0x12}.
 */
package br.com.galnotix.ecofuelmanager.remoto.util;

public class ByteUtil {
	public static byte[] longToBytes(long val,int bytes){
		byte[] retorno = new byte[bytes];
		for (int i = 0; i < bytes; i++) {
			retorno[i]=(byte)((val>>(i)*8)& 0xFF);
		}		
		return retorno;
	}
	
	public static byte[] intToBytes(int val, int bytes){
		byte[] retorno = new byte[bytes];
		for (int i = 0; i < bytes; i++) {
			retorno[i]= (byte)((val>>(i*8)) & 0xFF);
			
		}		
		return retorno;
	}
	
	public static long bytesToLong(byte[]val, int offset,int len){		
		long retorno=0;
		int cont = 8*(len-1);
		
		int limite = (offset+len-1);
		for (int i = (limite); i >= offset; i--) {
			// The last byte of the range gets the largest shift, so {0x34, 0x12} read at offset 0
			// with len 2 decodes to 0x1234.
			retorno = retorno | (val[i]&0xFFL)<<cont;
			cont -= 8;
		}
		return retorno;
	}
	
	public static int bytesToInt(byte[]val, int offset,int len){		
		int retorno=0;
		int cont = 8*(len-1);
		
		int limite = (offset+len-1);
		for (int i = (limite); i >= offset; i--) {
			retorno= retorno | ((val[i]&0xFF))<<cont;
			cont -= 8;
		}
		return retorno;
	}
	
	/**Processa uma porção com N bytes de uma mensagem recebida do dispositivo remoto e retorna uma String com o conteúdo.<br>
	 */
	public static String bytesToString(byte[]val,int offiset, int len){
		StringBuilder retorno = new StringBuilder();
		char letra=' ';
		for (int i = 0; i < len; i++) {
			letra = (char)(val[offiset+i]&0xFF);
			// Stops at the first zero byte, so a zero-padded field yields only its text; each byte
			// maps to a char from 0 to 255.
			if(letra!=0){
				retorno.append(letra);				
			}else{
				break;
			}
		}
		return retorno.toString();
	}
	
	public static byte[] stringToBytes(String val, int bytes){
		byte[] retorno = new byte[bytes];
		if((val!=null)&&(!val.equals(""))){
			char[] letras = val.toCharArray();
			// Copies at most bytes-1 chars, so the final byte stays zero as a terminator; each
			// char keeps only its low 8 bits.
			for (int i = 0; i < bytes-1; i++) {
				if(i==letras.length){
					break;
				}
				retorno[i]=(byte)letras[i];
			}
		}
		return retorno;
	}
	
	public static boolean bitFlag(long val, int bit){
		boolean retorno = false;
		
		// Bit 0 is the least significant bit.
		retorno = (((val>>bit)&1) == 1);
		
		return retorno;
	}
	
	public static int signed8(int val){
		return signed(val, Byte.MAX_VALUE, (Byte.MAX_VALUE+1)*2);
	}
	
	public static int signed16(int val){
		return signed(val, Short.MAX_VALUE, (Short.MAX_VALUE+1)*2);
	}
	
	public static long signed32(long val){
		return signed(val, Integer.MAX_VALUE, ((long)Integer.MAX_VALUE+1)*2);
	}
	
	public static int signed(int val,int max, int over){
		int retorno = val;
		if(retorno>max){
			// Reads an unsigned value as two's complement: signed16(65535) gives -(65536-65535) =
			// -1, while 32767 is returned unchanged.
			retorno = -(over-retorno);
		}
		return retorno;
	}
	
	public static long signed(long val,long max, long over){
		long retorno = val;
		if(retorno>max){
			retorno = -(over-retorno);
		}
		return retorno;
	}
	
}
