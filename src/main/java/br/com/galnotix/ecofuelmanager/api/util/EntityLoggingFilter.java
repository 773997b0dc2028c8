package br.com.galnotix.ecofuelmanager.api.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.ws.rs.client.ClientRequestContext;
import javax.ws.rs.client.ClientRequestFilter;
import javax.ws.rs.client.ClientResponseContext;
import javax.ws.rs.client.ClientResponseFilter;
import javax.ws.rs.ext.WriterInterceptor;
import javax.ws.rs.ext.WriterInterceptorContext;

/**
 * Prints each API request (method, URI, then the body as it is written) and each reply (status, URI
 * and body) to the console. Headers are not printed, so the Bearer token stays out of the log.
 */
public class EntityLoggingFilter implements ClientRequestFilter, ClientResponseFilter, WriterInterceptor {

    @Override
    public void filter(ClientRequestContext requestContext) {
        System.out.printf(">> %s %s%n", requestContext.getMethod(), requestContext.getUri());
    }

    @Override
    public void aroundWriteTo(WriterInterceptorContext context) throws IOException {
        // Copia o que o Jackson escreve, sem mudar o que vai para a conexao
        ByteArrayOutputStream copia = new ByteArrayOutputStream();
        context.setOutputStream(new FilterOutputStream(context.getOutputStream()) {
            @Override
            public void write(int b) throws IOException {
                out.write(b);
                copia.write(b);
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                out.write(b, off, len);
                copia.write(b, off, len);
            }
        });
        context.proceed();
        System.out.println(">> " + copia.toString(StandardCharsets.UTF_8));
    }

    @Override
    public void filter(ClientRequestContext requestContext, ClientResponseContext responseContext) throws IOException {
        String corpo = "";
        if (responseContext.hasEntity()) {
            // O corpo e lido aqui e devolvido inteiro para quem ler a resposta depois
            byte[] dados = responseContext.getEntityStream().readAllBytes();
            responseContext.setEntityStream(new ByteArrayInputStream(dados));
            corpo = new String(dados, StandardCharsets.UTF_8);
        }
        System.out.printf("<< %d %s %s%n", responseContext.getStatus(), requestContext.getUri(), corpo);
    }
}
