/*
 * Holds one non-null value, rejecting null at construction with IllegalArgumentException.
 */
package unnamed;

class Wrapper<T> {
    final T value;
    
    Wrapper(T object) {
        if (object == null) {
            throw new IllegalArgumentException("Wrapped Object can not be null.");
        }
        
        value = object;
    }
}
