/*
 * Records a situation's loaded results as named reference values that validation compares with a
 * new calculation. The constructor picks one of four kinds of result (critical failure surface,
 * earth-pressure resultant, local external wall stability, or internal wall stability per block)
 * and fills only that kind. Values go into three maps keyed by a short name: plain values, values
 * per identifier, and values per block then identifier. The public getters read these maps back by
 * the same names. The identifier getters return the sorted keys of one representative name, so
 * callers can loop over identifiers and then query each one.
 */
package evrilio.talren.gui;

import java.awt.geom.Point2D;
import java.util.HashMap;
import java.util.Map;

import evrilio.talren.business.CalculationMethod;
import evrilio.talren.business.LimitState;
import evrilio.talren.business.ParametricalAnalysis;
import evrilio.talren.business.Situation;
import evrilio.talren.business.StabilityCalculationType;
import evrilio.talren.business.WallStabilityCalculationType;
import evrilio.talren.business.result.BlockResult;
import evrilio.talren.business.result.CombinationResult1;
import evrilio.talren.business.result.CombinationResult2;
import evrilio.talren.business.result.FailureCircle;
import evrilio.talren.business.result.FailureSpiral;
import evrilio.talren.business.result.FailureSurface;
import evrilio.talren.business.result.SlicedFailureSurface;
import evrilio.talren.business.result.StabilityResultManager;
import evrilio.talren.business.result.WallLoadTorsor;

/**
 * Résultats de référence d'une situation pour la validation ({@link Validator}) : les valeurs que la validation
 * compare, relevées dans les résultats chargés de la situation avant son nouveau calcul, selon le genre de calcul
 * (stabilité générale, poussée, stabilité externe locale ou interne d'un mur). Une valeur absente vaut NaN.
 */
public class ResultSet {
    /** Valeurs simples, par nom */
    private final Map<String, Double> values = new HashMap<>();
    /** Valeurs par identifiant (action, combinaison ou bloc), par nom */
    private final Map<String, Map<Integer, Double>> valuesById = new HashMap<>();
    /** Valeurs par bloc puis par identifiant (action ou combinaison), par nom */
    private final Map<String, Map<Integer, Map<Integer, Double>>> valuesByBlock = new HashMap<>();
    /**
     * Stays -1 unless readGlobalStability finds a critical surface, so it is -1 for earth-pressure
     * and wall results and when no critical surface exists.
     */
    private int criticalSurfaceNumber = -1;
    /**
     * Read in every branch of the constructor, unlike the other values, which depend on the kind
     * of calculation.
     */
    private final int calculationTime;

    /**
     * Relève les résultats de référence d'une situation dont les résultats sont chargés.
     *
     * @param situation la situation
     */
    public ResultSet(Situation situation) {
        // The calculation time is taken before branching, so every kind of result carries it.
        StabilityResultManager srm = situation.getStabilityResultManager();
        calculationTime = srm.getLastCalculationTime();
        // Both conditions are needed: a situation with a wall calculation type in a project that
        // is not of wall type falls to the global stability or earth-pressure branch.
        boolean wallCalculation = situation.getStage().getProject().getStabilityCalculationType() == StabilityCalculationType.WALL_CALCULATION
                && situation.getWallStabilityCalculationType().isWallCalculation();
        if (!wallCalculation) {
            // Any parametrical analysis other than earth pressure reads the critical failure
            // surface.
            if (situation.getParametricalAnalysis() != ParametricalAnalysis.EARTH_PRESSURE) {
                readGlobalStability(situation, srm);
            } else {
                // The resultant point is dereferenced with no null check, so earth-pressure
                // results must hold one.
                values.put("resultantValue", srm.getResultantValue());
                values.put("resultantAngle", srm.getResultantAngle());
                values.put("resultantX", srm.getResultantPoint().getX());
                values.put("resultantY", srm.getResultantPoint().getY());
            }
        } else if (situation.getWallStabilityCalculationType() == WallStabilityCalculationType.LOCAL_EXTERNAL_CALCULATION) {
            readLocalExternalStability(srm);
        } else {
            readInternalStability(srm);
        }
    }

