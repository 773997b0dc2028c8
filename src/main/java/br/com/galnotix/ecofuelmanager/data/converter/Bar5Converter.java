package br.com.galnotix.ecofuelmanager.data.converter;

/**
 * Pressure in steps of 0.05 bar starting at zero, so bytes 0..255 read as 0.00..12.75 bar.
 */
public class Bar5Converter extends PassoConverter {

    public Bar5Converter() {
        super(0.05, 2);
    }
}
