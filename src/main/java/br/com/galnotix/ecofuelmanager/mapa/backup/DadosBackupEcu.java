package br.com.galnotix.ecofuelmanager.mapa.backup;

import br.com.galnotix.ecofuelmanager.data.ModeloECU;

import java.util.Date;

/**
 * Content of a backup file read by BackupEcu.carregarDadosBackup: the ECU model, its serial, the
 * backup date and the map bytes.
 */
public class DadosBackupEcu {

    private ModeloECU modeloECU;
    private String numSerie;
    private Date data;
    private byte[] mapa;

    public ModeloECU getModeloECU() {
        return modeloECU;
    }

    public void setModeloECU(ModeloECU modeloECU) {
        this.modeloECU = modeloECU;
    }

    public void setNumSerie(String numSerie) {
        this.numSerie = numSerie;
    }

    public Date getData() {
        return data;
    }

    public void setData(Date data) {
        this.data = data;
    }

    public byte[] getMapa() {
        return mapa;
    }

    public void setMapa(byte[] mapa) {
        this.mapa = mapa;
    }
}
