package br.com.galnotix.ecofuelmanager.remoto.painel;

/**
 * Status holder that panel classes such as EcuAlarmePainelVirtual extend. Unset char fields hold a
 * space and numbers hold 0, except connected, which starts at 32.
 */
public class EcuPainelVirtualStatusBase {
	
	//STATUS
	private char status = ' ';

	//VERSION
	private int version = 0;
	
	//CONNECTED
	private int connected = 32;
	
	//LAST FULL UPDATE (WGN TIME)
	private long lastFullUpdateWgntime = 0L;
	
	//PANEL ARCHITECTURE
	private int panelMark = 0;
	private int panelModel = 0;
	
	//DATASOURCE
	private int engineDatasource = 0;
	
	//RESOURCES BITS
	private long resourcesBits = 0L;
	/**
	 * resourcesBitsLoadLevel is its own field; setting resourcesBits does not change it, so
	 * whoever decodes the bits must set both.
	 */
	private boolean resourcesBitsLoadLevel = false;

	//ACCESS LEVEL
	private int accessLevel = 0;
	
	//CONFIGURED PHASE
	private char configuredPhase = ' ';
	
	//OPERATION MODE
	private char operationMode = ' ';		
	
	//ENGINE STATE
	private char engineState = ' ';
	
	//LEDS BITS
	private long ledsBits = 0L;
	/**
	 * The ledsBits* flags are separate fields from ledsBits; each must be set on its own to match
	 * the raw value.
	 */
	private boolean ledsBitsStop = false;
	private boolean ledsBitsManual = false;
	private boolean ledsBitsAuto = false;
	private boolean ledsBitsTest = false;
	private boolean ledsBitsAlarm = false;
	private boolean ledsBitsMainsPresent = false;
	private boolean ledsBitsMcb = false;
	private boolean ledsBitsGeneratorPresent = false;
	private boolean ledsBitsGcb = false;
	private boolean ledsBitsBusLoad = false;
	private boolean ledsBitsCrankStarter = false;
	private boolean ledsBitsFuelValve = false;
	private boolean ledsBitsOffline = false;
	private boolean ledsBitsHorn = false;

	/**
	 * @return the status
	 */
	public char getStatus() {
		return status;
	}

	/**
	 * @param status the status to set
	 */
	public void setStatus(char status) {
		this.status = status;
	}

	/**
	 * @return the version
	 */
	public int getVersion() {
		return version;
	}

	/**
	 * @param version the version to set
	 */
	public void setVersion(int version) {
		this.version = version;
	}

	/**
	 * @return the connected
	 */
	public int getConnected() {
		return connected;
	}

	/**
	 * @param connected the connected to set
	 */
	public void setConnected(int connected) {
		this.connected = connected;
	}

	/**
	 * @return the lastFullUpdateWgntime
	 */
	public long getLastFullUpdateWgntime() {
		return lastFullUpdateWgntime;
	}

	/**
	 * @param lastFullUpdateWgntime the lastFullUpdateWgntime to set
	 */
	public void setLastFullUpdateWgntime(long lastFullUpdateWgntime) {
		this.lastFullUpdateWgntime = lastFullUpdateWgntime;
	}

	/**
	 * @return the panelMark
	 */
	public int getPanelMark() {
		return panelMark;
	}

	/**
	 * @param panelMark the panelMark to set
	 */
	public void setPanelMark(int panelMark) {
		this.panelMark = panelMark;
	}

	/**
	 * @return the panelModel
	 */
	public int getPanelModel() {
		return panelModel;
	}

	/**
	 * @param panelModel the panelModel to set
	 */
	public void setPanelModel(int panelModel) {
		this.panelModel = panelModel;
	}

	/**
	 * @return the engineDatasource
	 */
	public int getEngineDatasource() {
		return engineDatasource;
	}

	/**
	 * @param engineDatasource the engineDatasource to set
	 */
	public void setEngineDatasource(int engineDatasource) {
		this.engineDatasource = engineDatasource;
	}