    /** Valeurs de la surface critique, relevées comme la validation relève les valeurs actuelles. */
    private void readGlobalStability(Situation situation, StabilityResultManager srm) {
        // With no critical surface nothing is stored: every global getter returns NaN and the
        // surface number stays -1.
        FailureSurface surface = srm.getCriticalFailureSurface();
        if (surface == null) {
            return;
        }
        CalculationMethod method = situation.getCalculationMethod();
        // Only a slice method on a circular surface stores the center and radius, read by casting
        // the surface to FailureCircle.
        boolean circularSlices = method.isSliceMethod() && situation.getFailureSurfaceType().isCircular();
        // For the perturbations method on a circular surface, the soil and load factors are stored
        // as 0 instead of the surface's values.
        boolean perturbationsCircular = !method.isYieldDesign() && method == CalculationMethod.PERTURBATIONS && situation.getFailureSurfaceType().isCircular();
        // Yield design means the surface is cast to FailureSpiral; a surface of another class
        // would throw ClassCastException here.
        values.put("xpr", method.isYieldDesign() ? ((FailureSpiral) surface).getPole().getX() : 0.);
        values.put("ypr", method.isYieldDesign() ? ((FailureSpiral) surface).getPole().getY() : 0.);
        values.put("x", circularSlices ? ((FailureCircle) surface).getCenter().getX() : 0.);
        values.put("y", circularSlices ? ((FailureCircle) surface).getCenter().getY() : 0.);
        // Three cases: 0 when not yield design and either perturbations or a non-circular surface;
        // the spiral's moment for yield design; otherwise the circle's moment. For example, a
        // non-yield slice method other than perturbations on a circular surface takes the circle's
        // driving moment.
        values.put("mmot", !method.isYieldDesign() && (method == CalculationMethod.PERTURBATIONS || !situation.getFailureSurfaceType().isCircular()) ? 0.
                : method.isYieldDesign() ? ((FailureSpiral) surface).getDrivingMoment() : ((FailureCircle) surface).getDrivingMoment());
        values.put("fsol", perturbationsCircular ? 0. : surface.getSoilF());
        values.put("fsurch", perturbationsCircular ? 0. : surface.getLoadF());
        // The total factor is stored for every method, with no cast.
        values.put("ftotal", surface.getTotalF());
        values.put("angcentre", method.isYieldDesign() ? ((FailureSpiral) surface).getCenterAngle() : 0.);
        values.put("r", circularSlices ? ((FailureCircle) surface).getRadius() : 0.);
        // Lambda and mu exist only for perturbations, where the surface is cast to
        // SlicedFailureSurface; other methods store 0.
        values.put("lambda", method == CalculationMethod.PERTURBATIONS ? ((SlicedFailureSurface) surface).getLambda() : 0.);
        values.put("mu", method == CalculationMethod.PERTURBATIONS ? ((SlicedFailureSurface) surface).getMu() : 0.);
        // Set last, so it changes only once a surface has been found and read.
        criticalSurfaceNumber = surface.getSurfaceNumber();
    }

    /**
     * Stores eight single torsors as plain values, three lists of action torsors by action
     * identifier, and each combination result by combination identifier.
     */
    private void readLocalExternalStability(StabilityResultManager srm) {
        // Each prefix yields four names, e.g. "wm" gives wmVk, wmHk, wmX and wmY, which the
        // matching getters read.
        putTorsor("wm", srm.getWmVk(), srm.getWmHk(), srm.getWmApplicationPoint());
        putTorsor("ws", srm.getWsVk(), srm.getWsHk(), srm.getWsApplicationPoint());
        putTorsor("wsa", srm.getWsaVk(), srm.getWsaHk(), srm.getWsaApplicationPoint());
        putTorsor("pw", srm.getPwVk(), srm.getPwHk(), srm.getPwApplicationPoint());
        putTorsor("pwa", srm.getPwaVk(), srm.getPwaHk(), srm.getPwaApplicationPoint());
        putTorsor("pa", srm.getPaVk(), srm.getPaHk(), srm.getPaApplicationPoint());
        putTorsor("pb", srm.getPbVk(), srm.getPbHk(), srm.getPbApplicationPoint());
        putTorsor("pwbase", srm.getPwbaseVk(), srm.getPwbaseHk(), srm.getPwbaseApplicationPoint());
        // The suffix follows each measure, e.g. "aw" gives hkaw, vkaw, mkaw, xaw and yaw per
        // action identifier.
        putTorsors("aw", srm.getWallLoadTorsors());
        putTorsors("an", srm.getNearLoadTorsors());
        putTorsors("af", srm.getFarLoadTorsors());
        // Results are keyed by combination identifier; two results with the same identifier keep
        // only the later values.
        for (CombinationResult1 result : srm.getCombinationResults()) {
            int id = result.getCombination().getIdentifier();
            // These fifteen values are stored for every combination, so the hdec keys list every
            // combination read.
            put("hdec", id, result.getHde());
            put("vdec", id, result.getVde());
            put("mdec", id, result.getMde());
            put("xec", id, result.getXe());
            put("yec", id, result.getYe());
            put("hdc", id, result.getHd());
            put("vdc", id, result.getVd());
            put("mdc", id, result.getMd());
            put("xc", id, result.getX());
            put("yc", id, result.getY());
            put("rvdc", id, result.getRvd());
            put("uflc", id, result.getUfLifting());
            put("ebc", id, result.getEb());
            put("elimc", id, result.getElim());
            put("ufrc", id, result.getUfReversal());
            // Only ultimate limit state combinations store these three values; for any other limit
            // state their getters return NaN.
            if (result.getCombination().getLimitState() == LimitState.ULTIMATE_LIMIT_STATE) {
                put("rhdc", id, result.getRhd());
                put("rpdc", id, result.getRpd());
                put("ufsc", id, result.getUfSliding());
            }
        }
    }

