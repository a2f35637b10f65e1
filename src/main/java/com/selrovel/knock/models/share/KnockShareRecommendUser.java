package com.selrovel.knock.models.share;

import java.io.Serializable;


public class KnockShareRecommendUser implements Serializable {

    private static final long serialVersionUID = 1L;

}
