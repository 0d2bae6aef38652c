package evrilio.talren.business.family;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation de marquage, applicable à un champ ou à une méthode, signalant une
 * propriété commune dans un type. Elle n'est conservée que dans le code source.
 */
@Documented
@Retention(RetentionPolicy.SOURCE)
@Target({ ElementType.FIELD, ElementType.METHOD })
public @interface CommonPropertyInType {

}
