/*
 * Holds one channel run built by LogEcu.processarValores: its ID, how many bytes it takes per
 * sample, and the raw bytes collected for it. rawBytes starts as an empty list so that bytes can
 * be appended at once.
 */
package br.com.galnotix.ecofuelmanager.ecu.datalogger;

import java.util.ArrayList;
import java.util.List;

public class LogEcuValue {
    private int canalId;
    private int qtdBytes;
    private List<Byte> rawBytes = new ArrayList<>();

    public int getCanalId() {
        return canalId;
    }

    public void setCanalId(int canalId) {
        this.canalId = canalId;
    }

    public int getQtdBytes() {
        return qtdBytes;
    }

    public void setQtdBytes(int qtdBytes) {
        this.qtdBytes = qtdBytes;
    }

    public List<Byte> getRawBytes() {
        return rawBytes;
    }

    public void setRawBytes(List<Byte> rawBytes) {
        this.rawBytes = rawBytes;
    }
}
