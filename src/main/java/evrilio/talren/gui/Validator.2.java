package evrilio.talren.gui;

import java.io.FileWriter;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.DoublePredicate;

import org.jdom.Element;
import evrilio.common.GUIFactory;
import evrilio.common.Tools;
import evrilio.talren.business.CalculationMethod;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Situation;
import evrilio.talren.business.Stage;
import evrilio.talren.business.result.FailureCircle;
import evrilio.talren.business.result.FailureSpiral;
import evrilio.talren.business.result.SlicedFailureSurface;
import evrilio.talren.business.result.StabilityResultManager;
import evrilio.talren.gui.propertypanel.PropertyPanel;
import evrilio.talren.gui.propertypanel.PropertyPanelUtils;

public class Validator {

  /**
   * Simulates a global stability situation with possibility to compare new result with an older one.
   * 
   * @param situation the global stability situation
   * @param bResultSet the case to test
   * @param reportFileWriter the filewriter
   * @param caseElement the case XML element
   * @param anomalyCount the anomaly count
   * @param testPreds the predicate telling whether an error is small enough to count as equal
   * @throws Exception if an error occurs
   */
  private static void performGlobalStabilitySituation(Situation situation,
                                                      ResultSet bResultSet,
                                                      FileWriter reportFileWriter,
                                                      Element caseElement,
                                                      AtomicInteger anomalyCount,
                                                      DoublePredicate testPreds) throws Exception {
    Stage stage = situation.getStage();
    StabilityResultManager srm = situation.getStabilityResultManager();

    double xprRef = bResultSet.getXpr();
    double xRef = bResultSet.getX();
    double yprRef = bResultSet.getYpr();
    double yRef = bResultSet.getY();
    double mmotRef = bResultSet.getMmot();
    double fsolRef = bResultSet.getFsol();
    double fsurchRef = bResultSet.getFsurch();
    double ftotalRef = bResultSet.getFtotal();
    double angcentreRef = bResultSet.getAngcentre();
    double rRef = bResultSet.getR();
    double lambdaRef = bResultSet.getLambda();
    double muRef = bResultSet.getMu();
    int numberRef = bResultSet.getCriticalSurfaceNumber();
    int calculationTimeRef = bResultSet.getCalculationTime();

    if (situation.resultFilesExist() && situation.areResultFilesLoaded() && srm.getCriticalFailureSurface() != null) {
      // current values
      double xpr = situation.getCalculationMethod().isYieldDesign() ? ((FailureSpiral) srm.getCriticalFailureSurface()).getPole().getX() : 0.;
      double x = (situation.getCalculationMethod().isSliceMethod() && situation.getFailureSurfaceType().isCircular())
                ? ((FailureCircle) srm.getCriticalFailureSurface()).getCenter().getX()
                : 0.;
      double ypr = situation.getCalculationMethod().isYieldDesign() ? ((FailureSpiral) srm.getCriticalFailureSurface()).getPole().getY() : 0.;
      double y = (situation.getCalculationMethod().isSliceMethod() && situation.getFailureSurfaceType().isCircular())
                ? ((FailureCircle) srm.getCriticalFailureSurface()).getCenter().getY()
                : 0.;
      double mmot = (!situation.getCalculationMethod().isYieldDesign() && (situation.getCalculationMethod() == CalculationMethod.PERTURBATIONS || !situation.getFailureSurfaceType().isCircular())) ? 0. : situation.getCalculationMethod().isYieldDesign()
                                                                                                                                                                                                                                                          ? ((FailureSpiral) srm.getCriticalFailureSurface()).getDrivingMoment()
                                                                                                                                                                                                                                                          : ((FailureCircle) srm.getCriticalFailureSurface()).getDrivingMoment();
      double fsol = (!situation.getCalculationMethod().isYieldDesign() && situation.getCalculationMethod() == CalculationMethod.PERTURBATIONS && situation.getFailureSurfaceType().isCircular())
                ? 0.
                : srm.getCriticalFailureSurface().getSoilF();
      double fsurch = (!situation.getCalculationMethod().isYieldDesign() && situation.getCalculationMethod() == CalculationMethod.PERTURBATIONS && situation.getFailureSurfaceType().isCircular())
                ? 0.
                : srm.getCriticalFailureSurface().getLoadF();
      double ftotal = srm.getCriticalFailureSurface().getTotalF();
      double angcentre = situation.getCalculationMethod().isYieldDesign() ? ((FailureSpiral) srm.getCriticalFailureSurface()).getCenterAngle()
                : 0.;
      double r = (situation.getCalculationMethod().isSliceMethod() && situation.getFailureSurfaceType().isCircular())
                ? ((FailureCircle) srm.getCriticalFailureSurface()).getRadius()
                : 0.;
      double lambda = situation.getCalculationMethod() == CalculationMethod.PERTURBATIONS
                ? ((SlicedFailureSurface) srm.getCriticalFailureSurface()).getLambda()
                : 0.;
      double mu = situation.getCalculationMethod() == CalculationMethod.PERTURBATIONS
                ? ((SlicedFailureSurface) srm.getCriticalFailureSurface()).getMu()
                : 0.;
      int number = srm.getCriticalFailureSurface().getSurfaceNumber();
      int calculationTime = srm.getLastCalculationTime();

      // calculate errors
      double xprError = situation.getCalculationMethod().isYieldDesign() ? calculateError(xprRef, xpr) : 0.;
      double xError = (situation.getCalculationMethod().isSliceMethod() && situation.getFailureSurfaceType().isCircular()) ? calculateError(xRef, x)
                : 0.;
      double yprError = situation.getCalculationMethod().isYieldDesign() ? calculateError(yprRef, ypr) : 0.;
      double yError = (situation.getCalculationMethod().isSliceMethod() && situation.getFailureSurfaceType().isCircular()) ? calculateError(yRef, y)
                : 0.;
      double mmotError = (!situation.getCalculationMethod().isYieldDesign() && (situation.getCalculationMethod() == CalculationMethod.PERTURBATIONS || !situation.getFailureSurfaceType().isCircular())) ? 0.
                                                                                                                                                                                    : calculateError(mmotRef, mmot);
      double fsolError = (!situation.getCalculationMethod().isYieldDesign() && situation.getCalculationMethod() == CalculationMethod.PERTURBATIONS && situation.getFailureSurfaceType().isCircular())
                ? 0.
                : calculateError(fsolRef, fsol);
      double fsurchError = (!situation.getCalculationMethod().isYieldDesign() && situation.getCalculationMethod() == CalculationMethod.PERTURBATIONS && situation.getFailureSurfaceType().isCircular())
                ? 0.
                : calculateError(fsurchRef, fsurch);
      double ftotalError = calculateError(ftotalRef, ftotal);
      double angcentreError = situation.getCalculationMethod().isYieldDesign() ? calculateError(angcentreRef, angcentre) : 0.;
      double rError = (situation.getCalculationMethod().isSliceMethod() && situation.getFailureSurfaceType().isCircular()) ? calculateError(rRef, r)
                : 0.;
      double lambdaError = situation.getCalculationMethod() == CalculationMethod.PERTURBATIONS ? calculateError(lambdaRef, lambda) : 0.;
      double muError = situation.getCalculationMethod() == CalculationMethod.PERTURBATIONS ? calculateError(muRef, mu) : 0.;
      calculateError(calculationTimeRef, calculationTime);

      // status of case
      boolean nonEqualityCriterion =
                situation.getCalculationMethod().isYieldDesign() ? !testPreds.test(xprError)
                                                                             || !testPreds.test(yprError)
                                                                             || !testPreds.test(mmotError)
                                                                             || !testPreds.test(fsolError)
                                                                             || !testPreds.test(fsurchError)
                                                                             || !testPreds.test(ftotalError)
                                                                             || !testPreds.test(angcentreError) : situation.getCalculationMethod() == CalculationMethod.PERTURBATIONS ? situation.getFailureSurfaceType().isCircular()
                                                                                                                                                                                                        ? !testPreds.test(xError)
                                                                                                                                                                                                                  || !testPreds.test(yError)
                                                                                                                                                                                                                  || !testPreds.test(ftotalError)
                                                                                                                                                                                                                  || !testPreds.test(rError)
                                                                                                                                                                                                                  || !testPreds.test(lambdaError)
                                                                                                                                                                                                                  || !testPreds.test(muError)
                                                                                                                                                                                                        : !testPreds.test(fsolError)
                                                                                                                                                                                                                  || !testPreds.test(fsurchError)
                                                                                                                                                                                                                  || !testPreds.test(ftotalError)
                                                                                                                                                                                                                  || !testPreds.test(lambdaError)
                                                                                                                                                                                                                  || !testPreds.test(muError) : situation.getFailureSurfaceType().isCircular()
                                                                                                                                                                                                                                                                                ? !testPreds.test(xError)
                                                                                                                                                                                                                                                                                          || !testPreds.test(yError)
                                                                                                                                                                                                                                                                                          || !testPreds.test(mmotError)
                                                                                                                                                                                                                                                                                          || !testPreds.test(fsolError)
                                                                                                                                                                                                                                                                                          || !testPreds.test(fsurchError)
                                                                                                                                                                                                                                                                                          || !testPreds.test(ftotalError)
                                                                                                                                                                                                                                                                                          || !testPreds.test(rError)
                                                                                                                                                                                                                                                                                : !testPreds.test(fsolError)
                                                                                                                                                                                                                                                                                          || !testPreds.test(fsurchError)
                                                                                                                                                                                                                                                                                          || !testPreds.test(ftotalError);

      if (nonEqualityCriterion) {
        writeReportLine(reportFileWriter, "    Phase " + (ProjectUtils.getProject().getStages().indexOf2(stage) + 1)
                                          + " Situation "
                                          + (stage.getSituations().indexOf2(situation) + 1)
                                          + " : Résultats différents !");
        caseElement.getAttribute("status").setValue("NOK"); //$NON-NLS-1$
        caseElement.setText("raison=résultats différents");//$NON-NLS-1$
        anomalyCount.incrementAndGet();
      } else {
        writeReportLine(reportFileWriter, "    Phase " + (ProjectUtils.getProject().getStages().indexOf2(stage) + 1)
                                          + " Situation "
                                          + (stage.getSituations().indexOf2(situation) + 1)
                                          + " : Ok");
      }

      // process reporting of each result value
      processValueReporting("Fmin",
                            ftotalRef,
                            ftotal,
                            PropertyPanelUtils::getSafetyCoefficientFormatter,
                            ftotalError,
                            testPreds,
                            reportFileWriter,
                            caseElement);
      if (situation.getCalculationMethod().isYieldDesign())
        processValueReporting("XF",
                              situation.getXF(),
                              PropertyPanelUtils::getSafetyCoefficientFormatter,
                              reportFileWriter,
                              caseElement);
      if (situation.getCalculationMethod().isYieldDesign() || situation.getCalculationMethod() != CalculationMethod.PERTURBATIONS || !situation.getFailureSurfaceType().isCircular()) {
        processValueReporting("Fsol",
                              fsolRef,
                              fsol,
                              PropertyPanelUtils::getSafetyCoefficientFormatter,
                              fsolError,
                              testPreds,
                              reportFileWriter,
                              caseElement);
        processValueReporting("Fsurch",
                              fsurchRef,
                              fsurch,
                              PropertyPanelUtils::getSafetyCoefficientFormatter,
                              fsurchError,
                              testPreds,
                              reportFileWriter,
                              caseElement);
      }
      processValueReporting("Ftotal",
                            ftotalRef,
                            ftotal,
                            PropertyPanelUtils::getSafetyCoefficientFormatter,
                            ftotalError,
                            testPreds,
                            reportFileWriter,
                            caseElement);
      if (situation.getCalculationMethod().isYieldDesign() || situation.getCalculationMethod() != CalculationMethod.PERTURBATIONS && situation.getFailureSurfaceType().isCircular()) {
        processValueReporting("Mmot",
                              mmotRef,
                              mmot,
                              GUIFactory.DECIMAL_FORMATTER_000,
                              mmotError,
                              testPreds,
                              reportFileWriter,
                              caseElement);
      }
      if (situation.getCalculationMethod().isYieldDesign()) {
        processValueReporting("Angcentre",
                              angcentreRef,
                              angcentre,
                              PropertyPanel.ANGLE_FORMATTER,
                              angcentreError,
                              testPreds,
                              reportFileWriter,
                              caseElement);
      }
      if (situation.getCalculationMethod().isSliceMethod() && situation.getFailureSurfaceType().isCircular()) {
        processValueReporting("R",
                              rRef,
                              r,
                              PropertyPanel.METER_FORMATTER,
                              rError,
                              testPreds,
                              reportFileWriter,
                              caseElement);
      }
      if (situation.getCalculationMethod().isYieldDesign()) {
        processValueReporting("Xp",
                              xprRef,
                              xpr,
                              PropertyPanel.METER_FORMATTER,
                              xprError,
                              testPreds,
                              reportFileWriter,
                              caseElement);
      }
      if (situation.getCalculationMethod().isSliceMethod() && situation.getFailureSurfaceType().isCircular()) {
        processValueReporting("X",
                              xRef,
                              x,
                              PropertyPanel.METER_FORMATTER,
                              xError,
                              testPreds,
                              reportFileWriter,
                              caseElement);
      }
      if (situation.getCalculationMethod().isYieldDesign()) {
        processValueReporting("Yp",
                              yprRef,
                              ypr,
                              PropertyPanel.METER_FORMATTER,
                              yprError,
                              testPreds,
                              reportFileWriter,
                              caseElement);
      }
      if (situation.getCalculationMethod().isSliceMethod() && situation.getFailureSurfaceType().isCircular()) {
        processValueReporting("Y",
                              yRef,
                              y,
                              PropertyPanel.METER_FORMATTER,
                              yError,
                              testPreds,
                              reportFileWriter,
                              caseElement);
      }
      if (situation.getCalculationMethod() == CalculationMethod.PERTURBATIONS) {
        processValueReporting("Lambda",
                              lambdaRef,
                              lambda,
                              GUIFactory.DECIMAL_FORMATTER_000,
                              lambdaError,
                              testPreds,
                              reportFileWriter,
                              caseElement);
        processValueReporting("Mu",
                              muRef,
                              mu,
                              GUIFactory.DECIMAL_FORMATTER_000,
                              muError,
                              testPreds,
                              reportFileWriter,
                              caseElement);
      }
      processValueReporting("Numéro de surface",
                            numberRef,
                            number,
                            reportFileWriter,
                            caseElement);
      double maxError = Tools.max(xprError,
                                  xError,
                                  yprError,
                                  yError,
                                  mmotError,
                                  fsolError,
                                  fsurchError,
                                  ftotalError,
                                  angcentreError,
                                  rError,
                                  lambdaError,
                                  muError);
      caseElement.setAttribute("maxError",//$NON-NLS-1$
                               GUIFactory.DECIMAL_FORMATTER_00.format(maxError));
    } else {
      writeReportLine(reportFileWriter, "    Phase " + (ProjectUtils.getProject().getStages().indexOf2(stage) + 1)
                                        + " Situation "
                                        + (stage.getSituations().indexOf2(situation) + 1)
                                        + " : Résultats actuels indisponibles !");
      caseElement.getAttribute("status").setValue("NOK"); //$NON-NLS-1$
      caseElement.setText("raison=résultats actuels indisponibles");//$NON-NLS-1$
      anomalyCount.incrementAndGet();
    }
  }

