/*
 * Marks a public patch field that PatchHooker sets to the Class loaded by the name in className;
 * an empty name leaves it untouched.
 */
package unnamed;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface InjectClass {
    String className() default "";
}
