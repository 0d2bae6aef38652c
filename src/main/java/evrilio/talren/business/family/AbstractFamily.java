package evrilio.talren.business.family;

import evrilio.common.List2;
import evrilio.common.SmartList;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.modification.ModificationSource;

/**
 * Famille d'objets (renforcements, surcharges) : un nombre de membres dont les valeurs se déduisent, rang par rang,
 * des opérateurs de la famille. Chaque membre est créé une seule fois, à la première demande.
 * @param <M> le type des membres
 */
public abstract class AbstractFamily<M extends AbstractMember> implements ModificationSource {

    /** Nombre de membres de la famille. */
    protected int size = 1;

    /**
     * This is a cache of members that are already built. It only grows: reducing the size keeps
     * the extra members, and they are reused if the size grows again.
     */
    private final List2<M> members = new SmartList<>();

    /**
     * Retourne le nombre de membres de la famille.
     * @return le nombre de membres
     */
    public int getSize() {
        return size;
    }

    /**
     * Change le nombre de membres de la famille.
     * @param size le nombre de membres, au moins 1
     */
    public void setSize(int size) {
        // A family is never empty.
        if (size < 1) {
            throw new IllegalArgumentException("Size must be at least 1");
        }
        // Only a real change is reported to the project. Setting the same size does not mark it as
        // modified.
        if (this.size != size) {
            ProjectUtils.getProject().setAsModified(this, null);
        }
        this.size = size;
    }

    /**
     * Retourne le membre de rang donné.
     * @param index le rang, de 0 à {@link #getSize()} exclu
     * @return le membre
     */
    public M getMemberAt(int index) {
        // The bound is the declared size, not the cache, so a cached member beyond a reduced size
        // is refused.
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException("Member " + index + " out of family of size " + size);
        }
        // Missing members are created in rank order up to the index. For example, a first call
        // with index 2 creates ranks 0, 1 and 2. This keeps each member's rank equal to its
        // position in the list.
        while (members.size() <= index) {
            members.add(createMember(members.size()));
        }
        return members.get(index);
    }

    /**
     * Crée le membre de rang donné.
     * @param index le rang
     * @return le nouveau membre
     */
    protected abstract M createMember(int index);
}
