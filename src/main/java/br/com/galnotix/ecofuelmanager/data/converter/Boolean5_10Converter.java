package br.com.galnotix.ecofuelmanager.data.converter;

/**
 * The Boolean form of Int5_10Converter: byte 10 is on, byte 5 is off.
 */
public class Boolean5_10Converter extends BooleanConverter {
    public Boolean5_10Converter() {
        super(10, 5);
    }
}
