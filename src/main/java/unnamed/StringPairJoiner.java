/*
 * Stateless shared BinaryOperator that casts both inputs to String and returns
 * PraiseHelper.string2pairJoiner of them.
 */
package unnamed;

final class StringPairJoiner implements BinaryOperator {

    private final static StringPairJoiner INSTANCE = new StringPairJoiner();

    private StringPairJoiner() {
    }

    public static BinaryOperator getInstance() {
        return INSTANCE;
    }

    @Override
    public Object combine(Object t, Object u) {
        // A non-String argument throws ClassCastException; a null argument passes the cast.
        return PraiseHelper.string2pairJoiner((String) t, (String) u);
    }
}
