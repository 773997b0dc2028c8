/*
 * Records a unit UUID with a long value and an int type code, optionally linked to a CatalogoItem
 * that is held only in memory.
 */
package br.com.galnotix.ecofuelmanager.config.catalogo.data;

import com.thoughtworks.xstream.annotations.XStreamOmitField;

public class ConexaoRecenteItem {
    private String unitUuid = "";
    private long data = 0;
    private int tipo = 0;

    /**
     * XStream neither writes nor reads this field, so an instance rebuilt from XML has it null
     * until setCatalogoItem is called.
     */
    @XStreamOmitField
    private CatalogoItem catalogoItem;

    /**
     * Leaves unitUuid empty and both numbers at 0.
     */
    public ConexaoRecenteItem() {
    }

    public ConexaoRecenteItem(String unitUuid, long data, int tipo) {
        this.unitUuid = unitUuid;
        this.data = data;
        this.tipo = tipo;
    }

    public String getUnitUuid() {
        return unitUuid;
    }

    public void setUnitUuid(String unitUuid) {
        this.unitUuid = unitUuid;
    }

    public long getData() {
        return data;
    }

    public void setData(long data) {
        this.data = data;
    }

    public int getTipo() {
        return tipo;
    }

    public void setTipo(int tipo) {
        this.tipo = tipo;
    }

    public CatalogoItem getCatalogoItem() {
        return catalogoItem;
    }

    public void setCatalogoItem(CatalogoItem catalogoItem) {
        this.catalogoItem = catalogoItem;
    }
}
