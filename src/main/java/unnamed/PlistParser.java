/*
 * Parses a plist XML stream with a pull parser into nested Java objects. dict becomes HashMap,
 * array becomes ArrayList, and scalar tags become Integer, String, Boolean, byte[], Date or Float.
 * A stack tracks the open containers, and each value goes into the container on top, under the
 * last key read when that container is a dict. The first container opened becomes the root, which
 * getResult returns only after a plist start tag was seen.
 */
package unnamed;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Stack;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 解析plist格式的XML
 */
public class PlistParser {

    /**
     * Set by the plist start tag; getResult returns null while it is false.
     */
    private boolean inPlist = false;
    private Stack<Object> containerStack = null;
    private Object root = null;

    public Object getResult() {
        return inPlist ? root : null;
    }

    public void parse(InputStream inputStream) throws XmlPullParserException,
            IOException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(inputStream, "UTF-8");
        int eventType = parser.getEventType();
        boolean done = false;
        String key = null;
        containerStack = new Stack<Object>();
        // Parsing stops at the end of the document or at the closing plist tag, whichever comes
        // first.
        while (eventType != XmlPullParser.END_DOCUMENT && !done) {
            String name = null;
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    name = parser.getName();
                    if (tagEquals("plist", name)) {
                        inPlist = true;
                        break;
                    } else if (!inPlist) {
                        return;
                    } else if (tagEquals("dict", name)) {
                        HashMap<String, Object> tmpDict = new HashMap<String, Object>();
                        // The new dict is added to its parent before it is pushed, so nested
                        // containers link up as they open.
                        addValue(key, tmpDict);
                        containerStack.push(tmpDict);
                    } else if (tagEquals("array", name)) {
                        ArrayList<Object> tmpArr = new ArrayList<Object>();
                        addValue(key, tmpArr);
                        containerStack.push(tmpArr);
                    } else if (tagEquals("key", name)) {
                        // The key is kept for the next value added to a dict. For example,
                        // <key>a</key><integer>3</integer> puts a=3.
                        key = parser.nextText();
                    } else if (tagEquals("integer", name)) {
                        addValue(key, Integer.valueOf(parser.nextText()));
                    } else if (tagEquals("string", name)) {
                        addValue(key, parser.nextText());
                    } else if (tagEquals("false", name)) {
                        addValue(key, false);
                    } else if (tagEquals("true", name)) {
                        addValue(key, true);
                    } else if (tagEquals("data", name)) {
                        byte[] data = parser.nextText().getBytes();
                        addValue(key, data);
                    } else if (tagEquals("date", name)) {
                        // plist dates are ISO 8601 in UTC, as 2015-06-01T08:30:00Z
                        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
                        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
                        // Passing a ParsePosition means text that does not match the pattern
                        // yields a null Date instead of an exception.
                        Date dt = iso.parse(parser.nextText().trim(), new ParsePosition(0));
                        addValue(key, dt);
                    } else if (tagEquals("real", name)) {
                        Float val = Float.valueOf(parser.nextText().trim());
                        addValue(key, val);
                    }
                    // The first container pushed becomes the root; later tags leave it unchanged.
                    if (root == null) {
                        root = containerStack.peek();
                    }

                    break;
                case XmlPullParser.END_TAG:
                    name = parser.getName();

                    // Closing a dict or array makes the enclosing container the target for further
                    // values.
                    if (tagEquals("dict", name)
                            || tagEquals("array", name)) {
                        if (!containerStack.empty()) {
                            containerStack.pop();
                        }
                    } else if (tagEquals("plist", name)) {
                        done = true;
                    }

                    break;
            }

            eventType = parser.next();
        }
    }

    @SuppressWarnings("unchecked")
    private void addValue(String key, Object object) {
        // Values with no open container are dropped.
        if (!containerStack.empty()) {
            Object topContainer = containerStack.peek();
            if (topContainer == null)
                return;
            // Exact class checks match only the containers this parser creates; inside an array
            // the key is ignored.
            if (topContainer.getClass() == ArrayList.class) {
                ArrayList<Object> arr = (ArrayList<Object>) topContainer;
                arr.add(object);
            } else if (topContainer.getClass() == HashMap.class) {
                HashMap<String, Object> dict = (HashMap<String, Object>) topContainer;
                // A repeated key in the same dict replaces the earlier value.
                dict.put(key, object);
            }
        }
    }

    private static final boolean tagEquals(String tag, String name) {
        // Compares ignoring case, so <DICT> matches dict.
        return tag != null ? tag.equalsIgnoreCase(name) : false;
    }

}
