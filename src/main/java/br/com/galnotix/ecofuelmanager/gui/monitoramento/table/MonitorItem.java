/*
 * Holds one row of the monitor table, which is either a group header, a blank spacer line or a
 * channel line keyed by a MonitoramentoEnum id. MonitorTable fills the label, colour and id when
 * building the list. MonitorTableModel assigns ordem and zebrado, toggles recolhido and writes the
 * value, limit and alert fields. The renderer reads the flags and colours to choose fonts and
 * backgrounds. Since equals and hashCode are not overridden, instances compare by identity, which
 * lets the model use group headers as map keys.
 */
package br.com.galnotix.ecofuelmanager.gui.monitoramento.table;

import br.com.galnotix.ecofuelmanager.gui.monitoramento.data.MonitoramentoEnum;

import java.awt.Color;

public class MonitorItem {

    /**
     * Position in the last list passed to MonitorTableModel.setLista, rewritten on every call.
     */
    private int ordem = 0;
    /**
     * Stays null for group headers and blank lines, so id lookups and id filters skip them.
     */
    private MonitoramentoEnum id;
    private String rotulo = "";
    private String parametro = "";
    /**
     * The text fields start as empty strings because setarValores calls equals on the stored value
     * before replacing it.
     */
    private String valor = "";
    private String unidadeMedida = "";
    private String valorMinimo = "";
    private String valorMaximo = "";
    private boolean grupo = false;
    /**
     * Meaningful only when grupo is true: the model removes a collapsed group's children from the
     * visible rows.
     */
    private boolean recolhido = false;
    /**
     * A blank line renders empty text in every column and resets the shading so the next line is
     * shaded.
     */
    private boolean linhaEmBranco = false;
    /**
     * Set by setLista for lines inside a group, alternating line by line; the renderer paints
     * these rows grey.
     */
    private boolean zebrado = false;
    private Color corRotulo;
    /**
     * The renderer paints the alert background only when this is true and corAlerta is not null.
     */
    private boolean emAlerta = false;
    private Color corAlerta = null;

    public int getOrdem() {
        return ordem;
    }

    /**
     * Plain setter; setLista overwrites this value with the item's list index.
     */
    public void setOrdem(int ordem) {
        this.ordem = ordem;
    }

    public MonitoramentoEnum getId() {
        return id;
    }

    public void setId(MonitoramentoEnum id) {
        this.id = id;
    }

    public String getRotulo() {
        return rotulo;
    }

    public void setRotulo(String rotulo) {
        this.rotulo = rotulo;
    }

    public String getParametro() {
        return parametro;
    }

    public void setParametro(String parametro) {
        this.parametro = parametro;
    }

    public String getValor() {
        return valor;
    }

    public void setValor(String valor) {
        this.valor = valor;
    }

    public String getUnidadeMedida() {
        return unidadeMedida;
    }

    public void setUnidadeMedida(String unidadeMedida) {
        this.unidadeMedida = unidadeMedida;
    }

    public String getValorMinimo() {
        return valorMinimo;
    }

    public void setValorMinimo(String valorMinimo) {
        this.valorMinimo = valorMinimo;
    }

    public String getValorMaximo() {
        return valorMaximo;
    }

    public void setValorMaximo(String valorMaximo) {
        this.valorMaximo = valorMaximo;
    }

    public boolean isGrupo() {
        return grupo;
    }

    public void setGrupo(boolean grupo) {
        this.grupo = grupo;
    }

    public boolean isRecolhido() {
        return recolhido;
    }

    public void setRecolhido(boolean recolhido) {
        this.recolhido = recolhido;
    }

    public boolean isLinhaEmBranco() {
        return linhaEmBranco;
    }

    public void setLinhaEmBranco(boolean linhaEmBranco) {
        this.linhaEmBranco = linhaEmBranco;
    }

    public Color getCorRotulo() {
        return corRotulo;
    }

    public void setCorRotulo(Color corRotulo) {
        this.corRotulo = corRotulo;
    }

    public boolean isZebrado() {
        return zebrado;
    }

    /**
     * Only setLista should call this, because the alternation depends on the item's place among
     * its group siblings.
     */
    public void setZebrado(boolean zebrado) {
        this.zebrado = zebrado;
    }

    public boolean isEmAlerta() {
        return emAlerta;
    }

    public void setEmAlerta(boolean emAlerta) {
        this.emAlerta = emAlerta;
    }

    public Color getCorAlerta() {
        return corAlerta;
    }

    public void setCorAlerta(Color corAlerta) {
        this.corAlerta = corAlerta;
    }

    @Override
    public String toString() {
        // Prints only ordem, id and rotulo, which is enough to tell rows apart in logs.
        return "MonitorItem{"
                + "ordem=" + ordem
                + ", id=" + id
                + ", rotulo='" + rotulo + '\''
                + '}';
    }
    
}
