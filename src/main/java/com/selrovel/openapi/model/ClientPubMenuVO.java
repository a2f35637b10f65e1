/*
 * Serializable pairing of a pub uid string, a ClientMenuVO and an int version, compared and hashed
 * by all three. The same uid with a different version or menu is therefore unequal.
 */
package com.selrovel.openapi.model;

import java.io.Serializable;

public class ClientPubMenuVO implements Serializable {

    private static final long serialVersionUID = 298239574200266967L;

    private String pubUid;
    private ClientMenuVO menuVO;
    /**
     * Primitive, so an unset version is 0 and never null.
     */
    private int version;

    public String getPubUid() {
        return pubUid;
    }

    public void setPubUid(String pubUid) {
        this.pubUid = pubUid;
    }

    public ClientMenuVO getMenuVO() {
        return menuVO;
    }

    public void setMenuVO(ClientMenuVO menuVO) {
        this.menuVO = menuVO;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((menuVO == null) ? 0 : menuVO.hashCode());
        result = prime * result + ((pubUid == null) ? 0 : pubUid.hashCode());
        // The version is added unchanged; with menu and uid null and version 0, the hash is
        // 31*(31*(31*1+0)+0)+0 = 29791.
        result = prime * result + version;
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
        ClientPubMenuVO other = (ClientPubMenuVO) obj;
        if (menuVO == null) {
            if (other.menuVO != null)
                return false;
        } else if (!menuVO.equals(other.menuVO))
            return false;
        if (pubUid == null) {
            if (other.pubUid != null)
                return false;
        } else if (!pubUid.equals(other.pubUid))
            return false;
        if (version != other.version)
            return false;
        return true;
    }

    @Override
    public String toString() {
        // Nests the menu's own toString output, e.g. menuVO=ClientMenuVO [button=...].
        return "ClientPubMenuVO [pubUid=" + pubUid + ", menuVO=" + menuVO + ",  version=" + version + "]";
    }

}
