package evrilio.talren.kernel;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marque une méthode d'une vue de projet propre au calcul qui n'a pas d'effet (modification) ou qui rend une valeur
 * neutre : le calcul ne s'en sert pas.
 */
@Documented
@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.METHOD)
public @interface NotImplemented {
}
