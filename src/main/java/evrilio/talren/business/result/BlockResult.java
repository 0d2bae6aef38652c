package evrilio.talren.business.result;

import java.util.EnumMap;
import java.util.Map;

import evrilio.common.Sequence;

/**
 * Résultats de la stabilité interne d'un bloc de mur cellulaire : torseurs des actions propres au bloc
 * (poids du sol, du bloc, poussée), torseur cumulé, réaction du sol éventuelle, torseurs des actions extérieures
 * et résultats par combinaison.
 */
public class BlockResult {

    /** Torseurs propres au bloc. */
    public enum Torsor { WSBLOCK, WBLOCK, TCUM, RSOIL, PABLOCK }

    private final int identifier;
    /**
     * The constructor copies the caller's map into this EnumMap, so later changes to that map are
     * not seen. The two sequences are kept as passed.
     */
    private final Map<Torsor, WallLoadTorsor> torsors = new EnumMap<>(Torsor.class);
    private final Sequence<WallLoadTorsor> blockTorsors;
    private final Sequence<CombinationResult2> combinationResults;

    /**
     * @param identifier le numéro du bloc
     * @param torsors les torseurs propres au bloc (sans RSOIL si le sol ne réagit pas)
     * @param blockTorsors les torseurs des actions extérieures sur le bloc
     * @param combinationResults les résultats par combinaison
     */
    public BlockResult(int identifier, Map<Torsor, WallLoadTorsor> torsors, Sequence<WallLoadTorsor> blockTorsors, Sequence<CombinationResult2> combinationResults) {
        this.identifier = identifier;
        // A null map makes putAll throw NullPointerException. No key is checked here, so a missing
        // torsor only shows up when its getter is called.
        this.torsors.putAll(torsors);
        this.blockTorsors = blockTorsors;
        this.combinationResults = combinationResults;
    }

    /** @return le numéro du bloc */
    public int getIdentifier() {
        return identifier;
    }

    /** @return les torseurs des actions extérieures sur le bloc */
    public Sequence<WallLoadTorsor> getBlockTorsors() {
        return blockTorsors;
    }

    /** @return les résultats par combinaison */
    public Sequence<CombinationResult2> getCombinationResults() {
        return combinationResults;
    }

    /** @return vrai si le sol réagit sous le bloc */
    public boolean isRsoilPresent() {
        // RSOIL is the only torsor described as optional. Call this before any getRsoil getter,
        // since get returns null for an absent key and the getter then throws
        // NullPointerException.
        return torsors.containsKey(Torsor.RSOIL);
    }

    /** @return la composante Vk du torseur du poids du sol sur le bloc */
    public double getWsblockVk() {
        // Every getter requires its torsor to be in the map. Mk is exposed only for TCUM and
        // RSOIL.
        return torsors.get(Torsor.WSBLOCK).getVk();
    }

    /** @return la composante Hk du torseur du poids du sol sur le bloc */
    public double getWsblockHk() {
        return torsors.get(Torsor.WSBLOCK).getHk();
    }

    /** @return la composante X du torseur du poids du sol sur le bloc */
    public double getWsblockX() {
        return torsors.get(Torsor.WSBLOCK).getX();
    }

    /** @return la composante Y du torseur du poids du sol sur le bloc */
    public double getWsblockY() {
        return torsors.get(Torsor.WSBLOCK).getY();
    }

    /** @return la composante Vk du torseur du poids du bloc */
    public double getWblockVk() {
        return torsors.get(Torsor.WBLOCK).getVk();
    }

    /** @return la composante Hk du torseur du poids du bloc */
    public double getWblockHk() {
        return torsors.get(Torsor.WBLOCK).getHk();
    }

    /** @return la composante X du torseur du poids du bloc */
    public double getWblockX() {
        return torsors.get(Torsor.WBLOCK).getX();
    }

    /** @return la composante Y du torseur du poids du bloc */
    public double getWblockY() {
        return torsors.get(Torsor.WBLOCK).getY();
    }

    /** @return la composante Vk du torseur cumulé des actions au-dessus du bloc */
    public double getTcumVk() {
        return torsors.get(Torsor.TCUM).getVk();
    }

    /** @return la composante Hk du torseur cumulé des actions au-dessus du bloc */
    public double getTcumHk() {
        return torsors.get(Torsor.TCUM).getHk();
    }

    /** @return la composante Mk du torseur cumulé des actions au-dessus du bloc */
    public double getTcumMk() {
        return torsors.get(Torsor.TCUM).getMk();
    }

    /** @return la composante X du torseur cumulé des actions au-dessus du bloc */
    public double getTcumX() {
        return torsors.get(Torsor.TCUM).getX();
    }

    /** @return la composante Y du torseur cumulé des actions au-dessus du bloc */
    public double getTcumY() {
        return torsors.get(Torsor.TCUM).getY();
    }

    /** @return la composante Vk du torseur de la réaction du sol */
    public double getRsoilVk() {
        // Precondition: isRsoilPresent() is true.
        return torsors.get(Torsor.RSOIL).getVk();
    }

    /** @return la composante Hk du torseur de la réaction du sol */
    public double getRsoilHk() {
        return torsors.get(Torsor.RSOIL).getHk();
    }

    /** @return la composante Mk du torseur de la réaction du sol */
    public double getRsoilMk() {
        return torsors.get(Torsor.RSOIL).getMk();
    }

    /** @return la composante X du torseur de la réaction du sol */
    public double getRsoilX() {
        return torsors.get(Torsor.RSOIL).getX();
    }

    /** @return la composante Y du torseur de la réaction du sol */
    public double getRsoilY() {
        return torsors.get(Torsor.RSOIL).getY();
    }

    /** @return la composante Vk du torseur de la poussée sur le bloc */
    public double getPablockVk() {
        return torsors.get(Torsor.PABLOCK).getVk();
    }

    /** @return la composante Hk du torseur de la poussée sur le bloc */
    public double getPablockHk() {
        return torsors.get(Torsor.PABLOCK).getHk();
    }

    /** @return la composante X du torseur de la poussée sur le bloc */
    public double getPablockX() {
        return torsors.get(Torsor.PABLOCK).getX();
    }

    /** @return la composante Y du torseur de la poussée sur le bloc */
    public double getPablockY() {
        return torsors.get(Torsor.PABLOCK).getY();
    }
}
