/*
 * Maps the remote JSONObject into DiscoverContent. It goes through the static parseContentOf
 * because RemoteContentSource.parseContent is private.
 */
package unnamed;

import com.alibaba.fastjson.JSONObject;

import rx.functions.Func1;

final class ParseContentFunc implements Func1<Object, DiscoverContent> {

    private final RemoteContentSource source;

    private ParseContentFunc(RemoteContentSource source) {
        this.source = source;
    }

    public static Func1<Object, DiscoverContent> create(RemoteContentSource source) {
        return new ParseContentFunc(source);
    }

    @Override
    public DiscoverContent call(Object value) {
        // The cast assumes the stream carries JSONObject values.
        return RemoteContentSource.parseContentOf(source, (JSONObject) value);
    }
}