    /**
     * Block values go into the per-identifier map with the block identifier as key; action and
     * combination values go into the per-block map.
     */
    private void readInternalStability(StabilityResultManager srm) {
        for (BlockResult blockResult : srm.getBlockResults()) {
            int block = blockResult.getIdentifier();
            // The tcumvk keys are the block identifiers that getBlockIdentifiers returns.
            put("tcumvk", block, blockResult.getTcumVk());
            put("tcumhk", block, blockResult.getTcumHk());
            put("tcummk", block, blockResult.getTcumMk());
            put("tcumx", block, blockResult.getTcumX());
            put("tcumy", block, blockResult.getTcumY());
            put("wblockvk", block, blockResult.getWblockVk());
            put("wblockhk", block, blockResult.getWblockHk());
            put("wblockx", block, blockResult.getWblockX());
            put("wblocky", block, blockResult.getWblockY());
            put("wsblockvk", block, blockResult.getWsblockVk());
            put("wsblockhk", block, blockResult.getWsblockHk());
            put("wsblockx", block, blockResult.getWsblockX());
            put("wsblocky", block, blockResult.getWsblockY());
            put("pablockvk", block, blockResult.getPablockVk());
            put("pablockhk", block, blockResult.getPablockHk());
            put("pablockx", block, blockResult.getPablockX());
            put("pablocky", block, blockResult.getPablockY());
            put("rsoilvk", block, blockResult.getRsoilVk());
            put("rsoilhk", block, blockResult.getRsoilHk());
            put("rsoilmk", block, blockResult.getRsoilMk());
            put("rsoilx", block, blockResult.getRsoilX());
            put("rsoily", block, blockResult.getRsoilY());
            // Un bloc sans action ni combinaison garde ses listes d'identifiants, vides
            valuesByBlock.computeIfAbsent("actionvk", k -> new HashMap<>()).computeIfAbsent(block, k -> new HashMap<>());
            valuesByBlock.computeIfAbsent("hdebc", k -> new HashMap<>()).computeIfAbsent(block, k -> new HashMap<>());
            // Torsors are keyed by their action's identifier inside the block, so
            // getActionIdentifiers(block) lists them.
            for (WallLoadTorsor torsor : blockResult.getBlockTorsors()) {
                int action = torsor.getAction().getIdentifier();
                put("actionvk", block, action, torsor.getVk());
                put("actionhk", block, action, torsor.getHk());
                put("actionmk", block, action, torsor.getMk());
                put("actionx", block, action, torsor.getX());
                put("actiony", block, action, torsor.getY());
            }
            // Combination results are keyed by combination identifier inside the block;
            // getCombinationIdentifiers(block) reads the hdebc keys.
            for (CombinationResult2 result : blockResult.getCombinationResults()) {
                int combination = result.getCombination().getIdentifier();
                put("hdebc", block, combination, result.getHde());
                put("vdebc", block, combination, result.getVde());
                put("mdebc", block, combination, result.getMde());
                put("xebc", block, combination, result.getXe());
                put("yebc", block, combination, result.getYe());
                put("hadmbc", block, combination, result.getHadm());
                put("ufsbc", block, combination, result.getUfSliding());
                put("mdsbkbc", block, combination, result.getMdsbk());
                put("mstbkbc", block, combination, result.getMstbk());
                put("ufrbc", block, combination, result.getUfReversal());
                put("rmbc", block, combination, result.getRm());
                put("ufcbc", block, combination, result.getUfCompression());
            }
        }
    }

