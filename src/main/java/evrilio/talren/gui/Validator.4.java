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
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Situation;
import evrilio.talren.business.Stage;
import evrilio.talren.business.result.BlockResult;
import evrilio.talren.business.result.CombinationResult2;
import evrilio.talren.business.result.StabilityResultManager;
import evrilio.talren.business.result.WallLoadTorsor;
import evrilio.talren.gui.propertypanel.PropertyPanel;

public class Validator
{

  //------------------------------------------------------------------------------------------------------------------------------

  // Compares the current internal stability results of a situation with the reference results, writes the comparison
  // to the report and marks the case element as NOK when the results differ or are unavailable.
  private static void performInternalStabilitySituation(Situation situation, ResultSet resultSet, FileWriter reportFileWriter, Element caseElement, AtomicInteger anomalyCount, DoublePredicate equalityPredicate) throws Exception
  {
    Stage stage = situation.getStage();
    StabilityResultManager stabilityResultManager = situation.getStabilityResultManager();

    Map<Integer, Double> tcumvkRefMap = new HashMap<>();
    Map<Integer, Double> tcumhkRefMap = new HashMap<>();
    Map<Integer, Double> tcummkRefMap = new HashMap<>();
    Map<Integer, Double> tcumxRefMap = new HashMap<>();
    Map<Integer, Double> tcumyRefMap = new HashMap<>();

    Map<Integer, Double> wblockvkRefMap = new HashMap<>();
    Map<Integer, Double> wblockhkRefMap = new HashMap<>();
    Map<Integer, Double> wblockxRefMap = new HashMap<>();
    Map<Integer, Double> wblockyRefMap = new HashMap<>();

    Map<Integer, Double> wsblockvkRefMap = new HashMap<>();
    Map<Integer, Double> wsblockhkRefMap = new HashMap<>();
    Map<Integer, Double> wsblockxRefMap = new HashMap<>();
    Map<Integer, Double> wsblockyRefMap = new HashMap<>();

    Map<Integer, Double> pablockvkRefMap = new HashMap<>();
    Map<Integer, Double> pablockhkRefMap = new HashMap<>();
    Map<Integer, Double> pablockxRefMap = new HashMap<>();
    Map<Integer, Double> pablockyRefMap = new HashMap<>();

    Map<Integer, Map<Integer, Double>> actionvkRefMap = new HashMap<>();
    Map<Integer, Map<Integer, Double>> actionhkRefMap = new HashMap<>();
    Map<Integer, Map<Integer, Double>> actionmkRefMap = new HashMap<>();
    Map<Integer, Map<Integer, Double>> actionxRefMap = new HashMap<>();
    Map<Integer, Map<Integer, Double>> actionyRefMap = new HashMap<>();

    Map<Integer, Double> rsoilvkRefMap = new HashMap<>();
    Map<Integer, Double> rsoilhkRefMap = new HashMap<>();
    Map<Integer, Double> rsoilmkRefMap = new HashMap<>();
    Map<Integer, Double> rsoilxRefMap = new HashMap<>();
    Map<Integer, Double> rsoilyRefMap = new HashMap<>();

    Map<Integer, Map<Integer, Double>> hdebcRefMap = new HashMap<>();
    Map<Integer, Map<Integer, Double>> vdebcRefMap = new HashMap<>();
    Map<Integer, Map<Integer, Double>> mdebcRefMap = new HashMap<>();
    Map<Integer, Map<Integer, Double>> xebcRefMap = new HashMap<>();
    Map<Integer, Map<Integer, Double>> yebcRefMap = new HashMap<>();

    Map<Integer, Map<Integer, Double>> hadmbcRefMap = new HashMap<>();
    Map<Integer, Map<Integer, Double>> ufsbcRefMap = new HashMap<>();

    Map<Integer, Map<Integer, Double>> mdsbkbcRefMap = new HashMap<>();
    Map<Integer, Map<Integer, Double>> mstbkbcRefMap = new HashMap<>();

    Map<Integer, Map<Integer, Double>> ufrbcRefMap = new HashMap<>();

    Map<Integer, Map<Integer, Double>> rmbcRefMap = new HashMap<>();
    Map<Integer, Map<Integer, Double>> ufcbcRefMap = new HashMap<>();

    for (int blockReferenceIdentifier : resultSet.getBlockIdentifiers())
    {
      Integer key = blockReferenceIdentifier;

      tcumvkRefMap.put(key, resultSet.getTcumvk(blockReferenceIdentifier));
      tcumhkRefMap.put(key, resultSet.getTcumhk(blockReferenceIdentifier));
      tcummkRefMap.put(key, resultSet.getTcummk(blockReferenceIdentifier));
      tcumxRefMap.put(key, resultSet.getTcumx(blockReferenceIdentifier));
      tcumyRefMap.put(key, resultSet.getTcumy(blockReferenceIdentifier));

      wblockvkRefMap.put(key, resultSet.getWblockvk(blockReferenceIdentifier));
      wblockhkRefMap.put(key, resultSet.getWblockhk(blockReferenceIdentifier));
      wblockxRefMap.put(key, resultSet.getWblockx(blockReferenceIdentifier));
      wblockyRefMap.put(key, resultSet.getWblocky(blockReferenceIdentifier));

      wsblockvkRefMap.put(key, resultSet.getWsblockvk(blockReferenceIdentifier));
      wsblockhkRefMap.put(key, resultSet.getWsblockhk(blockReferenceIdentifier));
      wsblockxRefMap.put(key, resultSet.getWsblockx(blockReferenceIdentifier));
      wsblockyRefMap.put(key, resultSet.getWsblocky(blockReferenceIdentifier));

      pablockvkRefMap.put(key, resultSet.getPablockvk(blockReferenceIdentifier));
      pablockhkRefMap.put(key, resultSet.getPablockhk(blockReferenceIdentifier));
      pablockxRefMap.put(key, resultSet.getPablockx(blockReferenceIdentifier));
      pablockyRefMap.put(key, resultSet.getPablocky(blockReferenceIdentifier));

      Map<Integer, Double> actionvkRefSubmap = new HashMap<>();
      Map<Integer, Double> actionhkRefSubmap = new HashMap<>();
      Map<Integer, Double> actionmkRefSubmap = new HashMap<>();
      Map<Integer, Double> actionxRefSubmap = new HashMap<>();
      Map<Integer, Double> actionyRefSubmap = new HashMap<>();

      actionvkRefMap.put(key, actionvkRefSubmap);
      actionhkRefMap.put(key, actionhkRefSubmap);
      actionmkRefMap.put(key, actionmkRefSubmap);
      actionxRefMap.put(key, actionxRefSubmap);
      actionyRefMap.put(key, actionyRefSubmap);

      for (int action : resultSet.getActionIdentifiers(blockReferenceIdentifier))
      {
        Integer actionKey = action;

        actionvkRefSubmap.put(actionKey, resultSet.getActionvk(blockReferenceIdentifier, action));
        actionhkRefSubmap.put(actionKey, resultSet.getActionhk(blockReferenceIdentifier, action));
        actionmkRefSubmap.put(actionKey, resultSet.getActionmk(blockReferenceIdentifier, action));
        actionxRefSubmap.put(actionKey, resultSet.getActionx(blockReferenceIdentifier, action));
        actionyRefSubmap.put(actionKey, resultSet.getActiony(blockReferenceIdentifier, action));
      }

      rsoilvkRefMap.put(key, resultSet.getRsoilvk(blockReferenceIdentifier));
      rsoilhkRefMap.put(key, resultSet.getRsoilhk(blockReferenceIdentifier));
      rsoilmkRefMap.put(key, resultSet.getRsoilmk(blockReferenceIdentifier));
      rsoilxRefMap.put(key, resultSet.getRsoilx(blockReferenceIdentifier));
      rsoilyRefMap.put(key, resultSet.getRsoily(blockReferenceIdentifier));

      Map<Integer, Double> hdebcRefSubmap = new HashMap<>();
      Map<Integer, Double> vdebcRefSubmap = new HashMap<>();
      Map<Integer, Double> mdebcRefSubmap = new HashMap<>();
      Map<Integer, Double> xebcRefSubmap = new HashMap<>();
      Map<Integer, Double> yebcRefSubmap = new HashMap<>();
      Map<Integer, Double> hadmbcRefSubmap = new HashMap<>();
      Map<Integer, Double> ufsbcRefSubmap = new HashMap<>();
      Map<Integer, Double> mdsbkbcRefSubmap = new HashMap<>();
      Map<Integer, Double> mstbkbcRefSubmap = new HashMap<>();
      Map<Integer, Double> ufrbcRefSubmap = new HashMap<>();
      Map<Integer, Double> rmbcRefSubmap = new HashMap<>();
      Map<Integer, Double> ufcbcRefSubmap = new HashMap<>();

      hdebcRefMap.put(key, hdebcRefSubmap);
      vdebcRefMap.put(key, vdebcRefSubmap);
      mdebcRefMap.put(key, mdebcRefSubmap);
      xebcRefMap.put(key, xebcRefSubmap);
      yebcRefMap.put(key, yebcRefSubmap);

      hadmbcRefMap.put(key, hadmbcRefSubmap);
      ufsbcRefMap.put(key, ufsbcRefSubmap);

      mdsbkbcRefMap.put(key, mdsbkbcRefSubmap);
      mstbkbcRefMap.put(key, mstbkbcRefSubmap);

      ufrbcRefMap.put(key, ufrbcRefSubmap);

      rmbcRefMap.put(key, rmbcRefSubmap);
      ufcbcRefMap.put(key, ufcbcRefSubmap);

      for (int combination : resultSet.getCombinationIdentifiers(blockReferenceIdentifier))
      {
        Integer combinationKey = combination;

        hdebcRefSubmap.put(combinationKey, resultSet.getHdebc(blockReferenceIdentifier, combination));
        vdebcRefSubmap.put(combinationKey, resultSet.getVdebc(blockReferenceIdentifier, combination));
        mdebcRefSubmap.put(combinationKey, resultSet.getMdebc(blockReferenceIdentifier, combination));
        xebcRefSubmap.put(combinationKey, resultSet.getXebc(blockReferenceIdentifier, combination));
        yebcRefSubmap.put(combinationKey, resultSet.getYebc(blockReferenceIdentifier, combination));

        hadmbcRefSubmap.put(combinationKey, resultSet.getHadmbc(blockReferenceIdentifier, combination));
        ufsbcRefSubmap.put(combinationKey, resultSet.getUfsbc(blockReferenceIdentifier, combination));

        mdsbkbcRefSubmap.put(combinationKey, resultSet.getMdsbkbc(blockReferenceIdentifier, combination));
        mstbkbcRefSubmap.put(combinationKey, resultSet.getMstbkbc(blockReferenceIdentifier, combination));

        ufrbcRefSubmap.put(combinationKey, resultSet.getUfrbc(blockReferenceIdentifier, combination));

        rmbcRefSubmap.put(combinationKey, resultSet.getRmbc(blockReferenceIdentifier, combination));
        ufcbcRefSubmap.put(combinationKey, resultSet.getUfcbc(blockReferenceIdentifier, combination));
      }
    }

    int calculationTimeRef = resultSet.getCalculationTime();

    if ((situation.resultFilesExist()) && (situation.areResultFilesLoaded()))
    {
      Map<Integer, Double> tcumvkMap = new HashMap<>();
      Map<Integer, Double> tcumhkMap = new HashMap<>();
      Map<Integer, Double> tcummkMap = new HashMap<>();
      Map<Integer, Double> tcumxMap = new HashMap<>();
      Map<Integer, Double> tcumyMap = new HashMap<>();

      Map<Integer, Double> wblockvkMap = new HashMap<>();
      Map<Integer, Double> wblockhkMap = new HashMap<>();
      Map<Integer, Double> wblockxMap = new HashMap<>();
      Map<Integer, Double> wblockyMap = new HashMap<>();

      Map<Integer, Double> wsblockvkMap = new HashMap<>();
      Map<Integer, Double> wsblockhkMap = new HashMap<>();
      Map<Integer, Double> wsblockxMap = new HashMap<>();
      Map<Integer, Double> wsblockyMap = new HashMap<>();

      Map<Integer, Double> pablockvkMap = new HashMap<>();
      Map<Integer, Double> pablockhkMap = new HashMap<>();
      Map<Integer, Double> pablockxMap = new HashMap<>();
      Map<Integer, Double> pablockyMap = new HashMap<>();

      Map<Integer, Map<Integer, Double>> actionvkMap = new HashMap<>();
      Map<Integer, Map<Integer, Double>> actionhkMap = new HashMap<>();
      Map<Integer, Map<Integer, Double>> actionmkMap = new HashMap<>();
      Map<Integer, Map<Integer, Double>> actionxMap = new HashMap<>();
      Map<Integer, Map<Integer, Double>> actionyMap = new HashMap<>();

      Map<Integer, Boolean> rsoilPresentMap = new HashMap<>();
      Map<Integer, Double> rsoilvkMap = new HashMap<>();
      Map<Integer, Double> rsoilhkMap = new HashMap<>();
      Map<Integer, Double> rsoilmkMap = new HashMap<>();
      Map<Integer, Double> rsoilxMap = new HashMap<>();
      Map<Integer, Double> rsoilyMap = new HashMap<>();

      Map<Integer, Map<Integer, Double>> hdebcMap = new HashMap<>();
      Map<Integer, Map<Integer, Double>> vdebcMap = new HashMap<>();
      Map<Integer, Map<Integer, Double>> mdebcMap = new HashMap<>();
      Map<Integer, Map<Integer, Double>> xebcMap = new HashMap<>();
      Map<Integer, Map<Integer, Double>> yebcMap = new HashMap<>();

      Map<Integer, Map<Integer, Double>> hadmbcMap = new HashMap<>();
      Map<Integer, Map<Integer, Double>> ufsbcMap = new HashMap<>();

      Map<Integer, Map<Integer, Double>> mdsbkbcMap = new HashMap<>();
      Map<Integer, Map<Integer, Double>> mstbkbcMap = new HashMap<>();

      Map<Integer, Map<Integer, Double>> ufrbcMap = new HashMap<>();

      Map<Integer, Map<Integer, Double>> rmbcMap = new HashMap<>();
      Map<Integer, Map<Integer, Double>> ufcbcMap = new HashMap<>();

      for (BlockResult blockResult : stabilityResultManager.getBlockResults())
      {
        Integer key = blockResult.getIdentifier();

        tcumvkMap.put(key, blockResult.getTcumVk());
        tcumhkMap.put(key, blockResult.getTcumHk());
        tcummkMap.put(key, blockResult.getTcumMk());
        tcumxMap.put(key, blockResult.getTcumX());
        tcumyMap.put(key, blockResult.getTcumY());

        wblockvkMap.put(key, blockResult.getWblockVk());
        wblockhkMap.put(key, blockResult.getWblockHk());
        wblockxMap.put(key, blockResult.getWblockX());
        wblockyMap.put(key, blockResult.getWblockY());

        wsblockvkMap.put(key, blockResult.getWsblockVk());
        wsblockhkMap.put(key, blockResult.getWsblockHk());
        wsblockxMap.put(key, blockResult.getWsblockX());
        wsblockyMap.put(key, blockResult.getWsblockY());

        pablockvkMap.put(key, blockResult.getPablockVk());
        pablockhkMap.put(key, blockResult.getPablockHk());
        pablockxMap.put(key, blockResult.getPablockX());
        pablockyMap.put(key, blockResult.getPablockY());

        Map<Integer, Double> actionvkSubmap = new HashMap<>();
        Map<Integer, Double> actionhkSubmap = new HashMap<>();
        Map<Integer, Double> actionmkSubmap = new HashMap<>();
        Map<Integer, Double> actionxSubmap = new HashMap<>();
        Map<Integer, Double> actionySubmap = new HashMap<>();

        actionvkMap.put(key, actionvkSubmap);
        actionhkMap.put(key, actionhkSubmap);
        actionmkMap.put(key, actionmkSubmap);
        actionxMap.put(key, actionxSubmap);
        actionyMap.put(key, actionySubmap);

        for (WallLoadTorsor torsor : blockResult.getBlockTorsors())
        {
          Integer actionKey = torsor.getAction().getIdentifier();

          actionvkSubmap.put(actionKey, torsor.getVk());
          actionhkSubmap.put(actionKey, torsor.getHk());
          actionmkSubmap.put(actionKey, torsor.getMk());
          actionxSubmap.put(actionKey, torsor.getX());
          actionySubmap.put(actionKey, torsor.getY());
        }

        rsoilPresentMap.put(key, blockResult.isRsoilPresent());
        rsoilvkMap.put(key, blockResult.getRsoilVk());
        rsoilhkMap.put(key, blockResult.getRsoilHk());
        rsoilmkMap.put(key, blockResult.getRsoilMk());
        rsoilxMap.put(key, blockResult.getRsoilX());
        rsoilyMap.put(key, blockResult.getRsoilY());

        Map<Integer, Double> hdebcSubmap = new HashMap<>();
        Map<Integer, Double> vdebcSubmap = new HashMap<>();
        Map<Integer, Double> mdebcSubmap = new HashMap<>();
        Map<Integer, Double> xebcSubmap = new HashMap<>();
        Map<Integer, Double> yebcSubmap = new HashMap<>();
        Map<Integer, Double> hadmbcSubmap = new HashMap<>();
        Map<Integer, Double> ufsbcSubmap = new HashMap<>();
        Map<Integer, Double> mdsbkbcSubmap = new HashMap<>();
        Map<Integer, Double> mstbkbcSubmap = new HashMap<>();
        Map<Integer, Double> ufrbcSubmap = new HashMap<>();
        Map<Integer, Double> rmbcSubmap = new HashMap<>();
        Map<Integer, Double> ufcbcSubmap = new HashMap<>();

        hdebcMap.put(key, hdebcSubmap);
        vdebcMap.put(key, vdebcSubmap);
        mdebcMap.put(key, mdebcSubmap);
        xebcMap.put(key, xebcSubmap);
        yebcMap.put(key, yebcSubmap);

        hadmbcMap.put(key, hadmbcSubmap);
        ufsbcMap.put(key, ufsbcSubmap);

        mdsbkbcMap.put(key, mdsbkbcSubmap);
        mstbkbcMap.put(key, mstbkbcSubmap);

        ufrbcMap.put(key, ufrbcSubmap);

        rmbcMap.put(key, rmbcSubmap);
        ufcbcMap.put(key, ufcbcSubmap);

        for (CombinationResult2 combinationResult : blockResult.getCombinationResults())
        {
          Integer combinationKey = combinationResult.getCombination().getIdentifier();

          hdebcSubmap.put(combinationKey, combinationResult.getHde());
          vdebcSubmap.put(combinationKey, combinationResult.getVde());
          mdebcSubmap.put(combinationKey, combinationResult.getMde());
          xebcSubmap.put(combinationKey, combinationResult.getXe());
          yebcSubmap.put(combinationKey, combinationResult.getYe());

          hadmbcSubmap.put(combinationKey, combinationResult.getHadm());
          ufsbcSubmap.put(combinationKey, combinationResult.getUfSliding());

          mdsbkbcSubmap.put(combinationKey, combinationResult.getMdsbk());
          mstbkbcSubmap.put(combinationKey, combinationResult.getMstbk());

          ufrbcSubmap.put(combinationKey, combinationResult.getUfReversal());

          rmbcSubmap.put(combinationKey, combinationResult.getRm());
          ufcbcSubmap.put(combinationKey, combinationResult.getUfCompression());
        }
      }

      int calculationTime = stabilityResultManager.getLastCalculationTime();

      boolean blockIdentifiersIdentical = Arrays.equals(tcumvkRefMap.keySet().stream().mapToInt(Integer::intValue).sorted().toArray(), tcumvkMap.keySet().stream().mapToInt(Integer::intValue).sorted().toArray());

      Map<Integer, Double> tcumvkErrorMap = new HashMap<>();
      Map<Integer, Double> tcumhkErrorMap = new HashMap<>();
      Map<Integer, Double> tcummkErrorMap = new HashMap<>();
      Map<Integer, Double> tcumxErrorMap = new HashMap<>();
      Map<Integer, Double> tcumyErrorMap = new HashMap<>();

      Map<Integer, Double> wblockvkErrorMap = new HashMap<>();
      Map<Integer, Double> wblockhkErrorMap = new HashMap<>();
      Map<Integer, Double> wblockxErrorMap = new HashMap<>();
      Map<Integer, Double> wblockyErrorMap = new HashMap<>();

      Map<Integer, Double> wsblockvkErrorMap = new HashMap<>();
      Map<Integer, Double> wsblockhkErrorMap = new HashMap<>();
      Map<Integer, Double> wsblockxErrorMap = new HashMap<>();
      Map<Integer, Double> wsblockyErrorMap = new HashMap<>();

      Map<Integer, Double> pablockvkErrorMap = new HashMap<>();
      Map<Integer, Double> pablockhkErrorMap = new HashMap<>();
      Map<Integer, Double> pablockxErrorMap = new HashMap<>();
      Map<Integer, Double> pablockyErrorMap = new HashMap<>();

      Map<Integer, Boolean> actionIdentifiersIdenticalMap = new HashMap<>();
      Map<Integer, Map<Integer, Double>> actionvkErrorMap = new HashMap<>();
      Map<Integer, Map<Integer, Double>> actionhkErrorMap = new HashMap<>();
      Map<Integer, Map<Integer, Double>> actionmkErrorMap = new HashMap<>();
      Map<Integer, Map<Integer, Double>> actionxErrorMap = new HashMap<>();
      Map<Integer, Map<Integer, Double>> actionyErrorMap = new HashMap<>();

      Map<Integer, Double> rsoilvkErrorMap = new HashMap<>();
      Map<Integer, Double> rsoilhkErrorMap = new HashMap<>();
      Map<Integer, Double> rsoilmkErrorMap = new HashMap<>();
      Map<Integer, Double> rsoilxErrorMap = new HashMap<>();
      Map<Integer, Double> rsoilyErrorMap = new HashMap<>();

      Map<Integer, Boolean> combinationIdentifiersIdenticalMap = new HashMap<>();
      Map<Integer, Map<Integer, Double>> hdebcErrorMap = new HashMap<>();
      Map<Integer, Map<Integer, Double>> vdebcErrorMap = new HashMap<>();
      Map<Integer, Map<Integer, Double>> mdebcErrorMap = new HashMap<>();
      Map<Integer, Map<Integer, Double>> xebcErrorMap = new HashMap<>();
      Map<Integer, Map<Integer, Double>> yebcErrorMap = new HashMap<>();

      Map<Integer, Map<Integer, Double>> hadmbcErrorMap = new HashMap<>();
      Map<Integer, Map<Integer, Double>> ufsbcErrorMap = new HashMap<>();

      Map<Integer, Map<Integer, Double>> mdsbkbcErrorMap = new HashMap<>();
      Map<Integer, Map<Integer, Double>> mstbkbcErrorMap = new HashMap<>();

      Map<Integer, Map<Integer, Double>> ufrbcErrorMap = new HashMap<>();

      Map<Integer, Map<Integer, Double>> rmbcErrorMap = new HashMap<>();
      Map<Integer, Map<Integer, Double>> ufcbcErrorMap = new HashMap<>();

      if (blockIdentifiersIdentical)
      {
        for (BlockResult blockResult : stabilityResultManager.getBlockResults())
        {
          Integer key = blockResult.getIdentifier();

          double tcumvkRef = tcumvkRefMap.get(key);
          double tcumvk = tcumvkMap.get(key);
          tcumvkErrorMap.put(key, calculateError(tcumvkRef, tcumvk));

          double tcumhkRef = tcumhkRefMap.get(key);
          double tcumhk = tcumhkMap.get(key);
          tcumhkErrorMap.put(key, calculateError(tcumhkRef, tcumhk));

          double tcummkRef = tcummkRefMap.get(key);
          double tcummk = tcummkMap.get(key);
          tcummkErrorMap.put(key, calculateError(tcummkRef, tcummk));

          double tcumxRef = tcumxRefMap.get(key);
          double tcumx = tcumxMap.get(key);
          tcumxErrorMap.put(key, calculateError(tcumxRef, tcumx));

          double tcumyRef = tcumyRefMap.get(key);
          double tcumy = tcumyMap.get(key);
          tcumyErrorMap.put(key, calculateError(tcumyRef, tcumy));

          double wblockvkRef = wblockvkRefMap.get(key);
          double wblockvk = wblockvkMap.get(key);
          wblockvkErrorMap.put(key, calculateError(wblockvkRef, wblockvk));

          double wblockhkRef = wblockhkRefMap.get(key);
          double wblockhk = wblockhkMap.get(key);
          wblockhkErrorMap.put(key, calculateError(wblockhkRef, wblockhk));

          double wblockxRef = wblockxRefMap.get(key);
          double wblockx = wblockxMap.get(key);
          wblockxErrorMap.put(key, calculateError(wblockxRef, wblockx));

          double wblockyRef = wblockyRefMap.get(key);
          double wblocky = wblockyMap.get(key);
          wblockyErrorMap.put(key, calculateError(wblockyRef, wblocky));

          double wsblockvkRef = wsblockvkRefMap.get(key);
          double wsblockvk = wsblockvkMap.get(key);
          wsblockvkErrorMap.put(key, calculateError(wsblockvkRef, wsblockvk));

          double wsblockhkRef = wsblockhkRefMap.get(key);
          double wsblockhk = wsblockhkMap.get(key);
          wsblockhkErrorMap.put(key, calculateError(wsblockhkRef, wsblockhk));

          double wsblockxRef = wsblockxRefMap.get(key);
          double wsblockx = wsblockxMap.get(key);
          wsblockxErrorMap.put(key, calculateError(wsblockxRef, wsblockx));

          double wsblockyRef = wsblockyRefMap.get(key);
          double wsblocky = wsblockyMap.get(key);
          wsblockyErrorMap.put(key, calculateError(wsblockyRef, wsblocky));

          double pablockvkRef = pablockvkRefMap.get(key);
          double pablockvk = pablockvkMap.get(key);
          pablockvkErrorMap.put(key, calculateError(pablockvkRef, pablockvk));

          double pablockhkRef = pablockhkRefMap.get(key);
          double pablockhk = pablockhkMap.get(key);
          pablockhkErrorMap.put(key, calculateError(pablockhkRef, pablockhk));

          double pablockxRef = pablockxRefMap.get(key);
          double pablockx = pablockxMap.get(key);
          pablockxErrorMap.put(key, calculateError(pablockxRef, pablockx));

          double pablockyRef = pablockyRefMap.get(key);
          double pablocky = pablockyMap.get(key);
          pablockyErrorMap.put(key, calculateError(pablockyRef, pablocky));

          boolean actionIdentifiersIdentical = Arrays.equals(actionvkRefMap.get(key).keySet().stream().mapToInt(Integer::intValue).sorted().toArray(), actionvkMap.get(key).keySet().stream().mapToInt(Integer::intValue).sorted().toArray());

          actionIdentifiersIdenticalMap.put(key, actionIdentifiersIdentical);

          Map<Integer, Double> actionvkErrorSubmap = new HashMap<>();
          Map<Integer, Double> actionhkErrorSubmap = new HashMap<>();
          Map<Integer, Double> actionmkErrorSubmap = new HashMap<>();
          Map<Integer, Double> actionxErrorSubmap = new HashMap<>();
          Map<Integer, Double> actionyErrorSubmap = new HashMap<>();

          actionvkErrorMap.put(key, actionvkErrorSubmap);
          actionhkErrorMap.put(key, actionhkErrorSubmap);
          actionmkErrorMap.put(key, actionmkErrorSubmap);
          actionxErrorMap.put(key, actionxErrorSubmap);
          actionyErrorMap.put(key, actionyErrorSubmap);

          if (actionIdentifiersIdentical)
          {
            for (WallLoadTorsor torsor : blockResult.getBlockTorsors())
            {
              Integer actionKey = torsor.getAction().getIdentifier();

              double actionvkRef = actionvkRefMap.get(key).get(actionKey);
              double actionvk = actionvkMap.get(key).get(actionKey);
              actionvkErrorSubmap.put(actionKey, calculateError(actionvkRef, actionvk));

              double actionhkRef = actionhkRefMap.get(key).get(actionKey);
              double actionhk = actionhkMap.get(key).get(actionKey);
              actionhkErrorSubmap.put(actionKey, calculateError(actionhkRef, actionhk));

              double actionmkRef = actionmkRefMap.get(key).get(actionKey);
              double actionmk = actionmkMap.get(key).get(actionKey);
              actionmkErrorSubmap.put(actionKey, calculateError(actionmkRef, actionmk));

              double actionxRef = actionxRefMap.get(key).get(actionKey);
              double actionx = actionxMap.get(key).get(actionKey);
              actionxErrorSubmap.put(actionKey, calculateError(actionxRef, actionx));

              double actionyRef = actionyRefMap.get(key).get(actionKey);
              double actiony = actionyMap.get(key).get(actionKey);
              actionyErrorSubmap.put(actionKey, calculateError(actionyRef, actiony));
            }
          }

          double rsoilvkRef = rsoilvkRefMap.get(key);
          double rsoilvk = rsoilvkMap.get(key);
          rsoilvkErrorMap.put(key, calculateError(rsoilvkRef, rsoilvk));

          double rsoilhkRef = rsoilhkRefMap.get(key);
          double rsoilhk = rsoilhkMap.get(key);
          rsoilhkErrorMap.put(key, calculateError(rsoilhkRef, rsoilhk));

          double rsoilmkRef = rsoilmkRefMap.get(key);
          double rsoilmk = rsoilmkMap.get(key);
          rsoilmkErrorMap.put(key, calculateError(rsoilmkRef, rsoilmk));

          double rsoilxRef = rsoilxRefMap.get(key);
          double rsoilx = rsoilxMap.get(key);
          rsoilxErrorMap.put(key, calculateError(rsoilxRef, rsoilx));

          double rsoilyRef = rsoilyRefMap.get(key);
          double rsoily = rsoilyMap.get(key);
          rsoilyErrorMap.put(key, calculateError(rsoilyRef, rsoily));

          boolean combinationIdentifiersIdentical = Arrays.equals(hdebcRefMap.get(key).keySet().stream().mapToInt(Integer::intValue).sorted().toArray(), hdebcMap.get(key).keySet().stream().mapToInt(Integer::intValue).sorted().toArray());

          combinationIdentifiersIdenticalMap.put(key, combinationIdentifiersIdentical);

          Map<Integer, Double> hdebcErrorSubmap = new HashMap<>();
          Map<Integer, Double> vdebcErrorSubmap = new HashMap<>();
          Map<Integer, Double> mdebcErrorSubmap = new HashMap<>();
          Map<Integer, Double> xebcErrorSubmap = new HashMap<>();
          Map<Integer, Double> yebcErrorSubmap = new HashMap<>();
          Map<Integer, Double> hadmbcErrorSubmap = new HashMap<>();
          Map<Integer, Double> ufsbcErrorSubmap = new HashMap<>();
          Map<Integer, Double> mdsbkbcErrorSubmap = new HashMap<>();
          Map<Integer, Double> mstbkbcErrorSubmap = new HashMap<>();
          Map<Integer, Double> ufrbcErrorSubmap = new HashMap<>();
          Map<Integer, Double> rmbcErrorSubmap = new HashMap<>();
          Map<Integer, Double> ufcbcErrorSubmap = new HashMap<>();

          hdebcErrorMap.put(key, hdebcErrorSubmap);
          vdebcErrorMap.put(key, vdebcErrorSubmap);
          mdebcErrorMap.put(key, mdebcErrorSubmap);
          xebcErrorMap.put(key, xebcErrorSubmap);
          yebcErrorMap.put(key, yebcErrorSubmap);
          hadmbcErrorMap.put(key, hadmbcErrorSubmap);
          ufsbcErrorMap.put(key, ufsbcErrorSubmap);
          mdsbkbcErrorMap.put(key, mdsbkbcErrorSubmap);
          mstbkbcErrorMap.put(key, mstbkbcErrorSubmap);
          ufrbcErrorMap.put(key, ufrbcErrorSubmap);
          rmbcErrorMap.put(key, rmbcErrorSubmap);
          ufcbcErrorMap.put(key, ufcbcErrorSubmap);

          if (combinationIdentifiersIdentical)
          {
            for (CombinationResult2 combinationResult : blockResult.getCombinationResults())
            {
              Integer combinationKey = combinationResult.getCombination().getIdentifier();

              double hdebcRef = hdebcRefMap.get(key).get(combinationKey);
              double hdebc = hdebcMap.get(key).get(combinationKey);
              hdebcErrorSubmap.put(combinationKey, calculateError(hdebcRef, hdebc));

              double vdebcRef = vdebcRefMap.get(key).get(combinationKey);
              double vdebc = vdebcMap.get(key).get(combinationKey);
              vdebcErrorSubmap.put(combinationKey, calculateError(vdebcRef, vdebc));

              double mdebcRef = mdebcRefMap.get(key).get(combinationKey);
              double mdebc = mdebcMap.get(key).get(combinationKey);
              mdebcErrorSubmap.put(combinationKey, calculateError(mdebcRef, mdebc));

              double xebcRef = xebcRefMap.get(key).get(combinationKey);
              double xebc = xebcMap.get(key).get(combinationKey);
              xebcErrorSubmap.put(combinationKey, calculateError(xebcRef, xebc));

              double yebcRef = yebcRefMap.get(key).get(combinationKey);
              double yebc = yebcMap.get(key).get(combinationKey);
              yebcErrorSubmap.put(combinationKey, calculateError(yebcRef, yebc));

              double hadmbcRef = hadmbcRefMap.get(key).get(combinationKey);
              double hadmbc = hadmbcMap.get(key).get(combinationKey);
              hadmbcErrorSubmap.put(combinationKey, calculateError(hadmbcRef, hadmbc));

              double ufsbcRef = ufsbcRefMap.get(key).get(combinationKey);
              double ufsbc = ufsbcMap.get(key).get(combinationKey);
              ufsbcErrorSubmap.put(combinationKey, calculateError(ufsbcRef, ufsbc));

              double mdsbkbcRef = mdsbkbcRefMap.get(key).get(combinationKey);
              double mdsbkbc = mdsbkbcMap.get(key).get(combinationKey);
              mdsbkbcErrorSubmap.put(combinationKey, calculateError(mdsbkbcRef, mdsbkbc));

              double mstbkbcRef = mstbkbcRefMap.get(key).get(combinationKey);
              double mstbkbc = mstbkbcMap.get(key).get(combinationKey);
              mstbkbcErrorSubmap.put(combinationKey, calculateError(mstbkbcRef, mstbkbc));

              double ufrbcRef = ufrbcRefMap.get(key).get(combinationKey);
              double ufrbc = ufrbcMap.get(key).get(combinationKey);
              ufrbcErrorSubmap.put(combinationKey, calculateError(ufrbcRef, ufrbc));

              double rmbcRef = rmbcRefMap.get(key).get(combinationKey);
              double rmbc = rmbcMap.get(key).get(combinationKey);
              rmbcErrorSubmap.put(combinationKey, calculateError(rmbcRef, rmbc));

              double ufcbcRef = ufcbcRefMap.get(key).get(combinationKey);
              double ufcbc = ufcbcMap.get(key).get(combinationKey);
              ufcbcErrorSubmap.put(combinationKey, calculateError(ufcbcRef, ufcbc));
            }
          }
        }
      }

      calculateError(calculationTimeRef, calculationTime);

      boolean nonEqualityCriterion = false;

      if (blockIdentifiersIdentical)
      {
        boolean first = true;

        for (BlockResult blockResult : stabilityResultManager.getBlockResults())
        {
          Integer key = blockResult.getIdentifier();

          // The cumulated torsor of the first block is not compared
          if (!first)
          {
            nonEqualityCriterion |= !equalityPredicate.test(tcumvkErrorMap.get(key));
            nonEqualityCriterion |= !equalityPredicate.test(tcumhkErrorMap.get(key));
            nonEqualityCriterion |= !equalityPredicate.test(tcummkErrorMap.get(key));
            nonEqualityCriterion |= !equalityPredicate.test(tcumxErrorMap.get(key));
            nonEqualityCriterion |= !equalityPredicate.test(tcumyErrorMap.get(key));
          }

          first = false;

          nonEqualityCriterion |= !equalityPredicate.test(wblockvkErrorMap.get(key));
          nonEqualityCriterion |= !equalityPredicate.test(wblockhkErrorMap.get(key));
          nonEqualityCriterion |= !equalityPredicate.test(wblockxErrorMap.get(key));
          nonEqualityCriterion |= !equalityPredicate.test(wblockyErrorMap.get(key));

          nonEqualityCriterion |= !equalityPredicate.test(wsblockvkErrorMap.get(key));
          nonEqualityCriterion |= !equalityPredicate.test(wsblockhkErrorMap.get(key));
          nonEqualityCriterion |= !equalityPredicate.test(wsblockxErrorMap.get(key));
          nonEqualityCriterion |= !equalityPredicate.test(wsblockyErrorMap.get(key));

          nonEqualityCriterion |= !equalityPredicate.test(pablockvkErrorMap.get(key));
          nonEqualityCriterion |= !equalityPredicate.test(pablockhkErrorMap.get(key));
          nonEqualityCriterion |= !equalityPredicate.test(pablockxErrorMap.get(key));
          nonEqualityCriterion |= !equalityPredicate.test(pablockyErrorMap.get(key));

          if (actionIdentifiersIdenticalMap.get(key))
          {
            for (WallLoadTorsor torsor : blockResult.getBlockTorsors())
            {
              Integer actionKey = torsor.getAction().getIdentifier();

              nonEqualityCriterion |= !equalityPredicate.test(actionvkErrorMap.get(key).get(actionKey));
              nonEqualityCriterion |= !equalityPredicate.test(actionhkErrorMap.get(key).get(actionKey));
              nonEqualityCriterion |= !equalityPredicate.test(actionmkErrorMap.get(key).get(actionKey));
              nonEqualityCriterion |= !equalityPredicate.test(actionxErrorMap.get(key).get(actionKey));
              nonEqualityCriterion |= !equalityPredicate.test(actionyErrorMap.get(key).get(actionKey));
            }
          }
          else
          {
            nonEqualityCriterion = true;
          }

          if (rsoilPresentMap.get(key))
          {
            nonEqualityCriterion |= !equalityPredicate.test(rsoilvkErrorMap.get(key));
            nonEqualityCriterion |= !equalityPredicate.test(rsoilhkErrorMap.get(key));
            nonEqualityCriterion |= !equalityPredicate.test(rsoilmkErrorMap.get(key));
            nonEqualityCriterion |= !equalityPredicate.test(rsoilxErrorMap.get(key));
            nonEqualityCriterion |= !equalityPredicate.test(rsoilyErrorMap.get(key));
          }

          if (combinationIdentifiersIdenticalMap.get(key))
          {
            for (CombinationResult2 combinationResult : blockResult.getCombinationResults())
            {
              Integer combinationKey = combinationResult.getCombination().getIdentifier();

              nonEqualityCriterion |= !equalityPredicate.test(hdebcErrorMap.get(key).get(combinationKey));
              nonEqualityCriterion |= !equalityPredicate.test(vdebcErrorMap.get(key).get(combinationKey));
              nonEqualityCriterion |= !equalityPredicate.test(mdebcErrorMap.get(key).get(combinationKey));
              nonEqualityCriterion |= !equalityPredicate.test(xebcErrorMap.get(key).get(combinationKey));
              nonEqualityCriterion |= !equalityPredicate.test(yebcErrorMap.get(key).get(combinationKey));

              nonEqualityCriterion |= !equalityPredicate.test(hadmbcErrorMap.get(key).get(combinationKey));
              nonEqualityCriterion |= !equalityPredicate.test(ufsbcErrorMap.get(key).get(combinationKey));

              nonEqualityCriterion |= !equalityPredicate.test(mdsbkbcErrorMap.get(key).get(combinationKey));
              nonEqualityCriterion |= !equalityPredicate.test(mstbkbcErrorMap.get(key).get(combinationKey));

              nonEqualityCriterion |= !equalityPredicate.test(ufrbcErrorMap.get(key).get(combinationKey));

              nonEqualityCriterion |= !equalityPredicate.test(rmbcErrorMap.get(key).get(combinationKey));
              nonEqualityCriterion |= !equalityPredicate.test(ufcbcErrorMap.get(key).get(combinationKey));
            }
          }
          else
          {
            nonEqualityCriterion = true;
          }
        }
      }
      else
      {
        nonEqualityCriterion = true;
      }

      if (nonEqualityCriterion)
      {
        writeReportLine(reportFileWriter, "    Phase " + (ProjectUtils.getProject().getStages().indexOf2(stage) + 1) + " Situation " + (stage.getSituations().indexOf2(situation) + 1) + " : Résultats différents !");
        caseElement.getAttribute("status").setValue("NOK");
        caseElement.setText("raison=résultats différents");
        anomalyCount.incrementAndGet();
      }
      else
      {
        writeReportLine(reportFileWriter, "    Phase " + (ProjectUtils.getProject().getStages().indexOf2(stage) + 1) + " Situation " + (stage.getSituations().indexOf2(situation) + 1) + " : Ok");
      }

      if (blockIdentifiersIdentical)
      {
        boolean first = true;

        for (BlockResult blockResult : stabilityResultManager.getBlockResults())
        {
          Integer key = blockResult.getIdentifier();

          if (!first)
          {
            double tcumvkRef = tcumvkRefMap.get(key);
            double tcumvk = tcumvkMap.get(key);
            double tcumvkError = tcumvkErrorMap.get(key);
            processValueReporting("B" + blockResult.getIdentifier() + "-TcumVk", tcumvkRef, tcumvk, GUIFactory.DECIMAL_FORMATTER_0, tcumvkError, equalityPredicate, reportFileWriter, caseElement);

            double tcumhkRef = tcumhkRefMap.get(key);
            double tcumhk = tcumhkMap.get(key);
            double tcumhkError = tcumhkErrorMap.get(key);
            processValueReporting("B" + blockResult.getIdentifier() + "-TcumHk", tcumhkRef, tcumhk, GUIFactory.DECIMAL_FORMATTER_0, tcumhkError, equalityPredicate, reportFileWriter, caseElement);

            double tcummkRef = tcummkRefMap.get(key);
            double tcummk = tcummkMap.get(key);
            double tcummkError = tcummkErrorMap.get(key);
            processValueReporting("B" + blockResult.getIdentifier() + "-TcumMk", tcummkRef, tcummk, GUIFactory.DECIMAL_FORMATTER_0, tcummkError, equalityPredicate, reportFileWriter, caseElement);

            double tcumxRef = tcumxRefMap.get(key);
            double tcumx = tcumxMap.get(key);
            double tcumxError = tcumxErrorMap.get(key);
            processValueReporting("B" + blockResult.getIdentifier() + "-TcumX", tcumxRef, tcumx, PropertyPanel.METER_FORMATTER, tcumxError, equalityPredicate, reportFileWriter, caseElement);

            double tcumyRef = tcumyRefMap.get(key);
            double tcumy = tcumyMap.get(key);
            double tcumyError = tcumyErrorMap.get(key);
            processValueReporting("B" + blockResult.getIdentifier() + "-TcumY", tcumyRef, tcumy, PropertyPanel.METER_FORMATTER, tcumyError, equalityPredicate, reportFileWriter, caseElement);
          }

          first = false;

          double wblockvkRef = wblockvkRefMap.get(key);
          double wblockvk = wblockvkMap.get(key);
          double wblockvkError = wblockvkErrorMap.get(key);
          processValueReporting("B" + blockResult.getIdentifier() + "-WblockVk", wblockvkRef, wblockvk, GUIFactory.DECIMAL_FORMATTER_0, wblockvkError, equalityPredicate, reportFileWriter, caseElement);

          double wblockhkRef = wblockhkRefMap.get(key);
          double wblockhk = wblockhkMap.get(key);
          double wblockhkError = wblockhkErrorMap.get(key);
          processValueReporting("B" + blockResult.getIdentifier() + "-WblockHk", wblockhkRef, wblockhk, GUIFactory.DECIMAL_FORMATTER_0, wblockhkError, equalityPredicate, reportFileWriter, caseElement);

          double wblockxRef = wblockxRefMap.get(key);
          double wblockx = wblockxMap.get(key);
          double wblockxError = wblockxErrorMap.get(key);
          processValueReporting("B" + blockResult.getIdentifier() + "-WblockX", wblockxRef, wblockx, PropertyPanel.METER_FORMATTER, wblockxError, equalityPredicate, reportFileWriter, caseElement);

          double wblockyRef = wblockyRefMap.get(key);
          double wblocky = wblockyMap.get(key);
          double wblockyError = wblockyErrorMap.get(key);
          processValueReporting("B" + blockResult.getIdentifier() + "-WblockY", wblockyRef, wblocky, PropertyPanel.METER_FORMATTER, wblockyError, equalityPredicate, reportFileWriter, caseElement);

          double wsblockvkRef = wsblockvkRefMap.get(key);
          double wsblockvk = wsblockvkMap.get(key);
          double wsblockvkError = wsblockvkErrorMap.get(key);
          processValueReporting("B" + blockResult.getIdentifier() + "-WsblockVk", wsblockvkRef, wsblockvk, GUIFactory.DECIMAL_FORMATTER_0, wsblockvkError, equalityPredicate, reportFileWriter, caseElement);

          double wsblockhkRef = wsblockhkRefMap.get(key);
          double wsblockhk = wsblockhkMap.get(key);
          double wsblockhkError = wsblockhkErrorMap.get(key);
          processValueReporting("B" + blockResult.getIdentifier() + "-WsblockHk", wsblockhkRef, wsblockhk, GUIFactory.DECIMAL_FORMATTER_0, wsblockhkError, equalityPredicate, reportFileWriter, caseElement);

          double wsblockxRef = wsblockxRefMap.get(key);
          double wsblockx = wsblockxMap.get(key);
          double wsblockxError = wsblockxErrorMap.get(key);
          processValueReporting("B" + blockResult.getIdentifier() + "-WsblockX", wsblockxRef, wsblockx, PropertyPanel.METER_FORMATTER, wsblockxError, equalityPredicate, reportFileWriter, caseElement);

          double wsblockyRef = wsblockyRefMap.get(key);
          double wsblocky = wsblockyMap.get(key);
          double wsblockyError = wsblockyErrorMap.get(key);
          processValueReporting("B" + blockResult.getIdentifier() + "-WsblockY", wsblockyRef, wsblocky, PropertyPanel.METER_FORMATTER, wsblockyError, equalityPredicate, reportFileWriter, caseElement);

          double pablockvkRef = pablockvkRefMap.get(key);
          double pablockvk = pablockvkMap.get(key);
          double pablockvkError = pablockvkErrorMap.get(key);
          processValueReporting("B" + blockResult.getIdentifier() + "-PablockVk", pablockvkRef, pablockvk, GUIFactory.DECIMAL_FORMATTER_0, pablockvkError, equalityPredicate, reportFileWriter, caseElement);

          double pablockhkRef = pablockhkRefMap.get(key);
          double pablockhk = pablockhkMap.get(key);
          double pablockhkError = pablockhkErrorMap.get(key);
          processValueReporting("B" + blockResult.getIdentifier() + "-PablockHk", pablockhkRef, pablockhk, GUIFactory.DECIMAL_FORMATTER_0, pablockhkError, equalityPredicate, reportFileWriter, caseElement);

          double pablockxRef = pablockxRefMap.get(key);
          double pablockx = pablockxMap.get(key);
          double pablockxError = pablockxErrorMap.get(key);
          processValueReporting("B" + blockResult.getIdentifier() + "-PablockX", pablockxRef, pablockx, PropertyPanel.METER_FORMATTER, pablockxError, equalityPredicate, reportFileWriter, caseElement);

          double pablockyRef = pablockyRefMap.get(key);
          double pablocky = pablockyMap.get(key);
          double pablockyError = pablockyErrorMap.get(key);
          processValueReporting("B" + blockResult.getIdentifier() + "-PablockY", pablockyRef, pablocky, PropertyPanel.METER_FORMATTER, pablockyError, equalityPredicate, reportFileWriter, caseElement);

          if (actionIdentifiersIdenticalMap.get(key))
          {
            for (WallLoadTorsor torsor : blockResult.getBlockTorsors())
            {
              Integer actionKey = torsor.getAction().getIdentifier();

              double actionvkRef = actionvkRefMap.get(key).get(actionKey);
              double actionvk = actionvkMap.get(key).get(actionKey);
              double actionvkError = actionvkErrorMap.get(key).get(actionKey);
              processValueReporting("B" + blockResult.getIdentifier() + "-A" + torsor.getAction().getIdentifier() + "-Vk", actionvkRef, actionvk, GUIFactory.DECIMAL_FORMATTER_0, actionvkError, equalityPredicate, reportFileWriter, caseElement);

              double actionhkRef = actionhkRefMap.get(key).get(actionKey);
              double actionhk = actionhkMap.get(key).get(actionKey);
              double actionhkError = actionhkErrorMap.get(key).get(actionKey);
              processValueReporting("B" + blockResult.getIdentifier() + "-A" + torsor.getAction().getIdentifier() + "-Hk", actionhkRef, actionhk, GUIFactory.DECIMAL_FORMATTER_0, actionhkError, equalityPredicate, reportFileWriter, caseElement);

              double actionmkRef = actionmkRefMap.get(key).get(actionKey);
              double actionmk = actionmkMap.get(key).get(actionKey);
              double actionmkError = actionmkErrorMap.get(key).get(actionKey);
              processValueReporting("B" + blockResult.getIdentifier() + "-A" + torsor.getAction().getIdentifier() + "-Mk", actionmkRef, actionmk, GUIFactory.DECIMAL_FORMATTER_0, actionmkError, equalityPredicate, reportFileWriter, caseElement);

              double actionxRef = actionxRefMap.get(key).get(actionKey);
              double actionx = actionxMap.get(key).get(actionKey);
              double actionxError = actionxErrorMap.get(key).get(actionKey);
              processValueReporting("B" + blockResult.getIdentifier() + "-A" + torsor.getAction().getIdentifier() + "-X", actionxRef, actionx, PropertyPanel.METER_FORMATTER, actionxError, equalityPredicate, reportFileWriter, caseElement);

              double actionyRef = actionyRefMap.get(key).get(actionKey);
              double actiony = actionyMap.get(key).get(actionKey);
              double actionyError = actionyErrorMap.get(key).get(actionKey);
              processValueReporting("B" + blockResult.getIdentifier() + "-A" + torsor.getAction().getIdentifier() + "-Y", actionyRef, actiony, PropertyPanel.METER_FORMATTER, actionyError, equalityPredicate, reportFileWriter, caseElement);
            }
          }
          else
          {
            StringBuilder stringBuilder = new StringBuilder(Stream.generate(() -> " ").limit(150L).collect(Collectors.joining()));
            replaceString(stringBuilder, 8, "Impossible de comparer les résultats car les actions sont différentes par rapport aux résultats de référence !");
            replaceString(stringBuilder, 0, "#NOK#");

            writeReportLine(reportFileWriter, stringBuilder.toString());
          }

          if (rsoilPresentMap.get(key))
          {
            double rsoilvkRef = rsoilvkRefMap.get(key);
            double rsoilvk = rsoilvkMap.get(key);
            double rsoilvkError = rsoilvkErrorMap.get(key);
            processValueReporting("B" + blockResult.getIdentifier() + "-RsoilVk", rsoilvkRef, rsoilvk, GUIFactory.DECIMAL_FORMATTER_0, rsoilvkError, equalityPredicate, reportFileWriter, caseElement);

            double rsoilhkRef = rsoilhkRefMap.get(key);
            double rsoilhk = rsoilhkMap.get(key);
            double rsoilhkError = rsoilhkErrorMap.get(key);
            processValueReporting("B" + blockResult.getIdentifier() + "-RsoilHk", rsoilhkRef, rsoilhk, GUIFactory.DECIMAL_FORMATTER_0, rsoilhkError, equalityPredicate, reportFileWriter, caseElement);

            double rsoilmkRef = rsoilmkRefMap.get(key);
            double rsoilmk = rsoilmkMap.get(key);
            double rsoilmkError = rsoilmkErrorMap.get(key);
            processValueReporting("B" + blockResult.getIdentifier() + "-RsoilMk", rsoilmkRef, rsoilmk, GUIFactory.DECIMAL_FORMATTER_0, rsoilmkError, equalityPredicate, reportFileWriter, caseElement);

            double rsoilxRef = rsoilxRefMap.get(key);
            double rsoilx = rsoilxMap.get(key);
            double rsoilxError = rsoilxErrorMap.get(key);
            processValueReporting("B" + blockResult.getIdentifier() + "-RsoilX", rsoilxRef, rsoilx, PropertyPanel.METER_FORMATTER, rsoilxError, equalityPredicate, reportFileWriter, caseElement);

            double rsoilyRef = rsoilyRefMap.get(key);
            double rsoily = rsoilyMap.get(key);
            double rsoilyError = rsoilyErrorMap.get(key);
            processValueReporting("B" + blockResult.getIdentifier() + "-RsoilY", rsoilyRef, rsoily, PropertyPanel.METER_FORMATTER, rsoilyError, equalityPredicate, reportFileWriter, caseElement);
          }

          if (combinationIdentifiersIdenticalMap.get(key))
          {
            for (CombinationResult2 combinationResult : blockResult.getCombinationResults())
            {
              Integer combinationKey = combinationResult.getCombination().getIdentifier();

              double hdebcRef = hdebcRefMap.get(key).get(combinationKey);
              double hdebc = hdebcMap.get(key).get(combinationKey);
              double hdebcError = hdebcErrorMap.get(key).get(combinationKey);
              processValueReporting("B" + blockResult.getIdentifier() + "-C" + combinationResult.getCombination().getIdentifier() + "-Hde", hdebcRef, hdebc, GUIFactory.DECIMAL_FORMATTER_0, hdebcError, equalityPredicate, reportFileWriter, caseElement);

              double vdebcRef = vdebcRefMap.get(key).get(combinationKey);
              double vdebc = vdebcMap.get(key).get(combinationKey);
              double vdebcError = vdebcErrorMap.get(key).get(combinationKey);
              processValueReporting("B" + blockResult.getIdentifier() + "-C" + combinationResult.getCombination().getIdentifier() + "-Vde", vdebcRef, vdebc, GUIFactory.DECIMAL_FORMATTER_0, vdebcError, equalityPredicate, reportFileWriter, caseElement);

              double mdebcRef = mdebcRefMap.get(key).get(combinationKey);
              double mdebc = mdebcMap.get(key).get(combinationKey);
              double mdebcError = mdebcErrorMap.get(key).get(combinationKey);
              processValueReporting("B" + blockResult.getIdentifier() + "-C" + combinationResult.getCombination().getIdentifier() + "-Mde", mdebcRef, mdebc, GUIFactory.DECIMAL_FORMATTER_0, mdebcError, equalityPredicate, reportFileWriter, caseElement);

              double xebcRef = xebcRefMap.get(key).get(combinationKey);
              double xebc = xebcMap.get(key).get(combinationKey);
              double xebcError = xebcErrorMap.get(key).get(combinationKey);
              processValueReporting("B" + blockResult.getIdentifier() + "-C" + combinationResult.getCombination().getIdentifier() + "-Xe", xebcRef, xebc, PropertyPanel.METER_FORMATTER, xebcError, equalityPredicate, reportFileWriter, caseElement);

              double yebcRef = yebcRefMap.get(key).get(combinationKey);
              double yebc = yebcMap.get(key).get(combinationKey);
              double yebcError = yebcErrorMap.get(key).get(combinationKey);
              processValueReporting("B" + blockResult.getIdentifier() + "-C" + combinationResult.getCombination().getIdentifier() + "-Ye", yebcRef, yebc, PropertyPanel.METER_FORMATTER, yebcError, equalityPredicate, reportFileWriter, caseElement);

              double hadmbcRef = hadmbcRefMap.get(key).get(combinationKey);
              double hadmbc = hadmbcMap.get(key).get(combinationKey);
              double hadmbcError = hadmbcErrorMap.get(key).get(combinationKey);
              processValueReporting("B" + blockResult.getIdentifier() + "-C" + combinationResult.getCombination().getIdentifier() + "-Hadm", hadmbcRef, hadmbc, GUIFactory.DECIMAL_FORMATTER_0, hadmbcError, equalityPredicate, reportFileWriter, caseElement);

              double ufsbcRef = ufsbcRefMap.get(key).get(combinationKey);
              double ufsbc = ufsbcMap.get(key).get(combinationKey);
              double ufsbcError = ufsbcErrorMap.get(key).get(combinationKey);
              processValueReporting("B" + blockResult.getIdentifier() + "-C" + combinationResult.getCombination().getIdentifier() + "-Ufs", ufsbcRef, ufsbc, GUIFactory.DECIMAL_FORMATTER_00, ufsbcError, equalityPredicate, reportFileWriter, caseElement);

              double mdsbkbcRef = mdsbkbcRefMap.get(key).get(combinationKey);
              double mdsbkbc = mdsbkbcMap.get(key).get(combinationKey);
              double mdsbkbcError = mdsbkbcErrorMap.get(key).get(combinationKey);
              processValueReporting("B" + blockResult.getIdentifier() + "-C" + combinationResult.getCombination().getIdentifier() + "-Mdsbk", mdsbkbcRef, mdsbkbc, GUIFactory.DECIMAL_FORMATTER_0, mdsbkbcError, equalityPredicate, reportFileWriter, caseElement);

              double mstbkbcRef = mstbkbcRefMap.get(key).get(combinationKey);
              double mstbkbc = mstbkbcMap.get(key).get(combinationKey);
              double mstbkbcError = mstbkbcErrorMap.get(key).get(combinationKey);
              processValueReporting("B" + blockResult.getIdentifier() + "-C" + combinationResult.getCombination().getIdentifier() + "-Mstbk", mstbkbcRef, mstbkbc, GUIFactory.DECIMAL_FORMATTER_0, mstbkbcError, equalityPredicate, reportFileWriter, caseElement);

              double ufrbcRef = ufrbcRefMap.get(key).get(combinationKey);
              double ufrbc = ufrbcMap.get(key).get(combinationKey);
              double ufrbcError = ufrbcErrorMap.get(key).get(combinationKey);
              processValueReporting("B" + blockResult.getIdentifier() + "-C" + combinationResult.getCombination().getIdentifier() + "-Ufr", ufrbcRef, ufrbc, GUIFactory.DECIMAL_FORMATTER_00, ufrbcError, equalityPredicate, reportFileWriter, caseElement);

              double rmbcRef = rmbcRefMap.get(key).get(combinationKey);
              double rmbc = rmbcMap.get(key).get(combinationKey);
              double rmbcError = rmbcErrorMap.get(key).get(combinationKey);
              processValueReporting("B" + blockResult.getIdentifier() + "-C" + combinationResult.getCombination().getIdentifier() + "-Rm", rmbcRef, rmbc, GUIFactory.DECIMAL_FORMATTER_0, rmbcError, equalityPredicate, reportFileWriter, caseElement);

              double ufcbcRef = ufcbcRefMap.get(key).get(combinationKey);
              double ufcbc = ufcbcMap.get(key).get(combinationKey);
              double ufcbcError = ufcbcErrorMap.get(key).get(combinationKey);
              processValueReporting("B" + blockResult.getIdentifier() + "-C" + combinationResult.getCombination().getIdentifier() + "-Ufc", ufcbcRef, ufcbc, GUIFactory.DECIMAL_FORMATTER_00, ufcbcError, equalityPredicate, reportFileWriter, caseElement);
            }
          }
          else
          {
            StringBuilder stringBuilder = new StringBuilder(Stream.generate(() -> " ").limit(150L).collect(Collectors.joining()));
            replaceString(stringBuilder, 8, "Impossible de comparer les résultats car les actions sont différentes par rapport aux résultats de référence !");
            replaceString(stringBuilder, 0, "#NOK#");

            writeReportLine(reportFileWriter, stringBuilder.toString());
          }
        }
      }
      else
      {
        StringBuilder stringBuilder = new StringBuilder(Stream.generate(() -> " ").limit(150L).collect(Collectors.joining()));
        replaceString(stringBuilder, 8, "Impossible de comparer les résultats car les blocs sont différents par rapport aux résultats de référence !");
        replaceString(stringBuilder, 0, "#NOK#");

        writeReportLine(reportFileWriter, stringBuilder.toString());
      }

      double maxError = 0D;

      for (Map.Entry<Integer, Double> entry : tcumvkErrorMap.entrySet())
      {
        Integer flag = entry.getKey();

        if (flag <= tcumvkErrorMap.size())
        {
          maxError = Math.max(maxError, entry.getValue());
        }
      }

      for (Map.Entry<Integer, Double> entry : tcumhkErrorMap.entrySet())
      {
        Integer flag = entry.getKey();

        if (flag <= tcumhkErrorMap.size())
        {
          maxError = Math.max(maxError, entry.getValue());
        }
      }

      for (Map.Entry<Integer, Double> entry : tcummkErrorMap.entrySet())
      {
        Integer flag = entry.getKey();

        if (flag <= tcummkErrorMap.size())
        {
          maxError = Math.max(maxError, entry.getValue());
        }
      }

      for (Map.Entry<Integer, Double> entry : tcumxErrorMap.entrySet())
      {
        Integer flag = entry.getKey();

        if (flag <= tcumxErrorMap.size())
        {
          maxError = Math.max(maxError, entry.getValue());
        }
      }

      for (Map.Entry<Integer, Double> entry : tcumyErrorMap.entrySet())
      {
        Integer flag = entry.getKey();

        if (flag <= tcumyErrorMap.size())
        {
          maxError = Math.max(maxError, entry.getValue());
        }
      }

      for (double error : wblockvkErrorMap.values())
      {
        maxError = Math.max(maxError, error);
      }

      for (double error : wblockhkErrorMap.values())
      {
        maxError = Math.max(maxError, error);
      }

      for (double error : wblockxErrorMap.values())
      {
        maxError = Math.max(maxError, error);
      }

      for (double error : wblockyErrorMap.values())
      {
        maxError = Math.max(maxError, error);
      }

      for (double error : wsblockvkErrorMap.values())
      {
        maxError = Math.max(maxError, error);
      }

      for (double error : wsblockhkErrorMap.values())
      {
        maxError = Math.max(maxError, error);
      }

      for (double error : wsblockxErrorMap.values())
      {
        maxError = Math.max(maxError, error);
      }

      for (double error : wsblockyErrorMap.values())
      {
        maxError = Math.max(maxError, error);
      }

      for (double error : pablockvkErrorMap.values())
      {
        maxError = Math.max(maxError, error);
      }

      for (double error : pablockhkErrorMap.values())
      {
        maxError = Math.max(maxError, error);
      }

      for (double error : pablockxErrorMap.values())
      {
        maxError = Math.max(maxError, error);
      }

      for (double error : pablockyErrorMap.values())
      {
        maxError = Math.max(maxError, error);
      }

      for (Map<Integer, Double> submap : actionvkErrorMap.values())
      {
        for (double error : submap.values())
        {
          maxError = Math.max(maxError, error);
        }
      }

      for (Map<Integer, Double> submap : actionhkErrorMap.values())
      {
        for (double error : submap.values())
        {
          maxError = Math.max(maxError, error);
        }
      }

      for (Map<Integer, Double> submap : actionmkErrorMap.values())
      {
        for (double error : submap.values())
        {
          maxError = Math.max(maxError, error);
        }
      }

      for (Map<Integer, Double> submap : actionxErrorMap.values())
      {
        for (double error : submap.values())
        {
          maxError = Math.max(maxError, error);
        }
      }

      for (Map<Integer, Double> submap : actionyErrorMap.values())
      {
        for (double error : submap.values())
        {
          maxError = Math.max(maxError, error);
        }
      }

      for (Map.Entry<Integer, Double> entry : rsoilvkErrorMap.entrySet())
      {
        Integer flag = entry.getKey();

        if (rsoilPresentMap.get(flag))
        {
          maxError = Math.max(maxError, entry.getValue());
        }
      }

      for (Map.Entry<Integer, Double> entry : rsoilhkErrorMap.entrySet())
      {
        Integer flag = entry.getKey();

        if (rsoilPresentMap.get(flag))
        {
          maxError = Math.max(maxError, entry.getValue());
        }
      }

      for (Map.Entry<Integer, Double> entry : rsoilmkErrorMap.entrySet())
      {
        Integer flag = entry.getKey();

        if (rsoilPresentMap.get(flag))
        {
          maxError = Math.max(maxError, entry.getValue());
        }
      }

      for (Map.Entry<Integer, Double> entry : rsoilxErrorMap.entrySet())
      {
        Integer flag = entry.getKey();

        if (rsoilPresentMap.get(flag))
        {
          maxError = Math.max(maxError, entry.getValue());
        }
      }

      for (Map.Entry<Integer, Double> entry : rsoilyErrorMap.entrySet())
      {
        Integer flag = entry.getKey();

        if (rsoilPresentMap.get(flag))
        {
          maxError = Math.max(maxError, entry.getValue());
        }
      }

      for (Map<Integer, Double> submap : hdebcErrorMap.values())
      {
        for (double error : submap.values())
        {
          maxError = Math.max(maxError, error);
        }
      }

      for (Map<Integer, Double> submap : vdebcErrorMap.values())
      {
        for (double error : submap.values())
        {
          maxError = Math.max(maxError, error);
        }
      }

      for (Map<Integer, Double> submap : mdebcErrorMap.values())
      {
        for (double error : submap.values())
        {
          maxError = Math.max(maxError, error);
        }
      }

      for (Map<Integer, Double> submap : xebcErrorMap.values())
      {
        for (double error : submap.values())
        {
          maxError = Math.max(maxError, error);
        }
      }

      for (Map<Integer, Double> submap : yebcErrorMap.values())
      {
        for (double error : submap.values())
        {
          maxError = Math.max(maxError, error);
        }
      }

      for (Map<Integer, Double> submap : hadmbcErrorMap.values())
      {
        for (double error : submap.values())
        {
          maxError = Math.max(maxError, error);
        }
      }

      for (Map<Integer, Double> submap : ufsbcErrorMap.values())
      {
        for (double error : submap.values())
        {
          maxError = Math.max(maxError, error);
        }
      }

      for (Map<Integer, Double> submap : mdsbkbcErrorMap.values())
      {
        for (double error : submap.values())
        {
          maxError = Math.max(maxError, error);
        }
      }

      for (Map<Integer, Double> submap : mstbkbcErrorMap.values())
      {
        for (double error : submap.values())
        {
          maxError = Math.max(maxError, error);
        }
      }

      for (Map<Integer, Double> submap : ufrbcErrorMap.values())
      {
        for (double error : submap.values())
        {
          maxError = Math.max(maxError, error);
        }
      }

      for (Map<Integer, Double> submap : rmbcErrorMap.values())
      {
        for (double error : submap.values())
        {
          maxError = Math.max(maxError, error);
        }
      }

      for (Map<Integer, Double> submap : ufcbcErrorMap.values())
      {
        for (double error : submap.values())
        {
          maxError = Math.max(maxError, error);
        }
      }

      caseElement.setAttribute("maxError", GUIFactory.DECIMAL_FORMATTER_00.format(maxError));
    }
    else
    {
      writeReportLine(reportFileWriter, "    Phase " + (ProjectUtils.getProject().getStages().indexOf2(stage) + 1) + " Situation " + (stage.getSituations().indexOf2(situation) + 1) + " : Résultats actuels indisponibles !");
      caseElement.getAttribute("status").setValue("NOK");
      caseElement.setText("raison=résultats actuels indisponibles");
      anomalyCount.incrementAndGet();
    }
  }
}
