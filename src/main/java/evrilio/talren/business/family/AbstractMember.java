package evrilio.talren.business.family;

/**
 * Membre d'une famille : le i-ième objet d'une {@link AbstractFamily}, dont les valeurs sont données par les
 * opérateurs de la famille pour son rang.
 */
public abstract class AbstractMember {

    /** Rang du membre dans sa famille, à partir de 0. */
    protected final int index;

    /**
     * Crée le membre de rang donné.
     * @param index le rang, à partir de 0
     */
    protected AbstractMember(int index) {
        // The rank is fixed at creation and matches the member's position in its family.
        this.index = index;
    }

    /**
     * Retourne le rang du membre dans sa famille.
     * @return le rang, à partir de 0
     */
    public int getIndex() {
        return index;
    }
}
