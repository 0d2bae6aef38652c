package evrilio.talren.gui;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.DoublePredicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jdom.Element;
import evrilio.common.GUIFactory;
import evrilio.common.Tools;
import evrilio.talren.business.LimitState;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Situation;
import evrilio.talren.business.Stage;
import evrilio.talren.business.result.CombinationResult1;
import evrilio.talren.business.result.StabilityResultManager;
import evrilio.talren.business.result.WallLoadTorsor;
import evrilio.talren.gui.propertypanel.PropertyPanel;

public class Validator {

    private static void performLocalExternalStabilitySituation(Situation situation, ResultSet resultSet,
            FileWriter reportFileWriter, Element caseElement, AtomicInteger anomalyCount,
            DoublePredicate equalityPredicate) throws Exception {
        Stage stage = situation.getStage();
        StabilityResultManager stabilityResultManager = situation.getStabilityResultManager();
        double wmVkRef = resultSet.getWmVk();
        double wmHkRef = resultSet.getWmHk();
        double wmXRef = resultSet.getWmX();
        double wmYRef = resultSet.getWmY();
        double wsVkRef = resultSet.getWsVk();
        double wsHkRef = resultSet.getWsHk();
        double wsXRef = resultSet.getWsX();
        double wsYRef = resultSet.getWsY();
        double wsaVkRef = resultSet.getWsaVk();
        double wsaHkRef = resultSet.getWsaHk();
        double wsaXRef = resultSet.getWsaX();
        double wsaYRef = resultSet.getWsaY();
        double pwVkRef = resultSet.getPwVk();
        double pwHkRef = resultSet.getPwHk();
        double pwXRef = resultSet.getPwX();
        double pwYRef = resultSet.getPwY();
        double pwaVkRef = resultSet.getPwaVk();
        double pwaHkRef = resultSet.getPwaHk();
        double pwaXRef = resultSet.getPwaX();
        double pwaYRef = resultSet.getPwaY();
        double paVkRef = resultSet.getPaVk();
        double paHkRef = resultSet.getPaHk();
        double paXRef = resultSet.getPaX();
        double paYRef = resultSet.getPaY();
        double pbVkRef = resultSet.getPbVk();
        double pbHkRef = resultSet.getPbHk();
        double pbXRef = resultSet.getPbX();
        double pbYRef = resultSet.getPbY();
        double pwbaseVkRef = resultSet.getPwbaseVk();
        double pwbaseHkRef = resultSet.getPwbaseHk();
        double pwbaseXRef = resultSet.getPwbaseX();
        double pwbaseYRef = resultSet.getPwbaseY();
        Map<Integer, Double> hkawRefMap = new HashMap<>();
        Map<Integer, Double> vkawRefMap = new HashMap<>();
        Map<Integer, Double> mkawRefMap = new HashMap<>();
        Map<Integer, Double> xawRefMap = new HashMap<>();
        Map<Integer, Double> yawRefMap = new HashMap<>();
        for (int identifier : resultSet.getWallActionIdentifiers()) {
            hkawRefMap.put(identifier, resultSet.getHkaw(identifier));
            vkawRefMap.put(identifier, resultSet.getVkaw(identifier));
            mkawRefMap.put(identifier, resultSet.getMkaw(identifier));
            xawRefMap.put(identifier, resultSet.getXaw(identifier));
            yawRefMap.put(identifier, resultSet.getYaw(identifier));
        }
        Map<Integer, Double> hkanRefMap = new HashMap<>();
        Map<Integer, Double> vkanRefMap = new HashMap<>();
        Map<Integer, Double> mkanRefMap = new HashMap<>();
        Map<Integer, Double> xanRefMap = new HashMap<>();
        Map<Integer, Double> yanRefMap = new HashMap<>();
        for (int identifier : resultSet.getNearActionIdentifiers()) {
            hkanRefMap.put(identifier, resultSet.getHkan(identifier));
            vkanRefMap.put(identifier, resultSet.getVkan(identifier));
            mkanRefMap.put(identifier, resultSet.getMkan(identifier));
            xanRefMap.put(identifier, resultSet.getXan(identifier));
            yanRefMap.put(identifier, resultSet.getYan(identifier));
        }
        Map<Integer, Double> hkafRefMap = new HashMap<>();
        Map<Integer, Double> vkafRefMap = new HashMap<>();
        Map<Integer, Double> mkafRefMap = new HashMap<>();
        Map<Integer, Double> xafRefMap = new HashMap<>();
        Map<Integer, Double> yafRefMap = new HashMap<>();
        for (int identifier : resultSet.getFarActionIdentifiers()) {
            hkafRefMap.put(identifier, resultSet.getHkaf(identifier));
            vkafRefMap.put(identifier, resultSet.getVkaf(identifier));
            mkafRefMap.put(identifier, resultSet.getMkaf(identifier));
            xafRefMap.put(identifier, resultSet.getXaf(identifier));
            yafRefMap.put(identifier, resultSet.getYaf(identifier));
        }
        Map<Integer, Double> hdecRefMap = new HashMap<>();
        Map<Integer, Double> vdecRefMap = new HashMap<>();
        Map<Integer, Double> mdecRefMap = new HashMap<>();
        Map<Integer, Double> xecRefMap = new HashMap<>();
        Map<Integer, Double> yecRefMap = new HashMap<>();
        Map<Integer, Double> hdcRefMap = new HashMap<>();
        Map<Integer, Double> vdcRefMap = new HashMap<>();
        Map<Integer, Double> mdcRefMap = new HashMap<>();
        Map<Integer, Double> xcRefMap = new HashMap<>();
        Map<Integer, Double> ycRefMap = new HashMap<>();
        Map<Integer, Double> rvdcRefMap = new HashMap<>();
        Map<Integer, Double> uflcRefMap = new HashMap<>();
        Map<Integer, Double> ebcRefMap = new HashMap<>();
        Map<Integer, Double> elimcRefMap = new HashMap<>();
        Map<Integer, Double> ufrcRefMap = new HashMap<>();
        Map<Integer, Double> rhdcRefMap = new HashMap<>();
        Map<Integer, Double> rpdcRefMap = new HashMap<>();
        Map<Integer, Double> ufscRefMap = new HashMap<>();
        for (int identifier : resultSet.getCombinationIdentifiers()) {
            hdecRefMap.put(identifier, resultSet.getHdec(identifier));
            vdecRefMap.put(identifier, resultSet.getVdec(identifier));
            mdecRefMap.put(identifier, resultSet.getMdec(identifier));
            xecRefMap.put(identifier, resultSet.getXec(identifier));
            yecRefMap.put(identifier, resultSet.getYec(identifier));
            hdcRefMap.put(identifier, resultSet.getHdc(identifier));
            vdcRefMap.put(identifier, resultSet.getVdc(identifier));
            mdcRefMap.put(identifier, resultSet.getMdc(identifier));
            xcRefMap.put(identifier, resultSet.getXc(identifier));
            ycRefMap.put(identifier, resultSet.getYc(identifier));
            rvdcRefMap.put(identifier, resultSet.getRvdc(identifier));
            uflcRefMap.put(identifier, resultSet.getUflc(identifier));
            ebcRefMap.put(identifier, resultSet.getEbc(identifier));
            elimcRefMap.put(identifier, resultSet.getElimc(identifier));
            ufrcRefMap.put(identifier, resultSet.getUfrc(identifier));
            rhdcRefMap.put(identifier, resultSet.getRhdc(identifier));
            rpdcRefMap.put(identifier, resultSet.getRpdc(identifier));
            ufscRefMap.put(identifier, resultSet.getUfsc(identifier));
        }
        int calculationTimeRef = resultSet.getCalculationTime();
        if (situation.resultFilesExist() && situation.areResultFilesLoaded()) {
            double wmVk = stabilityResultManager.getWmVk();
            double wmHk = stabilityResultManager.getWmHk();
            double wmX = stabilityResultManager.getWmApplicationPoint().getX();
            double wmY = stabilityResultManager.getWmApplicationPoint().getY();
            double wsVk = stabilityResultManager.getWsVk();
            double wsHk = stabilityResultManager.getWsHk();
            double wsX = stabilityResultManager.getWsApplicationPoint().getX();
            double wsY = stabilityResultManager.getWsApplicationPoint().getY();
            double wsaVk = stabilityResultManager.getWsaVk();
            double wsaHk = stabilityResultManager.getWsaHk();
            double wsaX = stabilityResultManager.getWsaApplicationPoint().getX();
            double wsaY = stabilityResultManager.getWsaApplicationPoint().getY();
            double pwVk = stabilityResultManager.getPwVk();
            double pwHk = stabilityResultManager.getPwHk();
            double pwX = stabilityResultManager.getPwApplicationPoint().getX();
            double pwY = stabilityResultManager.getPwApplicationPoint().getY();
            double pwaVk = stabilityResultManager.getPwaVk();
            double pwaHk = stabilityResultManager.getPwaHk();
            double pwaX = stabilityResultManager.getPwaApplicationPoint().getX();
            double pwaY = stabilityResultManager.getPwaApplicationPoint().getY();
            double paVk = stabilityResultManager.getPaVk();
            double paHk = stabilityResultManager.getPaHk();
            double paX = stabilityResultManager.getPaApplicationPoint().getX();
            double paY = stabilityResultManager.getPaApplicationPoint().getY();
            double pbVk = stabilityResultManager.getPbVk();
            double pbHk = stabilityResultManager.getPbHk();
            double pbX = stabilityResultManager.getPbApplicationPoint().getX();
            double pbY = stabilityResultManager.getPbApplicationPoint().getY();
            double pwbaseVk = stabilityResultManager.getPwbaseVk();
            double pwbaseHk = stabilityResultManager.getPwbaseHk();
            double pwbaseX = stabilityResultManager.getPwbaseApplicationPoint().getX();
            double pwbaseY = stabilityResultManager.getPwbaseApplicationPoint().getY();
            Map<Integer, Double> hkawMap = new HashMap<>();
            Map<Integer, Double> vkawMap = new HashMap<>();
            Map<Integer, Double> mkawMap = new HashMap<>();
            Map<Integer, Double> xawMap = new HashMap<>();
            Map<Integer, Double> yawMap = new HashMap<>();
            for (WallLoadTorsor wallTorsor : stabilityResultManager.getWallLoadTorsors()) {
                hkawMap.put(wallTorsor.getAction().getIdentifier(), wallTorsor.getHk());
                vkawMap.put(wallTorsor.getAction().getIdentifier(), wallTorsor.getVk());
                mkawMap.put(wallTorsor.getAction().getIdentifier(), wallTorsor.getMk());
                xawMap.put(wallTorsor.getAction().getIdentifier(), wallTorsor.getX());
                yawMap.put(wallTorsor.getAction().getIdentifier(), wallTorsor.getY());
            }
            Map<Integer, Double> hkanMap = new HashMap<>();
            Map<Integer, Double> vkanMap = new HashMap<>();
            Map<Integer, Double> mkanMap = new HashMap<>();
            Map<Integer, Double> xanMap = new HashMap<>();
            Map<Integer, Double> yanMap = new HashMap<>();
            for (WallLoadTorsor nearTorsor : stabilityResultManager.getNearLoadTorsors()) {
                hkanMap.put(nearTorsor.getAction().getIdentifier(), nearTorsor.getHk());
                vkanMap.put(nearTorsor.getAction().getIdentifier(), nearTorsor.getVk());
                mkanMap.put(nearTorsor.getAction().getIdentifier(), nearTorsor.getMk());
                xanMap.put(nearTorsor.getAction().getIdentifier(), nearTorsor.getX());
                yanMap.put(nearTorsor.getAction().getIdentifier(), nearTorsor.getY());
            }
            Map<Integer, Double> hkafMap = new HashMap<>();
            Map<Integer, Double> vkafMap = new HashMap<>();
            Map<Integer, Double> mkafMap = new HashMap<>();
            Map<Integer, Double> xafMap = new HashMap<>();
            Map<Integer, Double> yafMap = new HashMap<>();
            for (WallLoadTorsor farTorsor : stabilityResultManager.getFarLoadTorsors()) {
                hkafMap.put(farTorsor.getAction().getIdentifier(), farTorsor.getHk());
                vkafMap.put(farTorsor.getAction().getIdentifier(), farTorsor.getVk());
                mkafMap.put(farTorsor.getAction().getIdentifier(), farTorsor.getMk());
                xafMap.put(farTorsor.getAction().getIdentifier(), farTorsor.getX());
                yafMap.put(farTorsor.getAction().getIdentifier(), farTorsor.getY());
            }
            Map<Integer, Double> hdecMap = new HashMap<>();
            Map<Integer, Double> vdecMap = new HashMap<>();
            Map<Integer, Double> mdecMap = new HashMap<>();
            Map<Integer, Double> xecMap = new HashMap<>();
            Map<Integer, Double> yecMap = new HashMap<>();
            Map<Integer, Double> hdcMap = new HashMap<>();
            Map<Integer, Double> vdcMap = new HashMap<>();
            Map<Integer, Double> mdcMap = new HashMap<>();
            Map<Integer, Double> xcMap = new HashMap<>();
            Map<Integer, Double> ycMap = new HashMap<>();
            Map<Integer, Double> rvdcMap = new HashMap<>();
            Map<Integer, Double> uflcMap = new HashMap<>();
            Map<Integer, Double> ebcMap = new HashMap<>();
            Map<Integer, Double> elimcMap = new HashMap<>();
            Map<Integer, Double> ufrcMap = new HashMap<>();
            Map<Integer, Double> rhdcMap = new HashMap<>();
            Map<Integer, Double> rpdcMap = new HashMap<>();
            Map<Integer, Double> ufscMap = new HashMap<>();
            for (CombinationResult1 result : stabilityResultManager.getCombinationResults()) {
                hdecMap.put(result.getCombination().getIdentifier(), result.getHde());
                vdecMap.put(result.getCombination().getIdentifier(), result.getVde());
                mdecMap.put(result.getCombination().getIdentifier(), result.getMde());
                xecMap.put(result.getCombination().getIdentifier(), result.getXe());
                yecMap.put(result.getCombination().getIdentifier(), result.getYe());
                hdcMap.put(result.getCombination().getIdentifier(), result.getHd());
                vdcMap.put(result.getCombination().getIdentifier(), result.getVd());
                mdcMap.put(result.getCombination().getIdentifier(), result.getMd());
                xcMap.put(result.getCombination().getIdentifier(), result.getX());
                ycMap.put(result.getCombination().getIdentifier(), result.getY());
                rvdcMap.put(result.getCombination().getIdentifier(), result.getRvd());
                uflcMap.put(result.getCombination().getIdentifier(), result.getUfLifting());
                ebcMap.put(result.getCombination().getIdentifier(), result.getEb());
                elimcMap.put(result.getCombination().getIdentifier(), result.getElim());
                ufrcMap.put(result.getCombination().getIdentifier(), result.getUfReversal());
                if (result.getCombination().getLimitState() == LimitState.ULTIMATE_LIMIT_STATE) {
                    rhdcMap.put(result.getCombination().getIdentifier(), result.getRhd());
                    rpdcMap.put(result.getCombination().getIdentifier(), result.getRpd());
                    ufscMap.put(result.getCombination().getIdentifier(), result.getUfSliding());
                }
            }
            int calculationTime = stabilityResultManager.getLastCalculationTime();
            double wmVkError = calculateError(wmVkRef, wmVk);
            double wmHkError = calculateError(wmHkRef, wmHk);
            double wmXError = calculateError(wmXRef, wmX);
            double wmYError = calculateError(wmYRef, wmY);
            double wsVkError = calculateError(wsVkRef, wsVk);
            double wsHkError = calculateError(wsHkRef, wsHk);
            double wsXError = calculateError(wsXRef, wsX);
            double wsYError = calculateError(wsYRef, wsY);
            double wsaVkError = calculateError(wsaVkRef, wsaVk);
            double wsaHkError = calculateError(wsaHkRef, wsaHk);
            double wsaXError = calculateError(wsaXRef, wsaX);
            double wsaYError = calculateError(wsaYRef, wsaY);
            double pwVkError = calculateError(pwVkRef, pwVk);
            double pwHkError = calculateError(pwHkRef, pwHk);
            double pwXError = calculateError(pwXRef, pwX);
            double pwYError = calculateError(pwYRef, pwY);
            double pwaVkError = calculateError(pwaVkRef, pwaVk);
            double pwaHkError = calculateError(pwaHkRef, pwaHk);
            double pwaXError = calculateError(pwaXRef, pwaX);
            double pwaYError = calculateError(pwaYRef, pwaY);
            double paVkError = calculateError(paVkRef, paVk);
            double paHkError = calculateError(paHkRef, paHk);
            double paXError = calculateError(paXRef, paX);
            double paYError = calculateError(paYRef, paY);
            double pbVkError = calculateError(pbVkRef, pbVk);
            double pbHkError = calculateError(pbHkRef, pbHk);
            double pbXError = calculateError(pbXRef, pbX);
            double pbYError = calculateError(pbYRef, pbY);
            double pwbaseVkError = calculateError(pwbaseVkRef, pwbaseVk);
            double pwbaseHkError = calculateError(pwbaseHkRef, pwbaseHk);
            double pwbaseXError = calculateError(pwbaseXRef, pwbaseX);
            double pwbaseYError = calculateError(pwbaseYRef, pwbaseY);
            boolean awIdentifiersIdentical = Arrays.equals(hkawRefMap.keySet().stream().mapToInt(Integer::intValue).sorted().toArray(),
                    hkawMap.keySet().stream().mapToInt(Integer::intValue).sorted().toArray());
            Map<Integer, Double> hkawErrorMap = new HashMap<>();
            Map<Integer, Double> vkawErrorMap = new HashMap<>();
            Map<Integer, Double> mkawErrorMap = new HashMap<>();
            Map<Integer, Double> xawErrorMap = new HashMap<>();
            Map<Integer, Double> yawErrorMap = new HashMap<>();
            if (awIdentifiersIdentical) {
                for (WallLoadTorsor wallTorsor : stabilityResultManager.getWallLoadTorsors()) {
                    double hkawRef = hkawRefMap.get(wallTorsor.getAction().getIdentifier());
                    double hkaw = hkawMap.get(wallTorsor.getAction().getIdentifier());
                    hkawErrorMap.put(wallTorsor.getAction().getIdentifier(), calculateError(hkawRef, hkaw));
                    double vkawRef = vkawRefMap.get(wallTorsor.getAction().getIdentifier());
                    double vkaw = vkawMap.get(wallTorsor.getAction().getIdentifier());
                    vkawErrorMap.put(wallTorsor.getAction().getIdentifier(), calculateError(vkawRef, vkaw));
                    double mkawRef = mkawRefMap.get(wallTorsor.getAction().getIdentifier());
                    double mkaw = mkawMap.get(wallTorsor.getAction().getIdentifier());
                    mkawErrorMap.put(wallTorsor.getAction().getIdentifier(), calculateError(mkawRef, mkaw));
                    double xawRef = xawRefMap.get(wallTorsor.getAction().getIdentifier());
                    double xaw = xawMap.get(wallTorsor.getAction().getIdentifier());
                    xawErrorMap.put(wallTorsor.getAction().getIdentifier(), calculateError(xawRef, xaw));
                    double yawRef = yawRefMap.get(wallTorsor.getAction().getIdentifier());
                    double yaw = yawMap.get(wallTorsor.getAction().getIdentifier());
                    yawErrorMap.put(wallTorsor.getAction().getIdentifier(), calculateError(yawRef, yaw));
                }
            }
            boolean anIdentifiersIdentical = Arrays.equals(hkanRefMap.keySet().stream().mapToInt(Integer::intValue).sorted().toArray(),
                    hkanMap.keySet().stream().mapToInt(Integer::intValue).sorted().toArray());
            Map<Integer, Double> hkanErrorMap = new HashMap<>();
            Map<Integer, Double> vkanErrorMap = new HashMap<>();
            Map<Integer, Double> mkanErrorMap = new HashMap<>();
            Map<Integer, Double> xanErrorMap = new HashMap<>();
            Map<Integer, Double> yanErrorMap = new HashMap<>();
            if (anIdentifiersIdentical) {
                for (WallLoadTorsor nearTorsor : stabilityResultManager.getNearLoadTorsors()) {
                    double hkanRef = hkanRefMap.get(nearTorsor.getAction().getIdentifier());
                    double hkan = hkanMap.get(nearTorsor.getAction().getIdentifier());
                    hkanErrorMap.put(nearTorsor.getAction().getIdentifier(), calculateError(hkanRef, hkan));
                    double vkanRef = vkanRefMap.get(nearTorsor.getAction().getIdentifier());
                    double vkan = vkanMap.get(nearTorsor.getAction().getIdentifier());
                    vkanErrorMap.put(nearTorsor.getAction().getIdentifier(), calculateError(vkanRef, vkan));
                    double mkanRef = mkanRefMap.get(nearTorsor.getAction().getIdentifier());
                    double mkan = mkanMap.get(nearTorsor.getAction().getIdentifier());
                    mkanErrorMap.put(nearTorsor.getAction().getIdentifier(), calculateError(mkanRef, mkan));
                    double xanRef = xanRefMap.get(nearTorsor.getAction().getIdentifier());
                    double xan = xanMap.get(nearTorsor.getAction().getIdentifier());
                    xanErrorMap.put(nearTorsor.getAction().getIdentifier(), calculateError(xanRef, xan));
                    double yanRef = yanRefMap.get(nearTorsor.getAction().getIdentifier());
                    double yan = yanMap.get(nearTorsor.getAction().getIdentifier());
                    yanErrorMap.put(nearTorsor.getAction().getIdentifier(), calculateError(yanRef, yan));
                }
            }
            boolean afIdentifiersIdentical = Arrays.equals(hkafRefMap.keySet().stream().mapToInt(Integer::intValue).sorted().toArray(),
                    hkafMap.keySet().stream().mapToInt(Integer::intValue).sorted().toArray());
            Map<Integer, Double> hkafErrorMap = new HashMap<>();
            Map<Integer, Double> vkafErrorMap = new HashMap<>();
            Map<Integer, Double> mkafErrorMap = new HashMap<>();
            Map<Integer, Double> xafErrorMap = new HashMap<>();
            Map<Integer, Double> yafErrorMap = new HashMap<>();
            if (afIdentifiersIdentical) {
                for (WallLoadTorsor farTorsor : stabilityResultManager.getFarLoadTorsors()) {
                    double hkafRef = hkafRefMap.get(farTorsor.getAction().getIdentifier());
                    double hkaf = hkafMap.get(farTorsor.getAction().getIdentifier());
                    hkafErrorMap.put(farTorsor.getAction().getIdentifier(), calculateError(hkafRef, hkaf));
                    double vkafRef = vkafRefMap.get(farTorsor.getAction().getIdentifier());
                    double vkaf = vkafMap.get(farTorsor.getAction().getIdentifier());
                    vkafErrorMap.put(farTorsor.getAction().getIdentifier(), calculateError(vkafRef, vkaf));
                    double mkafRef = mkafRefMap.get(farTorsor.getAction().getIdentifier());
                    double mkaf = mkafMap.get(farTorsor.getAction().getIdentifier());
                    mkafErrorMap.put(farTorsor.getAction().getIdentifier(), calculateError(mkafRef, mkaf));
                    double xafRef = xafRefMap.get(farTorsor.getAction().getIdentifier());
                    double xaf = xafMap.get(farTorsor.getAction().getIdentifier());
                    xafErrorMap.put(farTorsor.getAction().getIdentifier(), calculateError(xafRef, xaf));
                    double yafRef = yafRefMap.get(farTorsor.getAction().getIdentifier());
                    double yaf = yafMap.get(farTorsor.getAction().getIdentifier());
                    yafErrorMap.put(farTorsor.getAction().getIdentifier(), calculateError(yafRef, yaf));
                }
            }
            boolean cIdentifiersIdentical = Arrays.equals(hdecRefMap.keySet().stream().mapToInt(Integer::intValue).sorted().toArray(),
                    hdecMap.keySet().stream().mapToInt(Integer::intValue).sorted().toArray());
            Map<Integer, Double> hdecErrorMap = new HashMap<>();
            Map<Integer, Double> vdecErrorMap = new HashMap<>();
            Map<Integer, Double> mdecErrorMap = new HashMap<>();
            Map<Integer, Double> xecErrorMap = new HashMap<>();
            Map<Integer, Double> yecErrorMap = new HashMap<>();
            Map<Integer, Double> hdcErrorMap = new HashMap<>();
            Map<Integer, Double> vdcErrorMap = new HashMap<>();
            Map<Integer, Double> mdcErrorMap = new HashMap<>();
            Map<Integer, Double> xcErrorMap = new HashMap<>();
            Map<Integer, Double> ycErrorMap = new HashMap<>();
            Map<Integer, Double> rvdcErrorMap = new HashMap<>();
            Map<Integer, Double> uflcErrorMap = new HashMap<>();
            Map<Integer, Double> ebcErrorMap = new HashMap<>();
            Map<Integer, Double> elimcErrorMap = new HashMap<>();
            Map<Integer, Double> ufrcErrorMap = new HashMap<>();
            Map<Integer, Double> rhdcErrorMap = new HashMap<>();
            Map<Integer, Double> rpdcErrorMap = new HashMap<>();
            Map<Integer, Double> ufscErrorMap = new HashMap<>();
            if (cIdentifiersIdentical) {
                for (CombinationResult1 result : stabilityResultManager.getCombinationResults()) {
                    double hdecRef = hdecRefMap.get(result.getCombination().getIdentifier());
                    double hdec = hdecMap.get(result.getCombination().getIdentifier());
                    hdecErrorMap.put(result.getCombination().getIdentifier(), calculateError(hdecRef, hdec));
                    double vdecRef = vdecRefMap.get(result.getCombination().getIdentifier());
                    double vdec = vdecMap.get(result.getCombination().getIdentifier());
                    vdecErrorMap.put(result.getCombination().getIdentifier(), calculateError(vdecRef, vdec));
                    double mdecRef = mdecRefMap.get(result.getCombination().getIdentifier());
                    double mdec = mdecMap.get(result.getCombination().getIdentifier());
                    mdecErrorMap.put(result.getCombination().getIdentifier(), calculateError(mdecRef, mdec));
                    double xecRef = xecRefMap.get(result.getCombination().getIdentifier());
                    double xec = xecMap.get(result.getCombination().getIdentifier());
                    xecErrorMap.put(result.getCombination().getIdentifier(), calculateError(xecRef, xec));
                    double yecRef = yecRefMap.get(result.getCombination().getIdentifier());
                    double yec = yecMap.get(result.getCombination().getIdentifier());
                    yecErrorMap.put(result.getCombination().getIdentifier(), calculateError(yecRef, yec));
                    double hdcRef = hdcRefMap.get(result.getCombination().getIdentifier());
                    double hdc = hdcMap.get(result.getCombination().getIdentifier());
                    hdcErrorMap.put(result.getCombination().getIdentifier(), calculateError(hdcRef, hdc));
                    double vdcRef = vdcRefMap.get(result.getCombination().getIdentifier());
                    double vdc = vdcMap.get(result.getCombination().getIdentifier());
                    vdcErrorMap.put(result.getCombination().getIdentifier(), calculateError(vdcRef, vdc));
                    double mdcRef = mdcRefMap.get(result.getCombination().getIdentifier());
                    double mdc = mdcMap.get(result.getCombination().getIdentifier());
                    mdcErrorMap.put(result.getCombination().getIdentifier(), calculateError(mdcRef, mdc));
                    double xcRef = xcRefMap.get(result.getCombination().getIdentifier());
                    double xc = xcMap.get(result.getCombination().getIdentifier());
                    xcErrorMap.put(result.getCombination().getIdentifier(), calculateError(xcRef, xc));
                    double ycRef = ycRefMap.get(result.getCombination().getIdentifier());
                    double yc = ycMap.get(result.getCombination().getIdentifier());
                    ycErrorMap.put(result.getCombination().getIdentifier(), calculateError(ycRef, yc));
                    double rvdcRef = rvdcRefMap.get(result.getCombination().getIdentifier());
                    double rvdc = rvdcMap.get(result.getCombination().getIdentifier());
                    rvdcErrorMap.put(result.getCombination().getIdentifier(), calculateError(rvdcRef, rvdc));
                    double uflcRef = uflcRefMap.get(result.getCombination().getIdentifier());
                    double uflc = uflcMap.get(result.getCombination().getIdentifier());
                    uflcErrorMap.put(result.getCombination().getIdentifier(), calculateError(uflcRef, uflc));
                    double ebcRef = ebcRefMap.get(result.getCombination().getIdentifier());
                    double ebc = ebcMap.get(result.getCombination().getIdentifier());
                    ebcErrorMap.put(result.getCombination().getIdentifier(), calculateError(ebcRef, ebc));
                    double elimcRef = elimcRefMap.get(result.getCombination().getIdentifier());
                    double elimc = elimcMap.get(result.getCombination().getIdentifier());
                    elimcErrorMap.put(result.getCombination().getIdentifier(), calculateError(elimcRef, elimc));
                    double ufrcRef = ufrcRefMap.get(result.getCombination().getIdentifier());
                    double ufrc = ufrcMap.get(result.getCombination().getIdentifier());
                    ufrcErrorMap.put(result.getCombination().getIdentifier(), calculateError(ufrcRef, ufrc));
                    if (result.getCombination().getLimitState() == LimitState.ULTIMATE_LIMIT_STATE) {
                        double rhdcRef = rhdcRefMap.get(result.getCombination().getIdentifier());
                        double rhdc = rhdcMap.get(result.getCombination().getIdentifier());
                        rhdcErrorMap.put(result.getCombination().getIdentifier(), calculateError(rhdcRef, rhdc));
                        double rpdcRef = rpdcRefMap.get(result.getCombination().getIdentifier());
                        double rpdc = rpdcMap.get(result.getCombination().getIdentifier());
                        rpdcErrorMap.put(result.getCombination().getIdentifier(), calculateError(rpdcRef, rpdc));
                        double ufscRef = ufscRefMap.get(result.getCombination().getIdentifier());
                        double ufsc = ufscMap.get(result.getCombination().getIdentifier());
                        ufscErrorMap.put(result.getCombination().getIdentifier(), calculateError(ufscRef, ufsc));
                    }
                }
            }
            calculateError(calculationTimeRef, calculationTime);
            boolean nonEqualityCriterion = !equalityPredicate.test(wmVkError)
                    || !equalityPredicate.test(wmHkError)
                    || !equalityPredicate.test(wmXError)
                    || !equalityPredicate.test(wmYError)
                    || !equalityPredicate.test(wsVkError)
                    || !equalityPredicate.test(wsHkError)
                    || !equalityPredicate.test(wsXError)
                    || !equalityPredicate.test(wsYError)
                    || !equalityPredicate.test(wsaVkError)
                    || !equalityPredicate.test(wsaHkError)
                    || !equalityPredicate.test(wsaXError)
                    || !equalityPredicate.test(wsaYError)
                    || !equalityPredicate.test(pwVkError)
                    || !equalityPredicate.test(pwHkError)
                    || !equalityPredicate.test(pwXError)
                    || !equalityPredicate.test(pwYError)
                    || !equalityPredicate.test(pwaVkError)
                    || !equalityPredicate.test(pwaHkError)
                    || !equalityPredicate.test(pwaXError)
                    || !equalityPredicate.test(pwaYError)
                    || !equalityPredicate.test(paVkError)
                    || !equalityPredicate.test(paHkError)
                    || !equalityPredicate.test(paXError)
                    || !equalityPredicate.test(paYError)
                    || !equalityPredicate.test(pbVkError)
                    || !equalityPredicate.test(pbHkError)
                    || !equalityPredicate.test(pbXError)
                    || !equalityPredicate.test(pbYError)
                    || !equalityPredicate.test(pwbaseVkError)
                    || !equalityPredicate.test(pwbaseHkError)
                    || !equalityPredicate.test(pwbaseXError)
                    || !equalityPredicate.test(pwbaseYError);
            if (awIdentifiersIdentical) {
                for (WallLoadTorsor wallTorsor : stabilityResultManager.getWallLoadTorsors()) {
                    nonEqualityCriterion |= !equalityPredicate.test(hkawErrorMap.get(wallTorsor.getAction().getIdentifier()))
                            || !equalityPredicate.test(vkawErrorMap.get(wallTorsor.getAction().getIdentifier()))
                            || !equalityPredicate.test(mkawErrorMap.get(wallTorsor.getAction().getIdentifier()))
                            || !equalityPredicate.test(xawErrorMap.get(wallTorsor.getAction().getIdentifier()))
                            || !equalityPredicate.test(yawErrorMap.get(wallTorsor.getAction().getIdentifier()));
                }
            } else {
                nonEqualityCriterion = true;
            }
            if (anIdentifiersIdentical) {
                for (WallLoadTorsor nearTorsor : stabilityResultManager.getNearLoadTorsors()) {
                    nonEqualityCriterion |= !equalityPredicate.test(hkanErrorMap.get(nearTorsor.getAction().getIdentifier()))
                            || !equalityPredicate.test(vkanErrorMap.get(nearTorsor.getAction().getIdentifier()))
                            || !equalityPredicate.test(mkanErrorMap.get(nearTorsor.getAction().getIdentifier()))
                            || !equalityPredicate.test(xanErrorMap.get(nearTorsor.getAction().getIdentifier()))
                            || !equalityPredicate.test(yanErrorMap.get(nearTorsor.getAction().getIdentifier()));
                }
            } else {
                nonEqualityCriterion = true;
            }
            if (afIdentifiersIdentical) {
                for (WallLoadTorsor farTorsor : stabilityResultManager.getFarLoadTorsors()) {
                    nonEqualityCriterion |= !equalityPredicate.test(hkafErrorMap.get(farTorsor.getAction().getIdentifier()))
                            || !equalityPredicate.test(vkafErrorMap.get(farTorsor.getAction().getIdentifier()))
                            || !equalityPredicate.test(mkafErrorMap.get(farTorsor.getAction().getIdentifier()))
                            || !equalityPredicate.test(xafErrorMap.get(farTorsor.getAction().getIdentifier()))
                            || !equalityPredicate.test(yafErrorMap.get(farTorsor.getAction().getIdentifier()));
                }
            } else {
                nonEqualityCriterion = true;
            }
            if (cIdentifiersIdentical) {
                for (CombinationResult1 result : stabilityResultManager.getCombinationResults()) {
                    nonEqualityCriterion |= !equalityPredicate.test(hdecErrorMap.get(result.getCombination().getIdentifier()))
                            || !equalityPredicate.test(vdecErrorMap.get(result.getCombination().getIdentifier()))
                            || !equalityPredicate.test(mdecErrorMap.get(result.getCombination().getIdentifier()))
                            || !equalityPredicate.test(xecErrorMap.get(result.getCombination().getIdentifier()))
                            || !equalityPredicate.test(yecErrorMap.get(result.getCombination().getIdentifier()))
                            || !equalityPredicate.test(hdcErrorMap.get(result.getCombination().getIdentifier()))
                            || !equalityPredicate.test(vdcErrorMap.get(result.getCombination().getIdentifier()))
                            || !equalityPredicate.test(mdcErrorMap.get(result.getCombination().getIdentifier()))
                            || !equalityPredicate.test(xcErrorMap.get(result.getCombination().getIdentifier()))
                            || !equalityPredicate.test(ycErrorMap.get(result.getCombination().getIdentifier()))
                            || !equalityPredicate.test(rvdcErrorMap.get(result.getCombination().getIdentifier()))
                            || !equalityPredicate.test(uflcErrorMap.get(result.getCombination().getIdentifier()))
                            || !equalityPredicate.test(ebcErrorMap.get(result.getCombination().getIdentifier()))
                            || !equalityPredicate.test(elimcErrorMap.get(result.getCombination().getIdentifier()))
                            || !equalityPredicate.test(ufrcErrorMap.get(result.getCombination().getIdentifier()));
                    if (result.getCombination().getLimitState() == LimitState.ULTIMATE_LIMIT_STATE) {
                        nonEqualityCriterion |= !equalityPredicate.test(rhdcErrorMap.get(result.getCombination().getIdentifier()))
                                || !equalityPredicate.test(rpdcErrorMap.get(result.getCombination().getIdentifier()))
                                || !equalityPredicate.test(ufscErrorMap.get(result.getCombination().getIdentifier()));
                    }
                }
            } else {
                nonEqualityCriterion = true;
            }
            if (nonEqualityCriterion) {
                writeReportLine(reportFileWriter, "    Phase " + (ProjectUtils.getProject().getStages().indexOf2(stage) + 1)
                        + " Situation " + (stage.getSituations().indexOf2(situation) + 1)
                        + " : Résultats différents !");
                caseElement.getAttribute("status").setValue("NOK");
                caseElement.setText("raison=résultats différents");
                anomalyCount.incrementAndGet();
            } else {
                writeReportLine(reportFileWriter, "    Phase " + (ProjectUtils.getProject().getStages().indexOf2(stage) + 1)
                        + " Situation " + (stage.getSituations().indexOf2(situation) + 1)
                        + " : Ok");
            }
            processValueReporting("WmVk", wmVkRef, wmVk, GUIFactory.DECIMAL_FORMATTER_0, wmVkError, equalityPredicate, reportFileWriter, caseElement);
            processValueReporting("WmHk", wmHkRef, wmHk, GUIFactory.DECIMAL_FORMATTER_0, wmHkError, equalityPredicate, reportFileWriter, caseElement);
            processValueReporting("WmX", wmXRef, wmX, PropertyPanel.METER_FORMATTER, wmXError, equalityPredicate, reportFileWriter, caseElement);
            processValueReporting("WmY", wmYRef, wmY, PropertyPanel.METER_FORMATTER, wmYError, equalityPredicate, reportFileWriter, caseElement);
            processValueReporting("WsVk", wsVkRef, wsVk, GUIFactory.DECIMAL_FORMATTER_0, wsVkError, equalityPredicate, reportFileWriter, caseElement);
            processValueReporting("WsHk", wsHkRef, wsHk, GUIFactory.DECIMAL_FORMATTER_0, wsHkError, equalityPredicate, reportFileWriter, caseElement);
            processValueReporting("WsX", wsXRef, wsX, PropertyPanel.METER_FORMATTER, wsXError, equalityPredicate, reportFileWriter, caseElement);
            processValueReporting("WsY", wsYRef, wsY, PropertyPanel.METER_FORMATTER, wsYError, equalityPredicate, reportFileWriter, caseElement);
            processValueReporting("WsaVk", wsaVkRef, wsaVk, GUIFactory.DECIMAL_FORMATTER_0, wsaVkError, equalityPredicate, reportFileWriter, caseElement);
            processValueReporting("WsaHk", wsaHkRef, wsaHk, GUIFactory.DECIMAL_FORMATTER_0, wsaHkError, equalityPredicate, reportFileWriter, caseElement);
            processValueReporting("WsaX", wsaXRef, wsaX, PropertyPanel.METER_FORMATTER, wsaXError, equalityPredicate, reportFileWriter, caseElement);
            processValueReporting("WsaY", wsaYRef, wsaY, PropertyPanel.METER_FORMATTER, wsaYError, equalityPredicate, reportFileWriter, caseElement);
            processValueReporting("PwVk", pwVkRef, pwVk, GUIFactory.DECIMAL_FORMATTER_0, pwVkError, equalityPredicate, reportFileWriter, caseElement);
            processValueReporting("PwHk", pwHkRef, pwHk, GUIFactory.DECIMAL_FORMATTER_0, pwHkError, equalityPredicate, reportFileWriter, caseElement);
            processValueReporting("PwX", pwXRef, pwX, PropertyPanel.METER_FORMATTER, pwXError, equalityPredicate, reportFileWriter, caseElement);
            processValueReporting("PwY", pwYRef, pwY, PropertyPanel.METER_FORMATTER, pwYError, equalityPredicate, reportFileWriter, caseElement);
            processValueReporting("PwaVk", pwaVkRef, pwaVk, GUIFactory.DECIMAL_FORMATTER_0, pwaVkError, equalityPredicate, reportFileWriter, caseElement);
            processValueReporting("PwaHk", pwaHkRef, pwaHk, GUIFactory.DECIMAL_FORMATTER_0, pwaHkError, equalityPredicate, reportFileWriter, caseElement);
            processValueReporting("PwaX", pwaXRef, pwaX, PropertyPanel.METER_FORMATTER, pwaXError, equalityPredicate, reportFileWriter, caseElement);
            processValueReporting("PwaY", pwaYRef, pwaY, PropertyPanel.METER_FORMATTER, pwaYError, equalityPredicate, reportFileWriter, caseElement);
            processValueReporting("PaVk", paVkRef, paVk, GUIFactory.DECIMAL_FORMATTER_0, paVkError, equalityPredicate, reportFileWriter, caseElement);
            processValueReporting("PaHk", paHkRef, paHk, GUIFactory.DECIMAL_FORMATTER_0, paHkError, equalityPredicate, reportFileWriter, caseElement);
            processValueReporting("PaX", paXRef, paX, PropertyPanel.METER_FORMATTER, paXError, equalityPredicate, reportFileWriter, caseElement);
            processValueReporting("PaY", paYRef, paY, PropertyPanel.METER_FORMATTER, paYError, equalityPredicate, reportFileWriter, caseElement);
            processValueReporting("PbVk", pbVkRef, pbVk, GUIFactory.DECIMAL_FORMATTER_0, pbVkError, equalityPredicate, reportFileWriter, caseElement);
            processValueReporting("PbHk", pbHkRef, pbHk, GUIFactory.DECIMAL_FORMATTER_0, pbHkError, equalityPredicate, reportFileWriter, caseElement);
            processValueReporting("PbX", pbXRef, pbX, PropertyPanel.METER_FORMATTER, pbXError, equalityPredicate, reportFileWriter, caseElement);
            processValueReporting("PbY", pbYRef, pbY, PropertyPanel.METER_FORMATTER, pbYError, equalityPredicate, reportFileWriter, caseElement);
            processValueReporting("PwbaseVk", pwbaseVkRef, pwbaseVk, GUIFactory.DECIMAL_FORMATTER_0, pwbaseVkError, equalityPredicate, reportFileWriter, caseElement);
            processValueReporting("PwbaseHk", pwbaseHkRef, pwbaseHk, GUIFactory.DECIMAL_FORMATTER_0, pwbaseHkError, equalityPredicate, reportFileWriter, caseElement);
            processValueReporting("PwbaseX", pwbaseXRef, pwbaseX, PropertyPanel.METER_FORMATTER, pwbaseXError, equalityPredicate, reportFileWriter, caseElement);
            processValueReporting("PwbaseY", pwbaseYRef, pwbaseY, PropertyPanel.METER_FORMATTER, pwbaseYError, equalityPredicate, reportFileWriter, caseElement);
            if (awIdentifiersIdentical) {
                for (WallLoadTorsor wallTorsor : stabilityResultManager.getWallLoadTorsors()) {
                    double hkawRef = hkawRefMap.get(wallTorsor.getAction().getIdentifier());
                    double hkaw = hkawMap.get(wallTorsor.getAction().getIdentifier());
                    double hkawError = hkawErrorMap.get(wallTorsor.getAction().getIdentifier());
                    processValueReporting("Am" + wallTorsor.getAction().getIdentifier() + "-Hk", hkawRef, hkaw, GUIFactory.DECIMAL_FORMATTER_0, hkawError, equalityPredicate, reportFileWriter, caseElement);
                    double vkawRef = vkawRefMap.get(wallTorsor.getAction().getIdentifier());
                    double vkaw = vkawMap.get(wallTorsor.getAction().getIdentifier());
                    double vkawError = vkawErrorMap.get(wallTorsor.getAction().getIdentifier());
                    processValueReporting("Am" + wallTorsor.getAction().getIdentifier() + "-Vk", vkawRef, vkaw, GUIFactory.DECIMAL_FORMATTER_0, vkawError, equalityPredicate, reportFileWriter, caseElement);
                    double mkawRef = mkawRefMap.get(wallTorsor.getAction().getIdentifier());
                    double mkaw = mkawMap.get(wallTorsor.getAction().getIdentifier());
                    double mkawError = mkawErrorMap.get(wallTorsor.getAction().getIdentifier());
                    processValueReporting("Am" + wallTorsor.getAction().getIdentifier() + "-Mk", mkawRef, mkaw, GUIFactory.DECIMAL_FORMATTER_0, mkawError, equalityPredicate, reportFileWriter, caseElement);
                    double xawRef = xawRefMap.get(wallTorsor.getAction().getIdentifier());
                    double xaw = xawMap.get(wallTorsor.getAction().getIdentifier());
                    double xawError = xawErrorMap.get(wallTorsor.getAction().getIdentifier());
                    processValueReporting("Am" + wallTorsor.getAction().getIdentifier() + "-X", xawRef, xaw, PropertyPanel.METER_FORMATTER, xawError, equalityPredicate, reportFileWriter, caseElement);
                    double yawRef = yawRefMap.get(wallTorsor.getAction().getIdentifier());
                    double yaw = yawMap.get(wallTorsor.getAction().getIdentifier());
                    double yawError = yawErrorMap.get(wallTorsor.getAction().getIdentifier());
                    processValueReporting("Am" + wallTorsor.getAction().getIdentifier() + "-Y", yawRef, yaw, PropertyPanel.METER_FORMATTER, yawError, equalityPredicate, reportFileWriter, caseElement);
                }
            } else {
                StringBuilder stringBuilder = new StringBuilder(Stream.generate(() -> " ").limit(150).collect(Collectors.joining()));
                replaceString(stringBuilder, 8, "Impossible de comparer les résultats car les actions sur le mur sont différentes par rapport aux résultats de référence !");
                replaceString(stringBuilder, 0, "#NOK#");
                writeReportLine(reportFileWriter, stringBuilder.toString());
            }
            if (anIdentifiersIdentical) {
                for (WallLoadTorsor nearTorsor : stabilityResultManager.getNearLoadTorsors()) {
                    double hkanRef = hkanRefMap.get(nearTorsor.getAction().getIdentifier());
                    double hkan = hkanMap.get(nearTorsor.getAction().getIdentifier());
                    double hkanError = hkanErrorMap.get(nearTorsor.getAction().getIdentifier());
                    processValueReporting("Ap" + nearTorsor.getAction().getIdentifier() + "-Hk", hkanRef, hkan, GUIFactory.DECIMAL_FORMATTER_0, hkanError, equalityPredicate, reportFileWriter, caseElement);
                    double vkanRef = vkanRefMap.get(nearTorsor.getAction().getIdentifier());
                    double vkan = vkanMap.get(nearTorsor.getAction().getIdentifier());
                    double vkanError = vkanErrorMap.get(nearTorsor.getAction().getIdentifier());
                    processValueReporting("Ap" + nearTorsor.getAction().getIdentifier() + "-Vk", vkanRef, vkan, GUIFactory.DECIMAL_FORMATTER_0, vkanError, equalityPredicate, reportFileWriter, caseElement);
                    double mkanRef = mkanRefMap.get(nearTorsor.getAction().getIdentifier());
                    double mkan = mkanMap.get(nearTorsor.getAction().getIdentifier());
                    double mkanError = mkanErrorMap.get(nearTorsor.getAction().getIdentifier());
                    processValueReporting("Ap" + nearTorsor.getAction().getIdentifier() + "-Mk", mkanRef, mkan, GUIFactory.DECIMAL_FORMATTER_0, mkanError, equalityPredicate, reportFileWriter, caseElement);
                    double xanRef = xanRefMap.get(nearTorsor.getAction().getIdentifier());
                    double xan = xanMap.get(nearTorsor.getAction().getIdentifier());
                    double xanError = xanErrorMap.get(nearTorsor.getAction().getIdentifier());
                    processValueReporting("Ap" + nearTorsor.getAction().getIdentifier() + "-X", xanRef, xan, PropertyPanel.METER_FORMATTER, xanError, equalityPredicate, reportFileWriter, caseElement);
                    double yanRef = yanRefMap.get(nearTorsor.getAction().getIdentifier());
                    double yan = yanMap.get(nearTorsor.getAction().getIdentifier());
                    double yanError = yanErrorMap.get(nearTorsor.getAction().getIdentifier());
                    processValueReporting("Ap" + nearTorsor.getAction().getIdentifier() + "-Y", yanRef, yan, PropertyPanel.METER_FORMATTER, yanError, equalityPredicate, reportFileWriter, caseElement);
                }
            } else {
                StringBuilder stringBuilder = new StringBuilder(Stream.generate(() -> " ").limit(150).collect(Collectors.joining()));
                replaceString(stringBuilder, 8, "Impossible de comparer les résultats car les actions proches sont différentes par rapport aux résultats de référence !");
                replaceString(stringBuilder, 0, "#NOK#");
                writeReportLine(reportFileWriter, stringBuilder.toString());
            }
            if (afIdentifiersIdentical) {
                for (WallLoadTorsor farTorsor : stabilityResultManager.getFarLoadTorsors()) {
                    double hkafRef = hkafRefMap.get(farTorsor.getAction().getIdentifier());
                    double hkaf = hkafMap.get(farTorsor.getAction().getIdentifier());
                    double hkafError = hkafErrorMap.get(farTorsor.getAction().getIdentifier());
                    processValueReporting("Aé" + farTorsor.getAction().getIdentifier() + "-Hk", hkafRef, hkaf, GUIFactory.DECIMAL_FORMATTER_0, hkafError, equalityPredicate, reportFileWriter, caseElement);
                    double vkafRef = vkafRefMap.get(farTorsor.getAction().getIdentifier());
                    double vkaf = vkafMap.get(farTorsor.getAction().getIdentifier());
                    double vkafError = vkafErrorMap.get(farTorsor.getAction().getIdentifier());
                    processValueReporting("Aé" + farTorsor.getAction().getIdentifier() + "-Vk", vkafRef, vkaf, GUIFactory.DECIMAL_FORMATTER_0, vkafError, equalityPredicate, reportFileWriter, caseElement);
                    double mkafRef = mkafRefMap.get(farTorsor.getAction().getIdentifier());
                    double mkaf = mkafMap.get(farTorsor.getAction().getIdentifier());
                    double mkafError = mkafErrorMap.get(farTorsor.getAction().getIdentifier());
                    processValueReporting("Aé" + farTorsor.getAction().getIdentifier() + "-Mk", mkafRef, mkaf, GUIFactory.DECIMAL_FORMATTER_0, mkafError, equalityPredicate, reportFileWriter, caseElement);
                    double xafRef = xafRefMap.get(farTorsor.getAction().getIdentifier());
                    double xaf = xafMap.get(farTorsor.getAction().getIdentifier());
                    double xafError = xafErrorMap.get(farTorsor.getAction().getIdentifier());
                    processValueReporting("Aé" + farTorsor.getAction().getIdentifier() + "-X", xafRef, xaf, PropertyPanel.METER_FORMATTER, xafError, equalityPredicate, reportFileWriter, caseElement);
                    double yafRef = yafRefMap.get(farTorsor.getAction().getIdentifier());
                    double yaf = yafMap.get(farTorsor.getAction().getIdentifier());
                    double yafError = yafErrorMap.get(farTorsor.getAction().getIdentifier());
                    processValueReporting("Aé" + farTorsor.getAction().getIdentifier() + "-Y", yafRef, yaf, PropertyPanel.METER_FORMATTER, yafError, equalityPredicate, reportFileWriter, caseElement);
                }
            } else {
                StringBuilder stringBuilder = new StringBuilder(Stream.generate(() -> " ").limit(150).collect(Collectors.joining()));
                replaceString(stringBuilder, 8, "Impossible de comparer les résultats car les actions éloignées sont différentes par rapport aux résultats de référence !");
                replaceString(stringBuilder, 0, "#NOK#");
                writeReportLine(reportFileWriter, stringBuilder.toString());
            }
            if (cIdentifiersIdentical) {
                for (CombinationResult1 result : stabilityResultManager.getCombinationResults()) {
                    double hdecRef = hdecRefMap.get(result.getCombination().getIdentifier());
                    double hdec = hdecMap.get(result.getCombination().getIdentifier());
                    double hdecError = hdecErrorMap.get(result.getCombination().getIdentifier());
                    processValueReporting("C" + result.getCombination().getIdentifier() + "-Hde", hdecRef, hdec, GUIFactory.DECIMAL_FORMATTER_0, hdecError, equalityPredicate, reportFileWriter, caseElement);
                    double vdecRef = vdecRefMap.get(result.getCombination().getIdentifier());
                    double vdec = vdecMap.get(result.getCombination().getIdentifier());
                    double vdecError = vdecErrorMap.get(result.getCombination().getIdentifier());
                    processValueReporting("C" + result.getCombination().getIdentifier() + "-Vde", vdecRef, vdec, GUIFactory.DECIMAL_FORMATTER_0, vdecError, equalityPredicate, reportFileWriter, caseElement);
                    double mdecRef = mdecRefMap.get(result.getCombination().getIdentifier());
                    double mdec = mdecMap.get(result.getCombination().getIdentifier());
                    double mdecError = mdecErrorMap.get(result.getCombination().getIdentifier());
                    processValueReporting("C" + result.getCombination().getIdentifier() + "-Mde", mdecRef, mdec, GUIFactory.DECIMAL_FORMATTER_0, mdecError, equalityPredicate, reportFileWriter, caseElement);
                    double xecRef = xecRefMap.get(result.getCombination().getIdentifier());
                    double xec = xecMap.get(result.getCombination().getIdentifier());
                    double xecError = xecErrorMap.get(result.getCombination().getIdentifier());
                    processValueReporting("C" + result.getCombination().getIdentifier() + "-Xe", xecRef, xec, PropertyPanel.METER_FORMATTER, xecError, equalityPredicate, reportFileWriter, caseElement);
                    double yecRef = yecRefMap.get(result.getCombination().getIdentifier());
                    double yec = yecMap.get(result.getCombination().getIdentifier());
                    double yecError = yecErrorMap.get(result.getCombination().getIdentifier());
                    processValueReporting("C" + result.getCombination().getIdentifier() + "-Ye", yecRef, yec, PropertyPanel.METER_FORMATTER, yecError, equalityPredicate, reportFileWriter, caseElement);
                    double hdcRef = hdcRefMap.get(result.getCombination().getIdentifier());
                    double hdc = hdcMap.get(result.getCombination().getIdentifier());
                    double hdcError = hdcErrorMap.get(result.getCombination().getIdentifier());
                    processValueReporting("C" + result.getCombination().getIdentifier() + "-Hd", hdcRef, hdc, GUIFactory.DECIMAL_FORMATTER_0, hdcError, equalityPredicate, reportFileWriter, caseElement);
                    double vdcRef = vdcRefMap.get(result.getCombination().getIdentifier());
                    double vdc = vdcMap.get(result.getCombination().getIdentifier());
                    double vdcError = vdcErrorMap.get(result.getCombination().getIdentifier());
                    processValueReporting("C" + result.getCombination().getIdentifier() + "-Vd", vdcRef, vdc, GUIFactory.DECIMAL_FORMATTER_0, vdcError, equalityPredicate, reportFileWriter, caseElement);
                    double mdcRef = mdcRefMap.get(result.getCombination().getIdentifier());
                    double mdc = mdcMap.get(result.getCombination().getIdentifier());
                    double mdcError = mdcErrorMap.get(result.getCombination().getIdentifier());
                    processValueReporting("C" + result.getCombination().getIdentifier() + "-Md", mdcRef, mdc, GUIFactory.DECIMAL_FORMATTER_0, mdcError, equalityPredicate, reportFileWriter, caseElement);
                    double xcRef = xcRefMap.get(result.getCombination().getIdentifier());
                    double xc = xcMap.get(result.getCombination().getIdentifier());
                    double xcError = xcErrorMap.get(result.getCombination().getIdentifier());
                    processValueReporting("C" + result.getCombination().getIdentifier() + "-X", xcRef, xc, PropertyPanel.METER_FORMATTER, xcError, equalityPredicate, reportFileWriter, caseElement);
                    double ycRef = ycRefMap.get(result.getCombination().getIdentifier());
                    double yc = ycMap.get(result.getCombination().getIdentifier());
                    double ycError = ycErrorMap.get(result.getCombination().getIdentifier());
                    processValueReporting("C" + result.getCombination().getIdentifier() + "-Y", ycRef, yc, PropertyPanel.METER_FORMATTER, ycError, equalityPredicate, reportFileWriter, caseElement);
                    double rvdcRef = rvdcRefMap.get(result.getCombination().getIdentifier());
                    double rvdc = rvdcMap.get(result.getCombination().getIdentifier());
                    double rvdcError = rvdcErrorMap.get(result.getCombination().getIdentifier());
                    processValueReporting("C" + result.getCombination().getIdentifier() + "-Rvd", rvdcRef, rvdc, GUIFactory.DECIMAL_FORMATTER_0, rvdcError, equalityPredicate, reportFileWriter, caseElement);
                    double uflcRef = uflcRefMap.get(result.getCombination().getIdentifier());
                    double uflc = uflcMap.get(result.getCombination().getIdentifier());
                    double uflcError = uflcErrorMap.get(result.getCombination().getIdentifier());
                    processValueReporting("C" + result.getCombination().getIdentifier() + "-Ufp", uflcRef, uflc, GUIFactory.DECIMAL_FORMATTER_00, uflcError, equalityPredicate, reportFileWriter, caseElement);
                    double ebcRef = ebcRefMap.get(result.getCombination().getIdentifier());
                    double ebc = ebcMap.get(result.getCombination().getIdentifier());
                    double ebcError = ebcErrorMap.get(result.getCombination().getIdentifier());
                    processValueReporting("C" + result.getCombination().getIdentifier() + "-Eb", ebcRef, ebc, GUIFactory.DECIMAL_FORMATTER_000, ebcError, equalityPredicate, reportFileWriter, caseElement);
                    double elimcRef = elimcRefMap.get(result.getCombination().getIdentifier());
                    double elimc = elimcMap.get(result.getCombination().getIdentifier());
                    double elimcError = elimcErrorMap.get(result.getCombination().getIdentifier());
                    processValueReporting("C" + result.getCombination().getIdentifier() + "-Elim", elimcRef, elimc, GUIFactory.DECIMAL_FORMATTER_000, elimcError, equalityPredicate, reportFileWriter, caseElement);
                    double ufrcRef = ufrcRefMap.get(result.getCombination().getIdentifier());
                    double ufrc = ufrcMap.get(result.getCombination().getIdentifier());
                    double ufrcError = ufrcErrorMap.get(result.getCombination().getIdentifier());
                    processValueReporting("C" + result.getCombination().getIdentifier() + "-Ufr", ufrcRef, ufrc, GUIFactory.DECIMAL_FORMATTER_00, ufrcError, equalityPredicate, reportFileWriter, caseElement);
                    if (result.getCombination().getLimitState() == LimitState.ULTIMATE_LIMIT_STATE) {
                        double rhdcRef = rhdcRefMap.get(result.getCombination().getIdentifier());
                        double rhdc = rhdcMap.get(result.getCombination().getIdentifier());
                        double rhdcError = rhdcErrorMap.get(result.getCombination().getIdentifier());
                        processValueReporting("C" + result.getCombination().getIdentifier() + "-Rhd", rhdcRef, rhdc, GUIFactory.DECIMAL_FORMATTER_0, rhdcError, equalityPredicate, reportFileWriter, caseElement);
                        double rpdcRef = rpdcRefMap.get(result.getCombination().getIdentifier());
                        double rpdc = rpdcMap.get(result.getCombination().getIdentifier());
                        double rpdcError = rpdcErrorMap.get(result.getCombination().getIdentifier());
                        processValueReporting("C" + result.getCombination().getIdentifier() + "-Rpd", rpdcRef, rpdc, GUIFactory.DECIMAL_FORMATTER_0, rpdcError, equalityPredicate, reportFileWriter, caseElement);
                        double ufscRef = ufscRefMap.get(result.getCombination().getIdentifier());
                        double ufsc = ufscMap.get(result.getCombination().getIdentifier());
                        double ufscError = ufscErrorMap.get(result.getCombination().getIdentifier());
                        processValueReporting("C" + result.getCombination().getIdentifier() + "-Ufg", ufscRef, ufsc, GUIFactory.DECIMAL_FORMATTER_00, ufscError, equalityPredicate, reportFileWriter, caseElement);
                    }
                }
            } else {
                StringBuilder stringBuilder = new StringBuilder(Stream.generate(() -> " ").limit(150).collect(Collectors.joining()));
                replaceString(stringBuilder, 8, "Impossible de comparer les résultats car les combinaisons sont différentes par rapport aux résultats de référence !");
                replaceString(stringBuilder, 0, "#NOK#");
                writeReportLine(reportFileWriter, stringBuilder.toString());
            }
            double maxError = Tools.max(new double[]{wmVkError, wmHkError, wmXError, wmYError, wsVkError, wsHkError, wsXError, wsYError, wsaVkError, wsaHkError, wsaXError,
                    wsaYError, pwVkError, pwHkError, pwXError, pwYError, pwaVkError, pwaHkError, pwaXError, pwaYError, paVkError, paHkError, paXError, paYError,
                    pbVkError, pbHkError, pbXError, pbYError, pwbaseVkError, pwbaseHkError, pwbaseXError, pwbaseYError});
            for (double error : hkawErrorMap.values()) {
                maxError = Math.max(maxError, error);
            }
            for (double error : vkawErrorMap.values()) {
                maxError = Math.max(maxError, error);
            }
            for (double error : mkawErrorMap.values()) {
                maxError = Math.max(maxError, error);
            }
            for (double error : xawErrorMap.values()) {
                maxError = Math.max(maxError, error);
            }
            for (double error : yawErrorMap.values()) {
                maxError = Math.max(maxError, error);
            }
            for (double error : hkanErrorMap.values()) {
                maxError = Math.max(maxError, error);
            }
            for (double error : vkanErrorMap.values()) {
                maxError = Math.max(maxError, error);
            }
            for (double error : mkanErrorMap.values()) {
                maxError = Math.max(maxError, error);
            }
            for (double error : xanErrorMap.values()) {
                maxError = Math.max(maxError, error);
            }
            for (double error : yanErrorMap.values()) {
                maxError = Math.max(maxError, error);
            }
            for (double error : hkafErrorMap.values()) {
                maxError = Math.max(maxError, error);
            }
            for (double error : vkafErrorMap.values()) {
                maxError = Math.max(maxError, error);
            }
            for (double error : mkafErrorMap.values()) {
                maxError = Math.max(maxError, error);
            }
            for (double error : xafErrorMap.values()) {
                maxError = Math.max(maxError, error);
            }
            for (double error : yafErrorMap.values()) {
                maxError = Math.max(maxError, error);
            }
            for (double error : hdecErrorMap.values()) {
                maxError = Math.max(maxError, error);
            }
            for (double error : vdecErrorMap.values()) {
                maxError = Math.max(maxError, error);
            }
            for (double error : mdecErrorMap.values()) {
                maxError = Math.max(maxError, error);
            }
            for (double error : xecErrorMap.values()) {
                maxError = Math.max(maxError, error);
            }
            for (double error : yecErrorMap.values()) {
                maxError = Math.max(maxError, error);
            }
            for (double error : hdcErrorMap.values()) {
                maxError = Math.max(maxError, error);
            }
            for (double error : vdcErrorMap.values()) {
                maxError = Math.max(maxError, error);
            }
            for (double error : mdcErrorMap.values()) {
                maxError = Math.max(maxError, error);
            }
            for (double error : xcErrorMap.values()) {
                maxError = Math.max(maxError, error);
            }
            for (double error : ycErrorMap.values()) {
                maxError = Math.max(maxError, error);
            }
            for (double error : rvdcErrorMap.values()) {
                maxError = Math.max(maxError, error);
            }
            for (double error : uflcErrorMap.values()) {
                maxError = Math.max(maxError, error);
            }
            for (double error : ebcErrorMap.values()) {
                maxError = Math.max(maxError, error);
            }
            for (double error : elimcErrorMap.values()) {
                maxError = Math.max(maxError, error);
            }
            for (double error : ufrcErrorMap.values()) {
                maxError = Math.max(maxError, error);
            }
            for (double error : rhdcErrorMap.values()) {
                maxError = Math.max(maxError, error);
            }
            for (double error : rpdcErrorMap.values()) {
                maxError = Math.max(maxError, error);
            }
            for (double error : ufscErrorMap.values()) {
                maxError = Math.max(maxError, error);
            }
            caseElement.setAttribute("maxError", GUIFactory.DECIMAL_FORMATTER_00.format(maxError));
        } else {
            writeReportLine(reportFileWriter, "    Phase " + (ProjectUtils.getProject().getStages().indexOf2(stage) + 1)
                    + " Situation " + (stage.getSituations().indexOf2(situation) + 1)
                    + " : Résultats actuels indisponibles !");
            caseElement.getAttribute("status").setValue("NOK");
            caseElement.setText("raison=résultats actuels indisponibles");
            anomalyCount.incrementAndGet();
        }
    }

}
