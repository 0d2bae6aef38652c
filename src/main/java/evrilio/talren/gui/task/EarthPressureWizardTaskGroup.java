package evrilio.talren.gui.task;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.lang.reflect.InvocationTargetException;
import java.text.ParseException;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.SwingUtilities;

import evrilio.common.Common;
import evrilio.common.GUIFactory;
import evrilio.common.ImmutablePoint;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.common.task.AbstractBoxSelectionActionAssociatedPanel;
import evrilio.common.task.Box;
import evrilio.common.task.BoxSelectionAction;
import evrilio.common.task.DefaultWhiteboard;
import evrilio.common.task.Styles;
import evrilio.common.task.Task;
import evrilio.common.task.Text;
import evrilio.common.task.Whiteboard;
import evrilio.talren.business.DiagramType;
import evrilio.talren.business.EarthPressureType;
import evrilio.talren.business.Envelope;
import evrilio.talren.business.ManualEnvelope;
import evrilio.talren.business.Point;
import evrilio.talren.business.Polygon;
import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.ScanType;
import evrilio.talren.business.Segment;
import evrilio.talren.business.Situation;
import evrilio.talren.business.SituationUtils;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.business.Stage;
import evrilio.talren.business.generic.GenericPoint;
import evrilio.talren.business.generic.GenericSegment;
import evrilio.talren.business.kernel.KernelCompilator;
import evrilio.talren.business.result.FailureSpiral;
import evrilio.talren.business.result.FailureSurface;
import evrilio.talren.business.DistributedLoadFamily;
import evrilio.talren.business.SingleDistributedLoad;
import evrilio.talren.business.VirtualDistributedLoad;
import evrilio.talren.business.variability.ParameterDescriptor;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.undo.ConcreteDistributedLoadAdditionEdit;
import evrilio.talren.gui.undo.ConcreteDistributedLoadDeletionEdit;
import evrilio.talren.gui.undo.DoubleFieldEdit;
import evrilio.talren.gui.undo.EarthPressureEdit;
import evrilio.talren.gui.undo.LoadActivationEdit;
import evrilio.talren.gui.undo.SituationAdditionEdit;
import evrilio.talren.gui.undo.SituationDeletionEdit;
import evrilio.talren.gui.undo.TalrenEdit;
import evrilio.talren.gui.undo.component.DoubleField;

/**
 * Représente le lancement d'un assistant de recherche de poussées/butées.
 */
public class EarthPressureWizardTaskGroup implements Task {
  /** Phase */
  private final Stage stage;
  /** Tâches exécutées */
  private final List2<Task> executedTasks;
  /** Tableau de bord */
  private Whiteboard whiteboard;
  /** Positionné lorsque ce groupe de tâche est terminé */
  private boolean finished;
  /** Positionné lorsqu'un ordre d'arrêt travail a été donné */
  private final AtomicBoolean stopped;
  /** Positionné par les sous-tâches lorsqu'une tâche a été terminé par erreur */
  private boolean onError;
  
  /** Couleur exclusivement réservée pour les panneaux de calculs de surpression */
  private static final Color EARTH_PRESSURE_COLOR = new Color(245,222,179);
  
  /**
   * Constructeur.
   * 
   * @param stage Phase
   */
  public EarthPressureWizardTaskGroup(Stage stage) {
    this.stage = stage;
    this.executedTasks = new SmartList();
    this.whiteboard = null;
    this.finished = false;
    this.stopped = new AtomicBoolean(false);
    this.onError = false;
  }
  
  /** {@inheritDoc} */
  @Override
  public Task setWhiteboard(Whiteboard whiteboard) {
    this.whiteboard = whiteboard;
    return this;
  }
  
  /** {@inheritDoc} */
  @Override
  public boolean isFinished() {
    return finished;
  }
  
  /** {@inheritDoc} */
  @Override
  public boolean isOnError() {
    return onError;
  }
  
  /** {@inheritDoc} */
  @Override
  public void stop() {
    finished = true;
    // stopped is atomic because stop() runs on another thread while runWizard polls it between
    // steps.
    stopped.set(true);
    // Subtasks are stopped newest first. A copy of the list is iterated, so tasks added meanwhile
    // do not disturb the loop.
    for (Task task : Tools.reverseArray(executedTasks.toArray(new Task[executedTasks.size()]))) {
      task.stop();
    }
  }
  
  /** {@inheritDoc} */
  @Override
  public void run() {
    runWizard();
    // finished is set even when runWizard returned early.
    finished = true;
  }
  
