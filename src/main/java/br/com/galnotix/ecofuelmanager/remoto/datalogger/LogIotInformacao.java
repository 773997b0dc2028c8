/*
 * Mutable holder for the settings of one IoT log: a start date, instance and pass numbers, buffer
 * size, sampling interval, channel count, bytes per sample and the channel ids. getFrequencia is
 * the only member that derives anything from the stored values.
 */
package br.com.galnotix.ecofuelmanager.remoto.datalogger;

import java.util.Date;

public class LogIotInformacao {

    private Date dataIncial;
    private int instance;
    private int pass;
    private int tamanhoBuffer;
    private int interval;
    private int qtdCanais;
    private int qtdBytesAmostra;
    private int[] idCanais;

    public Date getDataIncial() {
        return dataIncial;
    }

    /**
     * The Date and the idCanais array are stored as given, not copied, so the caller's later
     * changes show through.
     */
    public void setDataIncial(Date dataIncial) {
        this.dataIncial = dataIncial;
    }

    public int getInstance() {
        return instance;
    }

    public void setInstance(int instance) {
        this.instance = instance;
    }

    public int getPass() {
        return pass;
    }

    public void setPass(int pass) {
        this.pass = pass;
    }

    public int getTamanhoBuffer() {
        return tamanhoBuffer;
    }

    public void setTamanhoBuffer(int tamanhoBuffer) {
        this.tamanhoBuffer = tamanhoBuffer;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    @Deprecated
    public int getFrequencia(){
        if (this.interval == 0)
            return 0;
        // Treats interval as milliseconds and uses integer division. An interval of 250 gives 4,
        // and 300 gives 3 because the fraction is dropped. The zero check above avoids an
        // ArithmeticException.
        return 1000 / this.interval;
    }

    public int getQtdCanais() {
        return qtdCanais;
    }

    public void setQtdCanais(int qtdCanais) {
        this.qtdCanais = qtdCanais;
    }

    public int getQtdBytesAmostra() {
        return qtdBytesAmostra;
    }

    public void setQtdBytesAmostra(int qtdBytesAmostra) {
        this.qtdBytesAmostra = qtdBytesAmostra;
    }

    public int[] getIdCanais() {
        return idCanais;
    }

    public void setIdCanais(int[] idCanais) {
        this.idCanais = idCanais;
    }
}
