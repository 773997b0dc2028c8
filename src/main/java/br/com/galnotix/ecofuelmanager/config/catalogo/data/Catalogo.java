/*
 * Serializable container pairing a version string with a list of AppAccessList entries, a numeric
 * timestamp and a user UUID. Its defaults are "1.0", an empty list, 0 and an empty string, so a
 * new instance has no null fields.
 */
package br.com.galnotix.ecofuelmanager.config.catalogo.data;

import br.com.galnotix.ecofuelmanager.api.api.app.access_list.data.dto.AppAccessList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Catalogo implements Serializable {
    private static final long serialVersionUID = -4936467096132917643L;
    private String versao = "1.0";
    private List<AppAccessList> itens = new ArrayList<>();
    private long upTimestamp = 0;
    private String userUuid = "";

    public String getVersao() {
        return versao;
    }

    public void setVersao(String versao) {
        this.versao = versao;
    }

    /**
     * Returns the held list itself, so a caller that adds to it changes this object's contents.
     */
    public List<AppAccessList> getItens() {
        return itens;
    }

    public void setItens(List<AppAccessList> itens) {
        this.itens = itens;
    }

    public long getUpTimestamp() {
        return upTimestamp;
    }

    public void setUpTimestamp(long upTimestamp) {
        this.upTimestamp = upTimestamp;
    }

    public String getUserUuid() {
        return userUuid;
    }

    public void setUserUuid(String userUuid) {
        this.userUuid = userUuid;
    }
}
