/*
 * Empty generic base whose type parameter must be an enum type.
 */
package unnamed;

public abstract class StatefulBase<State extends Enum<State>> {
}
