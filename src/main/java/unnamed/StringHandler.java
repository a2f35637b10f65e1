/*
 * Looks up strings by bundle resource key and transforms strings, optionally with arguments.
 */
package unnamed;

public interface StringHandler {
  String resolve(String bundleResourceKey);
  String transform(String origin);
  String transformWithArgs(String origin, String[] args);
}
