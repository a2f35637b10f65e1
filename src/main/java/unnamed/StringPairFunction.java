/*
 * Stateless shared BinaryOperator that casts both inputs to String and returns
 * PraiseHelper.reducePairAdd of them.
 */
package unnamed;

final class StringPairFunction implements BinaryOperator {

    private final static StringPairFunction INSTANCE = new StringPairFunction();

    private StringPairFunction() {
    }

    public static BinaryOperator getInstance() {
        return INSTANCE;
    }

    @Override
    public Object combine(Object t, Object u) {
        // A non-String argument throws ClassCastException; a null argument passes the cast.
        return PraiseHelper.reducePairAdd((String) t, (String) u);
    }
}
