/*
 * Exposes JUnit's Assert methods through a subclass that adds nothing.
 */
package unnamed;

import junit.framework.Assert;

public class TestAssertions extends Assert {
}
