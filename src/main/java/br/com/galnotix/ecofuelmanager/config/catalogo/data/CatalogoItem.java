/*
 * Mutable bean describing one entry: partner, client and unit identifiers, each with a display
 * label, plus a JWT string, two long values, an IoT UUID and an integer access level. Every field
 * starts at a non-null default: identifier strings are empty, labels are "-" and numbers are 0.
 */
package br.com.galnotix.ecofuelmanager.config.catalogo.data;

public class CatalogoItem {
    private String partnerUuid = "";
    /**
     * Labels start as "-" while identifier strings start as "", so code testing for an unset label
     * has to compare with "-"; isEmpty() is false for it.
     */
    private String partnerLabel = "-";
    private String clientUuid = "";
    private String clientLabel = "-";
    private String unitUuid = "";
    private String unitLabel = "-";
    private String jwtUnit = "";
    /**
     * Nothing in this class ties this value to jwtUnit, so replacing one through its setter leaves
     * the other unchanged.
     */
    private long jwtUnitWogenTime = 0;
    private long directconnectToken = 0;
    private String iotUuid = "";
    /**
     * Stays 0 until setAccessLevel is called, and no range is enforced, so any int is accepted.
     */
    private int accessLevel = 0;

    public String getPartnerUuid() {
        return partnerUuid;
    }

    public void setPartnerUuid(String partnerUuid) {
        this.partnerUuid = partnerUuid;
    }

    public String getPartnerLabel() {
        return partnerLabel;
    }

    public void setPartnerLabel(String partnerLabel) {
        this.partnerLabel = partnerLabel;
    }

    public String getClientUuid() {
        return clientUuid;
    }

    public void setClientUuid(String clientUuid) {
        this.clientUuid = clientUuid;
    }

    public String getClientLabel() {
        return clientLabel;
    }

    public void setClientLabel(String clientLabel) {
        this.clientLabel = clientLabel;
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

    public String getJwtUnit() {
        return jwtUnit;
    }

    public void setJwtUnit(String jwtUnit) {
        this.jwtUnit = jwtUnit;
    }

    public long getJwtUnitWogenTime() {
        return jwtUnitWogenTime;
    }

    public void setJwtUnitWogenTime(long jwtUnitWogenTime) {
        this.jwtUnitWogenTime = jwtUnitWogenTime;
    }

    public long getDirectconnectToken() {
        return directconnectToken;
    }

    public void setDirectconnectToken(long directconnectToken) {
        this.directconnectToken = directconnectToken;
    }

    public String getIotUuid() {
        return iotUuid;
    }

    public void setIotUuid(String iotUuid) {
        this.iotUuid = iotUuid;
    }

    public int getAccessLevel() {
        return accessLevel;
    }

    public void setAccessLevel(int accessLevel) {
        this.accessLevel = accessLevel;
    }
}
