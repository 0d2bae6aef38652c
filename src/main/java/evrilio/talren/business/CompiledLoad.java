package evrilio.talren.business;

/**
 * Surcharge prête pour le calcul : une surcharge réelle, ou un membre d'une famille, avec sa signature
 * et son éventuel groupe.
 */
public interface CompiledLoad extends SingleLoad {

    /**
     * Donne le groupe de la surcharge.
     * @return le groupe, ou {@code null} si la surcharge n'est pas groupée
     */
    ReadOnlyLoadGroup getGroup();
}
