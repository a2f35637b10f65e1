/*
 * Serializable wrapper for one ClientPubMenuVO; with no equals override, two instances are equal
 * only when they are the same object.
 */
package com.selrovel.openapi.model;

import java.io.Serializable;

public class ClientFavoritePubMenuVO implements Serializable {

    private static final long serialVersionUID = 847935742292628347L;
    
    private ClientPubMenuVO pubMenuVO;

    public ClientPubMenuVO getPubMenuVO() {
        return pubMenuVO;
    }

    public void setPubMenuVO(ClientPubMenuVO pubMenuVO) {
        this.pubMenuVO = pubMenuVO;
    }
    
    

}
