package com.cyrarex.kakalib.posterscanning;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One action over a poster: where it sits, its pictures and timing, and what it does
 * ("type:content", e.g. web:url, vid:stream, tit:text, back).
 */
public class KakaLibScanningActionModel implements Serializable {
    private static final long serialVersionUID = 1L;

    public int cycle;
    public long time;
    public long delay;
    public int x;
    public int y;
    public ArrayList<String> picUriList;
    public String actionStr;
    public String actionType;
    public String actionContent;
    public int titleColor;
}
