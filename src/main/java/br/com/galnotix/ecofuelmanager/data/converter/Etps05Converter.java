package br.com.galnotix.ecofuelmanager.data.converter;

/**
 * Electronic throttle opening in steps of 0.5 %, so bytes 0..200 read as 0.0..100.0.
 */
public class Etps05Converter extends PassoConverter {

    public Etps05Converter() {
        super(0.5, 1);
    }
}
