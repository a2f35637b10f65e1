package com.selrovel.account.bridge;

import com.selrovel.account.bridge.service.TokenExchangeService;
import com.selrovel.account.bridge.service.impl.TokenExchangeServiceImpl;

/**
 * Entry to the account bridge: exchanges the client's token for other sites' sessions.
 */
public class LWAccountBridgeApi {

    private final TokenExchangeService tokenExchangeService = new TokenExchangeServiceImpl();

    public TokenExchangeService getTokenExchangeService() {
        return tokenExchangeService;
    }
}