	/**
	 * @return the resourcesBits
	 */
	public long getResourcesBits() {
		return resourcesBits;
	}

	/**
	 * @param resourcesBits the resourcesBits to set
	 */
	public void setResourcesBits(long resourcesBits) {
		this.resourcesBits = resourcesBits;
	}

	/**
	 * @return the resourcesBitsLoadLevel
	 */
	public boolean isResourcesBitsLoadLevel() {
		return resourcesBitsLoadLevel;
	}

	/**
	 * @param resourcesBitsLoadLevel the resourcesBitsLoadLevel to set
	 */
	public void setResourcesBitsLoadLevel(boolean resourcesBitsLoadLevel) {
		this.resourcesBitsLoadLevel = resourcesBitsLoadLevel;
	}

	/**
	 * @return the accessLevel
	 */
	public int getAccessLevel() {
		return accessLevel;
	}

	/**
	 * @param accessLevel the accessLevel to set
	 */
	public void setAccessLevel(int accessLevel) {
		this.accessLevel = accessLevel;
	}

	/**
	 * @return the configuredPhase
	 */
	public char getConfiguredPhase() {
		return configuredPhase;
	}

	/**
	 * @param configuredPhase the configuredPhase to set
	 */
	public void setConfiguredPhase(char configuredPhase) {
		this.configuredPhase = configuredPhase;
	}

	/**
	 * @return the operationMode
	 */
	public char getOperationMode() {
		return operationMode;
	}

	/**
	 * @param operationMode the operationMode to set
	 */
	public void setOperationMode(char operationMode) {
		this.operationMode = operationMode;
	}	

	/**
	 * @return the engineState
	 */
	public char getEngineState() {
		return engineState;
	}

	/**
	 * @param engineState the engineState to set
	 */
	public void setEngineState(char engineState) {
		this.engineState = engineState;
	}

	/**
	 * @return the ledsBits
	 */
	public long getLedsBits() {
		return ledsBits;
	}

	/**
	 * @param ledsBits the ledsBits to set
	 */
	public void setLedsBits(long ledsBits) {
		// Stores only the raw bits; the boolean flags keep their previous values.
		this.ledsBits = ledsBits;
	}

	/**
	 * @return the ledsBitsStop
	 */
	public boolean isLedsBitsStop() {
		return ledsBitsStop;
	}

	/**
	 * @param ledsBitsStop the ledsBitsStop to set
	 */
	public void setLedsBitsStop(boolean ledsBitsStop) {
		this.ledsBitsStop = ledsBitsStop;
	}

	/**
	 * @return the ledsBitsManual
	 */
	public boolean isLedsBitsManual() {
		return ledsBitsManual;
	}

	/**
	 * @param ledsBitsManual the ledsBitsManual to set
	 */
	public void setLedsBitsManual(boolean ledsBitsManual) {
		this.ledsBitsManual = ledsBitsManual;
	}

	/**
	 * @return the ledsBitsAuto
	 */
	public boolean isLedsBitsAuto() {
		return ledsBitsAuto;
	}

	/**
	 * @param ledsBitsAuto the ledsBitsAuto to set
	 */
	public void setLedsBitsAuto(boolean ledsBitsAuto) {
		this.ledsBitsAuto = ledsBitsAuto;
	}

	/**
	 * @return the ledsBitsTest
	 */
	public boolean isLedsBitsTest() {
		return ledsBitsTest;
	}

	/**
	 * @param ledsBitsTest the ledsBitsTest to set
	 */
	public void setLedsBitsTest(boolean ledsBitsTest) {
		this.ledsBitsTest = ledsBitsTest;
	}

	/**
	 * @return the ledsBitsAlarm
	 */
	public boolean isLedsBitsAlarm() {
		return ledsBitsAlarm;
	}

