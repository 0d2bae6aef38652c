/*
 * Wraps a hand-entered, ordered sequence of edges as an envelope line running from the project's
 * xMin to its xMax. It answers which vertex enters or leaves each edge, and which edge lies at a
 * given point. Edge direction is not stored: it is inferred from the endpoint an edge shares, by
 * reference, with its neighbour, or for a lone edge from the endpoint at xMin within 0.001. Every
 * query returns null when the envelope was built as invalid. The static isValidEnvelope separately
 * checks whether a set of segments chains from xMin to xMax using all of them.
 */
package evrilio.talren.business;

import java.awt.geom.Point2D;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import evrilio.common.List2;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.Tools;

/**
 * Objet enveloppe d'un calcul saisie manuellement.
 */
public class ManualEnvelope<E extends Edge<V>, V extends Vertex> extends AbstractEnvelope<E, V>
{
	/**
	 * Read only for its xMin, which orients a single-edge envelope.
	 */
	private final ReadOnlyProject project;
	/** Spécifie si cette enveloppe manuelle est valide. */
	private final boolean validEnvelope;
	
	/**
	 * Constructeur.
	 * @param project Projet de cet enveloppe.
	 * @param envelopeEdges Segments de la ligne d'enveloppe.
	 * @param validEnvelope Spécifie si cette enveloppe manuelle est valide.
	 */
	public ManualEnvelope (ReadOnlyProject project, Sequence<E> envelopeEdges, boolean validEnvelope)
	{
		super(envelopeEdges);
		this.project = project;
		// When false, every query method below returns null without computing anything.
		this.validEnvelope = validEnvelope;
	}
	
	@Override
	public <F extends Edge<? extends V>> V getInputtingVertexForEdge (F edge)
	{
		// The position comes from indexOf2; a position outside the edge range makes the indexed
		// variant return null.
		return getInputtingVertexForEdgeAt(envelopeEdges.indexOf2(edge));
	}
	
	@Override
	public V getInputtingVertexForEdgeAt (int index)
	{
		if (!validEnvelope) return null;
		if (index < 0 || index >= envelopeEdges.size()) return null;
		// The first edge has no predecessor, so its input is the endpoint not shared with edge 1;
		// e.g. edges (a,b) then (b,c) give a.
		if (index == 0)
		{
			// With no neighbour to compare against, the endpoint whose x equals xMin within 0.001
			// is taken as the input.
			if (envelopeEdges.size() == 1)
			{
				if (Tools.areApproximatelyEqual(envelopeEdges.getFirst().getVertex1().getX(), project.getXMin(), 0.001))
					return envelopeEdges.getFirst().getVertex1();
				else
					return envelopeEdges.getFirst().getVertex2();
			}
			// Vertices are compared by reference, so consecutive edges must hold the very same
			// vertex object at their junction.
			if (envelopeEdges.getFirst().getVertex1() == envelopeEdges.get(1).getVertex1()
				|| envelopeEdges.getFirst().getVertex1() == envelopeEdges.get(1).getVertex2())
				return envelopeEdges.getFirst().getVertex2();
			else
				return envelopeEdges.getFirst().getVertex1();
		}
		else
		{
			// Any later edge enters at the vertex it shares with the edge before it.
			if (envelopeEdges.get(index).getVertex1() == envelopeEdges.get(index - 1).getVertex1()
				|| envelopeEdges.get(index).getVertex1() == envelopeEdges.get(index - 1).getVertex2())
				return envelopeEdges.get(index).getVertex1();
			else
				return envelopeEdges.get(index).getVertex2();
		}
	}
	
	@Override
	public <F extends Edge<? extends V>> V getOutputtingVertexForEdge (F edge)
	{
		return getOutputtingVertexForEdgeAt(envelopeEdges.indexOf2(edge));
	}
	
	@Override
	public V getOutputtingVertexForEdgeAt (int index)
	{
		if (!validEnvelope) return null;
		if (index < 0 || index >= envelopeEdges.size()) return null;
		// The last edge leaves through the endpoint not shared with the edge before it; e.g. (b,c)
		// after (a,b) gives c.
		if (index == envelopeEdges.size() - 1)
		{
			if (envelopeEdges.size() == 1)
			{
				// Le sommet de sortie est celui qui n'est pas en xMin
				if (Tools.areApproximatelyEqual(envelopeEdges.getLast().getVertex1().getX(), project.getXMin(), 0.001))
					return envelopeEdges.getLast().getVertex2();
				else
					return envelopeEdges.getLast().getVertex1();
			}
			if (envelopeEdges.getLast().getVertex1() == envelopeEdges.get(envelopeEdges.size() - 2).getVertex1()
				|| envelopeEdges.getLast().getVertex1() == envelopeEdges.get(envelopeEdges.size() - 2).getVertex2())
				return envelopeEdges.getLast().getVertex2();
			else
				return envelopeEdges.getLast().getVertex1();
		}
		else
		{
			// Any earlier edge leaves at the vertex it shares with the next edge.
			if (envelopeEdges.get(index).getVertex1() == envelopeEdges.get(index + 1).getVertex1()
				|| envelopeEdges.get(index).getVertex1() == envelopeEdges.get(index + 1).getVertex2())
				return envelopeEdges.get(index).getVertex1();
			else
				return envelopeEdges.get(index).getVertex2();
		}
	}
	
