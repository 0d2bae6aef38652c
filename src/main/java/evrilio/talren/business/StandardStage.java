/*
 * Holds everything one calculation stage of a project stores: its situations, groundwater,
 * groundwater bottom and external groundwater points, the interstitial-pressure mesh, per-layer,
 * per-load, per-polygon, per-wall and per-reinforcement settings, comments, waterproof screens,
 * nail settings and the earth-pressure wizard inputs. The nested importer rebuilds a stage from an
 * XML element and exportToXML writes one back, with objects of the project referred to by their
 * index in the project's lists. Stages are made three ways: from project defaults, by copying a
 * prototype stage, or through cloneStage. Most setters call project.setAsModified only when the
 * value changes, and the synchronize methods bring the maps keyed by project objects back in line
 * after those objects are added or removed. compileIsovalue turns the mesh into colored isovalue
 * zones and groundwater lines while holding the isovalueTriangles lock, which the clearing methods
 * also take.
 */
package evrilio.talren.business;

import java.awt.Color;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

import javafx.util.Pair;

import org.jfree.data.Range;

import evrilio.common.Common;
import evrilio.common.DefaultGraphicalBounds;
import evrilio.common.GradientManager;
import evrilio.common.GraphicalBounds;
import evrilio.common.ImmutablePoint;
import evrilio.common.List2;
import evrilio.common.ProgressMonitor;
import evrilio.common.RainbowManager;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.common.ValuedColor;
import evrilio.common.mesh.AbstractIsovaluePoint;
import evrilio.common.mesh.IsovalueCornerPoint;
import evrilio.common.mesh.IsovaluePoint;
import evrilio.common.mesh.IsovalueSubzone;
import evrilio.common.mesh.IsovalueTriangle;
import evrilio.common.mesh.IsovalueZoneMap;
import evrilio.common.task.Styles;
import evrilio.common.task.Text;
import evrilio.common.task.Whiteboard;
import evrilio.common.xml.AutomaticXMLImporter;
import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.ReferenceContainer;
import evrilio.common.xml.ReferenceNotFoundException;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLExportable;
import evrilio.common.xml.XMLExportablePrototype;
import evrilio.common.xml.XMLImporter;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.control.StageDisabledSubstratumPolygonError;
import evrilio.talren.business.control.StageEnvelopeManuallyDefinedWarning;
import evrilio.talren.business.control.StageExternalGroundwaterPointNotIncreasingError;
import evrilio.talren.business.control.StageFirstGroundwaterBottomPointNotOnXMinError;
import evrilio.talren.business.control.StageFirstGroundwaterPointNotOnXMinError;
import evrilio.talren.business.control.StageGroundwaterBottomPointNotIncreasingError;
import evrilio.talren.business.control.StageGroundwaterPointNotIncreasingError;
import evrilio.talren.business.control.StageHydraulicConditionTypeNotAGoodChoiceInformation;
import evrilio.talren.business.control.StageInvalidAutomaticEnvelopeError;
import evrilio.talren.business.control.StageInvalidEnvelopeSegmentError;
import evrilio.talren.business.control.StageInvalidManualEnvelopeError;
import evrilio.talren.business.control.StageLastGroundwaterBottomPointNotOnXMaxError;
import evrilio.talren.business.control.StageLastGroundwaterPointNotOnXMaxError;
import evrilio.talren.business.control.StageLoadQMultiplicatedInformation;
import evrilio.talren.business.control.StageNailAlongEnvelopeWarning;
import evrilio.talren.business.control.StageNonCalculatedInterstitialPressureMeshError;
import evrilio.talren.business.control.StageNonHorizontalExternalGroundwaterError;
import evrilio.talren.business.control.StageNotEnoughExternalGroundwaterPointError;
import evrilio.talren.business.control.StageNotEnoughGroundwaterBottomPointError;
import evrilio.talren.business.control.StageNotEnoughGroundwaterPointError;
import evrilio.talren.business.control.StageNullNError;
import evrilio.talren.business.control.StageNullPointAError;
import evrilio.talren.business.control.StageNullPointBError;
import evrilio.talren.business.control.StageOrphanPolygonError;
import evrilio.talren.business.control.StageOrphanSubstratumError;
import evrilio.talren.business.control.StagePolygonHoleError;
import evrilio.talren.business.control.StageReinforcementNotAvailableInLtModeWarning;
import evrilio.talren.business.control.StageSafetyFactorSetNotSelectedError;
import evrilio.talren.business.control.StageWizardModelIsNotYieldDesignError;
import evrilio.talren.business.control.StageWizardModelIsStudyError;
import evrilio.talren.business.control.StageWizardWithoutModelError;
import evrilio.talren.business.flow.LimitConditions;
import evrilio.talren.business.modification.Modification;
import evrilio.talren.business.modification.ModificationSource;
import evrilio.talren.business.modification.ReinforcementEnabling;
import evrilio.talren.business.modification.ResultConservationPolicy;
import evrilio.talren.business.modification.StagePolicy;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.selectionbounds.NullSelectionBounds;
import evrilio.talren.business.selectionbounds.SelectionBounds;
import evrilio.talren.gui.print.printitem.ModelPrintItems;
import evrilio.talren.gui.print.printitem.PrintItem;
import evrilio.talren.gui.task.InterstitialPressureMeshCalculationTask;

/**
 * Implementation class for stages.
 */
public class StandardStage implements Stage, XMLExportable<StandardStage, StandardStage.StandardStageImporter>, ComplexPaintable<StandardStage.StandardStagePainterHelper> {

	/**
	 * Imports a stage from XML.
	 */
	public static class StandardStageImporter implements XMLImporter<StandardStage> {
	
