package br.com.galnotix.ecofuelmanager.remoto.util.encode;

/**
 * Result of WgnEncoderUtil.encodeMessage/decodeMsg. The data is the encoded frame or the decoded
 * payload only when the status is MSG_OK; for an error status it is empty.
 */
public class WgnEncoderRetorno {

    private final WgnEncoderStatusEnum status;
    private final byte[] data;

    public WgnEncoderRetorno(WgnEncoderStatusEnum status) {
        this(status, new byte[0]);
    }

    public WgnEncoderRetorno(WgnEncoderStatusEnum status, byte[] data) {
        this.status = status;
        this.data = data;
    }

    public WgnEncoderStatusEnum getStatus() {
        return status;
    }

    public byte[] getData() {
        return data;
    }

}
