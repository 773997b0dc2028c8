/*
 * Carries a discovery result as a char status plus a list of WifiDiscorevyRemotoItem entries. The
 * list starts as an empty ArrayList that getRedes returns live, so callers can add to it directly,
 * and setRedes replaces it by reference.
 */
package br.com.galnotix.ecofuelmanager.remoto.wifibleconfig;

import java.util.ArrayList;
import java.util.List;

public class WifiDiscorevyRemoto {
    private char status;
    private List<WifiDiscorevyRemotoItem> redes = new ArrayList<>();

    public char getStatus() {
        return status;
    }

    public void setStatus(char status) {
        this.status = status;
    }

    public List<WifiDiscorevyRemotoItem> getRedes() {
        return redes;
    }

    public void setRedes(List<WifiDiscorevyRemotoItem> redes) {
        this.redes = redes;
    }

    /**
     * The list prints through its own toString, which in turn uses each item's toString.
     */
    @Override
    public String toString() {
        return "WifiDiscorevyRemoto{" +
                "status=" + status +
                ", redes=" + redes +
                '}';
    }
}