    /**
     * The application point is dereferenced with no null check, so each torsor read must have one.
     */
    private void putTorsor(String name, double vk, double hk, Point2D applicationPoint) {
        values.put(name + "Vk", vk);
        values.put(name + "Hk", hk);
        values.put(name + "X", applicationPoint.getX());
        values.put(name + "Y", applicationPoint.getY());
    }

    private void putTorsors(String suffix, Iterable<? extends WallLoadTorsor> torsors) {
        // The hk entry is created before the loop, so the list's name is present even when the
        // list is empty; its keys are what the identifier getters read.
        valuesById.computeIfAbsent("hk" + suffix, k -> new HashMap<>());
        for (WallLoadTorsor torsor : torsors) {
            int id = torsor.getAction().getIdentifier();
            put("hk" + suffix, id, torsor.getHk());
            put("vk" + suffix, id, torsor.getVk());
            put("mk" + suffix, id, torsor.getMk());
            put("x" + suffix, id, torsor.getX());
            put("y" + suffix, id, torsor.getY());
        }
    }

    /**
     * Creates the name's inner map on first use; a second value for the same name and identifier
     * replaces the first.
     */
    private void put(String name, int id, double value) {
        valuesById.computeIfAbsent(name, k -> new HashMap<>()).put(id, value);
    }

    /**
     * Creates both inner levels on first use, so a block appears under a name as soon as one of
     * its values is stored.
     */
    private void put(String name, int block, int id, double value) {
        valuesByBlock.computeIfAbsent(name, k -> new HashMap<>()).computeIfAbsent(block, k -> new HashMap<>()).put(id, value);
    }

    private double get(String name) {
        return values.getOrDefault(name, Double.NaN);
    }

    /**
     * A missing name and a missing identifier both fall through empty Map.of() defaults to NaN,
     * and nothing is added to the maps by a lookup.
     */
    private double get(String name, int id) {
        return valuesById.getOrDefault(name, Map.of()).getOrDefault(id, Double.NaN);
    }

    private double get(String name, int block, int id) {
        // Each of the three levels falls back to an empty map or to NaN, so an unknown block or
        // identifier never throws.
        return valuesByBlock.getOrDefault(name, Map.of()).getOrDefault(block, Map.of()).getOrDefault(id, Double.NaN);
    }

    private int[] identifiers(String name) {
        // Keys are sorted ascending, e.g. stored identifiers 3 and 1 give [1, 3]; a name never
        // stored gives an empty array.
        return valuesById.getOrDefault(name, Map.of()).keySet().stream().mapToInt(Integer::intValue).sorted().toArray();
    }

    private int[] identifiers(String name, int block) {
        // An unknown name or block gives an empty array.
        return valuesByBlock.getOrDefault(name, Map.of()).getOrDefault(block, Map.of()).keySet().stream().mapToInt(Integer::intValue).sorted().toArray();
    }

    /* Stabilité générale */
    public double getXpr() { return get("xpr"); }
    /**
     * The center coordinates and radius are 0 rather than NaN when the critical surface was read
     * but is not circular with slices.
     */
    public double getX() { return get("x"); }
    public double getYpr() { return get("ypr"); }
    public double getY() { return get("y"); }
    public double getMmot() { return get("mmot"); }
    public double getFsol() { return get("fsol"); }
    public double getFsurch() { return get("fsurch"); }
    public double getFtotal() { return get("ftotal"); }
    public double getAngcentre() { return get("angcentre"); }
    public double getR() { return get("r"); }
    public double getLambda() { return get("lambda"); }
    public double getMu() { return get("mu"); }
    /**
     * -1 when the stored kind is not global stability or no critical surface existed.
     */
    public int getCriticalSurfaceNumber() { return criticalSurfaceNumber; }
    /**
     * Set for every kind of calculation, including when no values were stored.
     */
    public int getCalculationTime() { return calculationTime; }

