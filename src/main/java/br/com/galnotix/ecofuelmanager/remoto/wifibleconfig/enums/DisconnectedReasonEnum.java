/*
 * Wi-Fi disconnection reasons, each tied to a numeric id. getById turns a received integer back
 * into a constant, and getDescricao turns a constant into readable text.
 */
package br.com.galnotix.ecofuelmanager.remoto.wifibleconfig.enums;

public enum DisconnectedReasonEnum {

    WIFI_REASON_UNSPECIFIED(1),
    WIFI_REASON_AUTH_EXPIRE(2),
    WIFI_REASON_AUTH_LEAVE(3),
    WIFI_REASON_ASSOC_EXPIRE(4),
    WIFI_REASON_ASSOC_TOOMANY(5),
    WIFI_REASON_NOT_AUTHED(6),
    WIFI_REASON_NOT_ASSOCED(7),
    WIFI_REASON_ASSOC_LEAVE(8),
    WIFI_REASON_ASSOC_NOT_AUTHED(9),
    WIFI_REASON_DISASSOC_PWRCAP_BAD(10),
    WIFI_REASON_DISASSOC_SUPCHAN_BAD(11),
    WIFI_REASON_BSS_TRANSITION_DISASSOC(12),
    WIFI_REASON_IE_INVALID(13),
    WIFI_REASON_MIC_FAILURE(14),
    WIFI_REASON_4WAY_HANDSHAKE_TIMEOUT(15),
    WIFI_REASON_GROUP_KEY_UPDATE_TIMEOUT(16),
    WIFI_REASON_IE_IN_4WAY_DIFFERS(17),
    WIFI_REASON_GROUP_CIPHER_INVALID(18),
    WIFI_REASON_PAIRWISE_CIPHER_INVALID(19),
    WIFI_REASON_AKMP_INVALID(20),
    WIFI_REASON_UNSUPP_RSN_IE_VERSION(21),
    WIFI_REASON_INVALID_RSN_IE_CAP(22),
    WIFI_REASON_802_1X_AUTH_FAILED(23),
    WIFI_REASON_CIPHER_SUITE_REJECTED(24),

    /**
     * Ids are not contiguous: 25 to 52 and 54 to 199 have no constant.
     */
    WIFI_REASON_INVALID_PMKID(53),

    WIFI_REASON_BEACON_TIMEOUT(200),
    WIFI_REASON_NO_AP_FOUND(201),
    WIFI_REASON_AUTH_FAIL(202),
    WIFI_REASON_ASSOC_FAIL(203),
    WIFI_REASON_HANDSHAKE_TIMEOUT(204),
    WIFI_REASON_CONNECTION_FAIL(205),
    WIFI_REASON_AP_TSF_RESET(206),
    WIFI_REASON_ROAMING(207)
    ;

    private int id;

    DisconnectedReasonEnum(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public String getDescricao() {
        // Built from the constant name: WIFI_REASON_4WAY_HANDSHAKE_TIMEOUT becomes "4WAY HANDSHAKE
        // TIMEOUT".
        return this.toString()
            .replace("WIFI_REASON_", "")
            .replace("_", " ")
            ;
    }

    public static DisconnectedReasonEnum getById(int id) {
        // Linear scan over all constants. An id with no match, such as 0 or 25, returns null, so
        // callers must check the result before calling getDescricao.
        DisconnectedReasonEnum retorno = null;

        for (DisconnectedReasonEnum item : values()) {

            if (item.getId() == id) {
                retorno = item;
                break;
            }

        }

        return retorno;
    }

}
