/*
 * Keeps the objects named during an XML import in a hash map; adding under a name already used
 * replaces the earlier object, and asking for a name never added throws.
 */
package evrilio.common.xml;

import java.util.HashMap;
import java.util.Map;

/**
 * Conteneur de références adossé à une table.
 */
public class DefaultReferenceContainer implements ReferenceContainer {

    private final Map<String, Object> references = new HashMap<>();

    @Override
    public void addReference(String name, Object reference) {
        references.put(name, reference);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getReference(String name) throws ReferenceNotFoundException {
        // containsKey is used so that a name stored with a null object returns null instead of
        // throwing.
        if (!references.containsKey(name)) {
            throw new ReferenceNotFoundException(name, null);
        }
        return (T) references.get(name);
    }

    @Override
    public void removeReferenceMappedWith(String name) {
        references.remove(name);
    }
}