    /* Poussée */
    public double getResultantValue() { return get("resultantValue"); }
    public double getResultantAngle() { return get("resultantAngle"); }
    public double getResultantX() { return get("resultantX"); }
    public double getResultantY() { return get("resultantY"); }

    /* Stabilité externe locale d'un mur */
    public double getWmVk() { return get("wmVk"); }
    public double getWmHk() { return get("wmHk"); }
    public double getWmX() { return get("wmX"); }
    public double getWmY() { return get("wmY"); }
    public double getWsVk() { return get("wsVk"); }
    public double getWsHk() { return get("wsHk"); }
    public double getWsX() { return get("wsX"); }
    public double getWsY() { return get("wsY"); }
    public double getWsaVk() { return get("wsaVk"); }
    public double getWsaHk() { return get("wsaHk"); }
    public double getWsaX() { return get("wsaX"); }
    public double getWsaY() { return get("wsaY"); }
    public double getPwVk() { return get("pwVk"); }
    public double getPwHk() { return get("pwHk"); }
    public double getPwX() { return get("pwX"); }
    public double getPwY() { return get("pwY"); }
    public double getPwaVk() { return get("pwaVk"); }
    public double getPwaHk() { return get("pwaHk"); }
    public double getPwaX() { return get("pwaX"); }
    public double getPwaY() { return get("pwaY"); }
    public double getPaVk() { return get("paVk"); }
    public double getPaHk() { return get("paHk"); }
    public double getPaX() { return get("paX"); }
    public double getPaY() { return get("paY"); }
    public double getPbVk() { return get("pbVk"); }
    public double getPbHk() { return get("pbHk"); }
    public double getPbX() { return get("pbX"); }
    public double getPbY() { return get("pbY"); }
    public double getPwbaseVk() { return get("pwbaseVk"); }
    public double getPwbaseHk() { return get("pwbaseHk"); }
    public double getPwbaseX() { return get("pwbaseX"); }
    public double getPwbaseY() { return get("pwbaseY"); }
    /**
     * Identifiers come from the hkaw keys, that is, every action in the wall torsor list.
     */
    public int[] getWallActionIdentifiers() { return identifiers("hkaw"); }
    public double getHkaw(int identifier) { return get("hkaw", identifier); }
    public double getVkaw(int identifier) { return get("vkaw", identifier); }
    public double getMkaw(int identifier) { return get("mkaw", identifier); }
    public double getXaw(int identifier) { return get("xaw", identifier); }
    public double getYaw(int identifier) { return get("yaw", identifier); }
    public int[] getNearActionIdentifiers() { return identifiers("hkan"); }
    public double getHkan(int identifier) { return get("hkan", identifier); }
    public double getVkan(int identifier) { return get("vkan", identifier); }
    public double getMkan(int identifier) { return get("mkan", identifier); }
    public double getXan(int identifier) { return get("xan", identifier); }
    public double getYan(int identifier) { return get("yan", identifier); }
    public int[] getFarActionIdentifiers() { return identifiers("hkaf"); }
    public double getHkaf(int identifier) { return get("hkaf", identifier); }
    public double getVkaf(int identifier) { return get("vkaf", identifier); }
    public double getMkaf(int identifier) { return get("mkaf", identifier); }
    public double getXaf(int identifier) { return get("xaf", identifier); }
    public double getYaf(int identifier) { return get("yaf", identifier); }
    /**
     * Lists every combination read; the three ultimate-only getters below return NaN for
     * identifiers of other limit states.
     */
    public int[] getCombinationIdentifiers() { return identifiers("hdec"); }
    public double getHdec(int identifier) { return get("hdec", identifier); }
    public double getVdec(int identifier) { return get("vdec", identifier); }
    public double getMdec(int identifier) { return get("mdec", identifier); }
    public double getXec(int identifier) { return get("xec", identifier); }
    public double getYec(int identifier) { return get("yec", identifier); }
    public double getHdc(int identifier) { return get("hdc", identifier); }
    public double getVdc(int identifier) { return get("vdc", identifier); }
    public double getMdc(int identifier) { return get("mdc", identifier); }
    public double getXc(int identifier) { return get("xc", identifier); }
    public double getYc(int identifier) { return get("yc", identifier); }
    public double getRvdc(int identifier) { return get("rvdc", identifier); }
    public double getUflc(int identifier) { return get("uflc", identifier); }
    public double getEbc(int identifier) { return get("ebc", identifier); }
    public double getElimc(int identifier) { return get("elimc", identifier); }
    public double getUfrc(int identifier) { return get("ufrc", identifier); }
    /**
     * NaN for combinations that are not at the ultimate limit state.
     */
    public double getRhdc(int identifier) { return get("rhdc", identifier); }
    public double getRpdc(int identifier) { return get("rpdc", identifier); }
    public double getUfsc(int identifier) { return get("ufsc", identifier); }

