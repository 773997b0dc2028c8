/*
 * Mutable row object shown by DebugMonitoramentoTableModel, one per MonitoramentoEnum id. The
 * table model reads every field for display. Its atualizarValor rewrites raw, rawHex and converter
 * in place, and only when they differ from the stored values. All six fields take part in equals
 * and hashCode. Changing one therefore changes the hash, so an instance must not be mutated while
 * it is kept in a hash-based collection.
 */
package br.com.galnotix.ecofuelmanager.util.debugmonitoramento;

import br.com.galnotix.ecofuelmanager.gui.monitoramento.data.MonitoramentoEnum;

import java.util.Objects;

public class DebugMonitoramento {

    /**
     * Must be set before the row is displayed, because the table model calls getId().name() on it;
     * it is compared by identity when rows are looked up.
     */
    private MonitoramentoEnum id;

    /**
     * Defaults to empty rather than null so the table shows blank cells and the model's equals
     * checks on the current value do not throw.
     */
    private String nome = "";

    private String raw = "";

    private String rawHex = "";

    private String converter = "";

    private String unidadeMedida = "";

    public MonitoramentoEnum getId() {
        return id;
    }

    public void setId(MonitoramentoEnum id) {
        this.id = id;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getRaw() {
        return raw;
    }

    public void setRaw(String raw) {
        this.raw = raw;
    }

    public String getRawHex() {
        return rawHex;
    }

    public void setRawHex(String rawHex) {
        this.rawHex = rawHex;
    }

    public String getConverter() {
        return converter;
    }

    public void setConverter(String converter) {
        this.converter = converter;
    }

    public String getUnidadeMedida() {
        return unidadeMedida;
    }

    public void setUnidadeMedida(String unidadeMedida) {
        this.unidadeMedida = unidadeMedida;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        DebugMonitoramento that = (DebugMonitoramento) o;
        // The enum id is compared with ==, which is enough for enum constants. Objects.equals
        // handles any String field that a setter has set to null.
        return id == that.id && Objects.equals(nome, that.nome) && Objects.equals(raw, that.raw) && Objects.equals(rawHex, that.rawHex) && Objects.equals(converter, that.converter) && Objects.equals(unidadeMedida, that.unidadeMedida);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, nome, raw, rawHex, converter, unidadeMedida);
    }
}
