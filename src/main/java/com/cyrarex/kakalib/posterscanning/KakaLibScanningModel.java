package com.cyrarex.kakalib.posterscanning;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A recognised poster: its card, picture and title, and the actions laid over it, read from the
 * server's json when shouldUnzipFromJson is set.
 */
public class KakaLibScanningModel implements Serializable {
    private static final long serialVersionUID = 1L;

    public boolean shouldUnzipFromJson;
    public String json;
    public int cardNumber;
    public String imgId;
    public String title;
    public ArrayList<KakaLibScanningActionModel> actionList;
}