  /**
   * Opération réalisée sous la forme d'une boite.
   */
  public void runWizard() {
    final Box box = new Box(EARTH_PRESSURE_COLOR,new BoxSelectionAction() {
      public AbstractBoxSelectionActionAssociatedPanel getAssociatedPanel() {
        return new AbstractBoxSelectionActionAssociatedPanel() {
          public void updatePanel() { }
        };
      }
      public void action() {}
    });
    whiteboard.addContent(box);
    
    box.addContent(new Text(Resource.getLabel("phase")+" \""+stage.getName()+"\"",Styles.TITLE_STYLE));
    box.addContent(new Text(Resource.getLabel("debut_assistant_poussees_butees"),Styles.LOOP_STYLE));
    // A stop requested before any work returns without touching the model.
    if (stopped.get()) return;
    try {
      box.addContent(new Text(Resource.getLabel("preparation_projet")+"...",Styles.LOOP_STYLE));
      
      // Calcul de l'enveloppe du talus
      final Envelope<Segment,Point> envelope;
      // A manual envelope is built from the stage's own segments along with their validity check.
      // Otherwise the project derives the envelope from the stage.
      if (stage.isEnvelopeManuallyDefined()) {
        envelope = new ManualEnvelope<Segment,Point>(
            ProjectUtils.getProject(), new SmartList<>(stage.getEnvelopeSegments()),
            ManualEnvelope.isValidEnvelope(ProjectUtils.getProject(), new SmartList<>(stage.getEnvelopeSegments()))
        );
      } else {
        envelope = ProjectUtils.getProject().getSlopeEnvelope(stage);
      }
      if (stopped.get()) return;
      // Both A and B must lie on the envelope. Otherwise no edge can be found for either end and
      // the wizard ends here.
      if (!(envelope.isPointInEnvelope(stage.getPointA().getPoint2D()) && envelope.isPointInEnvelope(stage.getPointB().getPoint2D()))) {
        box.addContent(new Text("point de départ ou d'arrivée non sur l'enveloppe",Styles.LOOP_STYLE));
        stopped.set(true);
        return;
      }
      
      // Décomposition du talus en segments subdivisés
      final SubdivisedSegment[] subdivisedSegments;
      final Segment[] envelopeSegments = envelope.getEnvelopeEdges();
      final int firstSegmentIndex;
      if (stage.getEarthPressureType()==EarthPressureType.ACTIVE_EARTH_PRESSURE) {
        firstSegmentIndex = Tools.indexOf(envelopeSegments,envelope.getInputtingEdgeAtPoint(stage.getPointA().getPoint2D()));
        int lastSegmentIndex = Tools.indexOf(envelopeSegments,envelope.getOutputtingEdgeAtPoint(stage.getPointB().getPoint2D()));
        // Active pressure walks forward through the envelope edges, from the edge entering at A to
        // the edge leaving at B. Passive pressure walks backward. If the ends are in the wrong
        // order, Math.max yields an empty array and the message below is shown.
        subdivisedSegments = new SubdivisedSegment[Math.max(0,lastSegmentIndex-firstSegmentIndex+1)];
      } else {
        firstSegmentIndex = Tools.indexOf(envelopeSegments,envelope.getOutputtingEdgeAtPoint(stage.getPointA().getPoint2D()));
        int lastSegmentIndex = Tools.indexOf(envelopeSegments,envelope.getInputtingEdgeAtPoint(stage.getPointB().getPoint2D()));
        subdivisedSegments = new SubdivisedSegment[Math.max(0,firstSegmentIndex-lastSegmentIndex+1)];
      }
      if (stopped.get()) return;
      // An empty range ends the wizard without the end message or setConsumed.
      if (subdivisedSegments.length==0) {
        box.addContent(new Text("les points de départ et d'arrivée ne définissent aucune zone à étudier",Styles.LOOP_STYLE));
        stopped.set(true);
        return;
      }
      if (stage.getEarthPressureType()==EarthPressureType.ACTIVE_EARTH_PRESSURE) {
        for (int i=0; i<subdivisedSegments.length; i++) {
          subdivisedSegments[i] = new SubdivisedSegment(envelopeSegments[firstSegmentIndex+i],getSoilLayerNearSegment(envelopeSegments[firstSegmentIndex+i]));
        }
      } else {
        for (int i=0; i<subdivisedSegments.length; i++) {
          subdivisedSegments[i] = new SubdivisedSegment(envelopeSegments[firstSegmentIndex-i],getSoilLayerNearSegment(envelopeSegments[firstSegmentIndex-i]));
        }
      }
      if (stopped.get()) return;
      
      // Longueur totale des segments subdivisés
      double totalSize = 0;
      for (int i=0; i<subdivisedSegments.length; i++) {
        totalSize += subdivisedSegments[i].getSegment().getLength();
      }
      if (stopped.get()) return;
      // This is the ideal sector length. Each segment is rounded up to a whole number of sectors,
      // so the total can exceed N. Example: a total of 12 and N=5 give a step of 2.4; segments of
      // 5 and 7 then give 3 + 3 = 6 sectors.
      double maximalStep = totalSize / stage.getN(); // longueur idéale pour un secteur
      
      // Décomposition des segments subdivisés en secteurs
      for (int i=0; i<subdivisedSegments.length; i++) {
        subdivisedSegments[i].setSubdivisions(countSubdivisions(subdivisedSegments[i].getSegment().getLength(),maximalStep));
      }
      if (stopped.get()) return;
      
      // Coordonnées des secteurs
      List2<Sector> sectors = new SmartList();
      // The first sector starts at point A itself, not at a segment vertex. Each following sector
      // starts at the previous stop point, so consecutive sectors always share the same point
      // object.
      ImmutablePoint lastSectorStartPoint = new ImmutablePoint(stage.getPointA().getX(),stage.getPointA().getY());
      
      for (int i=0; i<subdivisedSegments.length; i++) {
        final Point point1, point2;
        if (stage.getEarthPressureType()==EarthPressureType.ACTIVE_EARTH_PRESSURE) {
          point1 = envelope.getInputtingVertexForEdge(subdivisedSegments[i].getSegment());
          point2 = envelope.getOutputtingVertexForEdge(subdivisedSegments[i].getSegment());
        } else {
          point1 = envelope.getOutputtingVertexForEdge(subdivisedSegments[i].getSegment());
          point2 = envelope.getInputtingVertexForEdge(subdivisedSegments[i].getSegment());
        }
        if (stopped.get()) return;
        for (int j=0; j<subdivisedSegments[i].getSubdivisions(); j++) {
          // Stop points are spread evenly between the segment's ordered vertices, and the last one
          // (factor 1) lands on the far vertex. Example: a segment from (0,0) to (6,0) with 3
          // subdivisions stops at (2,0), (4,0) and (6,0).
          double factor = (double)(j+1) / (double)subdivisedSegments[i].getSubdivisions();
          // Both coordinates are truncated, and the same object becomes the next sector's start
          // point.
          ImmutablePoint sectorStopPoint = new ImmutablePoint(
              Tools.truncateValue( (1.0-factor)*point1.getX() + factor*point2.getX() , GUIFactory.DECIMAL_FORMATTER_000 ),
              Tools.truncateValue( (1.0-factor)*point1.getY() + factor*point2.getY() , GUIFactory.DECIMAL_FORMATTER_000 )
          );
          sectors.add(new Sector(subdivisedSegments[i],lastSectorStartPoint,sectorStopPoint));
          lastSectorStartPoint = sectorStopPoint;
          if (stopped.get()) return;
        }
      }
      
      // Agrégation des secteurs appartenant aux mêmes groupes de sols
      List2<SoilCluster> soilClusters = new SmartList();
      final SoilCluster firstSoilCluster;
      if (stage.getEarthPressureType()==EarthPressureType.ACTIVE_EARTH_PRESSURE) {
        firstSoilCluster = new SoilCluster(subdivisedSegments[0].getNearSoilLayer(),new ImmutablePoint(envelope.getInputtingVertexForEdge(subdivisedSegments[0].getSegment()).getPoint2D()));
        firstSoilCluster.setStopPoint(new ImmutablePoint(envelope.getOutputtingVertexForEdge(subdivisedSegments[0].getSegment()).getPoint2D()));
      } else {
        firstSoilCluster = new SoilCluster(subdivisedSegments[0].getNearSoilLayer(),new ImmutablePoint(envelope.getOutputtingVertexForEdge(subdivisedSegments[0].getSegment()).getPoint2D()));
        firstSoilCluster.setStopPoint(new ImmutablePoint(envelope.getInputtingVertexForEdge(subdivisedSegments[0].getSegment()).getPoint2D()));
      }
      soilClusters.add(firstSoilCluster);
      // subdivisedSegments is known to be non-empty at this point. Every subdivided segment gets a
      // cluster, and the iteration loop relies on that when it compares clusters.
      subdivisedSegments[0].setSoilCluster(firstSoilCluster);
      if (stopped.get()) return;
      for (int i=1; i<subdivisedSegments.length; i++) {
        // This is a reference comparison on the soil layer. Consecutive segments with the same
        // layer, including two null layers, merge into one cluster whose stop point moves forward.
        if (subdivisedSegments[i].getNearSoilLayer()==soilClusters.getLast().getSoilLayer()) {
          if (stage.getEarthPressureType()==EarthPressureType.ACTIVE_EARTH_PRESSURE) {
            soilClusters.getLast().setStopPoint(new ImmutablePoint(envelope.getOutputtingVertexForEdge(subdivisedSegments[i].getSegment()).getPoint2D()));
          } else {
            soilClusters.getLast().setStopPoint(new ImmutablePoint(envelope.getInputtingVertexForEdge(subdivisedSegments[i].getSegment()).getPoint2D()));
          }
        } else {
          final SoilCluster soilCluster;
          if (stage.getEarthPressureType() == EarthPressureType.ACTIVE_EARTH_PRESSURE) {
            soilCluster = new SoilCluster(subdivisedSegments[i].getNearSoilLayer(),new ImmutablePoint(envelope.getInputtingVertexForEdge(subdivisedSegments[i].getSegment()).getPoint2D()));
            soilCluster.setStopPoint(new ImmutablePoint(envelope.getOutputtingVertexForEdge(subdivisedSegments[i].getSegment()).getPoint2D()));
          } else {
            soilCluster = new SoilCluster(subdivisedSegments[i].getNearSoilLayer(),new ImmutablePoint(envelope.getOutputtingVertexForEdge(subdivisedSegments[i].getSegment()).getPoint2D()));
            soilCluster.setStopPoint(new ImmutablePoint(envelope.getInputtingVertexForEdge(subdivisedSegments[i].getSegment()).getPoint2D()));
          }
          soilClusters.add(soilCluster);
        }
        subdivisedSegments[i].setSoilCluster(soilClusters.getLast());
        if (stopped.get()) return;
      }
      
      // Création des distributedLoads au droit des segments
      DistributedLoadFamily earthPressureDistributedLoadFamily = stage.getEarthPressureDistributedLoadFamily();
      
      // On effectue ce traitement d'abord de manière isolée
      if (earthPressureDistributedLoadFamily!=null) invokeEditAndWait(new EarthPressureEdit(null,stage));
      if (stopped.get()) return;
      if (earthPressureDistributedLoadFamily!=null) invokeEditAndWait(new ConcreteDistributedLoadDeletionEdit(earthPressureDistributedLoadFamily));
      if (stopped.get()) return;
      
      invokeUpdateLater();
      
      earthPressureDistributedLoadFamily = new DistributedLoadFamily();
      // The family has one load per sector. The increments are zero and every point is set through
      // a per-index exception.
      earthPressureDistributedLoadFamily.setSize(sectors.size());
      earthPressureDistributedLoadFamily.getNameOperator().setSchema(stage.getName()+" – "+"%n"+"");
      earthPressureDistributedLoadFamily.getPoint1Operator().setXIncrement(0.0);
      earthPressureDistributedLoadFamily.getPoint1Operator().setYIncrement(0.0);
      earthPressureDistributedLoadFamily.getPoint2Operator().setXIncrement(0.0);
      earthPressureDistributedLoadFamily.getPoint2Operator().setYIncrement(0.0);
      earthPressureDistributedLoadFamily.setPoint1XEntered(true);
      earthPressureDistributedLoadFamily.setPoint1YEntered(true);
      earthPressureDistributedLoadFamily.setPoint2XEntered(true);
      earthPressureDistributedLoadFamily.setPoint2YEntered(true);
      invokeEditAndWait(new ConcreteDistributedLoadAdditionEdit(earthPressureDistributedLoadFamily));
      if (stopped.get()) return;
      // For passive pressure, point1 and point2 are swapped so that they match the top/bottom swap
      // done in getQ1/getQ2.
      for (int i=0; i<earthPressureDistributedLoadFamily.getSize(); i++) {
        if (stage.getEarthPressureType()==EarthPressureType.ACTIVE_EARTH_PRESSURE) {
          earthPressureDistributedLoadFamily.getPoint1Operator().addException(i,sectors.get(i).getPoint1());
        } else {
          earthPressureDistributedLoadFamily.getPoint1Operator().addException(i,sectors.get(i).getPoint2());
        }
        if (stage.getEarthPressureType()==EarthPressureType.ACTIVE_EARTH_PRESSURE) {
          earthPressureDistributedLoadFamily.getPoint2Operator().addException(i,sectors.get(i).getPoint2());
        } else {
          earthPressureDistributedLoadFamily.getPoint2Operator().addException(i,sectors.get(i).getPoint1());
        }
        
        // The load angle is the near layer's friction angle times the stage coefficient. NaN or
        // infinity becomes 0, and passive uses the supplement. Example: 30° × 2/3 = 20°, or 160°
        // for passive.
        double angle = getSoilLayerNearSegment(sectors.get(i).getSubdivisedSegment().getSegment()).getFrictionAngle() * stage.getFrictionAngleCoefficient();
        if (Double.isInfinite(angle) || Double.isNaN(angle)) angle = 0;
        if (stage.getEarthPressureType()==EarthPressureType.PASSIVE_EARTH_PRESSURE) angle = 180.0 - angle;
        angle = Tools.truncateValue(angle, GUIFactory.DECIMAL_FORMATTER_00);
        earthPressureDistributedLoadFamily.getAngleOperator().addException(i,angle);
        
        if (stopped.get()) return;
        // Activation de la charge dans la phase courante uniquement
        for (Stage parStage : ProjectUtils.getProject().getStages()) {
          if (parStage.isLoadEnabled(earthPressureDistributedLoadFamily.getMemberAt(i).getSignature())!=(parStage==stage)) {
            invokeEditAndWait(new LoadActivationEdit(earthPressureDistributedLoadFamily.getMemberAt(i),parStage));
            if (stopped.get()) return;
          }
        }
      }
      
      // Réactualisation complète du modèle dans la fenêtre principale
      invokeEditAndWait(new EarthPressureEdit(earthPressureDistributedLoadFamily,stage));
      if (stopped.get()) return;
      invokeUpdateLater();
            
      // All situations except index 0 are deleted from the last one down, so the indices of the
      // remaining situations stay valid after each deletion.
      while (true) {
        
        // Suppression des anciennes situations calculées
        if (stage.getSituationCount()>1) {
          invokeEditAndWait(new SituationDeletionEdit(stage.getSituation(stage.getSituationCount()-1),stage));
          if (stopped.get()) return;
        } else {
          break;
        }
      }
      invokeUpdateLater();
      
      // Affichage du nombre d'itérations
      box.addContent(new Text(Resource.getLabel("projet_necessitera_n_iterations",new String[]{"%n",""+earthPressureDistributedLoadFamily.getSize()}),Styles.LOOP_STYLE));
      if (stopped.get()) return;
      SoilCluster lastSoilCluster = null;
      int cycleCount = 2;
      for (int iteration=0; iteration<earthPressureDistributedLoadFamily.getSize(); iteration++) {
        box.addContent(new Text("►" + '\u00A0' + Resource.getLabel("iteration_n_m",new String[]{"%n",""+(iteration+1),"%m",""+earthPressureDistributedLoadFamily.getSize()}),Styles.LOOP_STYLE));
        // A – Création de la situation
        Situation situation = stage.getSituation(0).cloneSituation(stage);
        situation.setName(""+(iteration+1));
        // Each situation pins its interval (output for active, input for passive) to the single
        // point point2 of its sector, with zero divisions.
        if (stage.getEarthPressureType() == EarthPressureType.ACTIVE_EARTH_PRESSURE) {
          situation.setLeftOutputIntervalPoint(sectors.get(iteration).getPoint2()); situation.setLeftOutputIntervalPointXEntered(true); situation.setLeftOutputIntervalPointYEntered(true);
          situation.setRightOutputIntervalPoint(sectors.get(iteration).getPoint2()); situation.setRightOutputIntervalPointXEntered(true); situation.setRightOutputIntervalPointYEntered(true);
          situation.setOutputIntervalDivisionCount(0); situation.setOutputIntervalDivisionCountEntered(true);
        } else {
          situation.setLeftInputIntervalPoint(sectors.get(iteration).getPoint2()); situation.setLeftInputIntervalPointXEntered(true); situation.setLeftInputIntervalPointYEntered(true);
          situation.setRightInputIntervalPoint(sectors.get(iteration).getPoint2()); situation.setRightInputIntervalPointXEntered(true); situation.setRightInputIntervalPointYEntered(true);
          situation.setInputIntervalDivisionCount(0); situation.setInputIntervalDivisionCountEntered(true);
        }
        situation.setAccuracyOnRadius(.001);
        if (stopped.get()) return;
        invokeEditAndWait(new SituationAdditionEdit(situation,stage.getSituationCount(),stage));
        if (stopped.get()) return;
        invokeUpdateLater();
        
        // B – Coefficient de surcharge
        box.addContent(new Text(Resource.getLabel("calage_surcharge") + " " + (iteration+1),Styles.LOOP_STYLE));
        
        // B.1 – Première surcharge à utiliser
        final QDuo previousQDuo;
        if (iteration == 0) {
          // The first iteration has no previous load. The Initial duos selected for iteration 0 do
          // not read this value.
          previousQDuo = QDuo.INITIAL_PREVIOUS_Q_DUO;
        } else {
          previousQDuo = new AngleAdaptedPreviousQDuo(stage.getEarthPressureType(),earthPressureDistributedLoadFamily.getMemberAt(iteration-1),earthPressureDistributedLoadFamily.getMemberAt(iteration));
        }
        SoilCluster currentSoilCluster = sectors.get(iteration).getSubdivisedSegment().getSoilCluster();
        // These are depths of the sector ends below point A, positive downward. Example: A.y=10,
        // point1.y=8 and point2.y=6 give z1=2 and z2=4.
        double z1 = stage.getPointA().getY() - sectors.get(iteration).getPoint1().getY();
        double z2 = stage.getPointA().getY() - sectors.get(iteration).getPoint2().getY();
        if (stopped.get()) return;
        QDuo firstQDuo;
        if (stage.getDiagramType() == DiagramType.TRAPEZOIDAL_CONTINUOUS) {
          if (iteration == 0) {
            firstQDuo = new InitialTrapezoidalContinuousQDuo(ProjectUtils.getProject());
          } else if (currentSoilCluster != lastSoilCluster) {
            firstQDuo = new SoilClusterChangeTrapezoidalContinuousQDuo(previousQDuo,z1,z2);
          } else {
            firstQDuo = new StandardTrapezoidalContinuousQDuo(previousQDuo);
          }
        } else {
          if (iteration == 0) {
            firstQDuo = new InitialRectangularDiscontinuousQDuo(ProjectUtils.getProject());
          } else {
            firstQDuo = new StandardRectangularDiscontinuousQDuo(previousQDuo);
          }
        }
        
        // B.2 – Lancement du premier calcul avec le facteur 1
        String message = Resource.getLabel("essai_avec_q");
        message += " q1="+getQ1(firstQDuo,stage.getEarthPressureType())+" "+ProjectUtils.getProject().getUnitSystem().getPressureUnitString();
        message += " "+Resource.getLabel("et");
        message += " q2="+getQ2(firstQDuo,stage.getEarthPressureType())+" "+ProjectUtils.getProject().getUnitSystem().getPressureUnitString();
        box.addContent(new Text(message,Styles.LOOP_STYLE));
        if (stopped.get()) return;
        // Edits are issued only when the exact double value changes, to avoid undo entries that
        // change nothing.
        if (earthPressureDistributedLoadFamily.getMemberAt(iteration).getQ1()!=getQ1(firstQDuo,stage.getEarthPressureType())) invokeEditAndWait(getQ1ModificationEdit(earthPressureDistributedLoadFamily.getMemberAt(iteration),getQ1(firstQDuo,stage.getEarthPressureType())));
        if (stopped.get()) return;
        if (earthPressureDistributedLoadFamily.getMemberAt(iteration).getQ2()!=getQ2(firstQDuo,stage.getEarthPressureType())) invokeEditAndWait(getQ2ModificationEdit(earthPressureDistributedLoadFamily.getMemberAt(iteration),getQ2(firstQDuo,stage.getEarthPressureType())));
        invokeUpdateLater();
        if (stopped.get()) return;
        FailureSurface firstCriticalFailureSurface;
        double firstF;
        // Each calculation runs on its own thread and is polled every 50 ms. It is registered in
        // executedTasks before it starts, so stop() can reach it.
        try {
          Task currentCycleTask = new Level1CalculationTaskGroup(situation,true);
          executedTasks.add(currentCycleTask);
          Whiteboard subwhiteboard = new DefaultWhiteboard(box);
          currentCycleTask.setWhiteboard(subwhiteboard);
          new Thread(currentCycleTask,"thread"+"/"+currentCycleTask.getClass().getSimpleName()).start();
          while (!currentCycleTask.isFinished()) {
            Thread.sleep(50);
          }
          currentCycleTask.updateMessages();
          subwhiteboard.dryInk();
          if (currentCycleTask.isOnError()) {
            onError = true;
            // break leaves the iteration loop itself, not just the try block. The remaining
            // sectors are skipped, but the final calculation below still runs on the situations
            // already added.
            break;
          }
          if (stopped.get()) return;
          FailureSurface criticalFailureSurface = situation.getStabilityResultManager().getCriticalFailureSurface();
          // Only a critical surface without an F error counts. Otherwise F is taken as 0 and the
          // surface as null, which later disables positioning.
          if (criticalFailureSurface!=null && criticalFailureSurface.getFError()==null) {
            firstF = criticalFailureSurface.getTotalF();
            firstCriticalFailureSurface = criticalFailureSurface;
          } else {
            firstF = 0;
            firstCriticalFailureSurface = null;
          }
        } catch (InterruptedException ex) {
          firstF = 0;
          firstCriticalFailureSurface = null;
        }
        if (stopped.get()) return;
        
        // B.3 – Lancement du second calcul avec le facteur 2
        QDuo secondQDuo;
        if (stage.getDiagramType() == DiagramType.TRAPEZOIDAL_CONTINUOUS) {
          if (iteration == 0) {
            secondQDuo = new InitialTrapezoidalContinuousQDuo(ProjectUtils.getProject(),QDuo.FIRST_CYCLE_FACTOR);
          } else if (currentSoilCluster != lastSoilCluster) {
            secondQDuo = new SoilClusterChangeTrapezoidalContinuousQDuo(previousQDuo,QDuo.FIRST_CYCLE_FACTOR,z1,z2);
          } else {
            secondQDuo = new StandardTrapezoidalContinuousQDuo(previousQDuo,QDuo.FIRST_CYCLE_FACTOR);
          }
        } else {
          if (iteration == 0) {
            secondQDuo = new InitialRectangularDiscontinuousQDuo(ProjectUtils.getProject(),QDuo.FIRST_CYCLE_FACTOR);
          } else {
            secondQDuo = new StandardRectangularDiscontinuousQDuo(previousQDuo,QDuo.FIRST_CYCLE_FACTOR);
          }
        }
        
        message = Resource.getLabel("essai_avec_q");
        message += " q1="+getQ1(secondQDuo,stage.getEarthPressureType())+" "+ProjectUtils.getProject().getUnitSystem().getPressureUnitString();
        message += " "+Resource.getLabel("et");
        message += " q2="+getQ2(secondQDuo,stage.getEarthPressureType())+" "+ProjectUtils.getProject().getUnitSystem().getPressureUnitString();
        box.addContent(new Text(message,Styles.LOOP_STYLE));
        if (stopped.get()) return;
        if (earthPressureDistributedLoadFamily.getMemberAt(iteration).getQ1()!=getQ1(secondQDuo,stage.getEarthPressureType())) invokeEditAndWait(getQ1ModificationEdit(earthPressureDistributedLoadFamily.getMemberAt(iteration),getQ1(secondQDuo,stage.getEarthPressureType())));
        if (stopped.get()) return;
        if (earthPressureDistributedLoadFamily.getMemberAt(iteration).getQ2()!=getQ2(secondQDuo,stage.getEarthPressureType())) invokeEditAndWait(getQ2ModificationEdit(earthPressureDistributedLoadFamily.getMemberAt(iteration),getQ2(secondQDuo,stage.getEarthPressureType())));
        invokeUpdateLater();
        if (stopped.get()) return;
        FailureSurface secondCriticalFailureSurface;
        double secondF;
        try {
          Task currentCycleTask = new Level1CalculationTaskGroup(situation,true);
          executedTasks.add(currentCycleTask);
          Whiteboard subwhiteboard = new DefaultWhiteboard(box);
          currentCycleTask.setWhiteboard(subwhiteboard);
          new Thread(currentCycleTask,"thread"+"/"+currentCycleTask.getClass().getSimpleName()).start();
          while (!currentCycleTask.isFinished()) {
            Thread.sleep(50);
          }
          currentCycleTask.updateMessages();
          subwhiteboard.dryInk();
          if (currentCycleTask.isOnError()) {
            onError = true;
            break;
          }

          if (stopped.get()) return;
          FailureSurface criticalFailureSurface = situation.getStabilityResultManager().getCriticalFailureSurface();
          if (criticalFailureSurface!=null && criticalFailureSurface.getFError() == null) {
            secondF = criticalFailureSurface.getTotalF();
            secondCriticalFailureSurface = criticalFailureSurface;
          } else {
            secondF = 0;
            secondCriticalFailureSurface = null;
          }
        } catch (InterruptedException ex) {
          secondF = 0;
          secondCriticalFailureSurface = null;
        }
        if (stopped.get()) return;
        
        // B.4 – Calage sur le coefficient de surcharge satisfaisant
        QDuo finalQDuo = new LinearAdjustedQDuo(firstQDuo,firstF,secondQDuo,secondF,stage.getEarthPressureType());
        
        message = Resource.getLabel("surcharge_n_calee_avec",new String[]{"%n",""+(iteration+1)});
        message += " q1="+getQ1(finalQDuo,stage.getEarthPressureType())+" "+ProjectUtils.getProject().getUnitSystem().getPressureUnitString();
        message += " "+Resource.getLabel("et");
        message += " q2="+getQ2(finalQDuo,stage.getEarthPressureType())+" "+ProjectUtils.getProject().getUnitSystem().getPressureUnitString();
        box.addContent(new Text(message,Styles.LOOP_STYLE));
        if (stopped.get()) return;
        if (earthPressureDistributedLoadFamily.getMemberAt(iteration).getQ1()!=getQ1(finalQDuo,stage.getEarthPressureType())) invokeEditAndWait(getQ1ModificationEdit(earthPressureDistributedLoadFamily.getMemberAt(iteration),getQ1(finalQDuo,stage.getEarthPressureType())));
        if (stopped.get()) return;
        if (earthPressureDistributedLoadFamily.getMemberAt(iteration).getQ2()!=getQ2(finalQDuo,stage.getEarthPressureType())) invokeEditAndWait(getQ2ModificationEdit(earthPressureDistributedLoadFamily.getMemberAt(iteration),getQ2(finalQDuo,stage.getEarthPressureType())));
        invokeUpdateLater();
        
        // B.5 – Calage sur les intervalles
        
        // Resserrement de l'intervalle autour des surfaces critiques, puis nouveau calage de la surcharge
        KernelCompilator kernelCompilator = null;
        // With cycleCount = 2 this refinement runs exactly once. A failed subtask breaks out of
        // this loop only, and processing continues with positioning the spiral.
        for (int j=1; j<cycleCount; j++) {
          kernelCompilator = new KernelCompilator(ProjectUtils.getProject(),situation);
          int firstSegmentIndex1, lastSegmentIndex1;
          for (firstSegmentIndex1=kernelCompilator.getProducedSlopeEnvelope().getEnvelopeEdges().length-1; firstSegmentIndex1>=0; firstSegmentIndex1--) {
            if (kernelCompilator.getProducedSlopeEnvelope().getEnvelopeEdges()[firstSegmentIndex1].isPointOnEdge(stage.getEarthPressureType()==EarthPressureType.ACTIVE_EARTH_PRESSURE?kernelCompilator.getProducedLeftInputIntervalPoint().getPoint2D():kernelCompilator.getProducedLeftOutputIntervalPoint().getPoint2D())) {
              break;
            }
          }
          for (lastSegmentIndex1=0; lastSegmentIndex1<kernelCompilator.getProducedSlopeEnvelope().getEnvelopeEdges().length; lastSegmentIndex1++) {
            if (kernelCompilator.getProducedSlopeEnvelope().getEnvelopeEdges()[lastSegmentIndex1].isPointOnEdge(stage.getEarthPressureType()==EarthPressureType.ACTIVE_EARTH_PRESSURE?kernelCompilator.getProducedRightInputIntervalPoint().getPoint2D():kernelCompilator.getProducedRightOutputIntervalPoint().getPoint2D())) {
              break;
            }
          }
          try {
            final SituationUtils.OrientedDivision[] intervalDivisions;
            if (stage.getEarthPressureType()==EarthPressureType.ACTIVE_EARTH_PRESSURE) {
              intervalDivisions = SituationUtils.computeIntervalDivisions(kernelCompilator.getProducedSlopeEnvelope(),firstSegmentIndex1,lastSegmentIndex1,kernelCompilator.getProducedLeftInputIntervalPoint().getPoint2D(),kernelCompilator.getProducedRightInputIntervalPoint().getPoint2D(),situation.getInputIntervalDivisionCount());
            } else {
              intervalDivisions = SituationUtils.computeIntervalDivisions(kernelCompilator.getProducedSlopeEnvelope(),firstSegmentIndex1,lastSegmentIndex1,kernelCompilator.getProducedLeftOutputIntervalPoint().getPoint2D(),kernelCompilator.getProducedRightOutputIntervalPoint().getPoint2D(),situation.getOutputIntervalDivisionCount());
            }
            // The critical construction points of both trials are looked up among the interval
            // divisions. An index stays -1 if a point does not match any division exactly.
            int index1 = -1;
            for (int i=0; i<intervalDivisions.length; i++) {
              if ((stage.getEarthPressureType()==EarthPressureType.ACTIVE_EARTH_PRESSURE?firstCriticalFailureSurface.getInputConstructionPoint():firstCriticalFailureSurface.getOutputConstructionPoint()).equals(intervalDivisions[i].getPoint())){
                index1 = i; break;}
            }
            int index2 = -1;
            for (int i=0; i<intervalDivisions.length; i++) {
              if ((stage.getEarthPressureType()==EarthPressureType.ACTIVE_EARTH_PRESSURE?secondCriticalFailureSurface.getInputConstructionPoint():secondCriticalFailureSurface.getOutputConstructionPoint()).equals(intervalDivisions[i].getPoint())){
                index2 = i; break;}
            }
            // The interval is narrowed to one division on each side of the two critical points and
            // clamped to the array. Example: indices 3 and 5 among 10 divisions give 2..6. If both
            // are -1, the interval collapses to division 0.
            int leftIndex = Math.max(0,Math.min(index1,index2)-1);
            int rightIndex = Math.min(intervalDivisions.length-1,Math.max(index1,index2)+1);
            
            if (stage.getEarthPressureType()==EarthPressureType.ACTIVE_EARTH_PRESSURE) {
              System.out.println("\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9 "+intervalDivisions[leftIndex].getPoint()+" "+intervalDivisions[rightIndex].getPoint());
              situation.setLeftInputIntervalPoint(intervalDivisions[leftIndex].getRealPoint());
              situation.setRightInputIntervalPoint(intervalDivisions[rightIndex].getRealPoint());
            } else {
              situation.setLeftOutputIntervalPoint(intervalDivisions[leftIndex].getRealPoint());
              situation.setRightOutputIntervalPoint(intervalDivisions[rightIndex].getRealPoint());
            }
            situation.setScanType(ScanType.BY_STEPS_OF_2_5_DEGREES);
          } catch (Exception ex) {}
          // No q edit is issued before this rerun because the loads already hold finalQDuo's
          // values from the last adjustment.
          firstQDuo = finalQDuo;
          message = Resource.getLabel("essai_avec_q");
          message += " q1="+getQ1(firstQDuo,stage.getEarthPressureType())+" "+ProjectUtils.getProject().getUnitSystem().getPressureUnitString();
          message += " "+Resource.getLabel("et");
          message += " q2="+getQ2(firstQDuo,stage.getEarthPressureType())+" "+ProjectUtils.getProject().getUnitSystem().getPressureUnitString();
          box.addContent(new Text(message,Styles.LOOP_STYLE));
          if (stopped.get()) return;

          try {
            Task currentCycleTask = new Level1CalculationTaskGroup(situation,true);
            executedTasks.add(currentCycleTask);
            Whiteboard subwhiteboard = new DefaultWhiteboard(box);
            currentCycleTask.setWhiteboard(subwhiteboard);
            new Thread(currentCycleTask,"thread"+"/"+currentCycleTask.getClass().getSimpleName()).start();
            while (!currentCycleTask.isFinished()) {
              Thread.sleep(50);
            }
            currentCycleTask.updateMessages();
            subwhiteboard.dryInk();
            if (currentCycleTask.isOnError()) {
              onError = true;
              break;
            }

            if (stopped.get()) return;
            FailureSurface criticalFailureSurface = situation.getStabilityResultManager().getCriticalFailureSurface();
            if (criticalFailureSurface!=null && criticalFailureSurface.getFError()==null) {
              firstF = criticalFailureSurface.getTotalF();
              firstCriticalFailureSurface = criticalFailureSurface;
            } else {
              firstF = 0;
              firstCriticalFailureSurface = null;
            }
          } catch (InterruptedException ex) {
            firstF = 0;
            firstCriticalFailureSurface = null;
          }
          if (stopped.get()) return;

          if (stage.getDiagramType() == DiagramType.TRAPEZOIDAL_CONTINUOUS) {
            // Further cycles probe with a factor of 1.1 instead of 2, around the adjusted value.
            secondQDuo = new StandardTrapezoidalContinuousQDuo(finalQDuo,QDuo.FURTHER_CYCLE_FACTOR,true);
          } else {
            secondQDuo = new StandardRectangularDiscontinuousQDuo(finalQDuo,QDuo.FURTHER_CYCLE_FACTOR);
          }

          message = Resource.getLabel("essai_avec_q");
          message += " q1="+getQ1(secondQDuo,stage.getEarthPressureType())+" "+ProjectUtils.getProject().getUnitSystem().getPressureUnitString();
          message += " "+Resource.getLabel("et");
          message += " q2="+getQ2(secondQDuo,stage.getEarthPressureType())+" "+ProjectUtils.getProject().getUnitSystem().getPressureUnitString();
          box.addContent(new Text(message,Styles.LOOP_STYLE));
          if (stopped.get()) return;
          if (earthPressureDistributedLoadFamily.getMemberAt(iteration).getQ1()!=getQ1(secondQDuo,stage.getEarthPressureType())) invokeEditAndWait(getQ1ModificationEdit(earthPressureDistributedLoadFamily.getMemberAt(iteration),getQ1(secondQDuo,stage.getEarthPressureType())));
          if (stopped.get()) return;
          if (earthPressureDistributedLoadFamily.getMemberAt(iteration).getQ2()!=getQ2(secondQDuo,stage.getEarthPressureType())) invokeEditAndWait(getQ2ModificationEdit(earthPressureDistributedLoadFamily.getMemberAt(iteration),getQ2(secondQDuo,stage.getEarthPressureType())));
          invokeUpdateLater();
          if (stopped.get()) return;

          try {
            Task currentCycleTask = new Level1CalculationTaskGroup(situation,true);
            executedTasks.add(currentCycleTask);
            Whiteboard subwhiteboard = new DefaultWhiteboard(box);
            currentCycleTask.setWhiteboard(subwhiteboard);
            new Thread(currentCycleTask,"thread"+"/"+currentCycleTask.getClass().getSimpleName()).start();
            while (!currentCycleTask.isFinished()) {
              Thread.sleep(50);
            }
            currentCycleTask.updateMessages();
            subwhiteboard.dryInk();
            if (currentCycleTask.isOnError()) {
              onError = true;
              break;
            }

            if (stopped.get()) return;
            FailureSurface criticalFailureSurface = situation.getStabilityResultManager().getCriticalFailureSurface();
            if (criticalFailureSurface!=null && criticalFailureSurface.getFError() == null) {
              secondF = criticalFailureSurface.getTotalF();
              secondCriticalFailureSurface = criticalFailureSurface;
            } else {
              secondF = 0;
              secondCriticalFailureSurface = null;
            }
          } catch (InterruptedException ex) {
            secondF = 0;
            secondCriticalFailureSurface = null;
          }
          if (stopped.get()) return;
          finalQDuo = new LinearAdjustedQDuo(firstQDuo,firstF,secondQDuo,secondF,stage.getEarthPressureType());

          message = Resource.getLabel("surcharge_n_calee_avec",new String[]{"%n",""+(iteration+1)});
          message += " q1="+getQ1(finalQDuo,stage.getEarthPressureType())+" "+ProjectUtils.getProject().getUnitSystem().getPressureUnitString();
          message += " "+Resource.getLabel("et");
          message += " q2="+getQ2(finalQDuo,stage.getEarthPressureType())+" "+ProjectUtils.getProject().getUnitSystem().getPressureUnitString();
          box.addContent(new Text(message,Styles.LOOP_STYLE));
          if (stopped.get()) return;
          if (earthPressureDistributedLoadFamily.getMemberAt(iteration).getQ1()!=getQ1(finalQDuo,stage.getEarthPressureType())) invokeEditAndWait(getQ1ModificationEdit(earthPressureDistributedLoadFamily.getMemberAt(iteration),getQ1(finalQDuo,stage.getEarthPressureType())));
          if (stopped.get()) return;
          if (earthPressureDistributedLoadFamily.getMemberAt(iteration).getQ2()!=getQ2(finalQDuo,stage.getEarthPressureType())) invokeEditAndWait(getQ2ModificationEdit(earthPressureDistributedLoadFamily.getMemberAt(iteration),getQ2(finalQDuo,stage.getEarthPressureType())));
          invokeUpdateLater();
        }
        
        // Positionnement de la situation sur la meilleure spirale trouvée
        if (firstCriticalFailureSurface!=null && secondCriticalFailureSurface!=null) {
          KernelCompilator compilator2 = new KernelCompilator(ProjectUtils.getProject(),situation);
          int leftSegmentIndex, rightSegmentIndex;
          for (leftSegmentIndex=compilator2.getProducedSlopeEnvelope().getEnvelopeEdges().length-1; leftSegmentIndex>=0; leftSegmentIndex--) {
            if (compilator2.getProducedSlopeEnvelope().getEnvelopeEdges()[leftSegmentIndex].isPointOnEdge(stage.getEarthPressureType()==EarthPressureType.ACTIVE_EARTH_PRESSURE?compilator2.getProducedLeftInputIntervalPoint().getPoint2D():compilator2.getProducedLeftOutputIntervalPoint().getPoint2D())) {
              break;
            }
          }
          for (rightSegmentIndex=0; rightSegmentIndex<compilator2.getProducedSlopeEnvelope().getEnvelopeEdges().length; rightSegmentIndex++) {
            if (compilator2.getProducedSlopeEnvelope().getEnvelopeEdges()[rightSegmentIndex].isPointOnEdge(stage.getEarthPressureType()==EarthPressureType.ACTIVE_EARTH_PRESSURE?compilator2.getProducedRightInputIntervalPoint().getPoint2D():compilator2.getProducedRightOutputIntervalPoint().getPoint2D())) {
              break;
            }
          }
          try {
            final SituationUtils.OrientedDivision[] intervalDivisions;
            if (stage.getEarthPressureType()==EarthPressureType.ACTIVE_EARTH_PRESSURE) {
              intervalDivisions = SituationUtils.computeIntervalDivisions(compilator2.getProducedSlopeEnvelope(),leftSegmentIndex,rightSegmentIndex,compilator2.getProducedLeftInputIntervalPoint().getPoint2D(),compilator2.getProducedRightInputIntervalPoint().getPoint2D(),situation.getInputIntervalDivisionCount());
            } else {
              intervalDivisions = SituationUtils.computeIntervalDivisions(compilator2.getProducedSlopeEnvelope(),leftSegmentIndex,rightSegmentIndex,compilator2.getProducedLeftOutputIntervalPoint().getPoint2D(),compilator2.getProducedRightOutputIntervalPoint().getPoint2D(),situation.getOutputIntervalDivisionCount());
            }
            int index1 = -1;
            for (int i=0; i<intervalDivisions.length; i++) {
              if ((stage.getEarthPressureType()==EarthPressureType.ACTIVE_EARTH_PRESSURE?firstCriticalFailureSurface.getInputConstructionPoint():firstCriticalFailureSurface.getOutputConstructionPoint()).equals(intervalDivisions[i].getPoint())){
                index1 = i; break;}
            }
            int index2 = -1;
            for (int i=0; i<intervalDivisions.length; i++) {
              if ((stage.getEarthPressureType()==EarthPressureType.ACTIVE_EARTH_PRESSURE?secondCriticalFailureSurface.getInputConstructionPoint():secondCriticalFailureSurface.getOutputConstructionPoint()).equals(intervalDivisions[i].getPoint())){
                index2 = i; break;}
            }
            int leftIndex = Math.max(0,Math.min(index1,index2)-1);
            int rightIndex = Math.min(intervalDivisions.length-1,Math.max(index1,index2)+1);
            
            if (stage.getEarthPressureType()==EarthPressureType.ACTIVE_EARTH_PRESSURE) {
              System.out.println("\u00e8\u00e8\u00e8\u00e8\u00e8\u00e8\u00e8\u00e8\u00e8\u00e8\u00e8\u00e8\u00e8\u00e8\u00e8\u00e8\u00e8\u00e8\u00e8\u00e8\u00e8\u00e8\u00e8\u00e8\u00e8\u00e8\u00e8\u00e8\u00e8\u00e8\u00e8\u00e8\u00e8\u00e8\u00e8\u00e8\u00e8\u00e8\u00e8\u00e8\u00e8\u00e8\u00e8\u00e8\u00e8\u00e8\u00e8 "+intervalDivisions[leftIndex].getPoint()+" "+intervalDivisions[rightIndex].getPoint());
            }
          } catch (Exception ex) {}
          System.out.println("iteration "+(iteration+1));
          
          // kernelCompilator is still null only when the refinement loop did not run.
          if (kernelCompilator == null) {
            kernelCompilator = new KernelCompilator(ProjectUtils.getProject(),situation);
          }
          
          // B.6 – Recherche du centre du champ de lunes
          final FailureSpiral bestSpiral;
          // The trial whose F is closer to 1 wins. Example: 1.05 beats 0.9. A surface that is not
          // a FailureSpiral throws ClassCastException, which ends the wizard through the outer
          // catch.
          if (Math.abs(firstF-1.0) < Math.abs(secondF-1.0)) {
            bestSpiral = (FailureSpiral) firstCriticalFailureSurface;
          } else {
            bestSpiral = (FailureSpiral) secondCriticalFailureSurface;
          }
          Point2D point;
          if (stage.getEarthPressureType() == EarthPressureType.ACTIVE_EARTH_PRESSURE) {
            point = bestSpiral.getInputConstructionPoint();
          } else {
            point = bestSpiral.getOutputConstructionPoint();
          }
          System.out.print("point : "+point);
          // The round trip through the absolute location snaps the construction point onto the
          // envelope, so the edge search below can find it.
          double absoluteLocation = kernelCompilator.getProducedSlopeEnvelope().getAbsoluteLocationOfPointInEnvelope(point);
          point = kernelCompilator.getProducedSlopeEnvelope().getPointAtAbsoluteLocationInEnvelope(absoluteLocation);
          GenericSegment<GenericPoint> concernedSegment = null;
          double relativePosition = Double.NaN;
          for (GenericSegment<GenericPoint> segment : kernelCompilator.getProducedSlopeEnvelope().getEnvelopeEdges()) {
            if (segment.isPointOnEdge(point)) {
              concernedSegment = segment;
              // Relative position along the edge, clamped to [0,1]. It is then applied to the
              // edge's original points. Example: 0.25 between (0,0) and (8,4) gives (2,1).
              relativePosition = Tools.restrict(
                  segment.getVertex1().distance(point) / segment.getVertex1().distance(segment.getVertex2().getPoint2D()),
                  0.0, 1.0
              );
              break;
            }
          }
          System.out.print(" => "+point);
          // This is reached when no envelope edge contains the snapped point. The outer catch
          // prints the exception and the end message still appears.
          if (concernedSegment == null) throw new IllegalStateException("concernedSegment is null");
          GenericPoint ptA = kernelCompilator.getProducedSlopeEnvelope().getInputtingVertexForEdge(concernedSegment);
          GenericPoint ptB = kernelCompilator.getProducedSlopeEnvelope().getOutputtingVertexForEdge(concernedSegment);
          // Report de la position relative sur les points d'origine du segment
          point = new Point2D.Double(
              (1-relativePosition)*ptA.getOriginal().getX() + relativePosition*ptB.getOriginal().getX(),
              (1-relativePosition)*ptA.getOriginal().getY() + relativePosition*ptB.getOriginal().getY()
          );
          System.out.println(" => "+point);
          point.setLocation(
              Tools.truncateValue(point.getX(),GUIFactory.DECIMAL_FORMATTER_000),
              Tools.truncateValue(point.getY(),GUIFactory.DECIMAL_FORMATTER_000)
          );
          // The interval collapses to the chosen point with zero divisions. Together with
          // SINGLE_SPIRAL and the entered centre angle, the final calculation evaluates one spiral
          // only.
          if (stage.getEarthPressureType()==EarthPressureType.ACTIVE_EARTH_PRESSURE) {
            situation.setLeftInputIntervalPoint(point);
            situation.setRightInputIntervalPoint(point);
            situation.setInputIntervalDivisionCount(0);
          } else {
            situation.setLeftOutputIntervalPoint(point);
            situation.setRightOutputIntervalPoint(point);
            situation.setOutputIntervalDivisionCount(0);
          }
          
          double centerAngle = bestSpiral.getCenterAngle();
          System.out.println("centerAngle : "+centerAngle);
          centerAngle = Tools.truncateValue(centerAngle, GUIFactory.DECIMAL_FORMATTER_00);
          situation.setScanType(ScanType.SINGLE_SPIRAL);
          situation.setCenterAngle(centerAngle);
          situation.setCenterAngleEntered(true);
        }
        
        lastSoilCluster = currentSoilCluster;
        if (stopped.get()) return;
      }
      
      // Calcul final
      for (int iteration=0; iteration<earthPressureDistributedLoadFamily.getSize(); iteration++) {
        try {
          box.addContent(new Text("►" + '\u00A0' + Resource.getLabel("calcul_final_iteration_n_m",new String[]{"%n",""+(iteration+1),"%m",""+earthPressureDistributedLoadFamily.getSize()}),Styles.LOOP_STYLE));
          Task currentCycleTask = new Level1CalculationTaskGroup(stage.getSituation(iteration+1),false);
          executedTasks.add(currentCycleTask);
          Whiteboard subwhiteboard = new DefaultWhiteboard(box);
          currentCycleTask.setWhiteboard(subwhiteboard);
          new Thread(currentCycleTask,"thread"+"/"+currentCycleTask.getClass().getSimpleName()).start();
          while (!currentCycleTask.isFinished()) {
            Thread.sleep(50);
          }
          currentCycleTask.updateMessages();
          subwhiteboard.dryInk();
          if (currentCycleTask.isOnError()) { onError = true; break; }
          if (stopped.get()) { return; }
        } catch (InterruptedException ex) {}
      }
      
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    box.addContent(new Text(Resource.getLabel("fin_assistant_poussees_butees"), Styles.LOOP_STYLE));
    box.setConsumed();
    // Set here so the wizard reports itself as stopped even when it ends normally.
    stopped.set(true);
  }
  
  /** {@inheritDoc} */
  @Override
  public void updateMessages() {
    // Nothing is updated before a whiteboard is set. A copy of the list is iterated because
    // subtasks are added from the wizard thread.
    if (whiteboard==null) return;
    for (Task task : executedTasks.toArray(new Task[executedTasks.size()])) {
      task.updateMessages();
    }
  }
  
  /**
   * Retourne le groupe de matières situé au plus près du segment indiqué.
   * 
   * @param segment Segment auquel on cherche à associer un fil de fer
   * @return Le groupe de matières adjacent (ou null en cas d'échec)
   */
  private SoilLayer getSoilLayerNearSegment (Segment segment) {
    // When several enabled polygons touch the segment, only the first is used and a warning is
    // logged. Returns null when none touch it.
    Polygon[] polygons = segment.getLinkedEnabledPolygons(stage,true);
    if (polygons.length==0) return null;
    if (polygons.length>1) {
      Common.getLogger().warn("more than 1 polygon are near the segment "+segment.getName());
    }
    return stage.getAffectedSoilLayerForPolygon(polygons[0]);
  }

  /**
   * Arrondit une valeur brute à 6 chiffres après la virgule.
   * Corrige les erreurs d'arrondi qui font que certains nombres qui semblent ronds ne le sont pas.
   * 
   * @param value Valeur brute
   * @return Valeur arrondie
   */
  private static double round (double value) {
    try {
      // A format/parse round trip through DECIMAL_FORMATTER_000000. If parsing fails, the
      // unrounded value is returned.
      value = (Double) GUIFactory.DECIMAL_FORMATTER_000000.stringToValue(GUIFactory.DECIMAL_FORMATTER_000000.valueToString(value));
    } catch (ParseException ex) {}
    return value;
  }
  
  /**
   * Détermine le nombre de subdivised segments à considérer pour une subdivised segment d'une certaine longueur.
   * 
   * @param thickness Longueur du subdivised segment en mètres
   * @param maximalStep Pas invariable souhaité pour tous les subdivised segments
   * @return Nombre de subdivised segments à retourner
   */
  private static int countSubdivisions (double thickness, double maximalStep) {
    // Both the length and the quotient are rounded to 6 decimals before ceil. This keeps an exact
    // ratio polluted by binary noise, such as 3.0000000001, from producing one sector too many.
    // Example: length 10 and step 2.5 give 4 subdivisions.
    thickness = round(thickness);
    double subdivisionCount = thickness / maximalStep;
    subdivisionCount = round(subdivisionCount);
    return (int)Math.ceil(subdivisionCount);
  }
  
  /**
   * Exécute un "Edit" en mode synchrone dans l'EventQueue si possible.
   * 
   * @param edit Edit modifiant le modèle
   */
  private static void invokeEditAndWait(TalrenEdit edit) {
    // Blocks the wizard thread until the edit has been applied on the event thread. Swing throws
    // an Error if this is called from the event thread itself. An interruption or a failure in the
    // edit is ignored, and the wizard carries on.
    try {
      SwingUtilities.invokeAndWait(new EditAdder(edit));
    } catch (InterruptedException | InvocationTargetException ex) {
    }
  }
  
  /**
   * Demande une mise à jour de la fenêtre principale.
   */
  private static void invokeUpdateLater() {
    // Does not wait. The main window refreshes some time after the model edits.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        MainFrame.getMainFrame().updateAll();
      }
    });
  }
  
  /**
   * Retourne un Edit ayant pour vocation de modifier la charge q1 d'une charge répartie virtuelle.
   * 
   * @param virtualDistributedLoad Charge répartie virtuelle
   * @param newValue Nouvelle valeur à assigner
   * @return Edit représentant la modification désirée
   */
  private static DoubleFieldEdit getQ1ModificationEdit (VirtualDistributedLoad virtualDistributedLoad, double newValue) {
    // The current q1 is captured as the old value, so undo restores it.
    return new DoubleFieldEdit(
        virtualDistributedLoad.getQ1(),newValue,
        new Q1Source(virtualDistributedLoad),
        ParameterDescriptor.DISTRIBUTED_LOAD_Q1.getFieldHelper().getFieldEditPresentationName(),
        ParameterDescriptor.DISTRIBUTED_LOAD_Q1.getFieldHelper().getFieldFormatter()
        
    );
  }
  
  /**
   * Retourne un Edit ayant pour vocation de modifier la charge q2 d'une charge répartie virtuelle.
   * 
   * @param virtualDistributedLoad Charge répartie virtuelle
   * @param newValue Nouvelle valeur à assigner
   * @return Edit représentant la modification désirée
   */
  private static DoubleFieldEdit getQ2ModificationEdit (VirtualDistributedLoad virtualDistributedLoad, double newValue) {
    return new DoubleFieldEdit(
        virtualDistributedLoad.getQ2(),newValue,
        new Q2Source(virtualDistributedLoad),
        ParameterDescriptor.DISTRIBUTED_LOAD_Q2.getFieldHelper().getFieldEditPresentationName(),
        ParameterDescriptor.DISTRIBUTED_LOAD_Q2.getFieldHelper().getFieldFormatter()
    );
  }
  
  /**
   * Ajoute un Edit dans le gestionnaire "Défaire/Refaire" de l'application.
   */
  private static class EditAdder implements Runnable {
    private final TalrenEdit edit;
    
    private EditAdder(TalrenEdit edit) {
      this.edit = edit;
    }
    
    public void run() {
      // doo() applies the edit, and its result is registered with the undo manager.
      MainFrame.getMainFrame().getUndoManager().addEdit(edit.doo());
    }
  }
  
  /**
   * Source permettant de modifier la charge répartie q1 d'une charge répartie virtuelle.
   */
  private static class Q1Source implements DoubleField.DoubleSource {
    /** Charge répartie virtuelle */
    private final VirtualDistributedLoad virtualDistributedLoad;
    
    /**
     * Constructeur.
     * 
     * @param virtualDistributedLoad Charge répartie virtuelle à manipuler
     */
    private Q1Source(VirtualDistributedLoad virtualDistributedLoad) {
      this.virtualDistributedLoad = virtualDistributedLoad;
    }
    
    /**
     * Retourne la charge q1 de la charge répartie virtuelle associée à ce gestionnaire.
     * 
     * @return Charge q1 associée à ce gestionnaire
     */
    public double getValue() {
      return virtualDistributedLoad.getQ1();
    }
    
    /**
     * Modifie la charge q1 de la charge répartie virtuelle associée à ce gestionnaire.
     * 
     * @param value Nouvelle valeur à donner à la charge q1
     */
    public void setValue(double value) {
      // The value is stored as a per-index exception on the family operator, not on the member.
      virtualDistributedLoad.getFamily().getQ1Operator().addException(virtualDistributedLoad.getIndex(),value);
    }
  }
  
  /**
   * Source permettant de modifier la charge répartie q2 d'une charge répartie virtuelle.
   */
  private static class Q2Source implements DoubleField.DoubleSource {
    /** Charge répartie virtuelle */
    private final VirtualDistributedLoad virtualDistributedLoad;
    
    /**
     * Constructeur.
     * 
     * @param virtualDistributedLoad Charge répartie virtuelle à manipuler
     */
    private Q2Source(VirtualDistributedLoad virtualDistributedLoad) {
      this.virtualDistributedLoad = virtualDistributedLoad;
    }
    
    /**
     * Retourne la charge q2 de la charge répartie virtuelle associée à ce gestionnaire.
     * 
     * @return Charge q2 associée à ce gestionnaire
     */
    public double getValue() {
      return virtualDistributedLoad.getQ2();
    }
    
    /**
     * Modifie la charge q2 de la charge répartie virtuelle associée à ce gestionnaire.
     * 
     * @param value Nouvelle valeur à donner à la charge q2
     */
    public void setValue (double value) {
      // The value is stored as a per-index exception on the family operator, not on the member.
      virtualDistributedLoad.getFamily().getQ2Operator().addException(virtualDistributedLoad.getIndex(),value);
    }
  }
  
  /**
   * Tranche d'un segment d'enveloppe parallèle à une partition.
   */
  private static class SubdivisedSegment {
    /** Segment subdivisé */
    private final Segment segment;
    /** Groupe de sols adjacent */
    private final SoilLayer nearSoilLayer;
    /** Nombre de subdivisions */
    private int subdivisions;
    /** Groupe dans lequel se fond le segment subdivisé */
    private SoilCluster soilCluster;
    
    /**
     * Constructeur.
     * 
     * @param segment Segment subdivisé
     * @param nearSoilLayer Groupe de sols adjacent
     */
    private SubdivisedSegment(Segment segment, SoilLayer nearSoilLayer) {
      this.segment = segment;
      this.nearSoilLayer = nearSoilLayer;
      subdivisions = 0;
      soilCluster = null;
    }
    
    /**
     * Retourne le segment subdivisé.
     * 
     * @return Segment subdivisé
     */
    private Segment getSegment() { return segment; }
    
    /**
     * Retourne le groupe de sols adjacent au segment.
     * 
     * @return Groupe de sols adjacent
     * @see #getSegment()
     */
    private SoilLayer getNearSoilLayer() { return nearSoilLayer; }
    
    /**
     * Retourne le nombre de divisions associées au segment.
     * 
     * @return Nombre de divisions
     */
    private int getSubdivisions() { return subdivisions; }
    
    /**
     * Assigne au segment le nombre de divisions souhaité.
     * 
     * @param subdivisions Nombre de divisions
     */
    private void setSubdivisions(int subdivisions) { this.subdivisions = subdivisions; }
    
    /**
     * Retourne le groupe de sols hôte duquel le segment subdivisé fait obligatoirement parti.
     * 
     * @return Groupe de sols hôte
     */
    private SoilCluster getSoilCluster() { return soilCluster; }
    
    /**
     * Assigne au segment subdivisé le groupe de sols hôte de ses secteurs.
     * 
     * @param soilCluster Groupe de sols hôte
     */
    private void setSoilCluster(SoilCluster soilCluster) { this.soilCluster = soilCluster; }
  }
  
  /**
   * Part du segment subdivisé dont le champ de lunes sera considérée comme une boite noire par le calculateur.
   */
  private static class Sector {
    /** Subdivised segment hôte */
    private final SubdivisedSegment subdivisedSegment;
    /** Premier point du segment subdivisé */
    private final ImmutablePoint point1;
    /** Second point du segment subdivisé */
    private final ImmutablePoint point2;
    
    /**
     * Constructeur.
     * 
     * @param subdivisedSegment Subdivised segment hôte
     * @param point1 Premier point du segment subdivisé
     * @param point2 Second point du segment subdivisé
     */
    private Sector(SubdivisedSegment subdivisedSegment, ImmutablePoint point1, ImmutablePoint point2) {
      this.subdivisedSegment = subdivisedSegment;
      this.point1 = point1;
      this.point2 = point2;
    }
    
    /**
     * Retourne le segment subdivisé.
     * 
     * @return Segment subdivisé
     */
    private SubdivisedSegment getSubdivisedSegment() { return subdivisedSegment; }
    
    /**
     * Retourne le premier point du segment subdivisé.
     * 
     * @return Premier point du segment subdivisé
     */
    private ImmutablePoint getPoint1() { return point1; }
    
    /**
     * Retourne le second point du segment subdivisé.
     * 
     * @return Second point du segment subdivisé
     */
    private ImmutablePoint getPoint2() { return point2; }
  }
  
  /**
   * Représente un ou plusieurs segments d'allure continue appartenant à la même couche composée d'un seul matériau.
   */
  private static class SoilCluster {
    /** Groupe de sols */
    private final SoilLayer soilLayer;
    /** Point de départ du groupe */
    private final ImmutablePoint startPoint;
    /** Point de fin du groupe */
    private ImmutablePoint stopPoint;
    
    /**
     * Constructeur.
     * 
     * @param soilLayer Matière représentée par le groupe
     * @param startPoint Point de départ du groupe
     */
    private SoilCluster(SoilLayer soilLayer, ImmutablePoint startPoint) {
      this.soilLayer = soilLayer;
      this.startPoint = startPoint;
      // A new cluster ends at its start point until setStopPoint extends it.
      this.stopPoint = startPoint;
    }
    
    /**
     * Retourne le groupe de sols à travers duquel le segment subdivisé se propage.
     * 
     * @return Groupe de sols
     * @see #getStartPoint()
     */
    private SoilLayer getSoilLayer() { return soilLayer; }
    
    /**
     * Retourne le point de départ du groupe.
     * 
     * @return Point de départ du groupe
     */
    private ImmutablePoint getStartPoint() { return startPoint; }
    
    /**
     * Retourne le point de fin du groupe.
     * 
     * @return Point de fin du groupe
     */
    private ImmutablePoint getStopPoint() { return stopPoint; }
    
    /**
     * Assigne un point de fin au groupe.
     * 
     * @param stopPoint Point de fin du groupe
     */
    private void setStopPoint(ImmutablePoint stopPoint) { this.stopPoint = stopPoint; }
  }
  
  /**
   * Vérifie qu'un coefficient de charges réparties soit valide.
   * 
   * @param q Charge répartie
   * @return Charge répartie validée
   */
  private static double ensureQIsValid (double q) {
    // NaN and infinity become 0. The value is then truncated to DECIMAL_FORMATTER_000 precision
    // and negatives are clamped to 0. Large finite values pass through unchanged.
    if (Double.isInfinite(q) || Double.isNaN(q)) q = 0;
    q = Tools.truncateValue(q, GUIFactory.DECIMAL_FORMATTER_000);
    if (q<0) q = 0;
    return q;
  }
  
  /**
   * Retourne la charge située à gauche en fonction du type de poussée.
   * 
   * @param qDuo Couple de charges à renvoyer
   * @param earthPressureType Type de poussée
   * @return Charge gauche
   */
  private static double getQ1 (QDuo qDuo, EarthPressureType earthPressureType) {
    // Active pressure maps q1 to the top of the diagram. Passive pressure maps q1 to the bottom,
    // matching the point swap made for passive loads.
    if (earthPressureType == EarthPressureType.ACTIVE_EARTH_PRESSURE) {
      return qDuo.getTopQ();
    } else {
      return qDuo.getBottomQ();
    }
  }
  
  /**
   * Retourne la charge située à droite en fonction du type de poussée.
   * 
   * @param qDuo Couple de charges à renvoyer
   * @param earthPressureType Type de poussée
   * @return Charge droite
   */
  private static double getQ2 (QDuo qDuo, EarthPressureType earthPressureType) {
    if (earthPressureType == EarthPressureType.ACTIVE_EARTH_PRESSURE) {
      return qDuo.getBottomQ();
    } else {
      return qDuo.getTopQ();
    }
  }
  
  /**
   * Stratégie de détermination d'un doublet de charges répartie pour une surcharge.
   */
  private interface QDuo {
    /**
     * 1 for the first trial, 2 for the second trial of a sector, and 1.1 for the probe in
     * refinement cycles.
     */
    public final static double IDENTITY_FACTOR = 1;
    public final static double FIRST_CYCLE_FACTOR = 2;
    public final static double FURTHER_CYCLE_FACTOR = 1.1;
    
    /** Couple de charges nulles utilisé lors de la première itération */
    public final static QDuo INITIAL_PREVIOUS_Q_DUO = new QDuo() {
      public double getTopQ() {return 0;}
      public double getBottomQ() {return 0;}
    };
    
    /**
     * Retourne la première charge à afficher.
     * 
     * @return Première charge à afficher
     */
    double getTopQ();
    
    /**
     * Retourne la seconde charge à afficher.
     * 
     * @return Seconde charge à afficher
     */
    double getBottomQ();
  }
  
  /**
   * Stratégie de détermination d'un couple de charges répartie pour surcharges trapézoïdales continues.
   */
  private static abstract class TrapezoidalContinuousQDuo implements QDuo {
  }
  
  /**
   * Couple de charges initial calculé à partir de la charge par défaut.
   */
  private static class InitialTrapezoidalContinuousQDuo extends TrapezoidalContinuousQDuo {
    /** Projet */
    private final Project project;
    /** Facteur multiplicatif */
    private final double k;
    
    /**
     * Constructeur.
     * 
     * @param project Projet
     */
    private InitialTrapezoidalContinuousQDuo (Project project) {
      this(project, QDuo.IDENTITY_FACTOR);
    }
    
    private InitialTrapezoidalContinuousQDuo (Project project, double k) {
      this.project = project;
      this.k = k;
    }
    
    /** {@inheritDoc} */
    public double getTopQ() {
      // The initial trapezoid starts at 0 at the top. Example: a default q of 10 with k=2 gives
      // top 0 and bottom 20.
      return 0;
    }
    
    /** {@inheritDoc} */
    public double getBottomQ() {
      return ensureQIsValid(project.getUnitSystem().getDefaultQValue() * k);
    }
  }
  
  /**
   * Couple de charges calculé pour une bifurcation d'un pôle à l'autre.
   */
  private static class SoilClusterChangeTrapezoidalContinuousQDuo extends TrapezoidalContinuousQDuo {
    /** Charge unique */
    private final double q;
    /** Distance entre le sommet du talus et le sommet du segment subdivisé */
    private final double z1;
    /** Distance entre le sommet du talus et le pôle du segment subdivisé */
    private final double z2;
    
    
    /**
     * Constructeur.
     * 
     * @param previousQDuo Précédent couple à dimensionner
     * @param z1 Distance entre le sommet du talus et le sommet du segment subdivisé
     * @param z2 Distance entre le sommet du talus et le pôle du segment subdivisé
     */
    private SoilClusterChangeTrapezoidalContinuousQDuo (QDuo previousQDuo, double z1, double z2) {
      this(previousQDuo, IDENTITY_FACTOR, z1, z2);
    }
    
    private SoilClusterChangeTrapezoidalContinuousQDuo (QDuo previousQDuo, double k, double z1, double z2) {
      // Only the previous bottom value is carried over, so the new trapezoid starts where the
      // previous one ended. k is applied before the depth ratio.
      this.q = previousQDuo.getBottomQ() * k;
      this.z1 = z1;
      this.z2 = z2;
    }
    
    /** {@inheritDoc} */
    public double getTopQ() {
      return ensureQIsValid(q);
    }
    
    /** {@inheritDoc} */
    public double getBottomQ() {
      // The bottom load grows in proportion to depth below point A. Example: q=10, z1=2, z2=3
      // gives a bottom of 15. With z1 = 0 the ratio is infinite or NaN, and ensureQIsValid returns
      // 0.
      return ensureQIsValid(q * z2/z1);
    }
  }
  
  /**
   * Couple de charges calculé à partir de celles existantes.
   */
  private static class StandardTrapezoidalContinuousQDuo extends TrapezoidalContinuousQDuo {
    private final QDuo previousQDuo;
    /** Facteur multiplicatif */
    private final double k;
    private final boolean furtherCycle;
    
    private StandardTrapezoidalContinuousQDuo(QDuo previousQDuo) {
      this(previousQDuo, QDuo.IDENTITY_FACTOR);
    }
    
    private StandardTrapezoidalContinuousQDuo(QDuo previousQDuo, double k) {
      this(previousQDuo, k, false);
    }
    
    private StandardTrapezoidalContinuousQDuo (QDuo previousQDuo, double k, boolean furtherCycle) {
      this.previousQDuo = previousQDuo;
      this.k = k;
      this.furtherCycle = furtherCycle;
    }
    
    /** {@inheritDoc} */
    public double getTopQ() {
      // A further cycle keeps the previous top unchanged and scales only the bottom. Otherwise the
      // top restarts from the previous bottom, which keeps the diagram continuous. Example:
      // previous top 5 and bottom 10 with k=2 give top 10 and bottom 20; with the further-cycle
      // flag and k=1.1 they give top 5 and bottom 11.
      if (furtherCycle) {
        // This value is not passed through ensureQIsValid. It returns whatever the previous duo's
        // getTopQ returns.
        return previousQDuo.getTopQ();
      } else {
        return ensureQIsValid(previousQDuo.getBottomQ());
      }
    }
    
    /** {@inheritDoc} */
    public double getBottomQ() {
      return ensureQIsValid(previousQDuo.getBottomQ() * k);
    }
  }
  
  /**
   * Stratégie de détermination d'un couple de charges répartie pour surcharges rectangulaires discontinues.
   */
  private static abstract class RectangularDiscontinuousQDuo implements QDuo {
    /** {@inheritDoc} */
    public double getBottomQ() {
      // Rectangular diagrams are uniform: the bottom always equals the top.
      return getTopQ();
    }
  }
  
  /**
   * Couple de charges initial calculé à partir de la caharge par défaut.
   */
  private static class InitialRectangularDiscontinuousQDuo extends RectangularDiscontinuousQDuo {
    /** Projet */
    private final Project project;
    /** Facteur multiplicatif */
    private final double k;
    
    private InitialRectangularDiscontinuousQDuo (Project project) {
      this(project, QDuo.IDENTITY_FACTOR);
    }
    
    private InitialRectangularDiscontinuousQDuo (Project project, double k) {
      this.project = project;
      this.k = k;
    }
    
    /** {@inheritDoc} */
    public double getTopQ() {
      // Example: a default q of 10 with k=2 gives 20 at both ends.
      return ensureQIsValid(project.getUnitSystem().getDefaultQValue() * k);
    }
  }
  
  /**
   * Couple de charges calculé à partir de celle existante.
   */
  private static class StandardRectangularDiscontinuousQDuo extends RectangularDiscontinuousQDuo {
    /** Charge unique */
    private final double q;
    /** Facteur multiplicatif */
    private final double k;
    
    private StandardRectangularDiscontinuousQDuo(QDuo previousQDuo) {
      this(previousQDuo, QDuo.IDENTITY_FACTOR);
    }
    
    private StandardRectangularDiscontinuousQDuo(QDuo previousQDuo, double k) {
      // Only the previous bottom value is kept. k scales it on each read.
      this.q = previousQDuo.getBottomQ();
      this.k = k;
    }
    
    /** {@inheritDoc} */
    public double getTopQ() {
      return ensureQIsValid(q * k);
    }
  }
  
  /**
   * Couple de charges calculé à partir d'une précédente, changement d'angle oblige.
   */
  private static class AngleAdaptedPreviousQDuo implements QDuo {
    /** Premier nombre du couple de charges */
    private final double topQ;
    /** Second nombre du couple de charges */
    private final double bottomQ;
    
    /**
     * Constructeur.
     * 
     * @param earthPressureType Type de poussée
     * @param previousDistributedLoad Précédente charge répartie
     * @param currentDistributedLoad Nouvelle charge répartie
     */
    private AngleAdaptedPreviousQDuo (EarthPressureType earthPressureType, SingleDistributedLoad previousDistributedLoad, SingleDistributedLoad currentDistributedLoad) {
      if (earthPressureType == EarthPressureType.ACTIVE_EARTH_PRESSURE) {
        // The previous load's q is scaled by cos(previous angle)/cos(current angle), so the
        // component along the cosine stays the same between neighbouring sectors. Example: q1=10
        // at 30° followed by a load at 20° gives 10·0.866/0.940 ≈ 9.21. The passive branch reads
        // q2 as the top and q1 as the bottom, mirroring getQ1/getQ2.
        topQ = previousDistributedLoad.getQ1() * Math.cos(previousDistributedLoad.getAngle()*Math.PI/180) / Math.cos(currentDistributedLoad.getAngle()*Math.PI/180);
        bottomQ = previousDistributedLoad.getQ2() * Math.cos(previousDistributedLoad.getAngle()*Math.PI/180) / Math.cos(currentDistributedLoad.getAngle()*Math.PI/180);
      } else {
        topQ = previousDistributedLoad.getQ2() * Math.cos(previousDistributedLoad.getAngle()*Math.PI/180) / Math.cos(currentDistributedLoad.getAngle()*Math.PI/180);
        bottomQ = previousDistributedLoad.getQ1() * Math.cos(previousDistributedLoad.getAngle()*Math.PI/180) / Math.cos(currentDistributedLoad.getAngle()*Math.PI/180);
      }
    }
        
    /** {@inheritDoc} */
    public double getTopQ() {
      return ensureQIsValid(topQ);
    }
    
    /** {@inheritDoc} */
    public double getBottomQ() {
      return ensureQIsValid(bottomQ);
    }
  }

  /**
   * Couple de charges calculé à partir de deux précédents et d'un coefficient de sécurité pré-calculé.
   */
  private static class LinearAdjustedQDuo implements QDuo {
    /** Premier nombre du couple de charges */
    private final double topQ;
    /** Second nombre du couple de charges */
    private final double bottomQ;
    
    /**
     * Constructeur.
     * 
     * @param firstQDuo Série de charges 1
     * @param firstF Résultat de la série de charge 1
     * @param secondQDuo Série de charges 2
     * @param secondF Résultat de la série de charge 2
     * @param earthPressureType Type de poussée
     */
    private LinearAdjustedQDuo (QDuo firstQDuo, double firstF, QDuo secondQDuo, double secondF, EarthPressureType earthPressureType) {
      if (earthPressureType == EarthPressureType.ACTIVE_EARTH_PRESSURE) {
        // The target F is 1. This is the straight line through (firstQ, firstF) and (secondQ,
        // secondF), solved for F = 1. Example: q=10 gives F=1.2 and q=20 gives F=0.8, so (1.2·20 −
        // 0.8·10 + 10 − 20)/0.4 = 15. When firstF equals secondF the division yields NaN or an
        // infinity, which ensureQIsValid turns into 0.
        topQ = (firstF * secondQDuo.getTopQ() - secondF * firstQDuo.getTopQ() + (firstQDuo.getTopQ() - secondQDuo.getTopQ())) / (firstF - secondF);
        bottomQ = (firstF * secondQDuo.getBottomQ() - secondF * firstQDuo.getBottomQ() + (firstQDuo.getBottomQ() - secondQDuo.getBottomQ())) / (firstF - secondF);
      } else {
        // Passive branch formula. Example: q=10 gives F=1.2 and q=20 gives F=0.8, so 10 + (1 −
        // 1.2)·0.8·(10 − 20)/0.4 = 14. Equal F values give NaN or an infinity here too, and the
        // getters then return 0.
        topQ = firstQDuo.getTopQ() + (1 - firstF) * secondF * (firstQDuo.getTopQ() - secondQDuo.getTopQ()) / (firstF - secondF);
        bottomQ = firstQDuo.getBottomQ() + (1 - firstF) * secondF * (firstQDuo.getBottomQ() - secondQDuo.getBottomQ()) / (firstF - secondF);
      }
    }
        
    /** {@inheritDoc} */
    public double getTopQ() {
      return ensureQIsValid(topQ);
    }
    
    /** {@inheritDoc} */
    public double getBottomQ() {
      return ensureQIsValid(bottomQ);
    }
  }
}