	/**
	 * @param ledsBitsAlarm the ledsBitsAlarm to set
	 */
	public void setLedsBitsAlarm(boolean ledsBitsAlarm) {
		this.ledsBitsAlarm = ledsBitsAlarm;
	}

	/**
	 * @return the ledsBitsMainsPresent
	 */
	public boolean isLedsBitsMainsPresent() {
		return ledsBitsMainsPresent;
	}

	/**
	 * @param ledsBitsMainsPresent the ledsBitsMainsPresent to set
	 */
	public void setLedsBitsMainsPresent(boolean ledsBitsMainsPresent) {
		this.ledsBitsMainsPresent = ledsBitsMainsPresent;
	}

	/**
	 * @return the ledsBitsMcb
	 */
	public boolean isLedsBitsMcb() {
		return ledsBitsMcb;
	}

	/**
	 * @param ledsBitsMcb the ledsBitsMcb to set
	 */
	public void setLedsBitsMcb(boolean ledsBitsMcb) {
		this.ledsBitsMcb = ledsBitsMcb;
	}

	/**
	 * @return the ledsBitsGeneratorPresent
	 */
	public boolean isLedsBitsGeneratorPresent() {
		return ledsBitsGeneratorPresent;
	}

	/**
	 * @param ledsBitsGeneratorPresent the ledsBitsGeneratorPresent to set
	 */
	public void setLedsBitsGeneratorPresent(boolean ledsBitsGeneratorPresent) {
		this.ledsBitsGeneratorPresent = ledsBitsGeneratorPresent;
	}

	/**
	 * @return the ledsBitsGcb
	 */
	public boolean isLedsBitsGcb() {
		return ledsBitsGcb;
	}

	/**
	 * @param ledsBitsGcb the ledsBitsGcb to set
	 */
	public void setLedsBitsGcb(boolean ledsBitsGcb) {
		this.ledsBitsGcb = ledsBitsGcb;
	}

	/**
	 * @return the ledsBitsBusLoad
	 */
	public boolean isLedsBitsBusLoad() {
		return ledsBitsBusLoad;
	}

	/**
	 * @param ledsBitsBusLoad the ledsBitsBusLoad to set
	 */
	public void setLedsBitsBusLoad(boolean ledsBitsBusLoad) {
		this.ledsBitsBusLoad = ledsBitsBusLoad;
	}

	/**
	 * @return the ledsBitsCrankStarter
	 */
	public boolean isLedsBitsCrankStarter() {
		return ledsBitsCrankStarter;
	}

	/**
	 * @param ledsBitsCrankStarter the ledsBitsCrankStarter to set
	 */
	public void setLedsBitsCrankStarter(boolean ledsBitsCrankStarter) {
		this.ledsBitsCrankStarter = ledsBitsCrankStarter;
	}

	/**
	 * @return the ledsBitsFuelValve
	 */
	public boolean isLedsBitsFuelValve() {
		return ledsBitsFuelValve;
	}

	/**
	 * @param ledsBitsFuelValve the ledsBitsFuelValve to set
	 */
	public void setLedsBitsFuelValve(boolean ledsBitsFuelValve) {
		this.ledsBitsFuelValve = ledsBitsFuelValve;
	}

	/**
	 * @return the ledsBitsOffline
	 */
	public boolean isLedsBitsOffline() {
		return ledsBitsOffline;
	}

	/**
	 * @param ledsBitsOffline the ledsBitsOffline to set
	 */
	public void setLedsBitsOffline(boolean ledsBitsOffline) {
		this.ledsBitsOffline = ledsBitsOffline;
	}

	/**
	 * @return the ledsBitsHorn
	 */
	public boolean isLedsBitsHorn() {
		return ledsBitsHorn;
	}

	/**
	 * @param ledsBitsHorn the ledsBitsHorn to set
	 */
	public void setLedsBitsHorn(boolean ledsBitsHorn) {
		this.ledsBitsHorn = ledsBitsHorn;
	}
	
}
