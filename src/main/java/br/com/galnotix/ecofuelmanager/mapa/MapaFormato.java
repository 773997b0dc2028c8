/*
 * Holds one map in memory (ECU model, map version and raw cell bytes), which the map file reader
 * fills in and the writer hex-encodes.
 */
package br.com.galnotix.ecofuelmanager.mapa;

import br.com.galnotix.ecofuelmanager.data.ModeloECU;

public class MapaFormato {

    private ModeloECU modeloECU = ModeloECU.ECOFUEL_BIOGAS;
    /**
     * Sized 512 to match the reader, which parses eight lines of 64 hex pairs.
     */
    private byte[] mapa = new byte[512];
    private int versaoMapa = 1;

    public ModeloECU getModeloECU() {
        return modeloECU;
    }

    public void setModeloECU(ModeloECU modeloECU) {
        this.modeloECU = modeloECU;
    }

    public byte[] getMapa() {
        return mapa;
    }

    public void setMapa(byte[] mapa) {
        this.mapa = mapa;
    }

    public int getVersaoMapa() {
        return versaoMapa;
    }

    public void setVersaoMapa(int versaoMapa) {
        this.versaoMapa = versaoMapa;
    }
}
