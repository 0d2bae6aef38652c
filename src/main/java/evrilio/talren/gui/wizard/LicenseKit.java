package evrilio.talren.gui.wizard;

/**
 * Clé de licence retenue pour les demandes de licence : le produit (identifiant de clé) auquel la dernière connexion
 * a réussi, ou aucun.
 */
public class LicenseKit {

    /** Produit d'une clé de licence. */
    public static class Product {

        /**
         * Immutable once built.
         */
        private final long keyId;

        /**
         * @param keyId l'identifiant de la clé
         */
        public Product(final long keyId) {
            this.keyId = keyId;
        }

        /** @return l'identifiant de la clé */
        public long getKeyId() {
            return keyId;
        }
    }

    /**
     * Null until the first successful login. Access is synchronized so a value set on one thread
     * is seen by readers on others.
     */
    private Product selectedProduct = null;

    /** @return le produit retenu, null si aucune connexion n'a réussi */
    public synchronized Product getSelectedProduct() {
        return selectedProduct;
    }

    /**
     * @param selectedProduct le produit auquel la connexion a réussi
     */
    synchronized void setSelectedProduct(final Product selectedProduct) {
        // Package-private, so only this package can change the retained key.
        this.selectedProduct = selectedProduct;
    }
}