  /**
   * Simulates an earth pressure situation with possibility to compare new result with an older one.
   * 
   * @param situation the earth pressure situation
   * @param bResultSet the case to test
   * @param reportFileWriter the filewriter
   * @param caseElement the case XML element
   * @param anomalyCount the anomaly count
   * @param testPreds the predicate telling whether an error is small enough to count as equal
   * @throws Exception if an error occurs
   */
  private static void performEarthPressureSituation(Situation situation,
                                                    ResultSet bResultSet,
                                                    FileWriter reportFileWriter,
                                                    Element caseElement,
                                                    AtomicInteger anomalyCount,
                                                    DoublePredicate testPreds) throws Exception {
    Stage stage = situation.getStage();
    StabilityResultManager srm = situation.getStabilityResultManager();

    double resultantValueRef = bResultSet.getResultantValue();
    double resultantAngleRef = bResultSet.getResultantAngle();
    double resultantXRef = bResultSet.getResultantX();
    double resultantYRef = bResultSet.getResultantY();
    int calculationTimeRef = bResultSet.getCalculationTime();

    if (situation.resultFilesExist() && situation.areResultFilesLoaded()) {
      // current values
      double resultantValue = srm.getResultantValue();
      double resultantAngle = srm.getResultantAngle();
      double resultantX = srm.getResultantPoint().getX();
      double resultantY = srm.getResultantPoint().getY();
      int calculationTime = srm.getLastCalculationTime();

      // calculate errors
      double resultantValueError = calculateError(resultantValueRef, resultantValue);
      double resultantAngleError = calculateError(resultantAngleRef, resultantAngle);
      double resultantXError = calculateError(resultantXRef, resultantX);
      double resultantYError = calculateError(resultantYRef, resultantY);
      calculateError(calculationTimeRef, calculationTime);

      // status of case
      boolean nonEqualityCriterion = !testPreds.test(resultantValueError)
                                              || !testPreds.test(resultantAngleError)
                                              || !testPreds.test(resultantXError)
                                              || !testPreds.test(resultantYError);

      if (nonEqualityCriterion) {
        writeReportLine(reportFileWriter, "    Phase " + (ProjectUtils.getProject().getStages().indexOf2(stage) + 1)
                                          + " Situation "
                                          + (stage.getSituations().indexOf2(situation) + 1)
                                          + " : Résultats différents !");
        caseElement.getAttribute("status").setValue("NOK"); //$NON-NLS-1$
        caseElement.setText("raison=résultats différents");//$NON-NLS-1$
        anomalyCount.incrementAndGet();
      } else {
        writeReportLine(reportFileWriter, "    Phase " + (ProjectUtils.getProject().getStages().indexOf2(stage) + 1)
                                          + " Situation "
                                          + (stage.getSituations().indexOf2(situation) + 1)
                                          + " : Ok");
      }

      // process reporting of each result value
      processValueReporting("Résultante valeur",
                            resultantValueRef,
                            resultantValue,
                            GUIFactory.DECIMAL_FORMATTER_000,
                            resultantValueError,
                            testPreds,
                            reportFileWriter,
                            caseElement);
      processValueReporting("Résultante angle",
                            resultantAngleRef,
                            resultantAngle,
                            PropertyPanel.ANGLE_FORMATTER,
                            resultantAngleError,
                            testPreds,
                            reportFileWriter,
                            caseElement);
      processValueReporting("Résultante X",
                            resultantXRef,
                            resultantX,
                            PropertyPanel.METER_FORMATTER,
                            resultantXError,
                            testPreds,
                            reportFileWriter,
                            caseElement);
      processValueReporting("Résultante Y",
                            resultantYRef,
                            resultantY,
                            PropertyPanel.METER_FORMATTER,
                            resultantYError,
                            testPreds,
                            reportFileWriter,
                            caseElement);

      double maxError = Tools.max(resultantValueError,
                                  resultantAngleError,
                                  resultantXError,
                                  resultantYError);
      caseElement.setAttribute("maxError",//$NON-NLS-1$
                               GUIFactory.DECIMAL_FORMATTER_00.format(maxError));
    } else {
      writeReportLine(reportFileWriter, "    Phase " + (ProjectUtils.getProject().getStages().indexOf2(stage) + 1)
                                        + " Situation "
                                        + (stage.getSituations().indexOf2(situation) + 1)
                                        + " : Résultats actuels indisponibles !");
      caseElement.getAttribute("status").setValue("NOK"); //$NON-NLS-1$
      caseElement.setText("raison=résultats actuels indisponibles");//$NON-NLS-1$
      anomalyCount.incrementAndGet();
    }
  }
}