    /* Stabilité interne d'un mur, par bloc */
    public int[] getBlockIdentifiers() { return identifiers("tcumvk"); }
    /**
     * The block identifier is used as the key in the per-identifier map, the same map that holds
     * combination identifiers for local external results.
     */
    public double getTcumvk(int block) { return get("tcumvk", block); }
    public double getTcumhk(int block) { return get("tcumhk", block); }
    public double getTcummk(int block) { return get("tcummk", block); }
    public double getTcumx(int block) { return get("tcumx", block); }
    public double getTcumy(int block) { return get("tcumy", block); }
    public double getWblockvk(int block) { return get("wblockvk", block); }
    public double getWblockhk(int block) { return get("wblockhk", block); }
    public double getWblockx(int block) { return get("wblockx", block); }
    public double getWblocky(int block) { return get("wblocky", block); }
    public double getWsblockvk(int block) { return get("wsblockvk", block); }
    public double getWsblockhk(int block) { return get("wsblockhk", block); }
    public double getWsblockx(int block) { return get("wsblockx", block); }
    public double getWsblocky(int block) { return get("wsblocky", block); }
    public double getPablockvk(int block) { return get("pablockvk", block); }
    public double getPablockhk(int block) { return get("pablockhk", block); }
    public double getPablockx(int block) { return get("pablockx", block); }
    public double getPablocky(int block) { return get("pablocky", block); }
    public double getRsoilvk(int block) { return get("rsoilvk", block); }
    public double getRsoilhk(int block) { return get("rsoilhk", block); }
    public double getRsoilmk(int block) { return get("rsoilmk", block); }
    public double getRsoilx(int block) { return get("rsoilx", block); }
    public double getRsoily(int block) { return get("rsoily", block); }
    /**
     * An unknown block gives an empty array, as does a block with no actions.
     */
    public int[] getActionIdentifiers(int block) { return identifiers("actionvk", block); }
    public double getActionvk(int block, int action) { return get("actionvk", block, action); }
    public double getActionhk(int block, int action) { return get("actionhk", block, action); }
    public double getActionmk(int block, int action) { return get("actionmk", block, action); }
    public double getActionx(int block, int action) { return get("actionx", block, action); }
    public double getActiony(int block, int action) { return get("actiony", block, action); }
    /**
     * Differs from the no-argument overload, which lists the combinations of local external
     * results rather than those of one block.
     */
    public int[] getCombinationIdentifiers(int block) { return identifiers("hdebc", block); }
    public double getHdebc(int block, int combination) { return get("hdebc", block, combination); }
    public double getVdebc(int block, int combination) { return get("vdebc", block, combination); }
    public double getMdebc(int block, int combination) { return get("mdebc", block, combination); }
    public double getXebc(int block, int combination) { return get("xebc", block, combination); }
    public double getYebc(int block, int combination) { return get("yebc", block, combination); }
    public double getHadmbc(int block, int combination) { return get("hadmbc", block, combination); }
    public double getUfsbc(int block, int combination) { return get("ufsbc", block, combination); }
    public double getMdsbkbc(int block, int combination) { return get("mdsbkbc", block, combination); }
    public double getMstbkbc(int block, int combination) { return get("mstbkbc", block, combination); }
    public double getUfrbc(int block, int combination) { return get("ufrbc", block, combination); }
    public double getRmbc(int block, int combination) { return get("rmbc", block, combination); }
    /**
     * Like the other per-block getters, it returns NaN when either the block or the combination is
     * unknown.
     */
    public double getUfcbc(int block, int combination) { return get("ufcbc", block, combination); }
}
