package br.com.galnotix.ecofuelmanager.remoto.painel;

import java.util.ArrayList;
import java.util.List;

/**
 * qtdAlarms and activeAlarms are set independently; nothing here keeps the count equal to the list
 * size.
 */
public class EcuAlarmePainelVirtual extends EcuPainelVirtualStatusBase{
	
	private int qtdAlarms = 0;
	private List<Long> activeAlarms = new ArrayList<Long>();
	/**
	 * @return the qtdAlarms
	 */
	public int getQtdAlarms() {
		return qtdAlarms;
	}
	/**
	 * @param qtdAlarms the qtdAlarms to set
	 */
	public void setQtdAlarms(int qtdAlarms) {
		this.qtdAlarms = qtdAlarms;
	}
	/**
	 * @return the activeAlarms
	 */
	public List<Long> getActiveAlarms() {
		return activeAlarms;
	}
	/**
	 * @param activeAlarms the activeAlarms to set
	 */
	public void setActiveAlarms(List<Long> activeAlarms) {
		// Keeps the caller's list, not a copy.
		this.activeAlarms = activeAlarms;
	} 

}
