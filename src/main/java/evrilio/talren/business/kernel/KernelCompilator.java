package evrilio.talren.business.kernel;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

import evrilio.common.List2;
import evrilio.common.SmartList;
import evrilio.talren.business.Envelope;
import evrilio.talren.business.ManualEnvelope;
import evrilio.talren.business.Point;
import evrilio.talren.business.Project;
import evrilio.talren.business.Segment;
import evrilio.talren.business.Situation;
import evrilio.talren.business.Stage;
import evrilio.talren.business.generic.GenericPoint;
import evrilio.talren.business.generic.GenericSegment;
import evrilio.talren.kernel.GeometryCorrectedProject;

/**
 * Compile pour le noyau de calcul le talus d'une situation, tel que le noyau le voit : l'enveloppe du talus de la
 * phase (manuelle si elle est définie ainsi, sinon celle du projet corrigé pour le calcul), faite de points et
 * segments compilés, et les points extrêmes des intervalles d'entrée et de sortie de la situation ramenés sur cette
 * enveloppe (au point le plus proche).
 */
public class KernelCompilator {

	/**
	 * Built once in the constructor and never replaced, so every getter returns the same objects.
	 */
	private final Envelope<GenericSegment<GenericPoint>, GenericPoint> producedSlopeEnvelope;
	private final KernelPoint producedLeftInputIntervalPoint;
	private final KernelPoint producedRightInputIntervalPoint;
	private final KernelPoint producedLeftOutputIntervalPoint;
	private final KernelPoint producedRightOutputIntervalPoint;

	/**
	 * Compile le talus d'une situation.
	 * @param project le projet
	 * @param situation la situation
	 * @throws IllegalStateException si l'enveloppe du talus ne peut pas être déterminée
	 */
	@SuppressWarnings("unchecked")
	public KernelCompilator(Project project, Situation situation) {
		Stage stage = situation.getStage();
		Envelope<Segment, Point> envelope = stage.isEnvelopeManuallyDefined()
				? new ManualEnvelope<>(project, new SmartList<>(stage.getEnvelopeSegments()), true)
				: new GeometryCorrectedProject(project, stage).getSlopeEnvelope(stage);
		// Fewer than two vertices give no segment, and project needs at least one segment to
		// choose a point from.
		if (envelope == null || envelope.getEnvelopeVertices() == null || envelope.getEnvelopeVertices().size() < 2) {
			throw new IllegalStateException("No slope envelope");
		}
		// Coordinates are copied into new kernel points, so the compiled envelope holds none of
		// the project's own points.
		List2<KernelPoint> points = new SmartList<>();
		for (Point vertex : envelope.getEnvelopeVertices()) {
			points.add(new KernelPoint(vertex.getX(), vertex.getY()));
		}
		List2<GenericSegment<GenericPoint>> segments = new SmartList<>();
		// Consecutive vertices are joined, so n vertices give n - 1 segments, and neighbouring
		// segments share one point object.
		for (int i = 1; i < points.size(); i++) {
			// KernelSegment is a GenericSegment<KernelPoint>, not a GenericSegment<GenericPoint>.
			// The cast through the wildcard is why the constructor suppresses unchecked warnings.
			segments.add((GenericSegment<GenericPoint>) (GenericSegment<?>) new KernelSegment(points.get(i - 1), points.get(i)));
		}
		producedSlopeEnvelope = new ManualEnvelope<>(project, segments, true);
		// A point already on the envelope comes back at the same place. Any other point is moved
		// to the nearest point of the envelope.
		producedLeftInputIntervalPoint = project(segments, situation.getLeftInputIntervalPointX(), situation.getLeftInputIntervalPointY());
		producedRightInputIntervalPoint = project(segments, situation.getRightInputIntervalPointX(), situation.getRightInputIntervalPointY());
		producedLeftOutputIntervalPoint = project(segments, situation.getLeftOutputIntervalPointX(), situation.getLeftOutputIntervalPointY());
		producedRightOutputIntervalPoint = project(segments, situation.getRightOutputIntervalPointX(), situation.getRightOutputIntervalPointY());
	}

	/** Le point de l'enveloppe le plus proche d'un point. */
	private static KernelPoint project(List2<GenericSegment<GenericPoint>> segments, double x, double y) {
		// When two distances are equal, the earlier segment in list order wins, because only a
		// strictly smaller distance replaces the best.
		Point2D best = null;
		double bestDistance = Double.POSITIVE_INFINITY;
		for (GenericSegment<GenericPoint> segment : segments) {
			Point2D a = segment.getVertex1().getPoint2D(), b = segment.getVertex2().getPoint2D();
			double distance = Line2D.ptSegDist(a.getX(), a.getY(), b.getX(), b.getY(), x, y);
			if (distance < bestDistance) {
				double dx = b.getX() - a.getX(), dy = b.getY() - a.getY(), length2 = dx * dx + dy * dy;
				// t is the clamped position from a to b. With a=(0,0), b=(10,0) and the point
				// (4,3), t=0.4 gives (4,0). With the point (12,5), t=1.2 is clamped to 1, giving
				// (10,0). A zero-length segment gives t=0, which is its point a.
				double t = length2 == 0 ? 0 : Math.max(0, Math.min(1, ((x - a.getX()) * dx + (y - a.getY()) * dy) / length2));
				best = new Point2D.Double(a.getX() + t * dx, a.getY() + t * dy);
				bestDistance = distance;
			}
		}
		return new KernelPoint(best.getX(), best.getY());
	}

	/** @return l'enveloppe du talus compilée */
	public Envelope<GenericSegment<GenericPoint>, GenericPoint> getProducedSlopeEnvelope() {
		return producedSlopeEnvelope;
	}

	/** @return le point gauche de l'intervalle d'entrée, sur l'enveloppe */
	public KernelPoint getProducedLeftInputIntervalPoint() {
		return producedLeftInputIntervalPoint;
	}

	/** @return le point droit de l'intervalle d'entrée, sur l'enveloppe */
	public KernelPoint getProducedRightInputIntervalPoint() {
		return producedRightInputIntervalPoint;
	}

	/** @return le point gauche de l'intervalle de sortie, sur l'enveloppe */
	public KernelPoint getProducedLeftOutputIntervalPoint() {
		return producedLeftOutputIntervalPoint;
	}

	/** @return le point droit de l'intervalle de sortie, sur l'enveloppe */
	public KernelPoint getProducedRightOutputIntervalPoint() {
		return producedRightOutputIntervalPoint;
	}
}
