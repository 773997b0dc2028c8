/*
 * Mutable holder for one block of IoT log data: a status character, a packet number, the block's
 * byte count, a count of buffer bytes still remaining and the block's bytes. No member checks one
 * value against another.
 */
package br.com.galnotix.ecofuelmanager.remoto.datalogger;

public class LogIotBloco {

    private char status;
    private int packetNumber;
    private int qtdBytesBloco;
    private int qtdBytesBufferRestaram;
    private byte[] bytesBloco;

    public char getStatus() {
        return status;
    }

    public void setStatus(char status) {
        this.status = status;
    }

    public int getPacketNumber() {
        return packetNumber;
    }

    public void setPacketNumber(int packetNumber) {
        this.packetNumber = packetNumber;
    }

    public int getQtdBytesBloco() {
        return qtdBytesBloco;
    }

    public void setQtdBytesBloco(int qtdBytesBloco) {
        this.qtdBytesBloco = qtdBytesBloco;
    }

    public int getQtdBytesBufferRestaram() {
        return qtdBytesBufferRestaram;
    }

    public void setQtdBytesBufferRestaram(int qtdBytesBufferRestaram) {
        this.qtdBytesBufferRestaram = qtdBytesBufferRestaram;
    }

    public byte[] getBytesBloco() {
        return bytesBloco;
    }

    /**
     * Keeps the caller's array itself, so later changes to it show through getBytesBloco, and
     * qtdBytesBloco is not checked against its length.
     */
    public void setBytesBloco(byte[] bytesBloco) {
        this.bytesBloco = bytesBloco;
    }
}