	@Override
	public E getInputtingEdgeAtPoint (Point2D point)
	{
		if (!validEnvelope) return null;
		
		// Parcours à l'envers : sur un sommet partagé, c'est le segment qui arrive sur ce point qui est retourné
		for (int i = envelopeEdges.size() - 1; i >= 0; i--)
		{
			// At a vertex shared by edges i and i+1, edge i+1 is met first, the edge for which
			// that vertex is the input.
			if (envelopeEdges.get(i).isPointOnEdge(point))
				return envelopeEdges.get(i);
		}
		return null;
	}
	
	@Override
	public E getOutputtingEdgeAtPoint (Point2D point)
	{
		if (!validEnvelope) return null;
		// Forward scan: at a vertex shared by edges i and i+1, edge i is returned, the edge that
		// leaves through that vertex.
		for (int i = 0; i < envelopeEdges.size(); i++)
		{
			if (envelopeEdges.get(i).isPointOnEdge(point))
				return envelopeEdges.get(i);
		}
		return null;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public Sequence<V> getEnvelopeVertices()
	{
		if (!validEnvelope) return null;
		try
		{
			Class<V> vertexType = null;
			// Null is returned unless the first edge's class directly implements Edge with a type
			// argument; any exception raised here or below, such as the cast of that argument to
			// Class, ends in the catch and gives null.
			Type[] interfaces = envelopeEdges.getFirst().getClass().getGenericInterfaces();
			for (Type interfaze : interfaces)
			{
				if (interfaze instanceof ParameterizedType
					&& ((ParameterizedType) interfaze).getRawType().equals(Edge.class))
				{
					vertexType = (Class<V>) ((ParameterizedType) interfaze).getActualTypeArguments()[0];
					break;
				}
			}
			if (vertexType == null) return null;
			
			List2<V> envelopeVertices = new SmartList<V>();
			// Each edge contributes its input vertex, and the last edge also its output, so n
			// edges give n+1 vertices; e.g. 3 edges give 4.
			for (int i = 0; i < envelopeEdges.size(); i++)
				envelopeVertices.add(getInputtingVertexForEdgeAt(i));
			envelopeVertices.add(getOutputtingVertexForEdgeAt(envelopeEdges.size() - 1));

			return envelopeVertices.cloneSequence();
		}
		catch (Exception e)
		{
			return null;
		}
	}
	
	/**
	 * Spécifie si une combinaison de segments constitue une enveloppe valide. Une enveloppe valide
	 * commence en xMin, termine en xMax et utilise tous les segments.
	 * @param project Projet de l'enveloppe
	 * @param segments Liste de segments qui composent l'enveloppe
	 * @return true si la liste est une enveloppe valide.
	 */
	public static boolean isValidEnvelope (Project project, Sequence<Segment> segments)
	{
		// The first segment with an end at xMin (within 0.001) is where the walk starts.
		Segment xMinSegment = null;
		for (Segment segment : segments)
		{
			if (Tools.areApproximatelyEqual(segment.getPoint1().getX(), project.getXMin(), 0.001)
				|| Tools.areApproximatelyEqual(segment.getPoint2().getX(), project.getXMin(), 0.001))
			{
				xMinSegment = segment;
				break;
			}
		}

		// This segment only has to exist; the walk below stops when the current point reaches xMax
		// by coordinate, not when it reaches this segment.
		Segment xMaxSegment = null;
		for (Segment segment : segments)
		{
			if (Tools.areApproximatelyEqual(segment.getPoint1().getX(), project.getXMax(), 0.001)
				|| Tools.areApproximatelyEqual(segment.getPoint2().getX(), project.getXMax(), 0.001))
			{
				xMaxSegment = segment;
				break;
			}
		}
		
		if (xMinSegment == null || xMaxSegment == null) return false;
		
		// Segments are removed from oldList as they are used, so each can join the chain only
		// once.
		List2<Segment> oldList = new SmartList<Segment>(segments);
		oldList.remove(xMinSegment);
		final Point currentPoint;
		// The walk starts from whichever end of the xMin segment is not at xMin.
		if (Tools.areApproximatelyEqual(xMinSegment.getPoint1().getX(), project.getXMin(), 0.001))
			currentPoint = xMinSegment.getPoint2();
		else
			currentPoint = xMinSegment.getPoint1();
		Point currentPoint2 = currentPoint;

		// Example: A from xMin to p, B from p to q, C from q to xMax. A is removed, B moves the
		// point to q, and C reaches xMax; nothing remains, so the result is true. An extra segment
		// D off the chain would stay in oldList and give false.
		while (!Tools.areApproximatelyEqual(currentPoint2.getX(), project.getXMax(), 0.001))
		{
			Segment foundNextSegment = null;
			for (Segment segment : oldList)
			{
				// Endpoints are matched by reference, so chained segments must share the same
				// Point object.
				if (segment.getPoint1() == currentPoint2)
				{
					foundNextSegment = segment;
					currentPoint2 = foundNextSegment.getOtherPoint(currentPoint2);
					break;
				}
				else if (segment.getPoint2() == currentPoint2)
				{
					foundNextSegment = segment;
					currentPoint2 = foundNextSegment.getOtherPoint(currentPoint2);
					break;
				}
			}
			
			// A dead end stops the walk; the result then depends only on whether any segments
			// remain.
			if (foundNextSegment == null)
				break;
			else
				oldList.remove(foundNextSegment);
		}
		
		// Une enveloppe dont tous les segments on été épuisé est une enveloppe valide
		if (oldList.isEmpty())
			return true;
		else
			return false;
	}

}
