/*
 * Assembles four bytes little-endian into a long, so the unsigned result, up to 4294967295, stays
 * positive before it is returned as a float.
 */
package br.com.galnotix.ecofuelmanager.datalogger.converter;

public class Int32Converter implements IDataloggerConverter {
    @Override
    public float convert(final byte[] bytes) {
    	 int b0 = bytes[0] & 0xFF;
         int b1 = bytes[1] & 0xFF;
         int b2 = bytes[2] & 0xFF;
         int b3 = bytes[3] & 0xFF;

         long valor = b3;
         valor = valor << 8 | b2;
         valor = valor << 8 | b1;
         valor = valor << 8 | b0;
        
        return valor;  
    }
}
