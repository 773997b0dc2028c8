/*
 * Carries one network search result: identifiers plus the CatalogoItem whose labels
 * ProcuraRedeListCellRenderer shows, so catalogoItem must be set before the entry is rendered.
 */
package br.com.galnotix.ecofuelmanager.gui.principal.remoto;

import br.com.galnotix.ecofuelmanager.config.catalogo.data.CatalogoItem;

public class ItemProcuraRedeList {
	private String iotUuid;
	private String unitUuid;
	private CatalogoItem catalogoItem;
	
	public String getIotUuid() {
		return iotUuid;
	}
	public void setIotUuid(String iotUuid) {
		this.iotUuid = iotUuid;
	}
	public String getUnitUuid() {
		return unitUuid;
	}
	public void setUnitUuid(String unitUuid) {
		this.unitUuid = unitUuid;
	}
	public CatalogoItem getCatalogoItem() {
		return catalogoItem;
	}
	public void setCatalogoItem(CatalogoItem catalogoItem) {
		this.catalogoItem = catalogoItem;
	}
	
}
