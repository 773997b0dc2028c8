package br.com.galnotix.ecofuelmanager.api.util;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.module.jaxb.JaxbAnnotationModule;

import javax.ws.rs.ext.ContextResolver;

/**
 * ObjectMapper of the API client. The JSON names are the ones in the @XmlElement annotations of
 * the request/response classes (JAXB-annotations module), and @XmlTransient fields stay out.
 * Elements of a reply that a class does not map (for example the unit fields of the access list)
 * are skipped instead of failing the read.
 */
public class ConfigObjectMapperProvider implements ContextResolver<ObjectMapper> {

    private final ObjectMapper mapper = new ObjectMapper()
            .registerModule(new JaxbAnnotationModule())
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    @Override
    public ObjectMapper getContext(Class<?> type) {
        return mapper;
    }
}
