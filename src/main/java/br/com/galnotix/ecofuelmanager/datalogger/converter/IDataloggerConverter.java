/*
 * Defines the single conversion from a raw byte array to one float reading that every converter
 * here implements.
 */
package br.com.galnotix.ecofuelmanager.datalogger.converter;

public interface IDataloggerConverter {

    public abstract float convert(final byte[] bytes);

}
