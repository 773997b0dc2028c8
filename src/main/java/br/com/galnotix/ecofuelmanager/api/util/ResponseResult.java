package br.com.galnotix.ecofuelmanager.api.util;

/**
 * What BaseApi.requisitar got back: the HTTP status and, when the reply had an entity, the body read
 * as the endpoint's response type (null otherwise).
 */
public class ResponseResult<T> {

    private int statusCode;

    private String statusMessage;

    private T body;

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    public T getBody() {
        return body;
    }

    public void setBody(T body) {
        this.body = body;
    }
}