		/**
		 * {@inheritDoc}
		 */
		@Override
		public StandardStage importFromXML(SmartElement specification, ReferenceContainer referenceContainer) throws ReferenceNotFoundException, Exception {
			// The caller must already have registered the fully imported owning project under
			// "project". Every index attribute read below (soil layer, load, polygon, wall,
			// reinforcement, segment, safety factor set) is resolved against that project's lists.
			Project project = (Project)referenceContainer.getReference("project");
			// The constructor seeds every per-project map with defaults: polygons enabled, loads
			// and reinforcements disabled, ru values 0 and Q multipliers 1. Entries found in the
			// file overwrite those defaults, and entries missing from the file keep them.
			StandardStage stage = new StandardStage(project, specification.getAttributeValue2("name"));
			// Registers this stage under "stage" before the situations are imported, so their
			// importers can resolve the stage they belong to through the container.
			referenceContainer.addReference("stage", stage);
			for (SmartElement situationSpec: specification.getChildren2("situation")) {
				// A child element without a "type" attribute falls back to the simple class name
				// of the standard implementation. Every polymorphic child below follows the same
				// pattern.
				String situationType = (situationSpec.attributeExists2("type") ? situationSpec.getAttributeValue2("type") : StandardSituation.class.getSimpleName());
				Situation situation = AutomaticXMLImporter.<Situation>instance(Situation.class).importFromXML(situationType, situationSpec, referenceContainer);
				// The automatic importer returns null for a type it does not know. The child is
				// then skipped with a warning and the rest of the stage still loads.
				if (situation == null) {
					Common.getLogger().warn("Unknown type of situation found ("+situationType+")");
				} else {
					stage.situations.add(situation);
				}
			}
			// Reads "hydraulicConditionType" and falls back to the attribute spelled
			// "hydraulicConditionsType" when the first one is absent.
			stage.hydraulicConditionType = specification.getAttributeValue2(HydraulicConditionType.class, "hydraulicConditionType",
																								  specification.getAttributeValue2(HydraulicConditionType.class, "hydraulicConditionsType"));
			// Registers the stage again under the same key before the groundwater children are
			// imported. Whatever those children look up under "stage" is then this stage, even if
			// an earlier child import set that key.
			referenceContainer.addReference("stage", stage);
			for (SmartElement groundwaterPointSpec: specification.getChildren2("groundwaterPoint")) {
				String groundwaterPointType = (groundwaterPointSpec.attributeExists2("type") ? groundwaterPointSpec.getAttributeValue2("type") : StandardGroundwaterPoint.class.getSimpleName());
				GroundwaterPoint groundwaterPoint = AutomaticXMLImporter.<GroundwaterPoint>instance(GroundwaterPoint.class).importFromXML(groundwaterPointType, groundwaterPointSpec, referenceContainer);
				if (groundwaterPoint == null) {
					Common.getLogger().warn("Unknown type of groundwater point found ("+groundwaterPointType+")");
				} else {
					stage.groundwaterPoints.add(groundwaterPoint);
				}
			}
			stage.groundwaterBottomDefined = specification.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "groundwaterBottomDefined");
			for (SmartElement groundwaterBottomPointSpec: specification.getChildren2("groundwaterBottomPoint")) {
				String groundwaterBottomPointType = (groundwaterBottomPointSpec.attributeExists2("type") ? groundwaterBottomPointSpec.getAttributeValue2("type") : StandardGroundwaterBottomPoint.class.getSimpleName());
				GroundwaterBottomPoint groundwaterBottomPoint = AutomaticXMLImporter.<GroundwaterBottomPoint>instance(GroundwaterBottomPoint.class).importFromXML(groundwaterBottomPointType, groundwaterBottomPointSpec, referenceContainer);
				if (groundwaterBottomPoint == null) {
					Common.getLogger().warn("Unknown type of groundwater bottom point found ("+groundwaterBottomPointType+")");
				} else {
					stage.groundwaterBottomPoints.add(groundwaterBottomPoint);
				}
			}
			// When the attribute is absent the external groundwater counts as not manually
			// defined.
			stage.externalGroundwaterManuallyDefined = specification.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "externalGroundwaterManuallyDefined", false);
			for (SmartElement externalGroundwaterPointSpec: specification.getChildren2("externalGroundwaterPoint")) {
				String externalGroundwaterPointType = (externalGroundwaterPointSpec.attributeExists2("type") ? externalGroundwaterPointSpec.getAttributeValue2("type") : StandardExternalGroundwaterPoint.class.getSimpleName());
				ExternalGroundwaterPoint externalGroundwaterPoint = AutomaticXMLImporter.<ExternalGroundwaterPoint>instance(ExternalGroundwaterPoint.class).importFromXML(externalGroundwaterPointType, externalGroundwaterPointSpec, referenceContainer);
				if (externalGroundwaterPoint == null) {
					Common.getLogger().warn("Unknown type of external groundwater point found ("+externalGroundwaterPointType+")");
				} else {
					stage.externalGroundwaterPoints.add(externalGroundwaterPoint);
				}
			}
			// Registers the stage once more under "stage" before the mesh nodes and triangles are
			// imported.
			referenceContainer.addReference("stage", stage);
			// Gathers nodes written under either element name into one list. Entries under the
			// first name come before those under the second, and that is the order the nodes are
			// added to the stage.
			List2<SmartElement> meshNodesSpecs = new SmartList<>();
			meshNodesSpecs.addAll(specification.getChildren2("meshPoint")); // "meshPoint" = anciens projets
			meshNodesSpecs.addAll(specification.getChildren2("meshNode"));
			for (SmartElement meshNodeSpec: meshNodesSpecs) {
				String meshNodeType = (meshNodeSpec.attributeExists2("type") ? meshNodeSpec.getAttributeValue2("type") : StandardMeshNode.class.getSimpleName());
				MeshNode meshNode = AutomaticXMLImporter.<MeshNode>instance(MeshNode.class).importFromXML(meshNodeType, meshNodeSpec, referenceContainer);
				if (meshNode == null) {
					Common.getLogger().warn("Unknown type of mesh node found ("+meshNodeType+")");
				} else {
					stage.meshNodes.add(meshNode);
				}
			}
			// Triangles are imported only after every node has been added to stage.meshNodes. Any
			// node the triangle importer looks up on this stage is therefore already present.
			for (SmartElement meshTriangleSpec: specification.getChildren2("meshTriangle")) {
				String meshTriangleType = (meshTriangleSpec.attributeExists2("type") ? meshTriangleSpec.getAttributeValue2("type") : StandardMeshTriangle.class.getSimpleName());
				MeshTriangle meshTriangle = AutomaticXMLImporter.<MeshTriangle>instance(MeshTriangle.class).importFromXML(meshTriangleType, meshTriangleSpec, referenceContainer);
				if (meshTriangle == null) {
					Common.getLogger().warn("Unknown type of mesh triangle found ("+meshTriangleType+")");
				} else {
					stage.meshTriangles.add(meshTriangle);
				}
			}
			stage.ruValueByLayer = specification.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "ruValueByLayer");
			for (SmartElement ruValueSpec: specification.getChildren2("ruValue")) {
				double ruValue = ruValueSpec.getAttributeValue2(XMLExportablePrototype.DOUBLE, "ruValue");
				// A NaN or infinite ru value in the file becomes 0.0, the same value that
				// getRuValueForLayer and setRuValueForLayer substitute.
				if (Double.isNaN(ruValue) || Double.isInfinite(ruValue)) { ruValue = 0.0; }
				// The soil layer comes from its index in the project's soil layer list, and this
				// put replaces the 0.0 default the constructor stored for it.
				stage.ruValues.put(project.getSoilLayer(ruValueSpec.getAttributeValue2(XMLExportablePrototype.INTEGER, "soilLayer")), ruValue);
			}
			stage.qMultiplicatorEnabled = specification.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "qMultiplicatorEnabled", false);
			for (SmartElement qMultiplicatorSpec: specification.getChildren2("qMultiplicator")) {
				Double qMultiplicator = qMultiplicatorSpec.getAttributeValue2(XMLExportablePrototype.DOUBLE, "qMultiplicator");
				// A NaN or infinite multiplier becomes 1.0, the neutral value also used by the
				// constructor and getQMultiplicatorForLoad.
				if (qMultiplicator.isNaN() || qMultiplicator.isInfinite()) { qMultiplicator = 1.0; }
				// An entry names its load in one of three forms. "load" is the project index of a
				// compiled load. "family" plus "member" select a load inside a compound load.
				// "group" is the serial of a load group. An entry with none of these is logged and
				// dropped.
				if (qMultiplicatorSpec.attributeExists2("load")) {
					stage.qMultiplicators.put(
								((CompiledLoad)project.getLoad(qMultiplicatorSpec.getAttributeValue2(XMLExportablePrototype.INTEGER, "load"))).getSignature(),
								qMultiplicator);
				} else if (qMultiplicatorSpec.attributeExists2("family")) {
					stage.qMultiplicators.put(
								((CompoundLoad)project.getLoad(qMultiplicatorSpec.getAttributeValue2(XMLExportablePrototype.INTEGER, "family"))).getLoadAt(qMultiplicatorSpec.getAttributeValue2(XMLExportablePrototype.INTEGER, "member")).getSignature(),
								qMultiplicator);
				} else if (qMultiplicatorSpec.attributeExists2("group")) {
					try {
						// Searches the distinct groups of all project loads for one whose serial
						// equals the "group" attribute. If none matches, orElseThrow raises, and
						// the catch below logs a warning and drops only this entry.
						stage.qMultiplicators.put(
								project.getLoads().stream().map(Load::getGroups).flatMap(Sequence::stream).distinct().
										filter(loadGroup -> loadGroup.getSerial().equals(qMultiplicatorSpec.getAttributeValue2("group"))).
										findAny().orElseThrow(Exception::new).
										getSignature(),
								qMultiplicator);
					} catch (Exception ignore) {
						Common.getLogger().warn("A group cannot be found for a load Q multiplicator entry ("+qMultiplicatorSpec.getAttributeValue2("group")+")");
					}
				} else {
					Common.getLogger().warn("A load Q multiplicator entry was not restored from project file (wrong attributes)");
				}
			}
			// Reads "calculationSubdivisionCount" and falls back to the spelling
			// "calculationSubdivisionsCount" when it is absent.
			stage.calculationSubdivisionCount = specification.getAttributeValue2(XMLExportablePrototype.INTEGER, "calculationSubdivisionCount", specification.getAttributeValue2(XMLExportablePrototype.INTEGER, "calculationSubdivisionsCount"));
			for (SmartElement enabledPolygonSpec: specification.getChildren2("enabledPolygon")) {
				int polygonIndex = enabledPolygonSpec.getAttributeValue2(XMLExportablePrototype.INTEGER, "polygon");
				// A polygon index of -1 marks an entry whose polygon could not be located, so the
				// entry is skipped with a warning instead of being resolved.
				if (polygonIndex > -1) {
					stage.enabledPolygons.put(project.getPolygon(polygonIndex), enabledPolygonSpec.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "enabled"));
				} else {
					Common.getLogger().warn("An enabled polygon entry was not restored from project file (polygon was -1)");
				}
			}
			for (SmartElement enabledWallSpec: specification.getChildren2("enabledWall")) {
				int wallIndex = enabledWallSpec.getAttributeValue2(XMLExportablePrototype.INTEGER, "wall");
				// Handled the same way as polygons: a wall index of -1 is skipped with a warning,
				// and any other index sets that wall's flag, replacing the constructor default of
				// enabled.
				if (wallIndex > -1) {
					stage.enabledWalls.put(project.getWall(wallIndex), enabledWallSpec.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "enabled"));
				} else {
					Common.getLogger().warn("An enabled wall entry was not restored from project file (wall was -1)");
				}
			}
			for (SmartElement enabledLoadSpec: specification.getChildren2("enabledLoad")) {
				// Enabled-load entries use the same three identification forms as the Q
				// multiplicator entries above, and each overwrites the disabled default the
				// constructor stored for that signature.
				if (enabledLoadSpec.attributeExists2("load")) {
					stage.enabledLoads.put(((CompiledLoad)project.getLoad(enabledLoadSpec.getAttributeValue2(XMLExportablePrototype.INTEGER, "load"))).getSignature(), enabledLoadSpec.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "enabled"));
				} else if (enabledLoadSpec.attributeExists2("family")) {
					stage.enabledLoads.put(((CompoundLoad)project.getLoad(enabledLoadSpec.getAttributeValue2(XMLExportablePrototype.INTEGER, "family"))).getLoadAt(enabledLoadSpec.getAttributeValue2(XMLExportablePrototype.INTEGER, "member")).getSignature(), enabledLoadSpec.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "enabled"));
				} else if (enabledLoadSpec.attributeExists2("group")) {
					// A group serial that no project load lists makes orElseThrow raise. The catch
					// logs the serial and drops this one entry.
					try {
						stage.enabledLoads.put(
								project.getLoads().stream().map(Load::getGroups).flatMap(Sequence::stream).distinct().
										filter(loadGroup -> loadGroup.getSerial().equals(enabledLoadSpec.getAttributeValue2("group"))).
										findAny().orElseThrow(Exception::new).
										getSignature(),
								enabledLoadSpec.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "enabled"));
					} catch (Exception ignore) {
						Common.getLogger().warn("A group cannot be found for an enabled load entry ("+enabledLoadSpec.getAttributeValue2("group")+")");
					}
				} else {
					Common.getLogger().warn("An enabled load entry was not restored from project file (wrong attributes)");
				}
			}
			for (SmartElement enabledReinforcementSpec: specification.getChildren2("enabledReinforcement")) {
				// Reinforcement entries accept the same three forms: a compiled reinforcement
				// index, a compound family with a member index, or a reinforcement group found by
				// its serial.
				if (enabledReinforcementSpec.attributeExists2("reinforcement")) {
					stage.enabledReinforcements.put(((CompiledReinforcement)project.getReinforcement(enabledReinforcementSpec.getAttributeValue2(XMLExportablePrototype.INTEGER, "reinforcement"))).getSignature(), enabledReinforcementSpec.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "enabled"));
				} else if (enabledReinforcementSpec.attributeExists2("family")) {
					stage.enabledReinforcements.put(((CompoundReinforcement)project.getReinforcement(enabledReinforcementSpec.getAttributeValue2(XMLExportablePrototype.INTEGER, "family"))).getReinforcementAt(enabledReinforcementSpec.getAttributeValue2(XMLExportablePrototype.INTEGER, "member")).getSignature(), enabledReinforcementSpec.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "enabled"));
				} else if (enabledReinforcementSpec.attributeExists2("group")) {
					// The group lookup runs over the distinct groups of all project
					// reinforcements. A missing serial ends in the warning below instead of
					// aborting the import.
					try {
						stage.enabledReinforcements.put(
								project.getReinforcements().stream().map(Reinforcement::getGroups).flatMap(Sequence::stream).distinct().
										filter(reinforcementGroup -> reinforcementGroup.getSerial().equals(enabledReinforcementSpec.getAttributeValue2("group"))).
										findAny().orElseThrow(Exception::new).
										getSignature(),
								enabledReinforcementSpec.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "enabled"));
					} catch (Exception ignore) {
						Common.getLogger().warn("A group cannot be found for an enabled reinforcement entry ("+enabledReinforcementSpec.getAttributeValue2("group")+")");
					}
				} else {
					Common.getLogger().warn("An enabled reinforcement entry was not restored from project file (wrong attributes)");
				}
			}
			for (SmartElement affectedSoilLayerSpec: specification.getChildren2("affectedSoilLayer")) {
				int polygonIndex = affectedSoilLayerSpec.getAttributeValue2(XMLExportablePrototype.INTEGER, "polygon");
				int soilLayerIndex = affectedSoilLayerSpec.getAttributeValue2(XMLExportablePrototype.INTEGER, "soilLayer");
				// Three cases. With both indices valid, the polygon gets that soil layer. With
				// soil layer -1, the polygon is mapped to null, which export labels as substratum.
				// With polygon -1, the entry is skipped. For example, polygon=2 with soilLayer=-1
				// stores polygon 2 with null.
				if (polygonIndex > -1 && soilLayerIndex > -1) {
					stage.affectedSoilLayers.put(project.getPolygon(polygonIndex), project.getSoilLayer(soilLayerIndex));
				} else if (polygonIndex > -1 && soilLayerIndex == -1) {
					stage.affectedSoilLayers.put(project.getPolygon(polygonIndex), null);
				} else {
					Common.getLogger().warn("An affected soil layer entry was not restored from project file (polygon was -1)");
				}
			}
			// Comment importers look their owner up under "commentable", so the stage is
			// registered under that key before they run.
			referenceContainer.addReference("commentable", stage);
			for (SmartElement commentSpec: specification.getChildren2("comment")) {
				String commentType = (commentSpec.attributeExists2("type") ? commentSpec.getAttributeValue2("type") : StandardComment.class.getSimpleName());
				Comment comment = AutomaticXMLImporter.<Comment>instance(Comment.class).importFromXML(commentType, commentSpec, referenceContainer);
				if (comment == null) {
					Common.getLogger().warn("Unknown type of comment found ("+commentType+")");
				} else {
					stage.comments.add(comment);
				}
			}
			stage.isovalueVisible = specification.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "isovalueVisible", false);
			stage.gradientMode = specification.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "gradientMode", false);
			// Computed from the stage as imported so far, so only what has been read above is
			// visible to it. Its bounds are the last fallback for the isovalue range.
			Range range = InterstitialPressureMeshCalculationTask.calculateBounds(stage);
			// The lower bound is looked up in order: "isovalueMin", then "isovalueUMin", then the
			// computed range's lower bound. The upper bound follows the same chain with the Max
			// names.
			stage.isovalueMin = specification.getAttributeValue2(XMLExportablePrototype.DOUBLE, "isovalueMin",
																specification.getAttributeValue2(XMLExportablePrototype.DOUBLE, "isovalueUMin", range.getLowerBound()));
			stage.isovalueMax = specification.getAttributeValue2(XMLExportablePrototype.DOUBLE, "isovalueMax",
																specification.getAttributeValue2(XMLExportablePrototype.DOUBLE, "isovalueUMax", range.getUpperBound()));
			stage.interstitialPressureMeshIsovalueType = specification.getAttributeValue2(InterstitialPressureMeshIsovalueType.class, "interstitialPressureMeshIsovalueType", InterstitialPressureMeshIsovalueType.PRESSURE);
			// Registers the stage under "stage" again before the waterproof screens are imported.
			referenceContainer.addReference("stage", stage);
			for (SmartElement waterproofScreenSpec: specification.getChildren2("waterproofScreen")) {
				String waterproofScreenType = waterproofScreenSpec.getAttributeValue2("type");
				WaterproofScreen waterproofScreen = AutomaticXMLImporter.<WaterproofScreen>instance(WaterproofScreen.class).importFromXML(waterproofScreenType, waterproofScreenSpec, referenceContainer);
				if (waterproofScreen == null) {
					Common.getLogger().warn("Unknown type of waterproof screen found ("+waterproofScreenType+")");
				} else {
					stage.waterproofScreens.add(waterproofScreen);
				}
			}
			// Absent attributes give a medium mesh fineness, hidden limit conditions and the
			// point-load nail shear calculation type, matching the constructor's defaults.
			stage.meshFineness = specification.getAttributeValue2(MeshFineness.class, "meshFineness", MeshFineness.MEDIUM);
			stage.limitConditionsVisible = specification.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "limitConditionsVisible", false);
			stage.nailShearCalculationType = specification.getAttributeValue2(NailShearCalculationType.class, "nailShearCalculationType", NailShearCalculationType.LOADING_BY_POINT_LOADS);
			// The definition is imported even when its soil layer cannot be resolved. It is stored
			// only when both the layer and the definition exist, and then it replaces the default
			// definition the constructor created for that layer.
			for (SmartElement nailSoilInteractionSoilLayerDefinitionSpec: specification.getChildren2("nailSoilInteractionSoilLayerDefinition")) {
				SoilLayer soilLayer = null;
				if (nailSoilInteractionSoilLayerDefinitionSpec.attributeExists2("soilLayer")) {
					soilLayer = project.getSoilLayer(nailSoilInteractionSoilLayerDefinitionSpec.getAttributeValue2(XMLExportablePrototype.INTEGER, "soilLayer"));
				} else {
					Common.getLogger().warn("A soil layer definition was not restored from project file (wrong attributes)");
				}
				String nailSoilInteractionSoilLayerDefinitionType = nailSoilInteractionSoilLayerDefinitionSpec.getAttributeValue2("type");
				NailSoilInteractionSoilLayerDefinition nailSoilInteractionSoilLayerDefinition = AutomaticXMLImporter.<NailSoilInteractionSoilLayerDefinition>instance(NailSoilInteractionSoilLayerDefinition.class).importFromXML(nailSoilInteractionSoilLayerDefinitionType, nailSoilInteractionSoilLayerDefinitionSpec, referenceContainer);
				if (soilLayer != null) {
					if (nailSoilInteractionSoilLayerDefinition == null) {
						Common.getLogger().warn("Unknown type of soil layer definition found ("+nailSoilInteractionSoilLayerDefinitionType+")");
					} else {
						stage.nailSoilInteractionSoilLayerDefinitions.put(soilLayer, nailSoilInteractionSoilLayerDefinition);
					}
				}
			}
			// An absent attribute defaults to -1 and leaves the stage with no safety factor set
			// selected. Any other value is read as an index into the project's safety factor sets.
			int selectedSafetyFactorSetIndex = specification.getAttributeValue2(XMLExportablePrototype.INTEGER, "selectedSafetyFactorSet", -1);
			if (selectedSafetyFactorSetIndex > -1) {
				stage.selectedSafetyFactorSet = project.getSafetyFactorSet(selectedSafetyFactorSetIndex);
			} else {
				stage.selectedSafetyFactorSet = null;
			}
			// A nail shear profile is keyed by a reinforcement signature taken from
			// "reinforcement" or from "family" plus "member". Unlike enabled reinforcements, no
			// group form is accepted here. A stored profile replaces the one the constructor
			// created for that nail.
			for (SmartElement nailShearProfileSpec: specification.getChildren2("nailShearProfile")) {
				ReinforcementSignature signature = null;
				if (nailShearProfileSpec.attributeExists2("reinforcement")) {
					signature = ((CompiledReinforcement)project.getReinforcement(nailShearProfileSpec.getAttributeValue2(XMLExportablePrototype.INTEGER, "reinforcement"))).getSignature();
				} else if (nailShearProfileSpec.attributeExists2("family")) {
					signature = ((CompoundReinforcement)project.getReinforcement(nailShearProfileSpec.getAttributeValue2(XMLExportablePrototype.INTEGER, "family"))).getReinforcementAt(nailShearProfileSpec.getAttributeValue2(XMLExportablePrototype.INTEGER, "member")).getSignature();
				} else {
					Common.getLogger().warn("A nail shear profile was not restored from project file (wrong attributes)");
				}
				String nailShearProfileType = nailShearProfileSpec.getAttributeValue2("type");
				NailShearProfile nailShearProfile = AutomaticXMLImporter.<NailShearProfile>instance(NailShearProfile.class).importFromXML(nailShearProfileType, nailShearProfileSpec, referenceContainer);
				if (signature != null) {
					if (nailShearProfile == null) {
						Common.getLogger().warn("Unknown type of nail shear profile found (" + nailShearProfileType + ")");
					} else {
						stage.nailShearProfiles.put(signature, nailShearProfile);
					}
				}
			}
			stage.flowSpeedVectorsVisible = specification.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "flowSpeedVectorsVisible", false);
			// An absent attribute gives the same default length of 200 that the constructor uses.
			stage.maxFlowSpeedVectorLength = specification.getAttributeValue2(XMLExportablePrototype.INTEGER, "maxFlowSpeedVectorLength", 200);
			if (stage.maxFlowSpeedVectorLength == 0) { stage.maxFlowSpeedVectorLength = 200; } // a zero length falls back to the default
			// The wizard fields fall back to the values their field initializers gave the new
			// stage: wizard off, n of 10, active earth pressure, continuous trapezoidal diagram
			// and a friction angle coefficient of two thirds.
			stage.earthPressureWizard = specification.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "earthPressureWizard", stage.earthPressureWizard);
			stage.n = specification.getAttributeValue2(XMLExportablePrototype.INTEGER, "n", stage.n);
			SmartElement pointASpec = specification.getChild2("pointA");
			// The file stores points A and B by value. projectPoint swaps the imported copy for
			// the matching project point when one exists, so the stage refers to the same object
			// as the project.
			if (pointASpec != null) { stage.pointA = projectPoint(project, AutomaticXMLImporter.<Point>instance(Point.class).importFromXML(pointASpec.getAttributeValue2("type"), pointASpec, referenceContainer)); }
			SmartElement pointBSpec = specification.getChild2("pointB");
			if (pointBSpec != null) { stage.pointB = projectPoint(project, AutomaticXMLImporter.<Point>instance(Point.class).importFromXML(pointBSpec.getAttributeValue2("type"), pointBSpec, referenceContainer)); }
			stage.earthPressureType = specification.getAttributeValue2(EarthPressureType.class, "earthPressureType", stage.earthPressureType);
			stage.diagramType = specification.getAttributeValue2(DiagramType.class, "diagramType", stage.diagramType);
			stage.frictionAngleCoefficient = specification.getAttributeValue2(XMLExportablePrototype.DOUBLE, "frictionAngleCoefficient", stage.frictionAngleCoefficient);
			int earthPressureDistributedLoadFamilyIndex = specification.getAttributeValue2(XMLExportablePrototype.INTEGER, "earthPressureDistributedLoadFamily", -1);
			// An index of -1 leaves the family null. Any other index must point at a load that is
			// a DistributedLoadFamily, because the result is cast to that type.
			if (earthPressureDistributedLoadFamilyIndex > -1) { stage.earthPressureDistributedLoadFamily = (DistributedLoadFamily)project.getLoad(earthPressureDistributedLoadFamilyIndex); }
			// Envelope segments are resolved by segment index into an array. An empty array means
			// the envelope is automatic, since isEnvelopeManuallyDefined only tests whether the
			// length is above zero.
			List2<Segment> envelopeSegments = new SmartList<>();
			for (SmartElement envelopeSegmentSpec: specification.getChildren2("envelopeSegment")) {
				envelopeSegments.add(project.getSegment(envelopeSegmentSpec.getAttributeValue2(XMLExportablePrototype.INTEGER, "segment")));
			}
			stage.envelopeSegments = envelopeSegments.toArray(new Segment[envelopeSegments.size()]);
			// Registers the stage under "stage" one last time before the interstitial pressure
			// profiles are imported.
			referenceContainer.addReference("stage", stage);
			for (SmartElement interstitialPressureProfileSpec: specification.getChildren2("interstitialPressureProfile")) {
				String interstitialPressureProfileType = interstitialPressureProfileSpec.getAttributeValue2("type");
				InterstitialPressureProfile interstitialPressureProfile = AutomaticXMLImporter.<InterstitialPressureProfile>instance(InterstitialPressureProfile.class).importFromXML(interstitialPressureProfileType, interstitialPressureProfileSpec, referenceContainer);
				if (interstitialPressureProfile == null) {
					Common.getLogger().warn("Unknown type of interstitial pressure profile found ("+interstitialPressureProfileType+")");
				} else {
					 stage.interstitialPressureProfiles.add(interstitialPressureProfile);
				}
			}
			return stage;
		}

		/**
		 * Les points A et B sont écrits par valeur : relus, ils redeviennent le point du projet de même nom et de mêmes
		 * coordonnées, s'il existe.
		 */
		private static Point projectPoint(Project project, Point point) {
			// A match needs the same name and exactly equal coordinates, compared with == and no
			// tolerance, and the first match wins. For example, an imported "A" at (1.0, 2.0)
			// matches a project "A" at (1.0, 2.0) but not one at (1.0, 2.0000001), and without a
			// match the imported point itself is kept.
			return project.getPoints().stream().filter(projectPoint -> projectPoint.getName().equals(point.getName())
					&& projectPoint.getX() == point.getX() && projectPoint.getY() == point.getY()).findFirst().orElse(point);
		}
	
	} // public static class StandardStageImporter implements XMLImporter<StandardStage> ...
	
	/**
	 * A reference to the current project.
	 */
	private final Project project;
	
	/**
	 * See {@link #getName()}.
	 */
	private String name;
	
	/**
	 * See {@link #getSituations()}.
	 */
	private final List2<Situation> situations;
	
	/**
	 * See {@link #getHydraulicConditionType()}.
	 */
	private HydraulicConditionType hydraulicConditionType;
	
	/**
	 * See {@link #getGroundwaterPoints()}.
	 */
	private final List2<GroundwaterPoint> groundwaterPoints;
	
	/**
	 * See {@link #isGroundwaterBottomDefined()}.
	 */
	private boolean groundwaterBottomDefined;
	
	/**
	 * See {@link #getGroundwaterBottomPoints()}.
	 */
	private final List2<GroundwaterBottomPoint> groundwaterBottomPoints;
	
	/**
	 * See {@link #isExternalGroundwaterManuallyDefined()}.
	 */
	private boolean externalGroundwaterManuallyDefined;
	
	/**
	 * See {@link #getExternalGroundwaterPoints()}.
	 */
	private final List2<ExternalGroundwaterPoint> externalGroundwaterPoints;
	
	/**
	 * See {@link #getMeshNodes()}.
	 */
	private final List2<MeshNode> meshNodes;
	
	/**
	 * See {@link #getMeshTriangles()}.
	 */
	private final List2<MeshTriangle> meshTriangles;
	
	/**
	 * See {@link #isRuValueByLayer()}.
	 */
	private boolean ruValueByLayer;
	
	/**
	 * See {@link #getRuValueForLayer(ReadOnlySoilLayer soilLayer)}.
	 */
	private final Map<ReadOnlySoilLayer, Double> ruValues;
	
	/**
	 * See {@link #isQMultiplicatorEnabled()}.
	 */
	private boolean qMultiplicatorEnabled;
	
	/**
	 * See {@link #getQMultiplicatorForLoad(LoadSignature load)}.
	 */
	private final Map<LoadSignature, Double> qMultiplicators;
	
	/**
	 * See {@link #getCalculationSubdivisionCount()}.
	 */
	private int calculationSubdivisionCount;
	
	/**
	 * The current situation, or null if none is set.
	 */
	private Situation currentSituation;
	
	/**
	 * See {@link #isPolygonEnabled(ReadOnlyPolygon polygon)}.
	 */
	private final Map<ReadOnlyPolygon, Boolean> enabledPolygons;
	
	/**
	 * See {@link #isWallEnabled(ReadOnlyWall wall)}.
	 */
	private final Map<ReadOnlyWall, Boolean> enabledWalls;
	
	/**
	 * See {@link #isLoadEnabled(LoadSignature load)}.
	 */
	private final Map<LoadSignature, Boolean> enabledLoads;
	
	/**
	 * See {@link #isReinforcementEnabled(ReinforcementSignature reinforcement)}.
	 */
	private final Map<ReinforcementSignature, Boolean> enabledReinforcements;
	
	/**
	 * See {@link #getAffectedSoilLayerForPolygon(ReadOnlyPolygon polygon)}.
	 */
	private final Map<ReadOnlyPolygon, SoilLayer> affectedSoilLayers;
	
	/**
	 * See {@link #getComments()}.
	 */
	private final List2<Comment> comments;
	
	/**
	 * Isovalue triangles generated only after a method {@link #compileIsovalue(ProgressMonitor progressMonitor, Whiteboard whiteboard)} has been called.
	 */
	private final List2<IsovalueTriangle> isovalueTriangles;
	
	/**
	 * The isovalue zone map generated only after a method {@link #compileIsovalue(ProgressMonitor progressMonitor, Whiteboard whiteboard)} has been called.
	 */
	private IsovalueZoneMap isovalueZoneMap;
	
	/**
	 * The gradient manager generated only after a method {@link #compileIsovalue(ProgressMonitor progressMonitor, Whiteboard whiteboard)} has been called.
	 */
	private GradientManager gradientManager;
	
	/**
	 * The rainbow manager generated only after a method {@link #compileIsovalue(ProgressMonitor progressMonitor, Whiteboard whiteboard)} has been called.
	 */
	private RainbowManager rainbowManager;
	
	/**
	 * Groundwater lines generated only after a method {@link #compileIsovalue(ProgressMonitor progressMonitor, Whiteboard whiteboard)} has been called.
	 */
	private final List2<Line2D> groundwaterLines;
	
	/**
	 * See {@link #isIsovalueVisible()}.
	 */
	private boolean isovalueVisible;
	
	/**
	 * See {@link #isGradientMode()}.
	 */
	private boolean gradientMode;
	
	/**
	 * See {@link #getIsovalueMin()}.
	 */
	private double isovalueMin;
	
	/**
	 * See {@link #getIsovalueMax()}.
	 */
	private double isovalueMax;
	
	/**
	 * See {@link #getInterstitialPressureMeshIsovalueType()}.
	 */
	private InterstitialPressureMeshIsovalueType interstitialPressureMeshIsovalueType;
	
	/**
	 * See {@link #getWaterproofScreens()}.
	 */
	private final List2<WaterproofScreen> waterproofScreens;
	
	/**
	 * See {@link #getLimitConditions()}.
	 */
	private LimitConditions limitConditions;
	
	/** 
	 * See {@link #getMeshFineness()}.
	 */
	private MeshFineness meshFineness;
	
	/**
	 * See {@link #isLimitConditionsVisible()}.
	 */
	private boolean limitConditionsVisible;
	
	/**
	 * See {@link #getNailShearCalculationType()}.
	 */
	private NailShearCalculationType nailShearCalculationType;
	
	/**
	 * See {@link #getNailSoilInteractionSoilLayerDefinitionForSoilLayer(ReadOnlySoilLayer soilLayer)}.
	 */
	private final Map<ReadOnlySoilLayer, NailSoilInteractionSoilLayerDefinition> nailSoilInteractionSoilLayerDefinitions;
	
	/**
	 * See {@link #getSelectedSafetyFactorSet()}.
	 */
	private SafetyFactorSet selectedSafetyFactorSet;
	
	/**
	 * See {@link #getNailShearProfileForReinforcement(ReinforcementSignature reinforcement)}.
	 */
	private final Map<ReinforcementSignature, NailShearProfile> nailShearProfiles;
	
	/**
	 * See {@link #isFlowSpeedVectorsVisible()}.
	 */
	private boolean flowSpeedVectorsVisible;
	
	/**
	 * See {@link #getMaxFlowSpeedVectorLength()}.
	 */
	private int maxFlowSpeedVectorLength;
	
	/**
	 * See {@link #getInterstitialPressureProfiles()}.
	 */
	private final List2<InterstitialPressureProfile> interstitialPressureProfiles;
	
	/**
	 * See {@link #isEarthPressureWizard()}.
	 */
	private boolean earthPressureWizard = false;
	
	/**
	 * See {@link #getN()}.
	 */
	private int n = 10;
	
	/**
	 * See {@link #getPointA()}.
	 */
	private Point pointA = null;
	
	/**
	 * See {@link #getPointB()}.
	 */
	private Point pointB = null;
	
	/**
	 * See {@link #getEarthPressureType()}.
	 */
	private EarthPressureType earthPressureType = EarthPressureType.ACTIVE_EARTH_PRESSURE;
	
	/**
	 * See {@link #getDiagramType()}.
	 */
	private DiagramType diagramType = DiagramType.TRAPEZOIDAL_CONTINUOUS;
	
	/**
	 * See {@link #getFrictionAngleCoefficient()}.
	 */
	private double frictionAngleCoefficient = 2.0 / 3.0;
	
	/**
	 * See {@link #getEarthPressureDistributedLoadFamily()}.
	 */
	private DistributedLoadFamily earthPressureDistributedLoadFamily = null;
	
	/**
	 * See {@link #getEnvelopeSegments()}.
	 */
	private Segment[] envelopeSegments = new Segment[0];
		
	/**
	 * Constructor.
	 */
	public StandardStage(final Project project, String name) {
		// Builds a stage whose per-object maps are seeded from the project as it is now. Objects
		// added to the project later get their entries through the synchronize methods.
		this.project = project;
		
		// The name is checked before any field is set, so a null name fails before anything is
		// built.
		if (name == null) { throw new IllegalArgumentException("Name must be not null"); }
		this.name = name;
		
		this.situations = new SmartList<>();			
		
		this.hydraulicConditionType = HydraulicConditionType.NOTHING;
		
		this.groundwaterPoints = new SmartList<>();
		this.groundwaterBottomDefined = false;
		this.groundwaterBottomPoints = new SmartList<>();
		
		this.externalGroundwaterManuallyDefined = false;
		this.externalGroundwaterPoints = new SmartList<>();
		
		this.meshNodes = new SmartList<>();
		this.meshTriangles = new SmartList<>();
		
		this.ruValueByLayer = false;
		this.ruValues = new HashMap<>();
		// Every soil layer present at creation gets an explicit ru value of 0.0.
		for (SoilLayer soilLayer: project.getSoilLayers()) {
			ruValues.put(soilLayer, 0.0);
		}
		
		this.qMultiplicatorEnabled = false;
		this.qMultiplicators = new HashMap<>();
		// Q multipliers cover both the compiled loads and the load groups. The distinct() call
		// keeps one entry per group even when several loads list the same group.
		for (CompiledLoad compiledLoad: project.getCompiledLoads()) {
			qMultiplicators.put(compiledLoad.getSignature(), 1.0);
		}
		for (LoadGroup loadGroup: project.getLoads().stream().map(Load::getGroups).flatMap(Sequence::stream).distinct().toArray(LoadGroup[]::new)) {
			qMultiplicators.put(loadGroup.getSignature(), 1.0);
		}
		
		// A new stage starts with 5 calculation subdivisions.
		this.calculationSubdivisionCount = 5;
		
		this.currentSituation = null;
		
		this.enabledPolygons = new HashMap<>();
		// Polygons and walls present at creation start enabled, while loads and reinforcements
		// start disabled. Walls added later through synchronizeWalls start disabled instead.
		for (Polygon polygon: project.getPolygons()) {
			enabledPolygons.put(polygon, Boolean.TRUE);
		}
		
		this.enabledWalls = new HashMap<>();
		for (Wall wall: project.getWalls()) {
			enabledWalls.put(wall, Boolean.TRUE);
		}
		
		this.enabledLoads = new HashMap<>();
		for (CompiledLoad compiledLoad: project.getCompiledLoads()) {
			enabledLoads.put(compiledLoad.getSignature(), Boolean.FALSE);
		}
		for (LoadGroup loadGroup: project.getLoads().stream().map(Load::getGroups).flatMap(Sequence::stream).distinct().toArray(LoadGroup[]::new)) {
			enabledLoads.put(loadGroup.getSignature(), Boolean.FALSE);
		}
		
		this.enabledReinforcements = new HashMap<>();
		for (CompiledReinforcement compiledReinforcement: project.getCompiledReinforcements()) {
			enabledReinforcements.put(compiledReinforcement.getSignature(), Boolean.FALSE);
		}
		for (ReinforcementGroup reinforcementGroup: project.getReinforcements().stream().map(Reinforcement::getGroups).flatMap(Sequence::stream).distinct().toArray(ReinforcementGroup[]::new)) {
			enabledReinforcements.put(reinforcementGroup.getSignature(), Boolean.FALSE);
		}
		
		this.affectedSoilLayers = new HashMap<>();
		// Each polygon starts with the soil layer the project assigns to it, which may be null for
		// substratum.
		for (Polygon polygon: project.getPolygons()) {
			affectedSoilLayers.put(polygon, project.getAffectedSoilLayerForPolygon(polygon));
		}
		
		this.comments = new SmartList<>();
		
		this.isovalueTriangles = new SmartList<>();
		// The zone map starts empty rather than null, and every later reset also assigns a new
		// empty map, so getIsovalueZoneMap never returns null.
		isovalueZoneMap = new IsovalueZoneMap();
		gradientManager = null;
		rainbowManager = null;
		this.groundwaterLines = new SmartList<>();
		this.isovalueVisible = false;
		this.gradientMode = false;
		this.isovalueMin = 0.0;
		this.isovalueMax = 1.0;
		this.interstitialPressureMeshIsovalueType = InterstitialPressureMeshIsovalueType.PRESSURE;
		
		this.waterproofScreens = new SmartList<>();
		
		this.limitConditions = null;
		this.meshFineness = MeshFineness.MEDIUM;
		this.limitConditionsVisible = false;
		
		this.nailShearCalculationType = NailShearCalculationType.LOADING_BY_POINT_LOADS;
		this.nailSoilInteractionSoilLayerDefinitions = new HashMap<>();
		// Each soil layer gets its own default nail-soil interaction definition owned by this
		// stage.
		for (SoilLayer soilLayer: project.getSoilLayers()) {
			nailSoilInteractionSoilLayerDefinitions.put(soilLayer, new StandardNailSoilInteractionSoilLayerDefinition(this, soilLayer));
		}
		this.selectedSafetyFactorSet = null;
		this.nailShearProfiles = new HashMap<>();
		// Shear profiles are created only for compiled nails whose calculation rule computes shear
		// with the wizard. synchronizeReinforcements keeps that rule when nails change.
		for (CompiledNail compiledNail: project.getCompiledReinforcements(CompiledNail.class)) {
			if (compiledNail.getCalculationRule().isShearCalculatedWithWizard()) {
				ReinforcementSignature signature = compiledNail.getSignature();
				nailShearProfiles.put(signature, new StandardNailShearProfile(this, signature));
			}
		}
		
		this.flowSpeedVectorsVisible = false;
		this.maxFlowSpeedVectorLength = 200;
		
		this.interstitialPressureProfiles = new SmartList<>();
	}

	/**
	 * Constructor copying the settings of another stage.
	 */
	public StandardStage(final Project project, String name, final Stage protoStage) {
		// Copies the settings of protoStage into a new stage of the given project. Objects the
		// stage owns (points, mesh, comments, screens, profiles, definitions) are rebuilt with
		// this stage as owner. The map values are read through protoStage's getters for each
		// object of this project. No situations are copied, so the new stage starts with none.
		this.project = project;
		
		if (name == null) { throw new IllegalArgumentException("Name must be not null"); }
		this.name = name;
		
		this.situations = new SmartList<>();			
		
		this.hydraulicConditionType = protoStage.getHydraulicConditionType();
		
		// The mapping constructor of SmartList clones each groundwater point with this stage as
		// its owner. The bottom and external points below are cloned the same way.
		this.groundwaterPoints = new SmartList<>(protoStage.getGroundwaterPoints(), groundwaterPoint -> groundwaterPoint.cloneGroundwaterPoint(this));
		this.groundwaterBottomDefined = protoStage.isGroundwaterBottomDefined();
		this.groundwaterBottomPoints = new SmartList<>(protoStage.getGroundwaterBottomPoints(), groundwaterBottomPoint -> groundwaterBottomPoint.cloneGroundwaterBottomPoint(this));
		
		this.externalGroundwaterManuallyDefined = protoStage.isExternalGroundwaterManuallyDefined();
		this.externalGroundwaterPoints = new SmartList<>(protoStage.getExternalGroundwaterPoints(), externalGroundwaterPoint -> externalGroundwaterPoint.cloneExternalGroundwaterPoint(this));
		
		this.meshNodes = new SmartList<>();
		// The lookup table maps each prototype node to its new copy, so the copied triangles can
		// point at the new nodes. All nodes must exist before the triangles are mapped. For
		// example, a triangle (n1, n2, n3) becomes (n1', n2', n3').
		Map<MeshNode, MeshNode> meshNodesLookupTable = new HashMap<>();
		for (MeshNode meshNode: protoStage.getMeshNodes()) {
			MeshNode newMeshNode = new StandardMeshNode(this, meshNode.getX(), meshNode.getY(), meshNode.getPressure(), meshNode.getPotential());
			meshNodesLookupTable.put(meshNode, newMeshNode);
			meshNodes.add(newMeshNode);
		}
		this.meshTriangles = new SmartList<>(protoStage.getMeshTriangles(), meshTriangle -> new StandardMeshTriangle(this, meshNodesLookupTable.get(meshTriangle.getNode1()), meshNodesLookupTable.get(meshTriangle.getNode2()), meshNodesLookupTable.get(meshTriangle.getNode3())));
		
		this.ruValueByLayer = protoStage.isRuValueByLayer();
		this.ruValues = new HashMap<>();
		// Keys come from this project and values from protoStage's getters. Those getters return
		// their defaults (0 for ru, 1 for Q, false for enabled flags) for objects protoStage has
		// no entry for, so the new maps are always complete for the project.
		for (SoilLayer soilLayer: project.getSoilLayers()) {
			ruValues.put(soilLayer, protoStage.getRuValueForLayer(soilLayer));
		}
		
		this.qMultiplicatorEnabled = protoStage.isQMultiplicatorEnabled();
		this.qMultiplicators = new HashMap<>();
		for (CompiledLoad load: project.getCompiledLoads()) {
			LoadSignature signature = load.getSignature();
			qMultiplicators.put(signature, protoStage.getQMultiplicatorForLoad(signature));
		}
		for (LoadGroup loadGroup: project.getLoads().stream().map(Load::getGroups).flatMap(Sequence::stream).distinct().toArray(LoadGroup[]::new)) {
			LoadSignature signature = loadGroup.getSignature();
			qMultiplicators.put(signature, protoStage.getQMultiplicatorForLoad(signature));
		}
		
		// The subdivision count is copied as is, and no current situation is set because the copy
		// has no situations yet.
		this.calculationSubdivisionCount = protoStage.getCalculationSubdivisionCount();
		
		this.currentSituation = null;
		
		this.enabledPolygons = new HashMap<>();
		for (Polygon polygon: project.getPolygons()) {
			// isPolygonEnabled answers false for a polygon protoStage does not know. A polygon new
			// to the project is therefore disabled in the copy, even though the default
			// constructor would enable it.
			enabledPolygons.put(polygon, protoStage.isPolygonEnabled(polygon));
		}
		
		this.enabledWalls = new HashMap<>();
		for (Wall wall: project.getWalls()) {
			enabledWalls.put(wall, protoStage.isWallEnabled(wall));
		}
		
		this.enabledLoads = new HashMap<>();
		for (CompiledLoad load: project.getCompiledLoads()) {
			LoadSignature signature = load.getSignature();
			enabledLoads.put(signature, protoStage.isLoadEnabled(signature));
		}
		for (LoadGroup loadGroup: project.getLoads().stream().map(Load::getGroups).flatMap(Sequence::stream).distinct().toArray(LoadGroup[]::new)) {
			LoadSignature signature = loadGroup.getSignature();
			enabledLoads.put(signature, protoStage.isLoadEnabled(signature));
		}
		
		this.enabledReinforcements = new HashMap<>();
		for (CompiledReinforcement reinforcement: project.getCompiledReinforcements()) {
			ReinforcementSignature signature = reinforcement.getSignature();
			enabledReinforcements.put(signature, protoStage.isReinforcementEnabled(signature));
		}
		for (ReinforcementGroup reinforcementGroup: project.getReinforcements().stream().map(Reinforcement::getGroups).flatMap(Sequence::stream).distinct().toArray(ReinforcementGroup[]::new)) {
			ReinforcementSignature signature = reinforcementGroup.getSignature();
			enabledReinforcements.put(signature, protoStage.isReinforcementEnabled(signature));
		}
		
		this.affectedSoilLayers = new HashMap<>();
		for (Polygon polygon: project.getPolygons()) {
			// Affected soil layers are copied by reference, and null (substratum) is copied as
			// null.
			affectedSoilLayers.put(polygon, protoStage.getAffectedSoilLayerForPolygon(polygon));
		}
		
		// Comments are cloned with this stage as owner, so editing a comment in one stage does not
		// change the other.
		this.comments = new SmartList<>(protoStage.getComments(), comment -> comment.cloneComment(this));
		
		// Computed isovalue data is not copied: the copy starts with empty triangles and lines, an
		// empty zone map and no color managers, while the display settings below are copied.
		this.isovalueTriangles = new SmartList<>();
		isovalueZoneMap = new IsovalueZoneMap();
		gradientManager = null;
		rainbowManager = null;
		this.groundwaterLines = new SmartList<>();
		this.isovalueVisible = protoStage.isIsovalueVisible();
		this.gradientMode = protoStage.isGradientMode();
		this.isovalueMin = protoStage.getIsovalueMin();
		this.isovalueMax = protoStage.getIsovalueMax();
		this.interstitialPressureMeshIsovalueType = protoStage.getInterstitialPressureMeshIsovalueType();
		
		this.waterproofScreens = new SmartList<>(protoStage.getWaterproofScreens(), waterproofScreen -> waterproofScreen.cloneWaterproofScreen(this));
		
		this.limitConditions = null;
		this.meshFineness = protoStage.getMeshFineness();
		this.limitConditionsVisible = protoStage.isLimitConditionsVisible();
		
		this.nailShearCalculationType = protoStage.getNailShearCalculationType();
		this.nailSoilInteractionSoilLayerDefinitions = new HashMap<>();
		for (SoilLayer soilLayer: project.getSoilLayers()) {
			// For each soil layer of the project, the prototype's definition is cloned with this
			// stage as owner. The prototype must hold a definition for every such layer, because
			// the result of the getter is used without a null check.
			nailSoilInteractionSoilLayerDefinitions.put(soilLayer, protoStage.getNailSoilInteractionSoilLayerDefinitionForSoilLayer(soilLayer).cloneNailSoilInteractionSoilLayerDefinition(this));
		}
		this.selectedSafetyFactorSet = protoStage.getSelectedSafetyFactorSet();
		this.nailShearProfiles = new HashMap<>();
		// Shear profiles are built fresh for the wizard nails rather than copied from protoStage,
		// so the prototype's shear values are not carried over.
		for (CompiledNail compiledNail: project.getCompiledReinforcements(CompiledNail.class)) {
			if (compiledNail.getCalculationRule().isShearCalculatedWithWizard()) {
				ReinforcementSignature signature = compiledNail.getSignature();
				nailShearProfiles.put(signature, new StandardNailShearProfile(this, signature));
			}
		}
		
		this.flowSpeedVectorsVisible = protoStage.isFlowSpeedVectorsVisible();
		this.maxFlowSpeedVectorLength = protoStage.getMaxFlowSpeedVectorLength();
		
		this.interstitialPressureProfiles = new SmartList<>(protoStage.getInterstitialPressureProfiles(), interstitialPressureProfile -> interstitialPressureProfile.cloneInterstitialPressureProfile(this));
		
		this.earthPressureWizard = protoStage.isEarthPressureWizard();
		this.n = protoStage.getN();
		// Points A and B and the selected safety factor set are shared references, not clones.
		this.pointA = protoStage.getPointA();
		this.pointB = protoStage.getPointB();
		this.earthPressureType = protoStage.getEarthPressureType();
		this.diagramType = protoStage.getDiagramType();
		this.frictionAngleCoefficient = protoStage.getFrictionAngleCoefficient();
		// The array comes from protoStage's getter, which for a StandardStage returns a clone, so
		// the two stages do not share one array.
		this.envelopeSegments = protoStage.getEnvelopeSegments();
		// the distributed loads made by the earth pressure wizard stay with the original stage (the wizard deletes them on a new run)
	}
	           
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Project getProject() { return project; }
	
	@Override
	public String getName() { return name; }

	/**
	 * Every print type gives the same stage print item, because printType is not used.
	 */
	@Override
	public PrintItem<?> getPrintItem(StagePrintType printType) { return ModelPrintItems.stage(this); }
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getClassName() { return Resource.getLabel("phase"); }
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setName(String name) {
		// A null name is rejected before any change. The project is notified only when the new
		// name differs by equals, and with a null modification source.
		if (name == null) { throw new IllegalArgumentException("Name must be not null"); }
		if (!this.name.equals(name)) { project.setAsModified(null, null); }
		this.name = name;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Situation getSituation(int row) { return situations.get(row); }
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getSituationCount() { return situations.size(); }
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Sequence<Situation> getSituations() { return situations.cloneSequence(); }
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void addSituation(Situation situation) { addSituation(situation, situations.size()); }
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void addSituation(Situation situation, int row) {
		// A null situation is rejected. The row may range from 0 to the current size, where the
		// size appends at the end.
		if (situation == null) { throw new IllegalArgumentException("Situation must be not null"); }
		situations.add(row, situation);
		project.setAsModified(null, null);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void switchSituations(Situation situation1, Situation situation2) {
		// Only two neighbouring situations can be swapped; otherwise an IllegalArgumentException
		// is thrown. At indices 2 and 3, remove(3) takes situation2 and add(2, ...) puts it before
		// situation1. At indices 3 and 2, remove(2) takes situation2, situation1 shifts to 2, and
		// add(3, ...) places situation2 after it. Either way the pair trades places.
		if (situation1 == null) { throw new IllegalArgumentException("Situation 1 must be not null"); }
		if (situation2 == null) { throw new IllegalArgumentException("Situation 2 must be not null"); }
		if (!situations.contains(situation1)) { throw new IllegalArgumentException("Situation 1 is not contained by this stage"); }
		if (!situations.contains(situation2)) { throw new IllegalArgumentException("Situation 2 is not contained by this stage"); }
		int situation1Index = situations.indexOf(situation1);
		int situation2Index = situations.indexOf(situation2);
		if (situation1Index + 1 != situation2Index && situation1Index != situation2Index + 1) { throw new IllegalArgumentException("Situation 1 and situation 2 are not contiguous"); }
		situations.add(situation1Index, situations.remove(situation2Index));
		project.setAsModified(null, null);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void removeSituation(int row) {
		// An out-of-range row throws from the list before the project is notified. Otherwise the
		// project is notified without checking what was removed.
		situations.remove(row);
		project.setAsModified(null, null);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void removeSituation(Situation situation) {
		if (situation == null) { throw new IllegalArgumentException("Situation must be not null"); }
		// The project is notified only if the situation was actually in the list.
		if (situations.remove(situation)) { project.setAsModified(null, null); }
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void removeSituations() {
		// Emptiness is checked before clearing, so clearing an empty list does not mark the
		// project as modified.
		if (!situations.isEmpty()) { project.setAsModified(null, null); }
		situations.clear();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public HydraulicConditionType getHydraulicConditionType() { return hydraulicConditionType; }
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setHydraulicConditionType(HydraulicConditionType hydraulicConditionType) {
		if (hydraulicConditionType == null) { throw new IllegalArgumentException("Hydraulic condition type must be not null"); }
		// Unlike the name and situation edits, this passes the stage itself as the modification
		// source. Display-only settings such as isovalue visibility pass null.
		if (this.hydraulicConditionType != hydraulicConditionType) { project.setAsModified(this, null); }
		this.hydraulicConditionType = hydraulicConditionType;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public GroundwaterPoint getGroundwaterPoint(int row) { return groundwaterPoints.get(row); }
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Sequence<GroundwaterPoint> getGroundwaterPoints() { return groundwaterPoints.cloneSequence(); }
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Sequence<? extends ReadOnlyGroundwaterPoint> getGroundwaterPointsAsOriginalList() { return groundwaterPoints; }
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getGroundwaterPointCount() { return groundwaterPoints.size(); }
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public int indexOf(ReadOnlyGroundwaterPoint groundwaterPoint) { return groundwaterPoints.indexOf(groundwaterPoint); }
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void addGroundwaterPoint(GroundwaterPoint groundwaterPoint) { addGroundwaterPoint(groundwaterPoint, groundwaterPoints.size()); }
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void addGroundwaterPoint(GroundwaterPoint groundwaterPoint, int row) {
		// The row follows List.add rules: any index from 0 to the size, where the size appends at
		// the end.
		if (groundwaterPoint == null) { throw new IllegalArgumentException("Groundwater point must be not null"); }
		groundwaterPoints.add(row, groundwaterPoint);
		project.setAsModified(this, null);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void switchGroundwaterPoints(GroundwaterPoint groundwaterPoint1, GroundwaterPoint groundwaterPoint2) {
		if (groundwaterPoint1 == null) { throw new IllegalArgumentException("Groundwater point 1 must be not null"); }
		if (groundwaterPoint2 == null) { throw new IllegalArgumentException("Groundwater point 2 must be not null"); }
		if (!groundwaterPoints.contains(groundwaterPoint1)) { throw new IllegalArgumentException("Groundwater point 1 is not contained by this stage"); }
		if (!groundwaterPoints.contains(groundwaterPoint2)) { throw new IllegalArgumentException("Groundwater point 2 is not contained by this stage"); }
		int groundwaterPoint1Index = groundwaterPoints.indexOf(groundwaterPoint1);
		int groundwaterPoint2Index = groundwaterPoints.indexOf(groundwaterPoint2);
		if (groundwaterPoint1Index + 1 != groundwaterPoint2Index && groundwaterPoint1Index != groundwaterPoint2Index + 1) { throw new IllegalArgumentException("Groundwater point 1 and groundwater point 2 are not contiguous"); }
		// Uses the same remove-then-insert swap as switchSituations, so only neighbouring points
		// can trade places.
		groundwaterPoints.add(groundwaterPoint1Index, groundwaterPoints.remove(groundwaterPoint2Index));
		project.setAsModified(this, null);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void removeGroundwaterPoint(int row) {
		groundwaterPoints.remove(row);
		project.setAsModified(this, null);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void removeGroundwaterPoint(GroundwaterPoint groundwaterPoint) {
		if (groundwaterPoint == null) { throw new IllegalArgumentException("Groundwater point must be not null"); }
		// The project is notified only when the point was actually in the list.
		if (groundwaterPoints.remove(groundwaterPoint)) { project.setAsModified(this, null); }
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void removeGroundwaterPoints() {
		// Notifies only when there was something to clear, then empties the list.
		if (!groundwaterPoints.isEmpty()) { project.setAsModified(this, null); }
		groundwaterPoints.clear();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isGroundwaterBottomDefined() { return groundwaterBottomDefined; }
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setGroundwaterBottomDefined(boolean groundwaterBottomDefined) {
		// Only a real change of the flag notifies the project. The bottom points are kept when the
		// flag is switched off.
		if (this.groundwaterBottomDefined != groundwaterBottomDefined) { project.setAsModified(this, null); }
		this.groundwaterBottomDefined = groundwaterBottomDefined;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public GroundwaterBottomPoint getGroundwaterBottomPoint(int row) { return groundwaterBottomPoints.get(row); }
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Sequence<GroundwaterBottomPoint> getGroundwaterBottomPoints() { return groundwaterBottomPoints.cloneSequence(); }
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Sequence<? extends ReadOnlyGroundwaterBottomPoint> getGroundwaterBottomPointsAsOriginalList() { return groundwaterBottomPoints; }
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getGroundwaterBottomPointCount() { return groundwaterBottomPoints.size(); }
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public int indexOf(ReadOnlyGroundwaterBottomPoint groundwaterBottomPoint) { return groundwaterBottomPoints.indexOf(groundwaterBottomPoint); }
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void addGroundwaterBottomPoint(GroundwaterBottomPoint groundwaterBottomPoint) { addGroundwaterBottomPoint(groundwaterBottomPoint, groundwaterBottomPoints.size()); }
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void addGroundwaterBottomPoint(GroundwaterBottomPoint groundwaterBottomPoint, int row) {
		if (groundwaterBottomPoint == null) { throw new IllegalArgumentException("Groundwater bottom point must be not null"); }
		// The point is inserted at the given row and the project is notified with this stage as
		// source.
		groundwaterBottomPoints.add(row, groundwaterBottomPoint);
		project.setAsModified(this, null);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void switchGroundwaterBottomPoints(GroundwaterBottomPoint groundwaterBottomPoint1, GroundwaterBottomPoint groundwaterBottomPoint2) {
		if (groundwaterBottomPoint1 == null) { throw new IllegalArgumentException("Groundwater bottom point 1 must be not null"); }
		if (groundwaterBottomPoint2 == null) { throw new IllegalArgumentException("Groundwater bottom point 2 must be not null"); }
		if (!groundwaterBottomPoints.contains(groundwaterBottomPoint1)) { throw new IllegalArgumentException("Groundwater bottom point 1 is not contained by this stage"); }
		if (!groundwaterBottomPoints.contains(groundwaterBottomPoint2)) { throw new IllegalArgumentException("Groundwater bottom point 2 is not contained by this stage"); }
		int groundwaterBottomPoint1Index = groundwaterBottomPoints.indexOf(groundwaterBottomPoint1);
		int groundwaterBottomPoint2Index = groundwaterBottomPoints.indexOf(groundwaterBottomPoint2);
		if (groundwaterBottomPoint1Index + 1 != groundwaterBottomPoint2Index && groundwaterBottomPoint1Index != groundwaterBottomPoint2Index + 1) { throw new IllegalArgumentException("Groundwater bottom point 1 and groundwater bottom point 2 are not contiguous"); }
		// Same neighbour-only swap as for groundwater points: the second point is removed and
		// reinserted at the first one's index.
		groundwaterBottomPoints.add(groundwaterBottomPoint1Index, groundwaterBottomPoints.remove(groundwaterBottomPoint2Index));
		project.setAsModified(this, null);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void removeGroundwaterBottomPoint(int row) {
		groundwaterBottomPoints.remove(row);
		project.setAsModified(this, null);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void removeGroundwaterBottomPoint(GroundwaterBottomPoint groundwaterBottomPoint) {
		if (groundwaterBottomPoint == null) { throw new IllegalArgumentException("Groundwater bottom point must be not null"); }
		// Removing a point this stage does not hold changes nothing and does not notify.
		if (groundwaterBottomPoints.remove(groundwaterBottomPoint)) { project.setAsModified(this, null); }
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void removeGroundwaterBottomPoints() {
		if (!groundwaterBottomPoints.isEmpty()) { project.setAsModified(this, null); }
		groundwaterBottomPoints.clear();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isExternalGroundwaterManuallyDefined() { return externalGroundwaterManuallyDefined; }
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setExternalGroundwaterManuallyDefined(boolean externalGroundwaterManuallyDefined) {
		// Only a real change of the flag notifies. The external points stay in the list either
		// way.
		if (this.externalGroundwaterManuallyDefined != externalGroundwaterManuallyDefined) { project.setAsModified(this, null); }
		this.externalGroundwaterManuallyDefined = externalGroundwaterManuallyDefined;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public ExternalGroundwaterPoint getExternalGroundwaterPoint(int row) { return externalGroundwaterPoints.get(row); }
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Sequence<ExternalGroundwaterPoint> getExternalGroundwaterPoints() { return externalGroundwaterPoints.cloneSequence(); }

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Sequence<? extends ReadOnlyExternalGroundwaterPoint> getExternalGroundwaterPointsAsOriginalList() { return externalGroundwaterPoints; }
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getExternalGroundwaterPointCount() { return externalGroundwaterPoints.size(); }
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public int indexOf(ReadOnlyExternalGroundwaterPoint externalGroundwaterPoint) { return externalGroundwaterPoints.indexOf(externalGroundwaterPoint); }
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void addExternalGroundwaterPoint(ExternalGroundwaterPoint externalGroundwaterPoint) { addExternalGroundwaterPoint(externalGroundwaterPoint, externalGroundwaterPoints.size()); }
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void addExternalGroundwaterPoint(ExternalGroundwaterPoint externalGroundwaterPoint, int row) {
		if (externalGroundwaterPoint == null) { throw new IllegalArgumentException("External groundwater point must be not null"); }
		// The external point is inserted at the given row and the project is notified with this
		// stage as source.
		externalGroundwaterPoints.add(row, externalGroundwaterPoint);
		project.setAsModified(this, null);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void switchExternalGroundwaterPoints(ExternalGroundwaterPoint externalGroundwaterPoint1, ExternalGroundwaterPoint externalGroundwaterPoint2) {
		if (externalGroundwaterPoint1 == null) { throw new IllegalArgumentException("External groundwater point 1 must be not null"); }
		if (externalGroundwaterPoint2 == null) { throw new IllegalArgumentException("External groundwater point 2 must be not null"); }
		if (!externalGroundwaterPoints.contains(externalGroundwaterPoint1)) { throw new IllegalArgumentException("External groundwater point 1 is not contained by this stage"); }
		if (!externalGroundwaterPoints.contains(externalGroundwaterPoint2)) { throw new IllegalArgumentException("External groundwater point 2 is not contained by this stage"); }
		int externalGroundwaterPoint1Index = externalGroundwaterPoints.indexOf(externalGroundwaterPoint1);
		int externalGroundwaterPoint2Index = externalGroundwaterPoints.indexOf(externalGroundwaterPoint2);
		if (externalGroundwaterPoint1Index + 1 != externalGroundwaterPoint2Index && externalGroundwaterPoint1Index != externalGroundwaterPoint2Index + 1) { throw new IllegalArgumentException("External groundwater point 1 and external groundwater point 2 are not contiguous"); }
		// Same neighbour-only swap pattern as the other point lists.
		externalGroundwaterPoints.add(externalGroundwaterPoint1Index, externalGroundwaterPoints.remove(externalGroundwaterPoint2Index));
		project.setAsModified(this, null);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void removeExternalGroundwaterPoint(int row) {
		externalGroundwaterPoints.remove(row);
		project.setAsModified(this, null);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void removeExternalGroundwaterPoint(ExternalGroundwaterPoint externalGroundwaterPoint) {
		if (externalGroundwaterPoint == null) { throw new IllegalArgumentException("External groundwater point must be not null"); }
		// Only an actual removal notifies the project.
		if (externalGroundwaterPoints.remove(externalGroundwaterPoint)) { project.setAsModified(this, null); }
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void removeExternalGroundwaterPoints() {
		if (!externalGroundwaterPoints.isEmpty()) { project.setAsModified(this, null); }
		externalGroundwaterPoints.clear();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Sequence<MeshNode> getMeshNodes() { return meshNodes.cloneSequence(); }
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Sequence<? extends ReadOnlyMeshNode> getMeshNodesAsOriginalList() { return meshNodes; }
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public MeshNode getMeshNode(int row) { return meshNodes.get(row); }
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getMeshNodeCount() { return meshNodes.size(); }
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public int indexOf(ReadOnlyMeshNode meshNode) { return meshNodes.indexOf(meshNode); }
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void addMeshNode() { if (meshNodes.add(new StandardMeshNode(this))) { project.setAsModified(this, null); } }
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void addMeshNode(MeshNode meshNode) {
		// Notifies the project only when the list reports that the node was added.
		if (meshNode == null) { throw new IllegalArgumentException("Mesh node must be not null"); }
		if (meshNodes.add(meshNode)) { project.setAsModified(this, null); }
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void addMeshNode2(MeshNode meshNode) {
		// Adds the node without notifying the project, unlike addMeshNode. Nodes can be added in
		// bulk this way without marking the project as modified for each one.
		if (meshNode == null) { throw new IllegalArgumentException("Mesh node must be not null"); }
		meshNodes.add(meshNode);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void removeMeshNode(int row) {
		// The project is notified even if no triangle used the removed node. Triangles that refer
		// to it are left in place.
		meshNodes.remove(row);
		project.setAsModified(this, null);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void removeMeshNodes() {
		// Triangles refer to nodes, so clearing the nodes also clears the triangles, every
		// computed isovalue output and the limit conditions. Notification happens only if either
		// list had content.
		if (!meshNodes.isEmpty() || !meshTriangles.isEmpty()) { project.setAsModified(this, null); }
		meshNodes.clear();
		meshTriangles.clear();
		// The isovalue outputs are reset under the same lock compileIsovalue holds while it builds
		// them, so a reset cannot run in the middle of a build.
		synchronized(isovalueTriangles) {
			isovalueTriangles.clear();
			isovalueZoneMap = new IsovalueZoneMap();
			gradientManager = null;
			rainbowManager = null;
			groundwaterLines.clear();
		}
		// Limit conditions are reset outside the lock, since compileIsovalue does not touch them.
		limitConditions = null;
	}
		
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Sequence<MeshTriangle> getMeshTriangles() { return meshTriangles.cloneSequence(); }
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Sequence<? extends ReadOnlyMeshTriangle> getMeshTrianglesAsOriginalList() { return meshTriangles; }
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public MeshTriangle getMeshTriangle(int row) { return meshTriangles.get(row); }
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getMeshTriangleCount() { return meshTriangles.size(); }
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public int indexOf(ReadOnlyMeshTriangle meshTriangle) { return meshTriangles.indexOf(meshTriangle); }
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void addMeshTriangle(MeshTriangle meshTriangle) {
		if (meshTriangle == null) { throw new IllegalArgumentException("Mesh triangle must be not null"); }
		if (meshTriangles.add(meshTriangle)) { project.setAsModified(this, null); }
	}
		
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void addMeshTriangle2(MeshTriangle meshTriangle) {
		// Adds the triangle without notifying the project, the triangle counterpart of
		// addMeshNode2.
		if (meshTriangle == null) { throw new IllegalArgumentException("Mesh triangle must be not null"); }
		meshTriangles.add(meshTriangle);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void removeMeshTriangle(int row) {
		// The project is notified without checking what was removed. Computed isovalue data is
		// left as it is.
		meshTriangles.remove(row);
		project.setAsModified(this, null);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void removeMeshTriangles() {
		// Only triangles are cleared here, while the nodes stay. The computed isovalue data and
		// the limit conditions built from the triangles are reset as well.
		if (!meshTriangles.isEmpty()) { project.setAsModified(this, null); }
		meshTriangles.clear();
		synchronized(isovalueTriangles) {
			isovalueTriangles.clear();
			isovalueZoneMap = new IsovalueZoneMap();
			gradientManager = null;
			rainbowManager = null;
			groundwaterLines.clear();
		}
		limitConditions = null;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setMeshNodesAndTriangles(Sequence<MeshNode> newMeshNodes, Sequence<MeshTriangle> newMeshTriangles) {
		// Every argument and element is checked before anything is changed, so a null entry
		// anywhere leaves the current mesh untouched.
		if (newMeshNodes == null) { throw new IllegalArgumentException("Mesh nodes must be not null"); }
		if (newMeshTriangles == null) { throw new IllegalArgumentException("Mesh triangles must be not null"); }
		for (MeshNode newMeshNode: newMeshNodes) {
			if (newMeshNode == null) { throw new IllegalArgumentException("Mesh node must be not null"); }
		}
		for (MeshTriangle newMeshTriangle: newMeshTriangles) {
			if (newMeshTriangle == null) { throw new IllegalArgumentException("Mesh triangle must be not null"); }
		}
		// The old lists are replaced in place rather than reassigned, because the fields are final
		// and the painter helper holds these same list objects.
		meshNodes.clear();
		for (MeshNode newMeshNode: newMeshNodes) {
			this.meshNodes.add(newMeshNode);
		}
		meshTriangles.clear();
		for (MeshTriangle newMeshTriangle: newMeshTriangles) {
			this.meshTriangles.add(newMeshTriangle);
		}
		// Limit conditions are reset because they belong to the old mesh. Computed isovalue data
		// is left as it is until clearIsovalues or compileIsovalue runs.
		limitConditions = null;
		project.setAsModified(this, null);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void clearIsovalues() {
		// Resets the computed outputs under the compile lock without notifying the project, since
		// the model itself is not changed.
		synchronized(isovalueTriangles) {
			isovalueTriangles.clear();
			isovalueZoneMap = new IsovalueZoneMap();
			gradientManager = null;
			rainbowManager = null;
			groundwaterLines.clear();
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isRuValueByLayer() { return ruValueByLayer; }
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setRuValueByLayer(boolean ruValueByLayer) {
		// Only a real change of the by-layer flag notifies. The per-layer values are kept either
		// way.
		if (this.ruValueByLayer != ruValueByLayer) { project.setAsModified(this, null); }
		this.ruValueByLayer = ruValueByLayer;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public double getRuValueForLayer(ReadOnlySoilLayer soilLayer) {
		// A null layer, a layer with no entry and a stored NaN or infinite value all read as 0.
		if (soilLayer == null) { return 0.0; }
		Double ruValue = ruValues.get(soilLayer);
		if (ruValue != null) {
			double ruValuePrimitive = ruValue;
			if (Double.isNaN(ruValuePrimitive) || Double.isInfinite(ruValuePrimitive)) { ruValuePrimitive = 0; }
			return ruValuePrimitive;
		} else {
			return 0;
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setRuValueForLayer(SoilLayer soilLayer, double ruValue) {
		if (soilLayer == null) { throw new IllegalArgumentException("Soil layer must be not null"); }
		// Notifies when the layer had no entry or its value differs. The stored value is cleaned
		// first, so setting Double.POSITIVE_INFINITY stores 0.0.
		if (ruValues.get(soilLayer) == null) {
			project.setAsModified(this, null);
		} else if (ruValues.get(soilLayer).doubleValue() != ruValue) {
			project.setAsModified(this, null);
		}
		ruValues.put(soilLayer, (Double.isNaN(ruValue) || Double.isInfinite(ruValue) ? 0.0 : ruValue));
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isQMultiplicatorEnabled() { return qMultiplicatorEnabled; }
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setQMultiplicatorEnabled(boolean qMultiplicatorEnabled) {
		// Only a real change notifies. The individual multipliers stay stored whatever the flag
		// is.
		if (this.qMultiplicatorEnabled != qMultiplicatorEnabled) { project.setAsModified(this, null); }
		this.qMultiplicatorEnabled = qMultiplicatorEnabled;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public double getQMultiplicatorForLoad(LoadSignature load) {
		// A null signature, an unknown signature and a stored NaN or infinite value all read as
		// the neutral multiplier 1.
		if (load == null) { return 1.0; }
		Double qMultiplicator = qMultiplicators.get(load);
		if (qMultiplicator != null) {
			double qMultiplicatorPrimitive = qMultiplicator;
			if (Double.isNaN(qMultiplicatorPrimitive) || Double.isInfinite(qMultiplicatorPrimitive)) { qMultiplicatorPrimitive = 1; }
			return qMultiplicatorPrimitive;
		} else {
			return 1;
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setQMultiplicatorForLoad(LoadSignature load, double qMultiplicator) {
		// Notifies on a new key or a changed value. NaN or infinite input is stored as 1.0, so
		// setting NaN for a load reads back as 1.
		if (load == null) { throw new IllegalArgumentException("Load must be not null"); }
		if (qMultiplicators.get(load) == null) {
			project.setAsModified(this, null);
		} else if (qMultiplicators.get(load).doubleValue() != qMultiplicator) {
			project.setAsModified(this, null);
		}
		qMultiplicators.put(load, (Double.isNaN(qMultiplicator) || Double.isInfinite(qMultiplicator) ? 1.0 : qMultiplicator));
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getCalculationSubdivisionCount() { return calculationSubdivisionCount; }
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setCalculationSubdivisionCount(int calculationSubdivisionCount) {
		// Any int is accepted as the subdivision count, and only a change notifies.
		if (this.calculationSubdivisionCount != calculationSubdivisionCount) { project.setAsModified(this, null); }
		this.calculationSubdivisionCount = calculationSubdivisionCount;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Situation getCurrentSituation() { return currentSituation; }
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setCurrentSituation(Situation currentSituation) { this.currentSituation = currentSituation; }
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isPolygonEnabled(ReadOnlyPolygon polygon) {
		// A polygon with no entry reads as disabled. A polygon that reaches the map only through
		// synchronizePolygons is stored as enabled unless its ancestor was disabled.
		Boolean enabled = enabledPolygons.get(polygon);
		if (enabled != null) {
			return enabled;
		} else {
			return false;
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setPolygonEnabled(Polygon polygon, boolean enabled) {
		// Notifies when the polygon had no entry or its flag differs, and stores the flag in both
		// cases.
		if (polygon == null) { throw new IllegalArgumentException("Polygon must be not null"); }
		if (enabledPolygons.get(polygon) == null) {
			project.setAsModified(this, null);
		} else if (enabledPolygons.get(polygon).booleanValue() != enabled) {
			project.setAsModified(this, null);
		}
		enabledPolygons.put(polygon, enabled);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isWallEnabled(ReadOnlyWall wall) {
		// A wall with no entry reads as disabled.
		Boolean enabled = enabledWalls.get(wall);
		if (enabled != null) {
			return enabled;
		} else {
			return false;
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setWallEnabled(Wall wall, boolean enabled) {
		// A null wall is rejected. A missing entry or a changed flag notifies the project.
		if (wall == null) { throw new IllegalArgumentException("Wall must be not null"); }
		if (enabledWalls.get(wall) == null) {
			project.setAsModified(this, null);
		} else if (enabledWalls.get(wall).booleanValue() != enabled) {
			project.setAsModified(this, null);
		}
		enabledWalls.put(wall, enabled);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isLoadEnabled(LoadSignature load) {
		// Signatures are looked up with the map's equals and hashCode. A signature with no entry,
		// including an outdated one removed by synchronizeLoads, reads as disabled.
		Boolean enabled = enabledLoads.get(load);
		if (enabled != null) {
			return enabled;
		} else {
			return false;
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setLoadEnabled(LoadSignature load, boolean enabled) {
		// The flag is stored even when unchanged, and only a new key or a different value
		// notifies.
		if (load == null) { throw new IllegalArgumentException("Load must be not null"); }
		if (enabledLoads.get(load) == null) {
			project.setAsModified(this, null);
		} else if (enabledLoads.get(load).booleanValue() != enabled) {
			project.setAsModified(this, null);
		}
		enabledLoads.put(load, enabled);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isReinforcementEnabled(ReinforcementSignature reinforcement) {
		// An unknown reinforcement signature reads as disabled.
		Boolean enabled = enabledReinforcements.get(reinforcement);
		if (enabled != null) {
			return enabled;
		} else {
			return false;
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setReinforcementEnabled(ReinforcementSignature reinforcement, boolean enabled) {
		// The modification passed is a ReinforcementEnabling. shouldShearValuesBeClearedIn returns
		// false for that kind of modification, so switching a reinforcement on or off does not
		// clear nail shear values.
		if (reinforcement == null) { throw new IllegalArgumentException("Reinforcement must be not null"); }
		if (enabledReinforcements.get(reinforcement) == null) {
			project.setAsModified(this, new ReinforcementEnabling(reinforcement));
		} else if (enabledReinforcements.get(reinforcement).booleanValue() != enabled) {
			project.setAsModified(this, new ReinforcementEnabling(reinforcement));
		}
		enabledReinforcements.put(reinforcement, enabled);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public SoilLayer getAffectedSoilLayerForPolygon(ReadOnlyPolygon polygon) {
		// Returns null both for a substratum polygon and for a polygon with no entry at all.
		return affectedSoilLayers.get(polygon);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setAffectedSoilLayerForPolygon(ReadOnlyPolygon polygon, SoilLayer soilLayer) {
		if (polygon == null) { throw new IllegalArgumentException("Polygon must be not null"); }
		// Layers are compared by reference. Setting null on a polygon with no entry does not
		// notify, because the lookup already gives null.
		if (affectedSoilLayers.get(polygon) != soilLayer) { project.setAsModified(this, null); }
		affectedSoilLayers.put(polygon, soilLayer);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public synchronized void synchronizePolygons(PolygonReplacementDescriptor polygonReplacementsDescriptor) {
		// Reconciles the polygon-keyed maps after a geometry change, and the whole method runs
		// under the stage's monitor. Each replacement pairs an old polygon (null when there is
		// none) with the sequence of polygons that now stand for it.
		if (polygonReplacementsDescriptor == null) { throw new IllegalArgumentException("Polygon replacements descriptor must be not null"); }
		Map<ReadOnlyPolygon, List2<ReadOnlyPolygon>> ancestors = new HashMap<>(); // new (children) polygon = map key ; old (removed) polygon(s) = map value
		// First pass: a replacement with an old polygon and exactly one new polygon means that old
		// polygon went into the new one. Grouping by the new polygon collects every old polygon
		// merged into it. For example, P1 becoming [Q] and P2 becoming [Q] gives {Q: [P1, P2]}.
		for (Pair<ReadOnlyPolygon, Sequence<Polygon>> polygonReplacement: polygonReplacementsDescriptor.getPolygonReplacements()) {
			if (polygonReplacement.getKey() != null && polygonReplacement.getValue().size() == 1) {
				if (ancestors.containsKey(polygonReplacement.getValue().getFirst())) {
					ancestors.get(polygonReplacement.getValue().getFirst()).add(polygonReplacement.getKey());
				} else {
					List2<ReadOnlyPolygon> ancestorsList = new SmartList<>();
					ancestorsList.add(polygonReplacement.getKey());
					ancestors.put(polygonReplacement.getValue().getFirst(), ancestorsList);
				}
			}
		}
		// Second pass. A null old polygon brings new polygons in as substratum and enabled. An
		// empty new sequence drops the old polygon's entries. Two or more new polygons split the
		// old one, and each piece inherits its soil layer and enabled flag, enabled when unknown.
		// One-to-one replacements are left for the third pass.
		for (Pair<ReadOnlyPolygon, Sequence<Polygon>> polygonReplacement: polygonReplacementsDescriptor.getPolygonReplacements()) {
			if (polygonReplacement.getKey() == null) {
				for (Polygon newPolygon: polygonReplacement.getValue()) {
					affectedSoilLayers.put(newPolygon, null);
					enabledPolygons.put(newPolygon, Boolean.TRUE);
				}
				project.setAsModified(this, null);
			} else if (polygonReplacement.getValue().isEmpty()) {
				affectedSoilLayers.remove(polygonReplacement.getKey());
				enabledPolygons.remove(polygonReplacement.getKey());
				project.setAsModified(this, null);
			} else if (polygonReplacement.getValue().size() >= 2) {
				for (Polygon newPolygon: polygonReplacement.getValue()) {
					affectedSoilLayers.put(newPolygon, affectedSoilLayers.get(polygonReplacement.getKey()));
					Boolean value = enabledPolygons.get(polygonReplacement.getKey());
					enabledPolygons.put(newPolygon, (value == null ? Boolean.TRUE : value));
				}
				affectedSoilLayers.remove(polygonReplacement.getKey());
				enabledPolygons.remove(polygonReplacement.getKey());
				project.setAsModified(this, null);
			}
		}
		// Third pass: each merged polygon takes the soil layer and enabled flag of its largest
		// ancestor by surface, and ties keep the earliest listed ancestor. Then every ancestor's
		// entries are removed. For example, P1 with surface 4 and P2 with surface 9 give Q the
		// soil layer of P2.
		for (Entry<ReadOnlyPolygon, List2<ReadOnlyPolygon>> ancestorsEntry: ancestors.entrySet()) {
			ReadOnlyPolygon masterPolygon = ancestorsEntry.getValue().getFirst();
			// getSurface is called on the old polygons, so they must still answer with their
			// geometry while this runs.
			double maxSurface = masterPolygon.getSurface();
			for (int i = 1; i < ancestorsEntry.getValue().size(); i++) {
				ReadOnlyPolygon currentPolygon = ancestorsEntry.getValue().get(i);
				double currentSurface = currentPolygon.getSurface();
				if (currentSurface > maxSurface) {
					maxSurface = currentSurface;
					masterPolygon = currentPolygon;
				}
			}
			affectedSoilLayers.put(ancestorsEntry.getKey(), affectedSoilLayers.get(masterPolygon));
			Boolean value = enabledPolygons.get(masterPolygon);
			// An ancestor with no enabled entry makes the merged polygon enabled.
			enabledPolygons.put(ancestorsEntry.getKey(), (value == null ? Boolean.TRUE : value));
			for (ReadOnlyPolygon removedPolygon: ancestorsEntry.getValue()) {
				affectedSoilLayers.remove(removedPolygon);
				enabledPolygons.remove(removedPolygon);
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public synchronized void synchronizeSoilLayers() {
		// Reconciles the layer-keyed settings with the project's current soil layers, then asks
		// each situation to do the same.
		Sequence<SoilLayer> soilLayers = project.getSoilLayers();
		// Loops run over array snapshots of the entries, so the maps can be changed inside the
		// loops without a ConcurrentModificationException. A polygon whose soil layer left the
		// project falls back to null, which means substratum.
		for (Entry<ReadOnlyPolygon, SoilLayer> affectedSoilLayer: affectedSoilLayers.entrySet().toArray(new Entry[affectedSoilLayers.size()])) {
			if (affectedSoilLayer.getValue() != null && !soilLayers.contains2(affectedSoilLayer.getValue())) {
				affectedSoilLayers.put(affectedSoilLayer.getKey(), null);
				project.setAsModified(this, null);
			}
		}
		// Ru values of removed layers are dropped and new layers get 0.0, so the map ends with
		// exactly one entry per current layer.
		for (Entry<ReadOnlySoilLayer, Double> ruValue: ruValues.entrySet().toArray(new Entry[ruValues.size()])) {
			if (!soilLayers.contains2(ruValue.getKey())) {
				ruValues.remove(ruValue.getKey());
				project.setAsModified(this, null);
			}
		}
		for (SoilLayer soilLayer: soilLayers) {
			if (!ruValues.containsKey(soilLayer)) {
				ruValues.put(soilLayer, 0.0);
				project.setAsModified(this, null);
			}
		}
		// Nail-soil definitions follow the same rule: entries for removed layers go, and each new
		// layer gets a fresh default definition owned by this stage.
		for (Entry<ReadOnlySoilLayer, NailSoilInteractionSoilLayerDefinition> nailSoilInteractionSoilLayerDefinition: nailSoilInteractionSoilLayerDefinitions.entrySet().toArray(new Entry[nailSoilInteractionSoilLayerDefinitions.size()])) {
			if (!project.getSoilLayers().contains2(nailSoilInteractionSoilLayerDefinition.getKey())) {
				nailSoilInteractionSoilLayerDefinitions.remove(nailSoilInteractionSoilLayerDefinition.getKey());
				project.setAsModified(this, null);
			}
		}
		for (SoilLayer soilLayer: project.getSoilLayers()) {
			if (!nailSoilInteractionSoilLayerDefinitions.containsKey(soilLayer)) {
				nailSoilInteractionSoilLayerDefinitions.put(soilLayer, new StandardNailSoilInteractionSoilLayerDefinition(this, soilLayer));
				project.setAsModified(this, null);
			}
		}
		// Situations are synchronized after the stage's own maps, so they run once those maps
		// match the current soil layers.
		for (Situation situation: situations) {
			situation.synchronizeSoilLayers();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public synchronized void synchronizeWalls() {
		// Entries for walls no longer in the project are dropped, and walls new to the map are
		// added disabled.
		Sequence<Wall> walls = project.getWalls();
		for (Entry<ReadOnlyWall, Boolean> enabledWall: enabledWalls.entrySet().toArray(new Entry[enabledWalls.size()])) {
			if (!walls.contains2(enabledWall.getKey())) {
				enabledWalls.remove(enabledWall.getKey());
				project.setAsModified(this, null);
			}
		}
		for (Wall wall: walls) {
			if (!enabledWalls.containsKey(wall)) {
				enabledWalls.put(wall, Boolean.FALSE);
				project.setAsModified(this, null);
			}
		}
		// Each situation then reconciles its own wall data.
		for (Situation situation: situations) {
			situation.synchronizeWalls();
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public synchronized void synchronizeLoads() {
		// Drops every enabled flag whose signature no longer validates against the project. Then
		// any compiled load or load group without an entry is added as disabled.
		for (Entry<LoadSignature, Boolean> enabledLoad: enabledLoads.entrySet().toArray(new Entry[enabledLoads.size()])) {
			if (!enabledLoad.getKey().isSignatureValid(project)) { // outdated signature
				enabledLoads.remove(enabledLoad.getKey());
				project.setAsModified(this, null);
			}
		}
		for (CompiledLoad compiledLoad: project.getCompiledLoads()) {
			LoadSignature signature = compiledLoad.getSignature();
			if (!enabledLoads.containsKey(signature)) {
				enabledLoads.put(signature, Boolean.FALSE);
				project.setAsModified(this, null);
			}
		}
		for (LoadGroup loadGroup: project.getLoads().stream().map(Load::getGroups).flatMap(Sequence::stream).distinct().toArray(LoadGroup[]::new)) {
			LoadSignature signature = loadGroup.getSignature();
			if (!enabledLoads.containsKey(signature)) {
				enabledLoads.put(signature, Boolean.FALSE);
				project.setAsModified(this, null);
			}
		}
		// The Q multipliers are reconciled the same way, with 1.0 as the value for signatures new
		// to the map.
		for (Entry<LoadSignature, Double> qMultiplicator: qMultiplicators.entrySet().toArray(new Entry[qMultiplicators.size()])) {
			if (!qMultiplicator.getKey().isSignatureValid(project)) { // outdated signature
				qMultiplicators.remove(qMultiplicator.getKey());
				project.setAsModified(this, null);
			}
		}
		for (CompiledLoad compiledLoad: project.getCompiledLoads()) {
			LoadSignature signature = compiledLoad.getSignature();
			if (!qMultiplicators.containsKey(signature)) {
				qMultiplicators.put(signature, 1.0);
				project.setAsModified(this, null);
			}
		}
		for (LoadGroup loadGroup: project.getLoads().stream().map(Load::getGroups).flatMap(Sequence::stream).distinct().toArray(LoadGroup[]::new)) {
			LoadSignature signature = loadGroup.getSignature();
			if (!qMultiplicators.containsKey(signature)) {
				qMultiplicators.put(signature, 1.0);
				project.setAsModified(this, null);
			}
		}
		for (Situation situation: situations) {
			situation.synchronizeLoads();
		}
	}

	/**
	 * {@inheritDoc}<strong>Warning</strong>: If the reinforcement signature is not found in project, it's signature is removed from the list (this signature is outdated).
	 */
	@Override
	public synchronized void synchronizeReinforcements() {
		// Removes every entry whose signature no longer validates against the project. Then any
		// compiled reinforcement or reinforcement group without an entry is added as disabled.
		for (Entry<ReinforcementSignature, Boolean> enabledReinforcement: enabledReinforcements.entrySet().toArray(new Entry[enabledReinforcements.size()])) {
			if (!enabledReinforcement.getKey().isSignatureValid(project)) {
				enabledReinforcements.remove(enabledReinforcement.getKey());
				project.setAsModified(this, null);
			}
		}
		for (CompiledReinforcement compiledReinforcement: project.getCompiledReinforcements()) {
			ReinforcementSignature signature = compiledReinforcement.getSignature();
			if (!enabledReinforcements.containsKey(signature)) {
				enabledReinforcements.put(signature, Boolean.FALSE);
				project.setAsModified(this, null);
			}
		}
		for (ReinforcementGroup reinforcementGroup: project.getReinforcements().stream().map(Reinforcement::getGroups).flatMap(Sequence::stream).distinct().toArray(ReinforcementGroup[]::new)) {
			ReinforcementSignature signature = reinforcementGroup.getSignature();
			if (!enabledReinforcements.containsKey(signature)) {
				enabledReinforcements.put(signature, Boolean.FALSE);
				project.setAsModified(this, null);
			}
		}
		System.out.println("StandardStage.synchronizeReinforcements()");
		// A shear profile is dropped when its signature is no longer valid or its nail no longer
		// computes shear with the wizard. The validity check comes first, so getNail is only asked
		// about signatures that still validate.
		for (Entry<ReinforcementSignature, NailShearProfile> nailShearProfile: nailShearProfiles.entrySet().toArray(new Entry[nailShearProfiles.size()])) {
			if (!nailShearProfile.getKey().isSignatureValid(project) || !getNail(nailShearProfile.getKey()).getCalculationRule().isShearCalculatedWithWizard()) {
				nailShearProfiles.remove(nailShearProfile.getKey());
				project.setAsModified(this, null);
			}
		}
		// Every wizard nail without a profile gets a fresh one, so afterwards the profiles match
		// exactly the wizard nails of the project.
		for (CompiledNail compiledNail: project.getCompiledReinforcements(CompiledNail.class)) {
			if (compiledNail.getCalculationRule().isShearCalculatedWithWizard()) {
				ReinforcementSignature signature = compiledNail.getSignature();
				if (!nailShearProfiles.containsKey(signature)) {
					nailShearProfiles.put(signature, new StandardNailShearProfile(this, signature));
					project.setAsModified(this, null);
				}
			}
		}
		// Situations reconcile their own reinforcement data after the stage has finished.
		for (Situation situation: situations) {
			situation.synchronizeReinforcements();
		}
	}
	
	/**
	 * Gets the nail, based on its reinforcement signature.
	 */
	private CompiledNail getNail(ReinforcementSignature reinforcementSignature) {
		// The cast inside map runs only on the first reinforcement whose signature matches. If
		// that reinforcement is not a CompiledNail, the ClassCastException is caught and null is
		// returned, and no match also gives null.
		try {
			return project.getCompiledReinforcements().stream().
					filter(reinforcement -> reinforcement.getSignature().equals(reinforcementSignature)).map(reinforcement -> ((CompiledNail)reinforcement)).
					findFirst().orElse(null);
		} catch (Exception ignore) {
			return null;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public synchronized void synchronizeShear() {
		// Each profile refreshes its own shear data, and the stage keeps nothing else for this
		// call.
		for (NailShearProfile nailShearProfile: nailShearProfiles.values()) {
			nailShearProfile.synchronizeShear();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Stage cloneStage() {
		// Unlike the copy constructor, this clones the situations too and copies map entries
		// directly, including keys the project no longer has. It also clones the existing nail
		// shear profiles instead of making fresh ones. StageUtils.getNextValidName derives the new
		// name from this one.
		StandardStage stage = new StandardStage(project, StageUtils.getNextValidName(name));
		// The new stage comes from the default constructor, so its maps already hold project
		// defaults, and the loops below overwrite them with this stage's values.
		stage.situations.addAll(situations, situation -> situation.cloneSituation(stage, true));
		stage.hydraulicConditionType = this.hydraulicConditionType;
		stage.groundwaterPoints.addAll(groundwaterPoints, groundwaterPoint -> groundwaterPoint.cloneGroundwaterPoint(stage));
		stage.groundwaterBottomDefined = this.groundwaterBottomDefined;
		stage.groundwaterBottomPoints.addAll(groundwaterBottomPoints, groundwaterBottomPoint -> groundwaterBottomPoint.cloneGroundwaterBottomPoint(stage));
		stage.externalGroundwaterManuallyDefined = this.externalGroundwaterManuallyDefined;
		stage.externalGroundwaterPoints.addAll(externalGroundwaterPoints, externalGroundwaterPoint -> externalGroundwaterPoint.cloneExternalGroundwaterPoint(stage));
		// Same node lookup as in the copy constructor: nodes are copied first, then each triangle
		// is rebuilt from the copies of its three nodes.
		Map<MeshNode, MeshNode> meshNodesLookupTable = new HashMap<>();
		for (MeshNode meshNode: meshNodes) {
			MeshNode newMeshNode = new StandardMeshNode(stage, meshNode.getX(), meshNode.getY(), meshNode.getPressure(), meshNode.getPotential());
			meshNodesLookupTable.put(meshNode, newMeshNode);
			stage.meshNodes.add(newMeshNode);
		}
		stage.meshTriangles.addAll(meshTriangles, meshTriangle -> new StandardMeshTriangle(stage, meshNodesLookupTable.get(meshTriangle.getNode1()), meshNodesLookupTable.get(meshTriangle.getNode2()), meshNodesLookupTable.get(meshTriangle.getNode3())));
		stage.ruValueByLayer = this.ruValueByLayer;
		for (Entry<ReadOnlySoilLayer, Double> ruValue: ruValues.entrySet()) {
			stage.ruValues.put(ruValue.getKey(), ruValue.getValue());
		}
		stage.qMultiplicatorEnabled = this.qMultiplicatorEnabled;
		for (Entry<LoadSignature, Double> qMultiplicator: qMultiplicators.entrySet()) {
			stage.qMultiplicators.put(qMultiplicator.getKey(), qMultiplicator.getValue());
		}
		stage.calculationSubdivisionCount = this.calculationSubdivisionCount;
		// The clone starts with no current situation even though it holds cloned situations.
		stage.currentSituation = null;
		for (Entry<ReadOnlyPolygon, Boolean> enabledPolygon: enabledPolygons.entrySet()) {
			stage.enabledPolygons.put(enabledPolygon.getKey(), enabledPolygon.getValue());
		}
		for (Entry<ReadOnlyWall, Boolean> enabledWall: enabledWalls.entrySet()) {
			stage.enabledWalls.put(enabledWall.getKey(), enabledWall.getValue());
		}
		for (Entry<LoadSignature, Boolean> enabledLoad: enabledLoads.entrySet()) {
			stage.enabledLoads.put(enabledLoad.getKey(), enabledLoad.getValue());
		}
		for (Entry<ReinforcementSignature, Boolean> enabledReinforcement: enabledReinforcements.entrySet()) {
			stage.enabledReinforcements.put(enabledReinforcement.getKey(), enabledReinforcement.getValue());
		}
		for (Entry<ReadOnlyPolygon, SoilLayer> affectedSoilLayer: affectedSoilLayers.entrySet()) {
			stage.affectedSoilLayers.put(affectedSoilLayer.getKey(), affectedSoilLayer.getValue());
		}
		stage.comments.addAll(comments, comment -> comment.cloneComment(stage));
		stage.isovalueVisible = isovalueVisible;
		stage.gradientMode = gradientMode;
		stage.isovalueMin = isovalueMin;
		stage.isovalueMax = isovalueMax;
		stage.interstitialPressureMeshIsovalueType = interstitialPressureMeshIsovalueType;
		stage.waterproofScreens.addAll(waterproofScreens, waterproofScreen -> waterproofScreen.cloneWaterproofScreen(stage));
		stage.meshFineness = this.meshFineness;
		stage.nailShearCalculationType = this.nailShearCalculationType;
		stage.limitConditionsVisible = this.limitConditionsVisible;
		// Each definition is cloned and stored under its own soil layer, replacing the default the
		// constructor created for that layer.
		for (NailSoilInteractionSoilLayerDefinition nailSoilInteractionSoilLayerDefinition: nailSoilInteractionSoilLayerDefinitions.values()) {
			stage.nailSoilInteractionSoilLayerDefinitions.put(nailSoilInteractionSoilLayerDefinition.getSoilLayer(), nailSoilInteractionSoilLayerDefinition.cloneNailSoilInteractionSoilLayerDefinition(stage));
		}
		stage.selectedSafetyFactorSet = this.selectedSafetyFactorSet;
		// Each profile is keyed by its own reinforcement signature and cloned with the new stage
		// as owner.
		for (NailShearProfile nailShearProfile: nailShearProfiles.values()) {
			stage.nailShearProfiles.put(nailShearProfile.getReinforcementSignature(), nailShearProfile.cloneNailShearProfile(stage));
		}
		stage.flowSpeedVectorsVisible = this.flowSpeedVectorsVisible;
		stage.maxFlowSpeedVectorLength = this.maxFlowSpeedVectorLength;
		stage.interstitialPressureProfiles.addAll(interstitialPressureProfiles, interstitialPressureProfile -> interstitialPressureProfile.cloneInterstitialPressureProfile(stage));
		stage.earthPressureWizard = this.earthPressureWizard;
		stage.n = this.n;
		stage.pointA = this.pointA;
		stage.pointB = this.pointB;
		stage.earthPressureType = this.earthPressureType;
		stage.diagramType = this.diagramType;
		stage.frictionAngleCoefficient = this.frictionAngleCoefficient;
		// The array is cloned so the two stages do not share it. The Segment objects in it are
		// shared.
		stage.envelopeSegments = this.envelopeSegments.clone();
		// the distributed loads made by the earth pressure wizard stay with the original stage (the wizard deletes them on a new run)
		return stage;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public IsovalueZoneMap getIsovalueZoneMap() { return isovalueZoneMap; }

	/**
	 * {@inheritDoc}
	 */
	@Override
	public GraphicalBounds getGraphicalBounds(PaintInfo paintInfo) { return (currentSituation != null ? currentSituation.getGraphicalBounds(paintInfo) : new DefaultGraphicalBounds(true)); }
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public SelectionBounds getSelectionBounds(PaintInfo paintInfo) { return new NullSelectionBounds(); }
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getPaintName() { return ""; }
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Comment getComment(int row) { return comments.get(row); }
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Sequence<Comment> getComments() { return comments.cloneSequence(); }
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Sequence<? extends ReadOnlyComment> getCommentsAsOriginalList() { return comments; }
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getCommentCount() { return comments.size(); }
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void addComment(Comment comment) { addComment(comment, comments.size()); }
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void addComment(Comment comment, int row) {
		// A null comment is rejected. The comment goes in at the row and the project is notified
		// with this stage as source.
		if (comment == null) { throw new IllegalArgumentException("Comment must be not null"); }
		comments.add(row, comment);
		project.setAsModified(this, null);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void removeComment(int row) {
		// An out-of-range row throws from the list before the project is notified.
		comments.remove(row);
		project.setAsModified(this, null);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void removeComment(Comment comment) {
		if (comment == null) { throw new IllegalArgumentException("Comment must be not null"); }
		// Only an actual removal notifies.
		if (comments.remove(comment)) { project.setAsModified(this, null); }
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void removeComments() {
		// Notifies only if there were comments to clear.
		if (!comments.isEmpty()) { project.setAsModified(this, null); }
		comments.clear();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Point2D getAnchorForComments() { return project.getAnchorForComments(); }
	
	/**
	 * Null until compileIsovalue runs over a compatible, non-empty mesh, and set back to null by
	 * every clearing method and every stopped or failed compilation.
	 */
	public GradientManager getGradientManager() { return gradientManager; }
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Sequence<IsovalueTriangle> getIsovalueTriangles() { synchronized(isovalueTriangles) { return isovalueTriangles.cloneSequence(); } }
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Sequence<IsovalueTriangle> getIsovalueTrianglesAsOriginalList() { return isovalueTriangles; }
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Sequence<Line2D> getGroundwaterLinesAsOriginalList() { return groundwaterLines; }
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isIsovalueVisible() { return isovalueVisible; }
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setIsovalueVisible(boolean isovalueVisible) {
		// Display-only settings like this one notify with a null source, unlike the model
		// settings, which pass this stage.
		if (this.isovalueVisible != isovalueVisible) { project.setAsModified(null, null); }
		this.isovalueVisible = isovalueVisible;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isGradientMode() { return gradientMode; }
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setGradientMode(boolean gradientMode) {
		// Only a real change of the mode notifies the project, with a null source.
		if (this.gradientMode != gradientMode) { project.setAsModified(null, null); }
		this.gradientMode = gradientMode;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public double getIsovalueMin() { return isovalueMin; }
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setIsovalueMin(double isovalueMin) {
		// Changing the bounds does not rebuild the color managers. The new range takes effect at
		// the next compileIsovalue.
		if (this.isovalueMin != isovalueMin) { project.setAsModified(null, null); }
		this.isovalueMin = isovalueMin;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public double getIsovalueMax() { return isovalueMax; }
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setIsovalueMax(double isovalueMax) {
		// Like the minimum, the maximum only reaches the color managers when compileIsovalue runs
		// again.
		if (this.isovalueMax != isovalueMax) { project.setAsModified(null, null); }
		this.isovalueMax = isovalueMax;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public InterstitialPressureMeshIsovalueType getInterstitialPressureMeshIsovalueType() { return interstitialPressureMeshIsovalueType; }
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setInterstitialPressureMeshIsovalueType(InterstitialPressureMeshIsovalueType interstitialPressureMeshIsovalueType) {
		// The new isovalue type decides which node value compileIsovalue reads for each triangle
		// corner, so it too applies only after recompiling.
		if (this.interstitialPressureMeshIsovalueType != interstitialPressureMeshIsovalueType) { project.setAsModified(null, null); }
		this.interstitialPressureMeshIsovalueType = interstitialPressureMeshIsovalueType;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isCompatibleWithIsovalue() { return (hydraulicConditionType == HydraulicConditionType.INTERSTITIAL_PRESSURES_MESH || hydraulicConditionType == HydraulicConditionType.CALCULATED_INTERSTITIAL_PRESSURE_MESH); }
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public ProgressMonitor compileIsovalue(ProgressMonitor progressMonitor, Whiteboard whiteboard) {
		// Marks the run started before taking the lock. The final setFinished is reached on
		// success and after a caught error, while each early return after a stop request hands
		// back the monitor without calling setFinished.
		progressMonitor.setStarted();
		// The lock is held for the whole build. getIsovalueTriangles, which copies under the same
		// lock, and the clearing methods therefore wait for a running compilation.
		synchronized (isovalueTriangles) {
			try {
				// Previous results are discarded first, so an incompatible hydraulic type or an
				// empty mesh ends with empty outputs.
				isovalueTriangles.clear();
				isovalueZoneMap = new IsovalueZoneMap();
				gradientManager = null;
				rainbowManager = null;
				groundwaterLines.clear();
				// Isovalues are built only for the two mesh-based hydraulic condition types and
				// only when at least one triangle exists.
				if (isCompatibleWithIsovalue() && meshTriangles.size() >= 1) {
					progressMonitor.setPercentage(1);
					// Every stop check resets all outputs to empty before returning, so a
					// cancelled run never leaves partly built zones or lines behind.
					if (progressMonitor.isStopped()) {
						isovalueTriangles.clear();
						isovalueZoneMap = new IsovalueZoneMap();
						gradientManager = null;
						rainbowManager = null;
						groundwaterLines.clear();
						return progressMonitor;
					}
					// Progress is written to the whiteboard at most once every 2500 ms, and
					// saidAnything records whether a closing message is needed.
					long lastReportTime = System.currentTimeMillis();
					int lastReportedIndex = 0;
					boolean saidAnything = false;
					if (progressMonitor.isStopped()) {
						isovalueTriangles.clear();
						isovalueZoneMap = new IsovalueZoneMap();
						gradientManager = null;
						rainbowManager = null;
						groundwaterLines.clear();
						return progressMonitor;
					}
					progressMonitor.setPercentage(3);
					for (int i = 0; i < meshTriangles.size(); i++) {
						if (progressMonitor.isStopped()) {
							isovalueTriangles.clear();
							isovalueZoneMap = new IsovalueZoneMap();
							gradientManager = null;
							rainbowManager = null;
							groundwaterLines.clear();
							return progressMonitor;
						}
						long currentTime = System.currentTimeMillis();
						if ((currentTime - lastReportTime) >= 2500) {
							// The rate is the number of triangles handled since the last report
							// divided by the seconds elapsed. For example, 500 triangles in 2.5 s
							// gives 200 triangles per second.
							double trianglesPerSecond = (i - lastReportedIndex) / ((currentTime - lastReportTime) / 1000.0);
							whiteboard.addContent(new Text(Resource.getLabel("traitement_triangle", new String[] { "%i", (i+1)+"", "%t", meshTriangles.size()+"" })+" ("+((int)trianglesPerSecond)+" "+Resource.getLabel("triangles_s")+")...", Styles.NORMAL_STYLE));
							saidAnything = true;
							lastReportTime = System.currentTimeMillis();
							lastReportedIndex = i;
						}
						MeshTriangle meshTriangle = meshTriangles.get(i);
						// Each mesh triangle becomes an IsovalueTriangle holding its three corner
						// points and the value the selected isovalue type reads from each node.
						ImmutablePoint meshTriangleNode1 = new ImmutablePoint(meshTriangle.getNode1().getPoint2D());
						ImmutablePoint meshTriangleNode2 = new ImmutablePoint(meshTriangle.getNode2().getPoint2D());
						ImmutablePoint meshTriangleNode3 = new ImmutablePoint(meshTriangle.getNode3().getPoint2D());
						double meshTriangleNode1Value = interstitialPressureMeshIsovalueType.getValue(meshTriangle.getNode1());
						double meshTriangleNode2Value = interstitialPressureMeshIsovalueType.getValue(meshTriangle.getNode2());
						double meshTriangleNode3Value = interstitialPressureMeshIsovalueType.getValue(meshTriangle.getNode3());
						isovalueTriangles.add(new IsovalueTriangle(meshTriangleNode1, meshTriangleNode2, meshTriangleNode3, meshTriangleNode1Value, meshTriangleNode2Value, meshTriangleNode3Value, this));
						// The first phase moves progress from 3 to 18 percent. For example,
						// triangle 50 of 100 reports 3 + 15 × 0.5 = 10.5.
						progressMonitor.setPercentage(3 + 15.0 * i / meshTriangles.size());
					}
					if (saidAnything) {
						whiteboard.addContent(new Text(Resource.getLabel("traitement_triangles_termine", new String[] { "%t", meshTriangles.size()+"" }), Styles.NORMAL_STYLE));
					}
					if (progressMonitor.isStopped()) {
						isovalueTriangles.clear();
						isovalueZoneMap = new IsovalueZoneMap();
						gradientManager = null;
						rainbowManager = null;
						groundwaterLines.clear();
						return progressMonitor;
					}
					try {
						// The upper bound is min + (max − min) / 1.001, just below max. For
						// example, 0 and 100 give about 99.9. If building the manager throws, a
						// fixed range of −2 to −1 is used instead.
						gradientManager = new GradientManager(Tools.reverseArray(GRADIENT_COLORS2), isovalueMin, isovalueMin+((isovalueMax - isovalueMin) / 1.001));
					} catch (Exception e) {
						gradientManager = new GradientManager(Tools.reverseArray(GRADIENT_COLORS2), -2, -1);
					}
					// The reversed array is used both to build the rainbow manager and to pick
					// colors below. rainbowColors[k] is therefore the color paired with
					// rainbowLevels[k], taken from the same manager.
					Color[] rainbowColors = Tools.reverseArray(RAINBOW_COLORS2);
					try {
						rainbowManager = new RainbowManager(rainbowColors, isovalueMin, isovalueMin+((isovalueMax - isovalueMin) / 1.001));
					} catch (Exception e) {
						rainbowManager = new RainbowManager(rainbowColors, -2, -1);
					}
					if (progressMonitor.isStopped()) {
						isovalueTriangles.clear();
						isovalueZoneMap = new IsovalueZoneMap();
						gradientManager = null;
						rainbowManager = null;
						groundwaterLines.clear();
						return progressMonitor;
					}
					// Walks each triangle's outline 1→2→3→1 and collects, in walking order, the
					// corner points and the points where each edge crosses a rainbow level. The
					// later zone extraction relies on that order.
					double[] rainbowLevels = rainbowManager.getLevels();
					for (int i = 0; i < isovalueTriangles.size(); i++) {
						IsovalueTriangle isovalueTriangle = isovalueTriangles.get(i);
						List2<AbstractIsovaluePoint> sortedAvailablePoints = new SmartList<>();
						// A corner point carries the rainbow color of its value together with the
						// value itself.
						sortedAvailablePoints.add(new IsovalueCornerPoint(isovalueTriangle.getPoint1(), new ValuedColor(rainbowManager.getColorForValue(isovalueTriangle.getValue1()), isovalueTriangle.getValue1())));
						double min, max;
						int s1StartIndex = 0;
						int s1StopIndex = rainbowColors.length - 1;
						boolean s1Inverted;
						// For edge 1-2, min and max are the edge's smaller and larger values. The
						// edge counts as inverted when value1 is not below value2, and then its
						// crossings are added in falling order so the walk still runs from point1
						// to point2.
						if (isovalueTriangle.getValue1() < isovalueTriangle.getValue2()) {
							min = isovalueTriangle.getValue1();
							max = isovalueTriangle.getValue2();
							s1Inverted = false;
						} else {
							min = isovalueTriangle.getValue2();
							max = isovalueTriangle.getValue1();
							s1Inverted = true;
						}
						// The start index ends one past the last level at or below min, and the
						// stop index one before the first level at or above max. With levels [0,
						// 10, 20, 30], min 5 and max 25, the start is 1 and the stop is 2, so the
						// edge crosses levels 10 and 20.
						for (int k = 0; k < rainbowColors.length; k++) {
							if (rainbowLevels[k] <= min) { s1StartIndex = k + 1; }
							if (rainbowLevels[k] >= max) {
								s1StopIndex = k - 1;
								break;
							}
						}
						if (s1Inverted) {
							for (int k = s1StopIndex; k >= s1StartIndex; k--) {
								try {
									// getPointWithValue always gets the low-value end first. The
									// first color is the band the walk leaves: k above and k−1
									// below on an inverted edge. A crossing that cannot be built,
									// for instance k = 0 with no band below, is skipped by the
									// catch.
									sortedAvailablePoints.add(new IsovaluePoint(IsovaluePoint.getPointWithValue(rainbowLevels[k], isovalueTriangle.getPoint2(), isovalueTriangle.getPoint1(), min, max), new ValuedColor(rainbowColors[k], rainbowLevels[k]), new ValuedColor(rainbowColors[k - 1], rainbowLevels[k - 1])));
								} catch (Exception e) {
									// point skipped
								}
							}
						} else {
							for (int k = s1StartIndex; k <= s1StopIndex; k++) {
								try {
									// On an edge walked upward, the first color is the lower band
									// k−1 and the second the band k the walk enters.
									sortedAvailablePoints.add(new IsovaluePoint(IsovaluePoint.getPointWithValue(rainbowLevels[k], isovalueTriangle.getPoint1(), isovalueTriangle.getPoint2(), min, max), new ValuedColor(rainbowColors[k - 1], rainbowLevels[k - 1]), new ValuedColor(rainbowColors[k], rainbowLevels[k])));
								} catch (Exception e) {
									// point skipped
								}
							}
						}
						// Point 2 closes edge 1-2 and opens edge 2-3, which repeats the same min,
						// max and index search on values 2 and 3.
						sortedAvailablePoints.add(new IsovalueCornerPoint(isovalueTriangle.getPoint2(), new ValuedColor(rainbowManager.getColorForValue(isovalueTriangle.getValue2()), isovalueTriangle.getValue2())));
						int s2StartIndex = 0;
						int s2StopIndex = rainbowColors.length - 1;
						boolean s2Inverted;
						if (isovalueTriangle.getValue2() < isovalueTriangle.getValue3()) {
							min = isovalueTriangle.getValue2();
							max = isovalueTriangle.getValue3();
							s2Inverted = false;
						} else {
							min = isovalueTriangle.getValue3();
							max = isovalueTriangle.getValue2();
							s2Inverted = true;
						}
						for (int k = 0; k < rainbowColors.length; k++) {
							if (rainbowLevels[k] <= min) { s2StartIndex = k + 1; }
							if (rainbowLevels[k] >= max) {
								s2StopIndex = k - 1;
								break;
							}
						}
						if (s2Inverted) {
							for (int k = s2StopIndex; k >= s2StartIndex; k--) {
								try {
									sortedAvailablePoints.add(new IsovaluePoint(IsovaluePoint.getPointWithValue(rainbowLevels[k], isovalueTriangle.getPoint3(), isovalueTriangle.getPoint2(), min, max), new ValuedColor(rainbowColors[k], rainbowLevels[k]), new ValuedColor(rainbowColors[k - 1], rainbowLevels[k - 1])));
								} catch (Exception e) {
									// point skipped
								}
							}
						} else {
							for (int k = s2StartIndex; k <= s2StopIndex; k++) {
								try {
									sortedAvailablePoints.add(new IsovaluePoint(IsovaluePoint.getPointWithValue(rainbowLevels[k], isovalueTriangle.getPoint2(), isovalueTriangle.getPoint3(), min, max), new ValuedColor(rainbowColors[k - 1], rainbowLevels[k - 1]), new ValuedColor(rainbowColors[k], rainbowLevels[k])));
								} catch (Exception e) {
									// point skipped
								}
							}
						}
						sortedAvailablePoints.add(new IsovalueCornerPoint(isovalueTriangle.getPoint3(), new ValuedColor(rainbowManager.getColorForValue(isovalueTriangle.getValue3()), isovalueTriangle.getValue3())));
						int s3StartIndex = 0;
						int s3StopIndex = rainbowColors.length - 1;
						boolean s3Inverted;
						// For edge 3-1 the walk runs from point3 to point1. It is upward when
						// value3 is below value1, and otherwise its crossings are added from the
						// highest level down.
						if (isovalueTriangle.getValue3() < isovalueTriangle.getValue1()) {
							min = isovalueTriangle.getValue3();
							max = isovalueTriangle.getValue1();
							s3Inverted = false;
						} else {
							min = isovalueTriangle.getValue1();
							max = isovalueTriangle.getValue3();
							s3Inverted = true;
						}
						for (int k = 0; k < rainbowColors.length; k++) {
							if (rainbowLevels[k] <= min) { s3StartIndex = k + 1; }
							if (rainbowLevels[k] >= max) {
								s3StopIndex = k - 1;
								break;
							}
						}
						if (s3Inverted) {
							for (int k = s3StopIndex; k >= s3StartIndex; k--) {
								try {
									sortedAvailablePoints.add(new IsovaluePoint(IsovaluePoint.getPointWithValue(rainbowLevels[k], isovalueTriangle.getPoint1(), isovalueTriangle.getPoint3(), min, max), new ValuedColor(rainbowColors[k], rainbowLevels[k]), new ValuedColor(rainbowColors[k - 1], rainbowLevels[k - 1])));
								} catch (Exception e) {
									// point skipped
								}
							}
						} else {
							for (int k = s3StartIndex; k <= s3StopIndex; k++) {
								try {
									sortedAvailablePoints.add(new IsovaluePoint(IsovaluePoint.getPointWithValue(rainbowLevels[k], isovalueTriangle.getPoint3(), isovalueTriangle.getPoint1(), min, max), new ValuedColor(rainbowColors[k - 1], rainbowLevels[k - 1]), new ValuedColor(rainbowColors[k], rainbowLevels[k])));
								} catch (Exception e) {
									// point skipped
								}
							}
						}
						if (progressMonitor.isStopped()) {
							isovalueTriangles.clear();
							isovalueZoneMap = new IsovalueZoneMap();
							gradientManager = null;
							rainbowManager = null;
							groundwaterLines.clear();
							return progressMonitor;
						}
						// Zone extraction: take the next color of the first unread point, gather
						// every unread point carrying that color, mark them read and store them as
						// one subzone in outline order. The loop ends after a pass that gathers
						// nothing.
						ValuedColor currentColor = null;
						List2<AbstractIsovaluePoint> currentColorPoints = new SmartList<>();
						do {
							currentColorPoints.clear();
							if (currentColor == null) {
								for (AbstractIsovaluePoint point: sortedAvailablePoints) {
									if (!point.isReaden()) {
										currentColor = point.getNextColor();
										break;
									}
								}
							}
							if (currentColor != null) {
								for (AbstractIsovaluePoint point: sortedAvailablePoints) {
									if (point.isReaden()) { continue; }
									// Colors are matched by RGB alone through the private equals
									// helper, so the numeric level stored in a ValuedColor does
									// not affect grouping.
									if (point instanceof IsovalueCornerPoint && equals(((IsovalueCornerPoint)point).getColor(), currentColor)) {
										currentColorPoints.add(point);
									} else if (point instanceof IsovaluePoint && (equals(((IsovaluePoint)point).getColor1(), currentColor) || equals(((IsovaluePoint)point).getColor2(), currentColor))) {
										currentColorPoints.add(point);
									}
								}
							}
							if (!currentColorPoints.isEmpty()) {
								for (AbstractIsovaluePoint point: currentColorPoints) {
									point.setReaden();
								}
								// Fewer than three points cannot form a polygon. Such a group is
								// logged and dropped, but its points stay marked read.
								if (currentColorPoints.size() >= 3) {
									isovalueZoneMap.add(new IsovalueSubzone(currentColor, currentColorPoints.toArray(new Point2D[currentColorPoints.size()])));
								} else {
									Common.getLogger().warn("An isovalue zone is added with only "+currentColorPoints.size()+" points");
								}
								currentColor = null;
							}
							if (progressMonitor.isStopped()) {
								isovalueTriangles.clear();
								isovalueZoneMap = new IsovalueZoneMap();
								gradientManager = null;
								rainbowManager = null;
								groundwaterLines.clear();
								return progressMonitor;
							}
						} while (!currentColorPoints.isEmpty());
						// The second phase moves progress from 18 to 100 percent over the isovalue
						// triangles.
						progressMonitor.setPercentage(18 + 82.0 * i / isovalueTriangles.size());
					}
					// The groundwater line is traced where pressure crosses 0.1. On each edge
					// whose end pressures lie on opposite sides of it, a point is placed by
					// weighting each node with the other node's absolute pressure. For example,
					// pressures −1 and 3 give weights 3 and 1, which puts the point nearer the
					// first node.
					double groundwaterNullPressureValue = 0.1;
					for (MeshTriangle meshTriangle: meshTriangles) {
						Point2D side12Point = null;
						if ((meshTriangle.getNode1().getPressure() < groundwaterNullPressureValue && meshTriangle.getNode2().getPressure() > groundwaterNullPressureValue) || (meshTriangle.getNode1().getPressure() > groundwaterNullPressureValue && meshTriangle.getNode2().getPressure() < groundwaterNullPressureValue)) {
							side12Point = Tools.getBarycenter(meshTriangle.getNode1().getLocation(), Math.abs(meshTriangle.getNode2().getPressure()), meshTriangle.getNode2().getLocation(), Math.abs(meshTriangle.getNode1().getPressure()));
						}
						Point2D side23Point = null;
						if ((meshTriangle.getNode2().getPressure() < groundwaterNullPressureValue && meshTriangle.getNode3().getPressure() > groundwaterNullPressureValue) || (meshTriangle.getNode2().getPressure() > groundwaterNullPressureValue && meshTriangle.getNode3().getPressure() < groundwaterNullPressureValue)) {
							side23Point = Tools.getBarycenter(meshTriangle.getNode2().getLocation(), Math.abs(meshTriangle.getNode3().getPressure()), meshTriangle.getNode3().getLocation(), Math.abs(meshTriangle.getNode2().getPressure()));
						}
						Point2D side31Point = null;
						if ((meshTriangle.getNode3().getPressure() < groundwaterNullPressureValue && meshTriangle.getNode1().getPressure() > groundwaterNullPressureValue) || (meshTriangle.getNode3().getPressure() > groundwaterNullPressureValue && meshTriangle.getNode1().getPressure() < groundwaterNullPressureValue)) {
							side31Point = Tools.getBarycenter(meshTriangle.getNode3().getLocation(), Math.abs(meshTriangle.getNode1().getPressure()), meshTriangle.getNode1().getLocation(), Math.abs(meshTriangle.getNode3().getPressure()));
						}
						// With no crossing, an edge lies on the line only if both its ends equal
						// 0.1 exactly. Two crossings give the segment between them, and a single
						// crossing joins the opposite node when that node is exactly 0.1. Any
						// other combination is logged with the triangle's 1-based position.
						if (side12Point == null && side23Point == null && side31Point == null) {
							if (meshTriangle.getNode1().getPressure() == groundwaterNullPressureValue && meshTriangle.getNode2().getPressure() == groundwaterNullPressureValue) {
								groundwaterLines.add(new Line2D.Double(meshTriangle.getNode1().getLocation(), meshTriangle.getNode2().getLocation()));
							} else if (meshTriangle.getNode2().getPressure() == groundwaterNullPressureValue && meshTriangle.getNode3().getPressure() == groundwaterNullPressureValue) {
								groundwaterLines.add(new Line2D.Double(meshTriangle.getNode2().getLocation(), meshTriangle.getNode3().getLocation()));
							} else if (meshTriangle.getNode3().getPressure() == groundwaterNullPressureValue && meshTriangle.getNode1().getPressure() == groundwaterNullPressureValue) {
								groundwaterLines.add(new Line2D.Double(meshTriangle.getNode3().getLocation(), meshTriangle.getNode1().getLocation()));
							}
						} else if (side12Point != null && side23Point != null && side31Point == null) {
							groundwaterLines.add(new Line2D.Double(side12Point, side23Point));
						} else if (side12Point == null && side23Point != null && side31Point != null) {
							groundwaterLines.add(new Line2D.Double(side23Point, side31Point));
						} else if (side12Point != null && side23Point == null && side31Point != null) {
							groundwaterLines.add(new Line2D.Double(side31Point, side12Point));
						} else if (side12Point != null && side23Point == null && side31Point == null && meshTriangle.getNode3().getPressure() == groundwaterNullPressureValue) {
							groundwaterLines.add(new Line2D.Double(side12Point, meshTriangle.getNode3().getLocation()));
						} else if (side12Point == null && side23Point != null && side31Point == null && meshTriangle.getNode1().getPressure() == groundwaterNullPressureValue) {
							groundwaterLines.add(new Line2D.Double(side23Point, meshTriangle.getNode1().getLocation()));
						} else if (side12Point == null && side23Point == null && side31Point != null && meshTriangle.getNode2().getPressure() == groundwaterNullPressureValue) {
							groundwaterLines.add(new Line2D.Double(side31Point, meshTriangle.getNode2().getLocation()));
						} else {
							Common.getLogger().warn("invalid combination of null points for groundwater in mesh triangle "+(meshTriangles.indexOf2(meshTriangle)+1));
						}
					}
				}
			} catch (Exception error) {
				isovalueTriangles.clear();
				isovalueZoneMap = new IsovalueZoneMap();
				isovalueZoneMap.setEmptyButCalculated(true);
				gradientManager = null;
				rainbowManager = null;
				groundwaterLines.clear();
				Common.getLogger().warn(error.toString()+" "+Tools.getStringifiedThrowableTrace(error, 0, 8));
			}
		}
		// setFinished returns the monitor, which is handed back to the caller.
		return progressMonitor.setFinished();
	}
	
	/**
	 * Returns true if both valued colors have the same RGB value.
	 */
	private static boolean equals(ValuedColor vc1, ValuedColor vc2) { return (vc1.getRGB() == vc2.getRGB()); }

	/**
	 * {@inheritDoc}
	 */
	@Override
	public WaterproofScreen getWaterproofScreen(int row) { return waterproofScreens.get(row); }
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Sequence<WaterproofScreen> getWaterproofScreens() { return waterproofScreens.cloneSequence(); }
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getWaterproofScreenCount() { return waterproofScreens.size(); }
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void addWaterproofScreen(WaterproofScreen waterproofScreen) { addWaterproofScreen(waterproofScreen, waterproofScreens.size()); }
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void addWaterproofScreen(WaterproofScreen waterproofScreen, int row) {
		// A null screen is rejected. The screen goes in at the row and the project is notified
		// with this stage as source.
		if (waterproofScreen == null) { throw new IllegalArgumentException("Waterproof screen must be not null"); }
		waterproofScreens.add(row, waterproofScreen);
		project.setAsModified(this, null);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void removeWaterproofScreen(int row) {
		// An out-of-range row throws before the project is notified.
		waterproofScreens.remove(row);
		project.setAsModified(this, null);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void removeWaterproofScreen(WaterproofScreen waterproofScreen) {
		if (waterproofScreen == null) { throw new IllegalArgumentException("Waterproof screen must be not null"); }
		// Only a screen actually held by this stage notifies when removed.
		if (waterproofScreens.remove(waterproofScreen)) { project.setAsModified(this, null); }
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void removeWaterproofScreens() {
		// Notifies only if there was a screen to clear.
		if (!waterproofScreens.isEmpty()) { project.setAsModified(this, null); }
		waterproofScreens.clear();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public LimitConditions getLimitConditions() { return limitConditions; }
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setLimitConditions(LimitConditions limitConditions) { this.limitConditions = limitConditions; }
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public MeshFineness getMeshFineness() { return meshFineness; }
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setMeshFineness(MeshFineness meshFineness) {
		// Enum identity comparison. Only a different fineness notifies, and the mesh already built
		// is not touched.
		if (this.meshFineness != meshFineness) { project.setAsModified(this, null); }
		this.meshFineness = meshFineness;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isLimitConditionsVisible() { return limitConditionsVisible; }
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setLimitConditionsVisible(boolean limitConditionsVisible) {
		// Visibility of limit conditions is a display setting and notifies with a null source.
		if (this.limitConditionsVisible != limitConditionsVisible) { project.setAsModified(null, null); }
		this.limitConditionsVisible = limitConditionsVisible;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public NailShearCalculationType getNailShearCalculationType() { return nailShearCalculationType; }
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setNailShearCalculationType(NailShearCalculationType nailShearCalculationType) {
		// Only a different calculation type notifies, with this stage as source.
		if (this.nailShearCalculationType != nailShearCalculationType) { project.setAsModified(this, null); }
		this.nailShearCalculationType = nailShearCalculationType;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public NailSoilInteractionSoilLayerDefinition getNailSoilInteractionSoilLayerDefinitionForSoilLayer(ReadOnlySoilLayer soilLayer)
	{
		// Returns null for a soil layer with no definition. getControls checks for that null
		// before using a definition.
		return nailSoilInteractionSoilLayerDefinitions.get(soilLayer);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public SafetyFactorSet getSelectedSafetyFactorSet() { return selectedSafetyFactorSet; }
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setSelectedSafetyFactorSet(SafetyFactorSet selectedSafetyFactorSet) {
		// Sets are compared by reference, and null is accepted to mean no set selected.
		if (this.selectedSafetyFactorSet != selectedSafetyFactorSet) { project.setAsModified(this, null); }
		this.selectedSafetyFactorSet = selectedSafetyFactorSet;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public NailShearProfile getNailShearProfileForReinforcement(ReinforcementSignature reinforcement) { return nailShearProfiles.get(reinforcement); }
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean clearCalculatedInterstitialPressureMesh() {
		// Clears only a calculated mesh that has content. The project is notified before the nodes
		// and triangles are emptied, and the return value tells whether anything was cleared.
		if (hydraulicConditionType != HydraulicConditionType.CALCULATED_INTERSTITIAL_PRESSURE_MESH) { return false; }
		if (meshNodes.isEmpty() && meshTriangles.isEmpty()) { return false; }
		project.setAsModified(null, null);
		meshNodes.clear();
		meshTriangles.clear();
		return true;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isFlowSpeedVectorsVisible() { return flowSpeedVectorsVisible; }
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setFlowSpeedVectorsVisible(boolean flowSpeedVectorsVisible) {
		// Flow vector visibility is a display setting and notifies with a null source.
		if (this.flowSpeedVectorsVisible != flowSpeedVectorsVisible) { project.setAsModified(null, null); }
		this.flowSpeedVectorsVisible = flowSpeedVectorsVisible;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getMaxFlowSpeedVectorLength() { return maxFlowSpeedVectorLength; }
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setMaxFlowSpeedVectorLength(int maxFlowSpeedVectorLength) {
		// Any int is stored as the maximum vector length, and only a change notifies.
		if (this.maxFlowSpeedVectorLength != maxFlowSpeedVectorLength) { project.setAsModified(null, null); }
		this.maxFlowSpeedVectorLength = maxFlowSpeedVectorLength;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public InterstitialPressureProfile getInterstitialPressureProfile(int row) { return interstitialPressureProfiles.get(row); }
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Sequence<InterstitialPressureProfile> getInterstitialPressureProfiles() { return interstitialPressureProfiles.cloneSequence(); }
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getInterstitialPressureProfileCount() { return interstitialPressureProfiles.size(); }
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void addInterstitialPressureProfile(InterstitialPressureProfile interstitialPressureProfile) { addInterstitialPressureProfile(interstitialPressureProfile, interstitialPressureProfiles.size()); }
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void addInterstitialPressureProfile(InterstitialPressureProfile interstitialPressureProfile, int row) {
		// Notifies through this stage's own setAsModified, which passes the same null source and
		// modification on to the project.
		if (interstitialPressureProfile == null) { throw new IllegalArgumentException("Interstitial pressure profile must be not null"); }
		interstitialPressureProfiles.add(row, interstitialPressureProfile);
		setAsModified(null, null);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void removeInterstitialPressureProfile(int row) {
		// An out-of-range row throws before the project is notified.
		interstitialPressureProfiles.remove(row);
		setAsModified(null, null);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void removeInterstitialPressureProfile(InterstitialPressureProfile interstitialPressureProfile) {
		if (interstitialPressureProfile == null) { throw new IllegalArgumentException("Interstitial pressure profile must be not null"); }
		// Only an actual removal notifies.
		if (interstitialPressureProfiles.remove(interstitialPressureProfile)) { setAsModified(null, null); }
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void removeInterstitialPressureProfiles() {
		// Notifies only if there was a profile to clear.
		if (!interstitialPressureProfiles.isEmpty()) { setAsModified(null, null); }
		interstitialPressureProfiles.clear();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ControlSet getControls(ControlSet controlSet) {
		// Appends controls in a fixed order and returns the same set. For each point list and for
		// the mesh, the children's own controls are added before the stage-level checks that
		// follow them.
		controlSet.addControl(new StageInvalidAutomaticEnvelopeError(this));
		controlSet.addControl(new StageInvalidManualEnvelopeError(this));
		controlSet.addControl(new StageEnvelopeManuallyDefinedWarning(this));
		controlSet.addControl(new StageInvalidEnvelopeSegmentError(this));
		controlSet.addControl(new StagePolygonHoleError(this));
		controlSet.addControl(new StageOrphanPolygonError(this));
		controlSet.addControl(new StageDisabledSubstratumPolygonError(this));
		controlSet.addControl(new StageOrphanSubstratumError(this));
		controlSet.addControl(new StageHydraulicConditionTypeNotAGoodChoiceInformation(this));
		for (GroundwaterPoint groundwaterPoint: groundwaterPoints) {
			groundwaterPoint.getControls(controlSet);
		}
		controlSet.addControl(new StageNotEnoughGroundwaterPointError(this));
		controlSet.addControl(new StageFirstGroundwaterPointNotOnXMinError(this));
		controlSet.addControl(new StageLastGroundwaterPointNotOnXMaxError(this));
		controlSet.addControl(new StageGroundwaterPointNotIncreasingError(this));
		for (GroundwaterBottomPoint groundwaterBottomPoint: groundwaterBottomPoints) {
			groundwaterBottomPoint.getControls(controlSet);
		}
		controlSet.addControl(new StageNotEnoughGroundwaterBottomPointError(this));
		controlSet.addControl(new StageFirstGroundwaterBottomPointNotOnXMinError(this));
		controlSet.addControl(new StageLastGroundwaterBottomPointNotOnXMaxError(this));
		controlSet.addControl(new StageGroundwaterBottomPointNotIncreasingError(this));
		for (ExternalGroundwaterPoint externalGroundwaterPoint: externalGroundwaterPoints) {
			externalGroundwaterPoint.getControls(controlSet);
		}
		controlSet.addControl(new StageNotEnoughExternalGroundwaterPointError(this));
		controlSet.addControl(new StageExternalGroundwaterPointNotIncreasingError(this));
		controlSet.addControl(new StageNonHorizontalExternalGroundwaterError(this));
		for (MeshNode meshNode: meshNodes) {
			meshNode.getControls(controlSet);
		}
		for (MeshTriangle meshTriangle: meshTriangles) {
			meshTriangle.getControls(controlSet);
		}
		controlSet.addControl(new StageNonCalculatedInterstitialPressureMeshError(this));
		for (CompiledLoad compiledLoad: project.getCompiledLoads()) {
			// Compiled loads without a group get their own Q-multiplicator information control.
			// Each distinct load group then gets exactly one, so grouped loads are reported
			// through their group.
			if (compiledLoad.getGroup() == null) { controlSet.addControl(new StageLoadQMultiplicatedInformation(this, compiledLoad.getSignature())); }
		}
		for (LoadGroup loadGroup: project.getLoads().stream().map(Load::getGroups).flatMap(Sequence::stream).distinct().toArray(LoadGroup[]::new)) {
			controlSet.addControl(new StageLoadQMultiplicatedInformation(this, loadGroup.getSignature()));
		}
		controlSet.addControl(new StageReinforcementNotAvailableInLtModeWarning(this));
		controlSet.addControl(new StageNailAlongEnvelopeWarning(this));
		for (SoilLayer soilLayer: project.getSoilLayers()) {
			// Definitions are looked up for the project's current soil layers, and layers without
			// one are skipped.
			NailSoilInteractionSoilLayerDefinition nailSoilInteractionSoilLayerDefinition = nailSoilInteractionSoilLayerDefinitions.get(soilLayer);
			if (nailSoilInteractionSoilLayerDefinition != null) { nailSoilInteractionSoilLayerDefinition.getControls(controlSet); }
		}
		controlSet.addControl(new StageSafetyFactorSetNotSelectedError(this));
		controlSet.addControl(new StageWizardWithoutModelError(this));
		controlSet.addControl(new StageWizardModelIsNotYieldDesignError(this));
		controlSet.addControl(new StageWizardModelIsStudyError(this));
		controlSet.addControl(new StageNullPointAError(this));
		controlSet.addControl(new StageNullPointBError(this));
		controlSet.addControl(new StageNullNError(this));
		// Only nails that have a shear profile in this stage contribute profile controls.
		for (CompiledNail nail: project.getCompiledReinforcements(CompiledNail.class)) {
			NailShearProfile nailShearProfile = nailShearProfiles.get(nail.getSignature());
			if (nailShearProfile != null) {
				nailShearProfile.getControls(controlSet);
			}
		}
		return controlSet;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean shouldResultFilesBeRemovedFor(Situation situation, Modification modification) { return (situation.getStage() == this); }

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean shouldShearValuesBeClearedIn(NailShearProfile nailShearProfile, Modification modification) {
		// Enabling or disabling a reinforcement never clears shear values. Any other modification
		// clears them only in profiles that belong to this stage.
		if (modification instanceof ReinforcementEnabling) { return false; }
		return (nailShearProfile.getStage() == this);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean shouldCalculatedInterstitialPressureMeshBeClearedIn(Stage stage, Modification modification) { return (stage == this); }
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean shouldCombinationsBeClearedIn(Situation situation, Modification modification) { return (situation.getStage() == this); }
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean shouldWallEarthPressureDiagramsBeClearedIn(Situation situation, Modification modification) { return (situation.getStage() == this); }
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public ResultConservationPolicy getResultConservationPolicy() { return new StagePolicy(this); }

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setAsModified(ModificationSource source, Modification modification) { project.setAsModified(source, modification); }

	/**
	 * {@inheritDoc}
	 */
	@Override
	public SmartElement exportToXML(String intendedName) {
		// The element order written here differs from the order the importer reads in. The
		// importer fetches each child kind by name, so that order does not affect loading.
		SmartElement specification = new DefaultSmartElement(intendedName);
		// The "type" attribute lets AutomaticXMLImporter pick this implementation when the element
		// is read back.
		specification.setAttribute2("type", getClass().getSimpleName());
		specification.setAttribute2("name", name);
		specification.setAttribute2("hydraulicConditionType", hydraulicConditionType);
		for (GroundwaterPoint groundwaterPoint: groundwaterPoints) {
			specification.addContent2(groundwaterPoint, "groundwaterPoint");
		}
		specification.setAttribute2("groundwaterBottomDefined", groundwaterBottomDefined);
		for (GroundwaterBottomPoint groundwaterBottomPoint: groundwaterBottomPoints) {
			specification.addContent2(groundwaterBottomPoint, "groundwaterBottomPoint");
		}
		specification.setAttribute2("externalGroundwaterManuallyDefined", externalGroundwaterManuallyDefined);
		for (ExternalGroundwaterPoint externalGroundwaterPoint: externalGroundwaterPoints) {
			specification.addContent2(externalGroundwaterPoint, "externalGroundwaterPoint");
		}
		for (MeshNode meshNode: meshNodes) {
			specification.addContent2(meshNode, "meshNode");
		}
		for (MeshTriangle meshTriangle: meshTriangles) {
			specification.addContent2(meshTriangle, "meshTriangle");
		}
		specification.setAttribute2("ruValueByLayer", ruValueByLayer);
		// Entries are read through AutomaticallySortingList instead of the HashMap's own
		// iteration.
		for (Entry<ReadOnlySoilLayer, Double> ruValue: new AutomaticallySortingList<>(ruValues)) {
			SmartElement ruValueSpec = new DefaultSmartElement("ruValue");
			// "technicalSupport" is a readable note in French for people looking at the file. The
			// importer never reads it.
			ruValueSpec.setAttribute2("technicalSupport", "«"+ruValue.getKey().getName()+"» a une valeur RU de "+ruValue.getValue());
			// The soil layer is written as its index in the project, which the importer resolves
			// with getSoilLayer.
			ruValueSpec.setAttribute2("soilLayer", project.getSoilLayers().indexOf2(ruValue.getKey()));
			ruValueSpec.setAttribute2("ruValue", ruValue.getValue());
			specification.addContent2(ruValueSpec);
		}
		specification.setAttribute2("qMultiplicatorEnabled", qMultiplicatorEnabled);
		for (Entry<LoadSignature, Double> qMultiplicator: new AutomaticallySortingList<>(qMultiplicators)) {
			SmartElement qMultiplicatorSpec = new DefaultSmartElement("qMultiplicator");
			qMultiplicatorSpec.setAttribute2("technicalSupport", "surcharge "+qMultiplicator.getKey().getName()+" est multipliée par "+qMultiplicator.getValue());
			// identify writes the load, family with member, or group attributes, which are the
			// three forms the importer accepts for a Q multiplicator entry.
			qMultiplicator.getKey().identify(qMultiplicatorSpec);
			qMultiplicatorSpec.setAttribute2("qMultiplicator", qMultiplicator.getValue());
			specification.addContent2(qMultiplicatorSpec);
		}
		specification.setAttribute2("calculationSubdivisionCount", calculationSubdivisionCount);
		for (Entry<ReadOnlyPolygon, Boolean> enabledPolygon: new AutomaticallySortingList<>(enabledPolygons)) {
			SmartElement enabledPolygonSpec = new DefaultSmartElement("enabledPolygon");
			enabledPolygonSpec.setAttribute2("technicalSupport", "polygone "+enabledPolygon.getKey().getName()+" est "+(enabledPolygon.getValue() ? "activé" : "désactivé"));
			// The polygon is written as its project index. The importer skips entries whose index
			// is -1.
			enabledPolygonSpec.setAttribute2("polygon", project.getPolygons().indexOf2(enabledPolygon.getKey()));
			enabledPolygonSpec.setAttribute2("enabled", enabledPolygon.getValue());
			specification.addContent2(enabledPolygonSpec);
		}
		for (Entry<ReadOnlyWall, Boolean> enabledWall: new AutomaticallySortingList<>(enabledWalls)) {
			SmartElement enabledWallSpec = new DefaultSmartElement("enabledWall");
			enabledWallSpec.setAttribute2("technicalSupport", "mur "+enabledWall.getKey().getName()+" est "+(enabledWall.getValue() ? "activé" : "désactivé"));
			enabledWallSpec.setAttribute2("wall", project.getWalls().indexOf2(enabledWall.getKey()));
			enabledWallSpec.setAttribute2("enabled", enabledWall.getValue());
			specification.addContent2(enabledWallSpec);
		}
		for (Entry<LoadSignature, Boolean> enabledLoad: new AutomaticallySortingList<>(enabledLoads)) {
			SmartElement enabledLoadSpec = new DefaultSmartElement("enabledLoad");
			enabledLoadSpec.setAttribute2("technicalSupport", "surcharge "+enabledLoad.getKey().getName()+" est "+(enabledLoad.getValue() ? "activée" : "désactivée"));
			// Same identification as the Q multiplicators, so each enabled-load entry reads back
			// under the same signature.
			enabledLoad.getKey().identify(enabledLoadSpec);
			enabledLoadSpec.setAttribute2("enabled", enabledLoad.getValue());
			specification.addContent2(enabledLoadSpec);
		}
		for (Entry<ReinforcementSignature, Boolean> enabledReinforcement: new AutomaticallySortingList<>(enabledReinforcements)) {
			SmartElement enabledReinforcementSpec = new DefaultSmartElement("enabledReinforcement");
			enabledReinforcementSpec.setAttribute2("technicalSupport", "renforcement "+enabledReinforcement.getKey().getName()+" est "+(enabledReinforcement.getValue() ? "activé" : "désactivé"));
			// Reinforcements identify themselves with the reinforcement, family with member, or
			// group attributes the importer expects.
			enabledReinforcement.getKey().identify(enabledReinforcementSpec);
			enabledReinforcementSpec.setAttribute2("enabled", enabledReinforcement.getValue());
			specification.addContent2(enabledReinforcementSpec);
		}
		for (Entry<ReadOnlyPolygon, SoilLayer> affectedSoilLayer: new AutomaticallySortingList<>(affectedSoilLayers)) {
			SmartElement affectedSoilLayerSpec = new DefaultSmartElement("affectedSoilLayer");
			affectedSoilLayerSpec.setAttribute2("technicalSupport", "polygone "+affectedSoilLayer.getKey().getName()+" contient "+(affectedSoilLayer.getValue() == null ? "substratum" : "«"+affectedSoilLayer.getValue().getName()+"»"));
			affectedSoilLayerSpec.setAttribute2("polygon", project.getPolygons().indexOf2(affectedSoilLayer.getKey()));
			// The importer turns a soil layer index of -1 back into null, which means substratum.
			affectedSoilLayerSpec.setAttribute2("soilLayer", project.getSoilLayers().indexOf2(affectedSoilLayer.getValue()));
			specification.addContent2(affectedSoilLayerSpec);
		}
		for (Comment comment: comments) {
			specification.addContent2(comment, "comment");
		}
		specification.setAttribute2("isovalueVisible", isovalueVisible);
		specification.setAttribute2("gradientMode", gradientMode);
		specification.setAttribute2("isovalueMin", isovalueMin);
		specification.setAttribute2("isovalueMax", isovalueMax);
		specification.setAttribute2("interstitialPressureMeshIsovalueType", interstitialPressureMeshIsovalueType);
		for (WaterproofScreen waterproofScreen: waterproofScreens) {
			specification.addContent2(waterproofScreen, "waterproofScreen");
		}
		specification.setAttribute2("meshFineness", meshFineness);
		specification.setAttribute2("limitConditionsVisible", limitConditionsVisible);
		specification.setAttribute2("nailShearCalculationType", nailShearCalculationType);
		for (Entry<ReadOnlySoilLayer, NailSoilInteractionSoilLayerDefinition> nailSoilInteractionSoilLayerDefinition: new AutomaticallySortingList<>(nailSoilInteractionSoilLayerDefinitions)) {
			specification.addContent2(nailSoilInteractionSoilLayerDefinition.getValue(), "nailSoilInteractionSoilLayerDefinition");
		}
		// The importer reads this index back, and -1 leaves the stage with no set selected.
		specification.setAttribute2("selectedSafetyFactorSet", project.getSafetyFactorSets().indexOf2(selectedSafetyFactorSet));
		// Only the profile itself is written. The importer rebuilds the key from the
		// "reinforcement" or "family" and "member" attributes of each profile element, so those
		// must come from the profile's own export.
		for (NailShearProfile nailShearProfile: nailShearProfiles.values()) {
			specification.addContent2(nailShearProfile, "nailShearProfile");
		}
		specification.setAttribute2("flowSpeedVectorsVisible", flowSpeedVectorsVisible);
		specification.setAttribute2("maxFlowSpeedVectorLength", maxFlowSpeedVectorLength);
		specification.setAttribute2("earthPressureWizard", earthPressureWizard);
		specification.setAttribute2("n", n);
		// Points are written by value. On import, projectPoint maps each one back to the project
		// point with the same name and coordinates.
		if (pointA != null) { specification.addContent2(pointA, "pointA"); }
		if (pointB != null) { specification.addContent2(pointB, "pointB"); }
		specification.setAttribute2("earthPressureType", earthPressureType);
		specification.setAttribute2("diagramType", diagramType);
		specification.setAttribute2("frictionAngleCoefficient", frictionAngleCoefficient);
		// The importer turns -1 back into no family. Any other index must name a
		// DistributedLoadFamily.
		specification.setAttribute2("earthPressureDistributedLoadFamily", project.getLoads().indexOf2(earthPressureDistributedLoadFamily));
		// Segments that are no longer in the project are left out, so such an envelope reads back
		// with fewer segments.
		for (Segment envelopeSegment: envelopeSegments) {
			int segmentIndex = project.getSegments().indexOf2(envelopeSegment);
			if (segmentIndex > -1) {
				SmartElement envelopeSegmentSpec = new DefaultSmartElement("envelopeSegment");
				envelopeSegmentSpec.setAttribute2("segment", segmentIndex);
				specification.addContent2(envelopeSegmentSpec);
			}
		}
		for (InterstitialPressureProfile interstitialPressureProfile: interstitialPressureProfiles) {
			specification.addContent2(interstitialPressureProfile, "interstitialPressureProfile");
		}
		// Situations are written last, while the importer reads them first, by element name.
		for (Situation situation: situations) {
			specification.addContent2(situation, "situation");
		}
		return specification;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isEarthPressureWizard() { return earthPressureWizard; }
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getN() { return n; }
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Point getPointA() { return pointA; }
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setPointA(Point pointA) {
		// Points are compared by reference. Only a different object notifies the project.
		if (this.pointA != pointA) { project.setAsModified(this, null); }
		this.pointA = pointA;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Point getPointB() { return pointB; }
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setPointB(Point pointB) {
		// Point B follows the same rule as point A: a reference change notifies, with this stage
		// as source.
		if (this.pointB != pointB) { project.setAsModified(this, null); }
		this.pointB = pointB;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public EarthPressureType getEarthPressureType() { return earthPressureType; }
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public DiagramType getDiagramType() { return diagramType; }
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public double getFrictionAngleCoefficient() { return frictionAngleCoefficient; }
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public DistributedLoadFamily getEarthPressureDistributedLoadFamily() { return earthPressureDistributedLoadFamily; }
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setEarthPressureDistributedLoadFamily(DistributedLoadFamily earthPressureDistributedLoadFamily) {
		// Compared by reference. Setting null clears the family, and export then writes the index
		// found for null.
		if (this.earthPressureDistributedLoadFamily != earthPressureDistributedLoadFamily) { project.setAsModified(this, null); }
		this.earthPressureDistributedLoadFamily = earthPressureDistributedLoadFamily;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isEnvelopeManuallyDefined() { return (envelopeSegments.length > 0); }
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Segment[] getEnvelopeSegments() { return envelopeSegments.clone(); }
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setEnvelopeSegments(Segment[] envelopeSegments) {
		// Null is rejected, and Arrays.equals compares the arrays element by element. The stored
		// copy keeps later edits to the caller's array from reaching the stage.
		if (envelopeSegments == null) { throw new IllegalArgumentException("Envelope segments must be not null"); }
		if (!Arrays.equals(this.envelopeSegments, envelopeSegments)) { project.setAsModified(this, null); }
		this.envelopeSegments = envelopeSegments.clone();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public double getXMinGroundwaterOrdinate() { return groundwaterPoints.isEmpty() ? Double.NaN : groundwaterPoints.getFirst().getY(); }

	/**
	 * {@inheritDoc}
	 */
	@Override
	public double getXMaxGroundwaterOrdinate() { return groundwaterPoints.isEmpty() ? Double.NaN : groundwaterPoints.getLast().getY(); }
	
	/**
	 * Aide au dessin d'une phase : nappe, fond de nappe, nappe extérieure, maillage, isovaleurs et commentaires.
	 */
	public interface StandardStagePainterHelper extends evrilio.talren.business.StandardStagePainterHelper, ComplexPaintable.PainterHelper {
	}

	/**
	 * Donne au peintre les listes mêmes de la phase, lues pendant le dessin.
	 */
	@Override
	public StandardStagePainterHelper getPainterHelper() {
		// Returns the stage's own lists, not copies, so the painter sees every later change.
		// isovalueTriangles is handed over directly, without the copy and lock that
		// getIsovalueTriangles uses.
		return new StandardStagePainterHelper() {
			@Override
			public List2<GroundwaterPoint> getGroundwaterPoints() { return groundwaterPoints; }

			@Override
			public List2<GroundwaterBottomPoint> getGroundwaterBottomPoints() { return groundwaterBottomPoints; }

			@Override
			public List2<MeshTriangle> getMeshTriangles() { return meshTriangles; }

			@Override
			public List2<IsovalueTriangle> getIsovalueTriangles() { return isovalueTriangles; }

			@Override
			public List2<Line2D> getGroundwaterLines() { return groundwaterLines; }

			@Override
			public List2<MeshNode> getMeshNodes() { return meshNodes; }

			@Override
			public List2<ExternalGroundwaterPoint> getExternalGroundwaterPoints() { return externalGroundwaterPoints; }

			@Override
			public List2<Comment> getComments() { return comments; }
		};
	}
	
}
