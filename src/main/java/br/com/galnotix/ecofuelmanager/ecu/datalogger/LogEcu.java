/*
 * Models one ECU datalogger record and splits its raw byte content into per-channel byte lists.
 * Callers set conteudoRaw, qtdBytesPorAmostra and iot, then call processarValores, which fills
 * headerEspecial and valores from them. The remaining fields are metadata that this class only
 * stores, and getNumSerieEcuFormatado shows the ECU serial as hyphenated hex.
 */
package br.com.galnotix.ecofuelmanager.ecu.datalogger;

import br.com.galnotix.ecofuelmanager.remoto.util.ByteUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LogEcu {
    private int numLog;
    private int frequencia;
    private int qtdBytesPorAmostra;
    private int qtdAmostras;
    private int numeroCanais;
    private int numFisico;
    private String nomeEcu;
    private int numSerieMonitor;
    private int numSerieEcu;
    private Date dataGravacao;
    private List<Byte> headerEspecial;
    private List<LogEcuValue> valores;
    private List<Byte> conteudoRaw;
    private boolean iot;

    /**
     * Expects conteudoRaw to be laid out as a length byte, that many header bytes,
     * qtdBytesPorAmostra channel IDs, then sample data. A null conteudoRaw throws
     * NullPointerException, and content shorter than the header plus the ID table throws
     * IndexOutOfBoundsException. qtdAmostras and numeroCanais are not read, so the amount of data
     * comes only from the list's length.
     */
    public void processarValores() {

        // Both output lists are rebuilt on each call, so calling again replaces earlier results
        // instead of appending to them.
        headerEspecial = new ArrayList<>();
        // Masking with 0xff reads the length byte as unsigned, so the header spans 0 to 255 bytes;
        // a stored -1 means 255.
        final int qtdBytesHeaderEspecial = (int) conteudoRaw.get(0) & 0xff;
        for (int i = 1; i <= qtdBytesHeaderEspecial; i++) {
            headerEspecial.add(conteudoRaw.get(i));
        }

        valores = new ArrayList<>();

        // IoT logs use two bytes per channel ID, which doubles the length of the ID table.
        final int qtdBytesCanalId = iot ? 2 : 1;
        LogEcuValue faixaCanal = null;
        for (int i = qtdBytesHeaderEspecial + 1; i < qtdBytesPorAmostra * qtdBytesCanalId + qtdBytesHeaderEspecial + 1; i += qtdBytesCanalId) {
            int canalId = 0;
            if (iot) {
                canalId = ByteUtil.bytesToInt(
                        new byte[]{conteudoRaw.get(i), conteudoRaw.get(i + 1)}, 0, 2);
            } else {
                canalId = (int) conteudoRaw.get(i) & 0xff;
            }

            // Consecutive equal IDs merge into one entry whose qtdBytes counts the run. For
            // example, IDs 5,5,7 give channel 5 with 2 bytes and channel 7 with 1. The same ID
            // reappearing after a different ID starts a separate entry.
            if (faixaCanal != null && faixaCanal.getCanalId() == canalId) {
                faixaCanal.setQtdBytes(faixaCanal.getQtdBytes() + 1);
            } else {
                faixaCanal = new LogEcuValue();
                faixaCanal.setCanalId(canalId);
                faixaCanal.setQtdBytes(1);
                valores.add(faixaCanal);
            }
        }

        int qtdBytesConteudo = conteudoRaw.size();
        int qtdCanais = valores.size();
        int canalCorrente = 0;
        int byteCorrente = 1;
        // Data starts right after the ID table and is dealt out round-robin, with each entry
        // taking its qtdBytes bytes before the next entry. With one header byte and IDs 5,5,7,
        // data starts at index 5: bytes 5 and 6 go to channel 5, byte 7 to channel 7, and bytes 8
        // and 9 to channel 5 again. If qtdBytesPorAmostra is 0, any data byte throws
        // IndexOutOfBoundsException.
        for (int i = qtdBytesPorAmostra * qtdBytesCanalId + qtdBytesHeaderEspecial + 1; i < qtdBytesConteudo; i++) {
            valores.get(canalCorrente).getRawBytes().add(conteudoRaw.get(i));
            byteCorrente++;
            // byteCorrente counts from 1 within the current entry, so exceeding qtdBytes means the
            // entry is full for this sample; a trailing partial sample leaves the later entries
            // one sample short.
            if (byteCorrente > valores.get(canalCorrente).getQtdBytes()) {
                byteCorrente = 1;
                if (++canalCorrente >= qtdCanais) {
                    canalCorrente = 0;
                }
            }
        }


    }

    /**
     * Prints the serial as eight uppercase hex digits with a hyphen after the fourth, so
     * 0x1A2B3C4D gives "1A2B-3C4D". A negative value shows its two's-complement digits, so -1
     * gives "FFFF-FFFF".
     */
    public String getNumSerieEcuFormatado() {
        StringBuilder sb = new StringBuilder(String.format("%08X", numSerieEcu));
        return sb.insert(4, '-').toString();
    }

    public int getNumLog() {
        return numLog;
    }

    public void setNumLog(int numLog) {
        this.numLog = numLog;
    }

    public int getFrequencia() {
        return frequencia;
    }

    public void setFrequencia(int frequencia) {
        this.frequencia = frequencia;
    }

    public int getQtdBytesPorAmostra() {
        return qtdBytesPorAmostra;
    }

    public void setQtdBytesPorAmostra(int qtdBytesPorAmostra) {
        this.qtdBytesPorAmostra = qtdBytesPorAmostra;
    }

    public int getQtdAmostras() {
        return qtdAmostras;
    }

    public void setQtdAmostras(int qtdAmostras) {
        this.qtdAmostras = qtdAmostras;
    }

    public int getNumeroCanais() {
        return numeroCanais;
    }

    public void setNumeroCanais(int numeroCanais) {
        this.numeroCanais = numeroCanais;
    }

    public int getNumFisico() {
        return numFisico;
    }

    public void setNumFisico(int numFisico) {
        this.numFisico = numFisico;
    }

    public String getNomeEcu() {
        return nomeEcu;
    }

    public void setNomeEcu(String nomeEcu) {
        this.nomeEcu = nomeEcu;
    }

    public int getNumSerieMonitor() {
        return numSerieMonitor;
    }

    public void setNumSerieMonitor(int numSerieMonitor) {
        this.numSerieMonitor = numSerieMonitor;
    }

    public int getNumSerieEcu() {
        return numSerieEcu;
    }

    public void setNumSerieEcu(int numSerieEcu) {
        this.numSerieEcu = numSerieEcu;
    }

    public Date getDataGravacao() {
        return dataGravacao;
    }

    public void setDataGravacao(Date dataGravacao) {
        this.dataGravacao = dataGravacao;
    }

    public List<Byte> getHeaderEspecial() {
        return headerEspecial;
    }

    public void setHeaderEspecial(List<Byte> headerEspecial) {
        this.headerEspecial = headerEspecial;
    }

    public List<LogEcuValue> getValores() {
        return valores;
    }

    public void setValores(List<LogEcuValue> valores) {
        this.valores = valores;
    }

    public List<Byte> getConteudoRaw() {
        return conteudoRaw;
    }

    public void setConteudoRaw(List<Byte> conteudoRaw) {
        this.conteudoRaw = conteudoRaw;
    }

    public boolean isIot() {
        return iot;
    }

    public void setIot(boolean iot) {
        this.iot = iot;
    }
}
