/*
 * Holds one catalogue list entry, drawn by CatalogoListCellRenderer either as a title row showing
 * clientLabel or as a unit row showing unitLabel.
 */
package br.com.galnotix.ecofuelmanager.gui.principal.remoto;

public class ItemCatalogoAccessList {
	/**
	 * When true, the renderer draws a header and skips the selection and alternating colours.
	 */
	private boolean isTitulo;
	/**
	 * The label fields start as empty strings, while unitUuid starts null.
	 */
	private String partnerLabel = "";
	private String unitUuid;
	private String unitLabel = "";
	private String clientLabel = "";
	private int accessLevel;
	
	public boolean isTitulo() {
		return isTitulo;
	}
	public void setTitulo(boolean titulo) {
		isTitulo = titulo;
	}
	public String getPartnerLabel() {
		return partnerLabel;
	}
	public void setPartnerLabel(String partnerLabel) {
		this.partnerLabel = partnerLabel;
	}
	public String getUnitUuid() {
		return unitUuid;
	}
	public void setUnitUuid(String unitUuid) {
		this.unitUuid = unitUuid;
	}
	public String getUnitLabel() {
		return unitLabel;
	}
	public void setUnitLabel(String unitLabel) {
		this.unitLabel = unitLabel;
	}
	public String getClientLabel() {
		return clientLabel;
	}
	public void setClientLabel(String clientLabel) {
		this.clientLabel = clientLabel;
	}
	public int getAccessLevel() {
		return accessLevel;
	}
	public void setAccessLevel(int accessLevel) {
		this.accessLevel = accessLevel;
	}
	
}
