/*
 * Holds one log's header as plain mutable fields, read and written only through paired getters and
 * setters with no checks, defaults or derived values. A new instance has every model at 0 and
 * every text field null, so every module reads as absent until its model is set. Dates are kept as
 * text, so nothing here parses or orders them.
 */
package br.com.galnotix.ecofuelmanager.datalogger.data;

import java.io.Serializable;

/**
 * Header of a log: name, sampling frequency in Hz, dates as already formatted text, and the model
 * (ModeloECU ordinal) and serial number of each module that took part. A model of 0 means the
 * module is absent. Serializable because it is part of LogArquivo and of LogComparer.
 */
public class LogInformacao implements Serializable {

    /**
     * No serialVersionUID is declared, so Java derives one from the class structure; adding,
     * removing or renaming a field changes it, breaks reading objects serialized before, and
     * changes the bytes LogComparer's fingerprint is built from.
     */
    private int idLog;
    private String nomeLog;
    /**
     * Sampling rate in Hz; one sample lasts 1 / frequencia seconds, e.g. 0.02 s at 50 Hz.
     */
    private int frequencia;
    private String dataGravacao;
    private String dataDownload;
    private String local;
    private String observacao;
    /**
     * Each model is paired with the serial-number field after it, and the two are set separately,
     * so nothing clears a serial number when its model goes back to 0.
     */
    private int modeloMonitor;
    private String numSerieMonitor;
    private int modeloEcu;
    private String numSerieEcu;
    private int modeloSpeed;
    private String numSerieSpeed;
    private int modeloWideband;
    private String numSerieWideband;

    public int getIdLog() {
        return idLog;
    }

    public void setIdLog(int idLog) {
        this.idLog = idLog;
    }

    public String getNomeLog() {
        return nomeLog;
    }

    public void setNomeLog(String nomeLog) {
        this.nomeLog = nomeLog;
    }

    public int getFrequencia() {
        return frequencia;
    }

    public void setFrequencia(int frequencia) {
        this.frequencia = frequencia;
    }

    public String getDataGravacao() {
        return dataGravacao;
    }

    public void setDataGravacao(String dataGravacao) {
        this.dataGravacao = dataGravacao;
    }

    public String getDataDownload() {
        return dataDownload;
    }

    public void setDataDownload(String dataDownload) {
        this.dataDownload = dataDownload;
    }

    public String getLocal() {
        return local;
    }

    public void setLocal(String local) {
        this.local = local;
    }

    public String getObservacao() {
        return observacao;
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }

    public int getModeloMonitor() {
        return modeloMonitor;
    }

    public void setModeloMonitor(int modeloMonitor) {
        this.modeloMonitor = modeloMonitor;
    }

    public String getNumSerieMonitor() {
        return numSerieMonitor;
    }

    public void setNumSerieMonitor(String numSerieMonitor) {
        this.numSerieMonitor = numSerieMonitor;
    }

    public int getModeloEcu() {
        return modeloEcu;
    }

    public void setModeloEcu(int modeloEcu) {
        this.modeloEcu = modeloEcu;
    }

    public String getNumSerieEcu() {
        return numSerieEcu;
    }

    public void setNumSerieEcu(String numSerieEcu) {
        this.numSerieEcu = numSerieEcu;
    }

    public int getModeloSpeed() {
        return modeloSpeed;
    }

    public void setModeloSpeed(int modeloSpeed) {
        this.modeloSpeed = modeloSpeed;
    }

    public String getNumSerieSpeed() {
        return numSerieSpeed;
    }

    public void setNumSerieSpeed(String numSerieSpeed) {
        this.numSerieSpeed = numSerieSpeed;
    }

    public int getModeloWideband() {
        return modeloWideband;
    }

    public void setModeloWideband(int modeloWideband) {
        this.modeloWideband = modeloWideband;
    }

    public String getNumSerieWideband() {
        return numSerieWideband;
    }

    public void setNumSerieWideband(String numSerieWideband) {
        this.numSerieWideband = numSerieWideband;
    }
}
