package br.com.galnotix.ecofuelmanager.datalogger.data;

import java.awt.Color;
import java.io.Serializable;

/**
 * Configuration of one datalogger channel: how it is named, formatted and drawn. It is stored in
 * the channel configuration file, inside each log file (LogArquivoCanal) and in the Java-serialized
 * fingerprint of LogComparer, so it must stay Serializable.
 */
public class Canal implements Serializable {

    private int id;
    private boolean habilitado;
    private String descricao;
    private String unidadeMedida;
    private String formato;
    private Color cor;
    private float espessuraLinha;
    private boolean valorInteiro;
    private float rangeMin;
    private float rangeMax;
    private boolean autoRangeMin;
    private boolean autoRangeMax;
    private float fatorMin;
    private float fatorMax;
    private Float desconectado;

    public Canal() {
    }

    /**
     * fatorMin and fatorMax are the percentages of the axis left free below and above the range.
     * desconectado is the converted value the channel reads when its sensor is disconnected, or
     * null when the channel has no such value.
     */
    public Canal(int id, boolean habilitado, String descricao, String unidadeMedida, String formato, Color cor, float espessuraLinha, boolean valorInteiro, float rangeMin, float rangeMax, boolean autoRangeMin, boolean autoRangeMax, float fatorMin, float fatorMax, Float desconectado) {
        this.id = id;
        this.habilitado = habilitado;
        this.descricao = descricao;
        this.unidadeMedida = unidadeMedida;
        this.formato = formato;
        this.cor = cor;
        this.espessuraLinha = espessuraLinha;
        this.valorInteiro = valorInteiro;
        this.rangeMin = rangeMin;
        this.rangeMax = rangeMax;
        this.autoRangeMin = autoRangeMin;
        this.autoRangeMax = autoRangeMax;
        this.fatorMin = fatorMin;
        this.fatorMax = fatorMax;
        this.desconectado = desconectado;
    }

    // Every property has a setter because CanalProvider.procurar copies channels with
    // BeanUtils.cloneBean, which copies only properties it can read and write.

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isHabilitado() {
        return habilitado;
    }

    public void setHabilitado(boolean habilitado) {
        this.habilitado = habilitado;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public String getUnidadeMedida() {
        return unidadeMedida;
    }

    public void setUnidadeMedida(String unidadeMedida) {
        this.unidadeMedida = unidadeMedida;
    }

    public String getFormato() {
        return formato;
    }

    public void setFormato(String formato) {
        this.formato = formato;
    }

    public Color getCor() {
        return cor;
    }

    public void setCor(Color cor) {
        this.cor = cor;
    }

    public float getEspessuraLinha() {
        return espessuraLinha;
    }

    public void setEspessuraLinha(float espessuraLinha) {
        this.espessuraLinha = espessuraLinha;
    }

    public boolean isValorInteiro() {
        return valorInteiro;
    }

    public void setValorInteiro(boolean valorInteiro) {
        this.valorInteiro = valorInteiro;
    }

    public float getRangeMin() {
        return rangeMin;
    }

    public void setRangeMin(float rangeMin) {
        this.rangeMin = rangeMin;
    }

    public float getRangeMax() {
        return rangeMax;
    }

    public void setRangeMax(float rangeMax) {
        this.rangeMax = rangeMax;
    }

    public boolean isAutoRangeMin() {
        return autoRangeMin;
    }

    public void setAutoRangeMin(boolean autoRangeMin) {
        this.autoRangeMin = autoRangeMin;
    }

    public boolean isAutoRangeMax() {
        return autoRangeMax;
    }

    public void setAutoRangeMax(boolean autoRangeMax) {
        this.autoRangeMax = autoRangeMax;
    }

    public float getFatorMin() {
        return fatorMin;
    }

    public void setFatorMin(float fatorMin) {
        this.fatorMin = fatorMin;
    }

    public float getFatorMax() {
        return fatorMax;
    }

    public void setFatorMax(float fatorMax) {
        this.fatorMax = fatorMax;
    }

    public Float getDesconectado() {
        return desconectado;
    }

    public void setDesconectado(Float desconectado) {
        this.desconectado = desconectado;
    }
}
