/*
 * Serializable menu holding one list of ClientPubButton; toString, equals and hashCode are all
 * derived from that list.
 */
package com.selrovel.openapi.model;

import java.io.Serializable;
import java.util.List;

public class ClientMenuVO implements Serializable {

    private static final long serialVersionUID = 2143096002400434183L;

    private List<ClientPubButton> button;

    public List<ClientPubButton> getButton() {
        return button;
    }

    public void setButton(List<ClientPubButton> button) {
        this.button = button;
    }

    @Override
    public String toString() {
        // The list prints through its own toString, e.g. ClientMenuVO [button=null] when it is
        // unset.
        return "ClientMenuVO [button=" + button + "]";
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // A null list gives 31*1+0 = 31; otherwise List.hashCode mixes each element's hashCode, so
        // the buttons' own equality decides menu equality.
        result = prime * result + ((button == null) ? 0 : button.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ClientMenuVO other = (ClientMenuVO) obj;
        if (button == null) {
            if (other.button != null)
                return false;
        } else if (!button.equals(other.button))
            return false;
        return true;
    }

}
