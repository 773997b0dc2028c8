/*
 * Holds one ECU's identification as plain mutable state: the model, serial, software version, map
 * edition version, processor revision and a DTC mode flag. Each value is set and read through its
 * own accessor with no validation, so a field stays null (or false) until its setter is called.
 */
package br.com.galnotix.ecofuelmanager.ecu;

import br.com.galnotix.ecofuelmanager.data.ModeloECU;

public class EcuIdentificacao {
    private ModeloECU modelo;
    private String serial;
    private String versaoSoftware;
    private String versaoEdicaoMapa;
    private String revisaoProcessador;
    private boolean modoDtc;

    public ModeloECU getModelo() {
        return modelo;
    }

    public void setModelo(ModeloECU modelo) {
        this.modelo = modelo;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public String getVersaoSoftware() {
        return versaoSoftware;
    }

    public void setVersaoSoftware(String versaoSoftware) {
        this.versaoSoftware = versaoSoftware;
    }

    public String getVersaoEdicaoMapa() {
        return versaoEdicaoMapa;
    }

    public void setVersaoEdicaoMapa(String versaoEdicaoMapa) {
        this.versaoEdicaoMapa = versaoEdicaoMapa;
    }

    public String getRevisaoProcessador() {
        return revisaoProcessador;
    }

    public void setRevisaoProcessador(String revisaoProcessador) {
        this.revisaoProcessador = revisaoProcessador;
    }

    public boolean isModoDtc() {
        return modoDtc;
    }

    public void setModoDtc(boolean modoDtc) {
        this.modoDtc = modoDtc;
    }
}
