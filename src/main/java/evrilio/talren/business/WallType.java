package evrilio.talren.business;

import java.awt.Shape;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.RectangularShape;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.function.DoubleSupplier;

import org.apache.commons.math3.geometry.euclidean.twod.Line;
import org.apache.commons.math3.geometry.euclidean.twod.Vector2D;
import org.jfree.data.Range;
import org.locationtech.jts.algorithm.ConvexHull;
import org.locationtech.jts.algorithm.Orientation;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.impl.CoordinateArraySequence;
import org.locationtech.jts.operation.distance.DistanceOp;

import evrilio.common.GUIFactory;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.SecureArea;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.common.xml.XMLExportableEnum;

/**
 * Type de mur.
 */
public enum WallType implements XMLExportableEnum<WallType> {

	GRAVITY_WALL {

		/**
		 * @return (chaîne de caractères) représentation textuelle de cette
		 *         énumération (le libellé associé à cette énumération)
		 */
		@Override
		public String toString() {
			return Resource.getLabel( "mur_poids" );
		}

		/**
		 * @see evrilio.talren.business.WallType#getXRange(evrilio.talren.business.
		 *      ReadOnlyWall)
		 */
		@Override
		public Range getXRange( final ReadOnlyWall wall ) {
			// Le point de référence du mur est considéré comme étant son coin inférieur
			// avant (sans vieille).
			final Point2D referencePoint = wall.getReferencePoint();
			final double x = referencePoint.getX();
			// Étant donné qu'on est dans le cas d'un mur posé sur son empattement, la
			// largeur effective est toujours égale à la largeur totale.
			return new Range( x, x + wall.getTotalBaseWidth() );
		}

		/**
		 * @see evrilio.talren.business.WallType#getArbitraryLength(evrilio.talren.
		 *      business.ReadOnlyWall)
		 */
		@Override
		public double getArbitraryLength( final ReadOnlyWall wall ) {
			// For example, a veil height of 4 and a cover height of 0.5 give 45.
			return GUIFactory.DECIMAL_FORMATTER_000.truncate( 10 * ( wall.getVeilHeight() + wall.getCoverHeight() ) );
		}

		/**
		 * @see evrilio.talren.business.WallType#getShapes(evrilio.talren.business.
		 *      ReadOnlyWall)
		 */
		@Override
		public Sequence<Shape> getShapes( final ReadOnlyWall wall ) {
			// Le point de référence du mur est considéré comme étant son coin inférieur
			// avant (sans vieille).
			final Point2D referencePoint = wall.getReferencePoint();
			double x = referencePoint.getX(), y = referencePoint.getY();
			final Path2D path = new Path2D.Double();
			path.moveTo( x, y );
			// A non-zero spade height adds a trapezoid below the base, centred on ref.x + spade
			// offset. It has the upper width at the base and the lower width at the bottom. For
			// example, with reference (0, 0), offset 1.0, upper width 0.6, lower width 0.4 and
			// height 0.5, the vertices are (0.7, 0), (0.8, -0.5), (1.2, -0.5) and (1.3, 0).
			if ( wall.getSpadeHeight() != 0 ) {
				// Mur à semelle.
				x += wall.getSpadeHorizontalOffset() - wall.getUpperSpadeWidth() / 2d;
				path.lineTo( x, y );
				x = referencePoint.getX() + wall.getSpadeHorizontalOffset() - wall.getLowerSpadeWidth() / 2d;
				y -= wall.getSpadeHeight();
				path.lineTo( x, y );
				x += wall.getLowerSpadeWidth();
				path.lineTo( x, y );
				x = referencePoint.getX() + wall.getSpadeHorizontalOffset() + wall.getUpperSpadeWidth() / 2d;
				y += wall.getSpadeHeight();
				path.lineTo( x, y );
				x = referencePoint.getX() + wall.getTotalBaseWidth();
				path.lineTo( x, y );
			} else {
				// Mur sans semelle.
				x += wall.getTotalBaseWidth();
				path.lineTo( x, y );
			}
			// The downstream batter, in degrees, pulls the top of the downstream face inwards by
			// tan(batter) × veil height. For example, 10° on a 3 m veil gives about 0.529.
			x -= GUIFactory.DECIMAL_FORMATTER_000
					.truncate( Math.tan( wall.getDownstreamVeilBatter() * Math.PI / 180 ) * wall.getVeilHeight() );
			y += wall.getVeilHeight();
			path.lineTo( x, y );
			// A non-zero cover height adds a crown of that height across the full top width of the
			// veil. A zero height leaves the veil top as the last edge.
			if ( wall.getCoverHeight() != 0 ) {
				y += wall.getCoverHeight();
				path.lineTo( x, y );
				x = referencePoint.getX() + GUIFactory.DECIMAL_FORMATTER_000
						.truncate( Math.tan( wall.getUpstreamVeilBatter() * Math.PI / 180 ) * wall.getVeilHeight() );
				path.lineTo( x, y );
				y -= wall.getCoverHeight();
				path.lineTo( x, y );
			} else {
				// The upstream batter moves the top of the upstream face by tan(batter) × veil
				// height from the reference x.
				x = referencePoint.getX() + GUIFactory.DECIMAL_FORMATTER_000
						.truncate( Math.tan( wall.getUpstreamVeilBatter() * Math.PI / 180 ) * wall.getVeilHeight() );
				path.lineTo( x, y );
			}
			// Closing the path returns down the upstream face to the reference point.
			path.closePath();
			return new SmartList<Shape>( 1 ).add2( path );
		}

		/**
		 * @see evrilio.talren.business.WallType#getAutomaticallyDeterminedBaseLine(evrilio.talren.
		 *      business.ReadOnlyWall)
		 */
		@Override
		public Line2D getAutomaticallyDeterminedBaseLine( final ReadOnlyWall wall ) {
			final Point2D referencePoint = wall.getReferencePoint();
			return new Line2D.Double( referencePoint.getX(), referencePoint.getY(),
					GUIFactory.DECIMAL_FORMATTER_000.truncate( referencePoint.getX() + wall.getTotalBaseWidth() ),
					referencePoint.getY() );
		}

		/**
		 * @see evrilio.talren.business.WallType#getBottomLevelLine(evrilio.talren.
		 *      business.ReadOnlyWall)
		 */
		@Override
		public Line2D getBottomLevelLine( final ReadOnlyWall wall ) {
			final Point2D referencePoint = wall.getReferencePoint();
			return new Line2D.Double( referencePoint.getX(), referencePoint.getY(),
					GUIFactory.DECIMAL_FORMATTER_000.truncate( referencePoint.getX() + wall.getTotalBaseWidth() ),
					referencePoint.getY() );
		}

		/**
		 * @see evrilio.talren.business.WallType#getUpstreamFlank(evrilio.talren.business.
		 *      ReadOnlyWall)
		 */
		@Override
		public Path2D getUpstreamFlank( final ReadOnlyWall wall ) {
			final Path2D path = new Path2D.Double();
			final Point2D referencePoint = wall.getReferencePoint();
			double x = referencePoint.getX(), y = referencePoint.getY();
			path.moveTo( x, y );
			x += GUIFactory.DECIMAL_FORMATTER_000
					.truncate( Math.tan( wall.getUpstreamVeilBatter() * Math.PI / 180 ) * wall.getVeilHeight() );
			y += wall.getVeilHeight();
			path.lineTo( x, y );
			if ( wall.getCoverHeight() != 0 ) {
				y += wall.getCoverHeight();
				path.lineTo( x, y );
			}
			return path;
		}

		/**
		 * @see evrilio.talren.business.WallType#getActiveEarthPressureFictitiousPlane(evrilio.talren.
		 *      business.ReadOnlyWall, evrilio.talren.business.ReadOnlySituation,
		 *      evrilio.talren.business.WallSoilInfo,
		 *      java.util.function.DoubleSupplier)
		 */
		@Override
		public Path2D getActiveEarthPressureFictitiousPlane( final ReadOnlyWall wall,
				final ReadOnlySituation situation, final WallSoilInfo soilInfo, final DoubleSupplier thetaSupplier ) {
			// thetaSupplier is not read here, so this plane does not depend on the angle.
			final Path2D path = new Path2D.Double();
			// Il y a un cas de bug en évitant de lancer l'algorithme si l'état du sol D n'est pas
			// complet.
			if ( soilInfo.getState() == WallSoilInfoState.COMPLETED ) {
				// Le point de référence du mur est considéré comme étant son coin inférieur
				// avant, sans vieille. (Point A ou Ap).
				final Point2D referencePoint = wall.getReferencePoint();
				double x = referencePoint.getX(), y = referencePoint.getY();
				final ReadOnlyWallInfo wallInfo = situation.getWallInfoForWall( wall );
				// An entered Y for base point 1 starts the path at that level and then joins the
				// reference level. An equal value adds no segment.
				if ( wallInfo.getBaseDeterminationType() == WallBaseDeterminationType.MANUAL_BASE
						&& wallInfo.isBasePoint1YEntered() && wallInfo.getBasePoint1Y() != y ) {
					path.moveTo( x, wallInfo.getBasePoint1Y() );
					path.lineTo( x, y );
				} else {
					path.moveTo( x, y );
				}
				// If F is at or below the veil top, the path runs straight from the base to F. If
				// F is no higher than the cover top, the path goes through the veil top first. If
				// F is above the cover top, nothing is added, and the path keeps only its start
				// and any manual base segment.
				if ( soilInfo.getSoilTopEnvelope().getFirst().getY() <= GUIFactory.DECIMAL_FORMATTER_000
						.truncate( y + wall.getVeilHeight() ) ) {
					// Il n'y a qu'un seul sommet : le point I.
					path.lineTo( soilInfo.getSoilTopEnvelope().getFirst().getX(),
							soilInfo.getSoilTopEnvelope().getFirst().getY() );
				} else if ( soilInfo.getSoilTopEnvelope().getFirst().getY() <= GUIFactory.DECIMAL_FORMATTER_000.truncate(
						y + wall.getVeilHeight() + wall.getCoverHeight() ) ) {
					// On a alors trois sommets : les points C, H et I (ce sont les premiers du
					// terre-plein, à gauche).
					x += GUIFactory.DECIMAL_FORMATTER_000
							.truncate( Math.tan( wall.getUpstreamVeilBatter() * Math.PI / 180 ) * wall.getVeilHeight() );
					y += wall.getVeilHeight();
					path.lineTo( x, y );
					path.lineTo( soilInfo.getSoilTopEnvelope().getFirst().getX(),
							soilInfo.getSoilTopEnvelope().getFirst().getY() );
				}
			}
			return path;
		}

		/**
		 * @see evrilio.talren.business.WallType#getPassiveEarthPressureFictitiousPlane(evrilio.talren.
		 *      business.ReadOnlyWall, evrilio.talren.business.ReadOnlySituation,
		 *      evrilio.talren.business.WallSoilInfo)
		 */
		@Override
		public Path2D getPassiveEarthPressureFictitiousPlane( final ReadOnlyWall wall,
				final ReadOnlySituation situation, final WallSoilInfo soilInfo ) {
			final Path2D path = new Path2D.Double();
			// Il y a un cas de bug en évitant de lancer l'algorithme si l'état du sol D n'est pas
			// complet.
			if ( soilInfo.getState() == WallSoilInfoState.COMPLETED ) {
				// Le point de référence du mur est considéré comme étant son coin inférieur
				// avant (sans vieille).
				final Point2D referencePoint = wall.getReferencePoint();
				double x = referencePoint.getX(), y = referencePoint.getY();
				x += wall.getTotalBaseWidth();
				final ReadOnlyWallInfo wallInfo = situation.getWallInfoForWall( wall );
				// An entered Y for base point 2 starts the path at that level and then joins the
				// base. An equal value adds no segment.
				if ( wallInfo.getBaseDeterminationType() == WallBaseDeterminationType.MANUAL_BASE
						&& wallInfo.isBasePoint2YEntered() && wallInfo.getBasePoint2Y() != y ) {
					path.moveTo( x, wallInfo.getBasePoint2Y() );
					path.lineTo( x, y );
				} else {
					path.moveTo( x, y );
				}
				// The vertical probe rises arbitraryLength from the downstream base. An envelope
				// entirely above it gives no intersection, and the path keeps only its start and
				// any manual base segment.
				final double arbitraryLength
						= WallType.GRAVITY_WALL.getArbitraryLength( wall );
				final LineString verticalPlane = new LineString( new CoordinateArraySequence( new Coordinate[] {
						new Coordinate( x, y ), new Coordinate( x, y + arbitraryLength )
				} ), ProjectUtils.GEOMETRY_FACTORY );
				final LineString slopeEnvelope = new LineString( new CoordinateArraySequence(
						soilInfo.getSoilTopEnvelope().stream().map( point -> new Coordinate( point.getX(), point.getY() ) )
								.toArray( Coordinate[]::new ) ), ProjectUtils.GEOMETRY_FACTORY );
				final Geometry intersection = verticalPlane.intersection( slopeEnvelope );
				// Zero intersection points add nothing. With several points, only the nearest to
				// the base is kept.
				if ( intersection.getNumPoints() == 1 ) {
					// Un seul point, le bas de la pente.
					path.lineTo( GUIFactory.DECIMAL_FORMATTER_000.truncate( intersection.getCoordinate().x ),
							GUIFactory.DECIMAL_FORMATTER_000.truncate( intersection.getCoordinate().y ) );
				} else if ( intersection.getNumPoints() > 1 ) {
					// Le plan peut se situer en aval des points vus comme étant des crêtes. On
					// prend le point le plus proche du mur.
					final Vertex referenceVertex = new VertexPoint( x, y );
					final Vertex intersectionVertex = Arrays.stream( intersection.getCoordinates() )
							.map( coordinate -> new VertexPoint( coordinate.x, coordinate.y ) )
							.sorted( new VertexDistanceComparator( referenceVertex ) ).findFirst()
							.orElseGet( () -> new VertexPoint( intersection.getCoordinate().x, intersection.getCoordinate().y ) );
					path.lineTo( GUIFactory.DECIMAL_FORMATTER_000.truncate( intersectionVertex.getX() ),
							GUIFactory.DECIMAL_FORMATTER_000.truncate( intersectionVertex.getY() ) );
				}
			}
			return path;
		}

	},

	L_WALL {

		/**
		 * @return (chaîne de caractères) représentation textuelle de cette
		 *         énumération (le libellé associé à cette énumération)
		 */
		@Override
		public String toString() {
			return Resource.getLabel( "mur_l" );
		}

		/**
		 * @see evrilio.talren.business.WallType#getXRange(evrilio.talren.business.
		 *      ReadOnlyWall)
		 */
		@Override
		public Range getXRange( final ReadOnlyWall wall ) {
			// Le point de référence du mur est considéré comme étant son coin inférieur
			// avant (sans vieille).
			final Point2D referencePoint = wall.getReferencePoint();
			final double x = referencePoint.getX();
			// Étant donné qu'on est dans le cas d'un mur posé sur son empattement, la
			// largeur effective est toujours égale à la largeur totale.
			return new Range( x, GUIFactory.DECIMAL_FORMATTER_000.truncate( x + wall.getTotalBaseWidth() ) );
		}

		/**
		 * @see evrilio.talren.business.WallType#getArbitraryLength(evrilio.talren.business.
		 *      ReadOnlyWall)
		 */
		@Override
		public double getArbitraryLength( final ReadOnlyWall wall ) {
			return GUIFactory.DECIMAL_FORMATTER_000.truncate( 10 * ( wall.getVeilHeight() + wall.getCoverHeight() ) );
		}

		/**
		 * @see evrilio.talren.business.WallType#getShapes(evrilio.talren.business.
		 *      ReadOnlyWall)
		 */
		@Override
		public Sequence<Shape> getShapes( final ReadOnlyWall wall ) {
			// Le point de référence du mur est considéré comme étant son coin inférieur
			// avant (sans vieille).
			final Point2D referencePoint = wall.getReferencePoint();
			double x = referencePoint.getX(), y = referencePoint.getY();
			final Path2D path = new Path2D.Double();
			path.moveTo( x, y );
			// The reference point is the footer's top left corner, so the outline goes down the
			// footer first. Every vertex is truncated as it is produced.
			y -= wall.getFooterHeight();
			y = GUIFactory.DECIMAL_FORMATTER_000.truncate( y );
			path.lineTo( x, y );
			if ( wall.getSpadeHeight() != 0 ) {
				// Mur à semelle.
				x += wall.getSpadeHorizontalOffset() - wall.getUpperSpadeWidth() / 2d;
				x = GUIFactory.DECIMAL_FORMATTER_000.truncate( x );
				path.lineTo( x, y );
				x = GUIFactory.DECIMAL_FORMATTER_000
						.truncate( referencePoint.getX() + wall.getSpadeHorizontalOffset() - wall.getLowerSpadeWidth() / 2d );
				y -= wall.getSpadeHeight();
				y = GUIFactory.DECIMAL_FORMATTER_000.truncate( y );
				path.lineTo( x, y );
				x += wall.getLowerSpadeWidth();
				x = GUIFactory.DECIMAL_FORMATTER_000.truncate( x );
				path.lineTo( x, y );
				x = GUIFactory.DECIMAL_FORMATTER_000
						.truncate( referencePoint.getX() + wall.getSpadeHorizontalOffset() + wall.getUpperSpadeWidth() / 2d );
				y += wall.getSpadeHeight();
				y = GUIFactory.DECIMAL_FORMATTER_000.truncate( y );
				path.lineTo( x, y );
				x = GUIFactory.DECIMAL_FORMATTER_000.truncate( referencePoint.getX() + wall.getTotalBaseWidth() );
				path.lineTo( x, y );
			} else {
				// Mur sans semelle.
				x += wall.getTotalBaseWidth();
				x = GUIFactory.DECIMAL_FORMATTER_000.truncate( x );
				path.lineTo( x, y );
			}
			// The outline climbs back up the footer's right edge before starting the downstream
			// veil face.
			y += wall.getFooterHeight();
			y = GUIFactory.DECIMAL_FORMATTER_000.truncate( y );
			path.lineTo( x, y );
			x -= GUIFactory.DECIMAL_FORMATTER_000
					.truncate( Math.tan( wall.getDownstreamVeilBatter() * Math.PI / 180 ) * wall.getVeilHeight() );
			x = GUIFactory.DECIMAL_FORMATTER_000.truncate( x );
			y += wall.getVeilHeight();
			y = GUIFactory.DECIMAL_FORMATTER_000.truncate( y );
			path.lineTo( x, y );
			if ( wall.getCoverHeight() != 0 ) {
				y += wall.getCoverHeight();
				y = GUIFactory.DECIMAL_FORMATTER_000.truncate( y );
				path.lineTo( x, y );
				// The crown's back edge sits above the top of the upstream veil face, at heel
				// width plus upstream batter offset.
				x = GUIFactory.DECIMAL_FORMATTER_000.truncate( referencePoint.getX() + wall.getHeelWidth() + GUIFactory.DECIMAL_FORMATTER_000
						.truncate( Math.tan( wall.getUpstreamVeilBatter() * Math.PI / 180 ) * wall.getVeilHeight() ) );
				path.lineTo( x, y );
				y -= wall.getCoverHeight();
				y = GUIFactory.DECIMAL_FORMATTER_000.truncate( y );
				path.lineTo( x, y );
			} else {
				x = GUIFactory.DECIMAL_FORMATTER_000.truncate( referencePoint.getX() + wall.getHeelWidth() + GUIFactory.DECIMAL_FORMATTER_000
						.truncate( Math.tan( wall.getUpstreamVeilBatter() * Math.PI / 180 ) * wall.getVeilHeight() ) );
				path.lineTo( x, y );
			}
			// This is the foot of the upstream veil face. Closing the path runs along the footer
			// top, over the heel, back to the reference point.
			x = GUIFactory.DECIMAL_FORMATTER_000.truncate( referencePoint.getX() + wall.getHeelWidth() );
			y = referencePoint.getY();
			path.lineTo( x, y );
			path.closePath();
			return new SmartList<Shape>( 1 ).add2( path );
		}

		/**
		 * @see evrilio.talren.business.WallType#getAutomaticallyDeterminedBaseLine(evrilio.talren.
		 *      business.ReadOnlyWall)
		 */
		@Override
		public Line2D getAutomaticallyDeterminedBaseLine( final ReadOnlyWall wall ) {
			final Point2D referencePoint = wall.getReferencePoint();
			// The base is the footer bottom, one footer height below the reference point.
			return new Line2D.Double( referencePoint.getX(),
					GUIFactory.DECIMAL_FORMATTER_000.truncate( referencePoint.getY() - wall.getFooterHeight() ),
					GUIFactory.DECIMAL_FORMATTER_000.truncate( referencePoint.getX() + wall.getTotalBaseWidth() ),
					GUIFactory.DECIMAL_FORMATTER_000.truncate( referencePoint.getY() - wall.getFooterHeight() ) );
		}

		/**
		 * @see evrilio.talren.business.WallType#getBottomLevelLine(evrilio.talren.
		 *      business.ReadOnlyWall)
		 */
		@Override
		public Line2D getBottomLevelLine( final ReadOnlyWall wall ) {
			final Point2D referencePoint = wall.getReferencePoint();
			return new Line2D.Double( referencePoint.getX(),
					GUIFactory.DECIMAL_FORMATTER_000.truncate( referencePoint.getY() - wall.getFooterHeight() ),
					GUIFactory.DECIMAL_FORMATTER_000.truncate( referencePoint.getX() + wall.getTotalBaseWidth() ),
					GUIFactory.DECIMAL_FORMATTER_000.truncate( referencePoint.getY() - wall.getFooterHeight() ) );
		}

		/**
		 * @see evrilio.talren.business.WallType#getUpstreamFlank(evrilio.talren.business.
		 *      ReadOnlyWall)
		 */
		@Override
		public Path2D getUpstreamFlank( final ReadOnlyWall wall ) {
			final Path2D path = new Path2D.Double();
			final Point2D referencePoint = wall.getReferencePoint();
			double x = referencePoint.getX(), y = referencePoint.getY();
			// The flank starts at the foot of the upstream veil face, one heel width to the right
			// of the reference point.
			x += wall.getHeelWidth();
			x = GUIFactory.DECIMAL_FORMATTER_000.truncate( x );
			path.moveTo( x, y );
			x += GUIFactory.DECIMAL_FORMATTER_000
					.truncate( Math.tan( wall.getUpstreamVeilBatter() * Math.PI / 180 ) * wall.getVeilHeight() );
			x = GUIFactory.DECIMAL_FORMATTER_000.truncate( x );
			y += wall.getVeilHeight();
			y = GUIFactory.DECIMAL_FORMATTER_000.truncate( y );
			path.lineTo( x, y );
			if ( wall.getCoverHeight() != 0 ) {
				y += wall.getCoverHeight();
				y = GUIFactory.DECIMAL_FORMATTER_000.truncate( y );
				path.lineTo( x, y );
			}
			return path;
		}

		/**
		 * @see evrilio.talren.business.WallType#getActiveEarthPressureFictitiousPlane(evrilio.talren.
		 *      business.ReadOnlyWall, evrilio.talren.business.ReadOnlySituation,
		 *      evrilio.talren.business.WallSoilInfo,
		 *      java.util.function.DoubleSupplier)
		 */
		@Override
		public Path2D getActiveEarthPressureFictitiousPlane( final ReadOnlyWall wall,
				final ReadOnlySituation situation, final WallSoilInfo soilInfo, final DoubleSupplier thetaSupplier ) {
			final Path2D path = new Path2D.Double();
			// Il y a un cas de bug en évitant de lancer l'algorithme si l'état du sol D n'est pas
			// complet.
			if ( soilInfo.getState() == WallSoilInfoState.COMPLETED ) {
				// Profil du mur et du terre plein pour détermination des points d'intersection
				// avec le plan fictif.
				final List2<Coordinate> coordinates = new SmartList<>();
				// Le point de référence du mur est considéré comme étant son coin inférieur
				// avant, sans vieille. (Point A ou Ap).
				final Point2D referencePoint = wall.getReferencePoint();
				double x = referencePoint.getX(), y = referencePoint.getY();
				x += wall.getHeelWidth();
				x = GUIFactory.DECIMAL_FORMATTER_000.truncate( x );
				coordinates.add( new Coordinate( x, y ) );
				// These branches compare the first soil point F with the veil top (y + veil
				// height) and with the cover top (y + veil + cover height). If F is below the veil
				// top, the profile runs from the heel foot straight to F. If F is level with the
				// veil top, the profile is the same, unless there is no cover and F lies beyond
				// the veil top in x. If F is between the veil top and the cover top, the profile
				// runs heel foot, veil top, then F. If F is at or above the cover top, the last
				// branch applies.
				if ( soilInfo.getSoilTopEnvelope().getFirst().getY()
						< GUIFactory.DECIMAL_FORMATTER_000.truncate( y + wall.getVeilHeight() ) ) {
					// Il n'y a qu'un seul sommet : le point I.
					coordinates.add( new Coordinate( soilInfo.getSoilTopEnvelope().getFirst().getX(),
							soilInfo.getSoilTopEnvelope().getFirst().getY() ) );
				} else if ( soilInfo.getSoilTopEnvelope().getFirst().getY()
						== GUIFactory.DECIMAL_FORMATTER_000.truncate( y + wall.getVeilHeight() ) ) {
					// Sans couronnement, on sort si le premier point du terre-plein est au-delà du
					// sommet du voile.
					if ( wall.getCoverHeight() == 0
							&& soilInfo.getSoilTopEnvelope().getFirst().getX()
							> GUIFactory.DECIMAL_FORMATTER_000.truncate( x + GUIFactory.DECIMAL_FORMATTER_000.truncate(
							Math.tan( wall.getUpstreamVeilBatter() * Math.PI / 180 ) * wall.getVeilHeight() ) )
							&& !Tools.areApproximatelyEqual( soilInfo.getSoilTopEnvelope().getFirst().getX(),
									x + GUIFactory.DECIMAL_FORMATTER_000
											.truncate( Math.tan( wall.getUpstreamVeilBatter() * Math.PI / 180 ) * wall.getVeilHeight() ),
									0.001 ) ) {
						// Returning here yields an empty path. Nothing has been drawn yet and
						// thetaSupplier is never read. The 0.001 tolerance keeps an F that sits
						// within rounding of the veil top x from triggering this exit.
						return path;
					}
					coordinates.add( new Coordinate( soilInfo.getSoilTopEnvelope().getFirst().getX(),
							soilInfo.getSoilTopEnvelope().getFirst().getY() ) );
				} else if ( soilInfo.getSoilTopEnvelope().getFirst().getY() < GUIFactory.DECIMAL_FORMATTER_000.truncate(
						y + wall.getVeilHeight() + wall.getCoverHeight() ) ) {
					// On a alors trois sommets : les points C, H et I (ce sont les premiers du
					// terre-plein).
					x += GUIFactory.DECIMAL_FORMATTER_000
							.truncate( Math.tan( wall.getUpstreamVeilBatter() * Math.PI / 180 ) * wall.getVeilHeight() );
					x = GUIFactory.DECIMAL_FORMATTER_000.truncate( x );
					y += wall.getVeilHeight();
					y = GUIFactory.DECIMAL_FORMATTER_000.truncate( y );
					coordinates.add( new Coordinate( x, y ) );
					coordinates.add( new Coordinate( soilInfo.getSoilTopEnvelope().getFirst().getX(),
							soilInfo.getSoilTopEnvelope().getFirst().getY() ) );
				} else {
					// Terre plein remblayé contre le mur.
					if ( soilInfo.getSoilTopEnvelope().getFirst().getY()
							!= GUIFactory.DECIMAL_FORMATTER_000
									.truncate( y + wall.getVeilHeight() + wall.getCoverHeight() )
							// Le premier point pourrait être le point C, mais ne pas le prendre en compte
							// implique ici de sortir de l'algorithme.
							|| soilInfo.getSoilTopEnvelope().getFirst().getX()
							> GUIFactory.DECIMAL_FORMATTER_000
									.truncate( x + GUIFactory.DECIMAL_FORMATTER_000
									.truncate( Math.tan( wall.getUpstreamVeilBatter() * Math.PI / 180 ) * wall.getVeilHeight() ) )
							&& !Tools.areApproximatelyEqual( soilInfo.getSoilTopEnvelope().getFirst().getX(),
									x + GUIFactory.DECIMAL_FORMATTER_000
											.truncate( Math.tan( wall.getUpstreamVeilBatter() * Math.PI / 180 ) * wall.getVeilHeight() ),
									0.001 ) ) {
						// The condition groups as "above the cover top, or (level with it and
						// beyond the veil top in x)". An F strictly above the cover top therefore
						// always gives an empty path.
						return path;
					}
					x += GUIFactory.DECIMAL_FORMATTER_000
							.truncate( Math.tan( wall.getUpstreamVeilBatter() * Math.PI / 180 ) * wall.getVeilHeight() );
					x = GUIFactory.DECIMAL_FORMATTER_000.truncate( x );
					y += wall.getVeilHeight();
					y = GUIFactory.DECIMAL_FORMATTER_000.truncate( y );
					coordinates.add( new Coordinate( x, y ) );
					coordinates.add( new Coordinate( soilInfo.getSoilTopEnvelope().getFirst().getX(),
							soilInfo.getSoilTopEnvelope().getFirst().getY() ) );
				}
				// Profil du mur seul, jusqu'au premier point du terre plein.
				final LineString justWallLineString = new LineString(
						new CoordinateArraySequence(
								coordinates.stream().toArray( Coordinate[]::new ) ),
						ProjectUtils.GEOMETRY_FACTORY );
				// Every envelope point equal to the first one is dropped, not only the first one,
				// so F never appears twice in the combined profile.
				soilInfo.getSoilTopEnvelope().stream()
						// On a déjà mis le premier point : on le supprime.
						.filter( point -> !point.equals( soilInfo.getSoilTopEnvelope().getFirst() ) )
						.map( point -> new Coordinate( point.getX(), point.getY() ) )
						.forEach( coordinates::add );
				final LineString wallAndSoilLineString = new LineString( new CoordinateArraySequence(
						coordinates.stream().toArray( Coordinate[]::new ) ), ProjectUtils.GEOMETRY_FACTORY );
				// Each LineString holds the array produced by its own toArray call, so clearing
				// the list to reuse it for the plane leaves both of them unchanged.
				coordinates.clear();
				// Le point de référence du mur est considéré comme étant son coin inférieur
				// avant, sans vieille. (Point A ou Ap).
				x = referencePoint.getX();
				y = referencePoint.getY();
				coordinates.add( new Coordinate( x, y ) );
				// The supplier is read once, and only on this path. Theta is in degrees: 90 gives
				// a plane rising vertically from the reference point and 0 a horizontal one
				// towards larger x. For example, theta 60 with an arbitrary length of 45 puts the
				// far end about 22.5 to the right of and 38.97 above the reference point.
				final double theta = thetaSupplier.getAsDouble();
				x += GUIFactory.DECIMAL_FORMATTER_000
						.truncate( Math.cos( theta * Math.PI / 180d ) * WallType.L_WALL.getArbitraryLength( wall ) );
				x = GUIFactory.DECIMAL_FORMATTER_000.truncate( x );
				y += GUIFactory.DECIMAL_FORMATTER_000
						.truncate( Math.sin( theta * Math.PI / 180d ) * WallType.L_WALL.getArbitraryLength( wall ) );
				y = GUIFactory.DECIMAL_FORMATTER_000.truncate( y );
				coordinates.add( new Coordinate( x, y ) );
				final LineString fictitiousPlaneLineString = new LineString( new CoordinateArraySequence(
						coordinates.stream().toArray( Coordinate[]::new ) ), ProjectUtils.GEOMETRY_FACTORY );
				final Geometry intersection = fictitiousPlaneLineString.intersection( wallAndSoilLineString );
				Vertex intersectionVertex = null;
				// With no intersection, intersectionVertex stays null and the path stays empty.
				// Several points, from crossing several envelope segments or from an overlap, are
				// reduced to the one nearest the reference point.
				if ( intersection.getNumPoints() == 1 ) {
					// Un seul point, le bas de la pente.
					intersectionVertex = new VertexPoint( intersection.getCoordinate().x, intersection.getCoordinate().y );
				} else if ( intersection.getNumPoints() > 1 ) {
					// Le plan peut se situer en aval des points vus comme étant des crêtes. On
					// prend le point le plus proche du mur.
					final Vertex referenceVertex = new VertexPoint( referencePoint.getX(), referencePoint.getY() );
					intersectionVertex = Arrays.stream( intersection.getCoordinates() )
							.map( coordinate -> new VertexPoint( coordinate.x, coordinate.y ) )
							.sorted( new VertexDistanceComparator( referenceVertex ) ).findFirst()
							.orElseGet( () -> new VertexPoint( intersection.getCoordinate().x, intersection.getCoordinate().y ) );
				}
				if ( intersectionVertex != null ) {
					x = referencePoint.getX();
					y = referencePoint.getY();
					y -= wall.getFooterHeight();
					y = GUIFactory.DECIMAL_FORMATTER_000.truncate( y );
					final ReadOnlyWallInfo wallInfo = situation.getWallInfoForWall( wall );
					// An entered Y for base point 1 starts the path at that level and then joins
					// the footer bottom. Because the test is an exact !=, an entered value equal
					// to the computed level adds no extra segment.
					if ( wallInfo.getBaseDeterminationType() == WallBaseDeterminationType.MANUAL_BASE
							&& wallInfo.isBasePoint1YEntered() && wallInfo.getBasePoint1Y() != y ) {
						path.moveTo( x, wallInfo.getBasePoint1Y() );
						path.lineTo( x, y );
					} else {
						path.moveTo( x, y );
					}
					// Climbs the footer edge at the reference x, so the plane itself starts from
					// the footer top, as it does in the wall profile.
					y += wall.getFooterHeight();
					y = GUIFactory.DECIMAL_FORMATTER_000.truncate( y );
					path.lineTo( x, y );
					// Pour éviter le cas où le plan fictif chevaucherait la face amont du mur en
					// ayant un point d'intersection avant le terre-plein.
					double xOffset = 0;
					final Coordinate intersectionCoordinate = new Coordinate(
							GUIFactory.DECIMAL_FORMATTER_000.truncate( intersectionVertex.getX() ),
							GUIFactory.DECIMAL_FORMATTER_000.truncate( intersectionVertex.getY() ) );
					final org.locationtech.jts.geom.Point intersectionPoint = new org.locationtech.jts.geom.Point(
							new CoordinateArraySequence( new Coordinate[] { intersectionCoordinate } ),
							ProjectUtils.GEOMETRY_FACTORY );
					// The 0.00095 threshold sits just under the 0.001 shift applied below, so a
					// point counted as touching the first wall segment ends up past it. For
					// example, a point 0.0003 inside a vertical face ends 0.0007 outside it.
					// Orientation.index returns -1 for a point clockwise of the segment taken from
					// its first to its second coordinate. With y growing upwards, as in getShapes,
					// that is the larger-x side of an upward face.
					if ( new DistanceOp( new LineString(
							new CoordinateArraySequence( new Coordinate[] {
									justWallLineString.getCoordinateN( 0 ), justWallLineString.getCoordinateN( 1 )
							} ), ProjectUtils.GEOMETRY_FACTORY ), intersectionPoint ).distance() < 0.00095
							// On ne décale en X que si le point est à droite du premier segment du mur.
							&& Orientation.index( justWallLineString.getCoordinateN( 0 ),
									justWallLineString.getCoordinateN( 1 ), intersectionCoordinate ) == -1 ) {
						xOffset = -0.001;
					}
					path.lineTo( GUIFactory.DECIMAL_FORMATTER_000.truncate( intersectionVertex.getX() + xOffset ),
							GUIFactory.DECIMAL_FORMATTER_000.truncate( intersectionVertex.getY() ) );
					// This stretch runs only when the plane meets the wall profile below F. The
					// path then continues along the wall profile up to F rather than stopping at
					// the intersection.
					if ( GUIFactory.DECIMAL_FORMATTER_000.truncate( intersectionVertex.getY() )
							< soilInfo.getSoilTopEnvelope().getFirst().getY()
							// Intersection sur le mur, sous le premier point du terre-plein.
							&& new DistanceOp( justWallLineString, intersectionPoint ).distance()
							< 0.00095 ) {
						// Passage par le sommet du voile si le terre-plein commence au-dessus et que
						// l'intersection est en dessous.
						if ( soilInfo.getSoilTopEnvelope().getFirst().getY() > GUIFactory.DECIMAL_FORMATTER_000
								.truncate( y + wall.getVeilHeight() )
								&& intersectionVertex.getY() < GUIFactory.DECIMAL_FORMATTER_000
										.truncate( y + wall.getVeilHeight() ) ) {
							// x is still the reference x at this point, so the veil top is reached
							// by adding the heel width and then the upstream batter offset.
							x += wall.getHeelWidth();
							x = GUIFactory.DECIMAL_FORMATTER_000.truncate( x );
							x += GUIFactory.DECIMAL_FORMATTER_000
									.truncate( Math.tan( wall.getUpstreamVeilBatter() * Math.PI / 180 ) * wall.getVeilHeight() );
							x = GUIFactory.DECIMAL_FORMATTER_000.truncate( x );
							y += wall.getVeilHeight();
							y = GUIFactory.DECIMAL_FORMATTER_000.truncate( y );
							path.lineTo( x, y );
						}
						// Premier point du terre-plein.
						path.lineTo( soilInfo.getSoilTopEnvelope().getFirst().getX(),
								soilInfo.getSoilTopEnvelope().getFirst().getY() );
					}
				}
			}
			return path;
		}

		/**
		 * @see evrilio.talren.business.WallType#getPassiveEarthPressureFictitiousPlane(evrilio.talren.
		 *      business.ReadOnlyWall, evrilio.talren.business.ReadOnlySituation,
		 *      evrilio.talren.business.WallSoilInfo)
		 */
		@Override
		public Path2D getPassiveEarthPressureFictitiousPlane( final ReadOnlyWall wall,
				final ReadOnlySituation situation, final WallSoilInfo soilInfo ) {
			final Path2D path = new Path2D.Double();
			// Il y a un cas de bug en évitant de lancer l'algorithme si l'état du sol D n'est pas
			// complet.
			if ( soilInfo.getState() == WallSoilInfoState.COMPLETED ) {
				// Le point de référence du mur est considéré comme étant son coin inférieur
				// avant (sans vieille).
				final Point2D referencePoint = wall.getReferencePoint();
				double x = referencePoint.getX(), y = referencePoint.getY();
				x += wall.getTotalBaseWidth();
				x = GUIFactory.DECIMAL_FORMATTER_000.truncate( x );
				y -= wall.getFooterHeight();
				y = GUIFactory.DECIMAL_FORMATTER_000.truncate( y );
				final ReadOnlyWallInfo wallInfo = situation.getWallInfoForWall( wall );
				// An entered Y for base point 2 starts the path at that level and then joins the
				// footer bottom. An equal value adds no segment.
				if ( wallInfo.getBaseDeterminationType() == WallBaseDeterminationType.MANUAL_BASE
						&& wallInfo.isBasePoint2YEntered() && wallInfo.getBasePoint2Y() != y ) {
					path.moveTo( x, wallInfo.getBasePoint2Y() );
					path.lineTo( x, y );
				} else {
					path.moveTo( x, y );
				}
				final double arbitraryLength
						= WallType.L_WALL.getArbitraryLength( wall );
				final LineString verticalPlane = new LineString( new CoordinateArraySequence( new Coordinate[] {
						new Coordinate( x, y ),
						new Coordinate( x, GUIFactory.DECIMAL_FORMATTER_000.truncate( y + arbitraryLength ) )
				} ), ProjectUtils.GEOMETRY_FACTORY );
				final LineString slopeEnvelope = new LineString( new CoordinateArraySequence(
						soilInfo.getSoilTopEnvelope().stream()
								.map( point -> new Coordinate( point.getX(), point.getY() ) )
								.toArray( Coordinate[]::new ) ), ProjectUtils.GEOMETRY_FACTORY );
				final Geometry intersection = verticalPlane.intersection( slopeEnvelope );
				if ( intersection.getNumPoints() == 1 ) {
					// Un seul point, le bas de la pente.
					final double destX = GUIFactory.DECIMAL_FORMATTER_000.truncate( intersection.getCoordinate().x ),
							destY = GUIFactory.DECIMAL_FORMATTER_000.truncate( intersection.getCoordinate().y );
					// When the soil meets the probe above the footer top, the path first climbs
					// the footer's downstream edge, so the plane starts from the footer top.
					if ( destY > GUIFactory.DECIMAL_FORMATTER_000.truncate( y + wall.getFooterHeight() ) ) {
						// Remontée jusqu'au dessus de la semelle.
						y += wall.getFooterHeight();
						y = GUIFactory.DECIMAL_FORMATTER_000.truncate( y );
						path.lineTo( x, y );
					}
					path.lineTo( destX, destY );
				} else if ( intersection.getNumPoints() > 1 ) {
					// Le plan peut se situer en aval des points vus comme étant des crêtes. On
					// prend le point le plus proche du mur.
					final Vertex referenceVertex = new VertexPoint( x, y );
					final Vertex intersectionVertex = Arrays.stream( intersection.getCoordinates() )
							.map( coordinate -> new VertexPoint( coordinate.x, coordinate.y ) )
							.sorted( new VertexDistanceComparator( referenceVertex ) ).findFirst()
							.orElseGet( () -> new VertexPoint( intersection.getCoordinate().x, intersection.getCoordinate().y ) );
					final double destX = GUIFactory.DECIMAL_FORMATTER_000.truncate( intersectionVertex.getX() ),
							destY = GUIFactory.DECIMAL_FORMATTER_000.truncate( intersectionVertex.getY() );
					// This climb applies for the same reason as in the single-point case.
					if ( destY > GUIFactory.DECIMAL_FORMATTER_000.truncate( y + wall.getFooterHeight() ) ) {
						// Remontée jusqu'au dessus de la semelle.
						y += wall.getFooterHeight();
						y = GUIFactory.DECIMAL_FORMATTER_000.truncate( y );
						path.lineTo( x, y );
					}
					path.lineTo( destX, destY );
				}
			}
			return path;
		}

	},

	T_WALL {

		/**
		 * @return (chaîne de caractères) représentation textuelle de cette
		 *         énumération (le libellé associé à cette énumération)
		 */
		@Override
		public String toString() {
			return Resource.getLabel( "mur_t" );
		}

		/**
		 * @see evrilio.talren.business.WallType#getXRange(evrilio.talren.business.
		 *      ReadOnlyWall)
		 */
		@Override
		public Range getXRange( final ReadOnlyWall wall ) {
			// Rien ne change ici par rapport au mur en L, la largeur effective est identique
			// (totalBaseWidth-skateWidth+skateWidth).
			return WallType.L_WALL.getXRange( wall );
		}

		/**
		 * @see evrilio.talren.business.WallType#getArbitraryLength(evrilio.talren.business.
		 *      ReadOnlyWall)
		 */
		@Override
		public double getArbitraryLength( final ReadOnlyWall wall ) {
			// Idem.
			return WallType.L_WALL.getArbitraryLength( wall );
		}

		/**
		 * @see evrilio.talren.business.WallType#getShapes(evrilio.talren.business.
		 *      ReadOnlyWall)
		 */
		@Override
		public Sequence<Shape> getShapes( final ReadOnlyWall wall ) {
			// Le point de référence du mur est considéré comme étant son coin inférieur
			// avant (sans vieille).
			final Point2D referencePoint = wall.getReferencePoint();
			double x = referencePoint.getX(), y = referencePoint.getY();
			final Path2D path = new Path2D.Double();
			path.moveTo( x, y );
			y -= wall.getFooterHeight();
			y = GUIFactory.DECIMAL_FORMATTER_000.truncate( y );
			path.lineTo( x, y );
			if ( wall.getSpadeHeight() != 0 ) {
				// Mur à semelle.
				x += wall.getSpadeHorizontalOffset() - wall.getUpperSpadeWidth() / 2d;
				x = GUIFactory.DECIMAL_FORMATTER_000.truncate( x );
				path.lineTo( x, y );
				x = GUIFactory.DECIMAL_FORMATTER_000
						.truncate( referencePoint.getX() + wall.getSpadeHorizontalOffset() - wall.getLowerSpadeWidth() / 2d );
				y -= wall.getSpadeHeight();
				y = GUIFactory.DECIMAL_FORMATTER_000.truncate( y );
				path.lineTo( x, y );
				x += wall.getLowerSpadeWidth();
				x = GUIFactory.DECIMAL_FORMATTER_000.truncate( x );
				path.lineTo( x, y );
				x = GUIFactory.DECIMAL_FORMATTER_000
						.truncate( referencePoint.getX() + wall.getSpadeHorizontalOffset() + wall.getUpperSpadeWidth() / 2d );
				y += wall.getSpadeHeight();
				y = GUIFactory.DECIMAL_FORMATTER_000.truncate( y );
				path.lineTo( x, y );
				x = GUIFactory.DECIMAL_FORMATTER_000.truncate( referencePoint.getX() + wall.getTotalBaseWidth() );
				path.lineTo( x, y );
			} else {
				// Mur sans semelle.
				x += wall.getTotalBaseWidth();
				x = GUIFactory.DECIMAL_FORMATTER_000.truncate( x );
				path.lineTo( x, y );
			}
			y += wall.getFooterHeight();
			y = GUIFactory.DECIMAL_FORMATTER_000.truncate( y );
			path.lineTo( x, y );
			// The skate is the part of the footer downstream of the veil, so the downstream face
			// starts skateWidth in from the right end. The total base width must therefore cover
			// the heel, the veil base and the skate.
			x -= wall.getSkateWidth();
			x = GUIFactory.DECIMAL_FORMATTER_000.truncate( x );
			path.lineTo( x, y );
			x -= GUIFactory.DECIMAL_FORMATTER_000
					.truncate( Math.tan( wall.getDownstreamVeilBatter() * Math.PI / 180 ) * wall.getVeilHeight() );
			x = GUIFactory.DECIMAL_FORMATTER_000.truncate( x );
			y += wall.getVeilHeight();
			y = GUIFactory.DECIMAL_FORMATTER_000.truncate( y );
			path.lineTo( x, y );
			if ( wall.getCoverHeight() != 0 ) {
				y += wall.getCoverHeight();
				y = GUIFactory.DECIMAL_FORMATTER_000.truncate( y );
				path.lineTo( x, y );
				x = GUIFactory.DECIMAL_FORMATTER_000.truncate( referencePoint.getX() + wall.getHeelWidth() + GUIFactory.DECIMAL_FORMATTER_000
						.truncate( Math.tan( wall.getUpstreamVeilBatter() * Math.PI / 180 ) * wall.getVeilHeight() ) );
				path.lineTo( x, y );
				y -= wall.getCoverHeight();
				y = GUIFactory.DECIMAL_FORMATTER_000.truncate( y );
				path.lineTo( x, y );
			} else {
				x = GUIFactory.DECIMAL_FORMATTER_000.truncate( referencePoint.getX() + wall.getHeelWidth() + GUIFactory.DECIMAL_FORMATTER_000
						.truncate( Math.tan( wall.getUpstreamVeilBatter() * Math.PI / 180 ) * wall.getVeilHeight() ) );
				path.lineTo( x, y );
			}
			x = GUIFactory.DECIMAL_FORMATTER_000.truncate( referencePoint.getX() + wall.getHeelWidth() );
			y = referencePoint.getY();
			path.lineTo( x, y );
			path.closePath();
			return new SmartList<Shape>( 1 ).add2( path );
		}

		/**
		 * @see evrilio.talren.business.WallType#getAutomaticallyDeterminedBaseLine(evrilio.talren.
		 *      business.ReadOnlyWall)
		 */
		@Override
		public Line2D getAutomaticallyDeterminedBaseLine( final ReadOnlyWall wall ) {
			// Idem.
			return WallType.L_WALL.getAutomaticallyDeterminedBaseLine( wall );
		}

		/**
		 * @see evrilio.talren.business.WallType#getBottomLevelLine(evrilio.talren.
		 *      business.ReadOnlyWall)
		 */
		@Override
		public Line2D getBottomLevelLine( final ReadOnlyWall wall ) {
			// Idem.
			return WallType.L_WALL.getBottomLevelLine( wall );
		}

		/**
		 * @see evrilio.talren.business.WallType#getUpstreamFlank(evrilio.talren.business.
		 *      ReadOnlyWall)
		 */
		@Override
		public Path2D getUpstreamFlank( final ReadOnlyWall wall ) {
			// Idem.
			return WallType.L_WALL.getUpstreamFlank( wall );
		}

		/**
		 * @see evrilio.talren.business.WallType#getActiveEarthPressureFictitiousPlane(evrilio.talren.
		 *      business.ReadOnlyWall, evrilio.talren.business.ReadOnlySituation,
		 *      evrilio.talren.business.WallSoilInfo,
		 *      java.util.function.DoubleSupplier)
		 */
		@Override
		public Path2D getActiveEarthPressureFictitiousPlane( final ReadOnlyWall wall,
				final ReadOnlySituation situation, final WallSoilInfo soilInfo, final DoubleSupplier thetaSupplier ) {
			// T_WALL shares the L_WALL active plane. The profile built there uses only the heel,
			// veil and cover, so the skate does not change it.
			return WallType.L_WALL.getActiveEarthPressureFictitiousPlane( wall, situation, soilInfo,
					thetaSupplier );
		}

		/**
		 * @see evrilio.talren.business.WallType#getPassiveEarthPressureFictitiousPlane(evrilio.talren.
		 *      business.ReadOnlyWall, evrilio.talren.business.ReadOnlySituation,
		 *      evrilio.talren.business.WallSoilInfo)
		 */
		@Override
		public Path2D getPassiveEarthPressureFictitiousPlane( final ReadOnlyWall wall,
				final ReadOnlySituation situation, final WallSoilInfo soilInfo ) {
			return WallType.L_WALL.getPassiveEarthPressureFictitiousPlane( wall, situation, soilInfo );
		}

	},

	CONCRETE_CELLULAR_WALL {

		/**
		 * @return (String) la représentation textuelle de cette énumération
		 */
		@Override
		public String toString() {
			return Resource.getLabel( "mur_cellulaire_beton" );
		}

		/**
		 * @see evrilio.talren.business.WallType#getXRange(evrilio.talren.business.
		 *      ReadOnlyWall)
		 */
		@Override
		public Range getXRange( final ReadOnlyWall wall ) {
			final Sequence<Shape> shapes = this.getShapes( wall );
			// With no blocks, both bounds fall back to 0. Range requires lower <= upper, which
			// holds because both bounds come from the same non-empty set of rectangles.
			final double minX = shapes.stream().map( Shape::getBounds2D )
					.mapToDouble( RectangularShape::getMinX ).min().orElse( 0 ),
					maxX = shapes.stream().map( Shape::getBounds2D )
							.mapToDouble( RectangularShape::getMaxX ).max().orElse( 0 );
			return new Range( minX, maxX );
		}

		/**
		 * @see evrilio.talren.business.WallType#getArbitraryLength(evrilio.talren.business.
		 *      ReadOnlyWall)
		 */
		@Override
		public double getArbitraryLength( final ReadOnlyWall wall ) {
			// For example, block heights 1.0, 1.0 and 0.5 give 25.0. With no blocks the result is
			// 0.
			return GUIFactory.DECIMAL_FORMATTER_000
					.truncate( 10 * wall.getBlocks().stream().mapToDouble( ReadOnlyBlock::getHeight ).sum() );
		}

		/**
		 * @see evrilio.talren.business.WallType#getShapes(evrilio.talren.business.
		 *      ReadOnlyWall)
		 */
		@Override
		public Sequence<Shape> getShapes( final ReadOnlyWall wall ) {
			final List2<Shape> shapes = new SmartList<>( wall.getBlockCount() );
			// Le point de référence du mur est considéré comme étant son coin inférieur
			// avant (premier bloc).
			final Point2D referencePoint = wall.getReferencePoint();
			double currentX = referencePoint.getX(), currentY = referencePoint.getY();
			for ( int i = 0; i < wall.getBlockCount(); i++ ) {
				final ReadOnlyBlock block = wall.getBlock( i );
				if ( i > 0 ) {
					// Each block after the first starts at the previous block's bottom right
					// corner, shifted left by its own offset and raised by the previous block's
					// height. The offset of block 0 is never used. With the blocks from the
					// example below, block 1 starts at (-0.3, 1).
					currentX -= block.getPreviousBlockOffset();
					currentY += wall.getBlock( i - 1 ).getHeight();
				}
				double x = currentX, y = currentY;
				final Path2D path = new Path2D.Double();
				// The reference point is the bottom right corner. The block is drawn up its
				// height, left by its width and back down, so it extends towards smaller x.
				path.moveTo( x, y );
				y += block.getHeight();
				path.lineTo( x, y );
				x -= block.getWidth();
				path.lineTo( x, y );
				y -= block.getHeight();
				path.lineTo( x, y );
				path.closePath();
				shapes.add( path );
			}
			return shapes;
		}

		/**
		 * @see evrilio.talren.business.WallType#getAutomaticallyDeterminedBaseLine(evrilio.talren.
		 *      business.ReadOnlyWall)
		 */
		@Override
		public Line2D getAutomaticallyDeterminedBaseLine( final ReadOnlyWall wall ) {
			final Point2D referencePoint = wall.getReferencePoint();
			// With no block, the line collapses to the reference point.
			final double firstBlockWidth = wall.getBlockCount() >= 1
					? wall.getBlock( 0 ).getWidth() : 0;
			return new Line2D.Double( referencePoint.getX() - firstBlockWidth, referencePoint.getY(),
					referencePoint.getX(), referencePoint.getY() );
		}

		/**
		 * @see evrilio.talren.business.WallType#getBottomLevelLine(evrilio.talren.
		 *      business.ReadOnlyWall)
		 */
		@Override
		public Line2D getBottomLevelLine( final ReadOnlyWall wall ) {
			final Point2D referencePoint = wall.getReferencePoint();
			final double firstBlockWidth = wall.getBlockCount() >= 1
					? wall.getBlock( 0 ).getWidth() : 0;
			return new Line2D.Double( referencePoint.getX() - firstBlockWidth, referencePoint.getY(),
					referencePoint.getX(), referencePoint.getY() );
		}

		/**
		 * @see evrilio.talren.business.WallType#getUpstreamFlank(evrilio.talren.business.
		 *      ReadOnlyWall)
		 */
		@Override
		public Path2D getUpstreamFlank( final ReadOnlyWall wall ) {
			return new Path2D.Double();
		}

		/**
		 * @see evrilio.talren.business.WallType#getActiveEarthPressureFictitiousPlane(evrilio.talren.
		 *      business.ReadOnlyWall, evrilio.talren.business.ReadOnlySituation,
		 *      evrilio.talren.business.WallSoilInfo,
		 *      java.util.function.DoubleSupplier)
		 */
		@Override
		public Path2D getActiveEarthPressureFictitiousPlane( final ReadOnlyWall wall,
				final ReadOnlySituation situation, final WallSoilInfo soilInfo, final DoubleSupplier thetaSupplier ) {
			// thetaSupplier is not read here, so this plane does not depend on the angle.
			final Path2D path = new Path2D.Double();
			// Il y a un cas de bug en évitant de lancer l'algorithme si l'état du sol D n'est pas
			// complet.
			if ( soilInfo.getState() == WallSoilInfoState.COMPLETED ) {
				// Le point de référence du mur est considéré comme étant son coin inférieur
				// avant (premier bloc).
				final Point2D referencePoint = wall.getReferencePoint();
				double x = referencePoint.getX(), y = referencePoint.getY();
				Point2D pointA = null, pointB = null;
				// Two or more blocks are needed to form candidate lines from block corners. One
				// block uses its own back face. With zero blocks, A and B stay null and the path
				// stays empty.
				if ( wall.getBlockCount() >= 2 ) {
					final Point2D[] points = new Point2D[ wall.getBlockCount() ];
					for ( int i = 0; i < points.length; i++ ) {
						final ReadOnlyBlock block = wall.getBlock( i );
						if ( i > 0 ) {
							x -= block.getPreviousBlockOffset();
						}
						// points[i] is the bottom left corner of block i: x carries the
						// accumulated offsets and y the accumulated heights. For example, take
						// reference (0, 0), block 0 with width 2 and height 1, and block 1 with
						// width 1.5 and offset 0.3. This gives (-2, 0) and (-1.8, 1).
						points[ i ] = new Point2D.Double( x - block.getWidth(), y );
						y += block.getHeight();
					}
					// La droite qui minimise la somme des distances jusqu'à la surface concernée.
					final Map<int[], Double> map = new HashMap<>();
					for ( int i = 0; i < points.length; i++ ) {
						for ( int j = i + 1; j < points.length; j++ ) {
							double cumulatedDistance = 0;
							// Seules les droites ne laissant aucun point de l'autre côté sont retenues.
							boolean allPointsOnSameSide = true;
							for ( int k = 0; k < points.length; k++ ) {
								// relativeCCW returns 0 for the two defining corners themselves,
								// and they add a zero distance. A pair is kept only if no corner
								// returns -1.
								if ( Line2D.relativeCCW( points[ i ].getX(), points[ i ].getY(), points[ j ].getX(), points[ j ].getY(),
										points[ k ].getX(), points[ k ].getY() ) >= 0 ) {
									cumulatedDistance += Line2D.ptLineDist( points[ i ].getX(), points[ i ].getY(),
											points[ j ].getX(), points[ j ].getY(), points[ k ].getX(), points[ k ].getY() );
								} else {
									allPointsOnSameSide = false;
									break;
								}
							}
							if ( allPointsOnSameSide ) {
								map.put( new int[] { i, j }, cumulatedDistance );
							}
						}
					}
					// The winning pair has the smallest summed distance from all corners to its
					// line.
					final int[] bestLinePointIndices
							// Départage déterministe : plus petit premier indice, puis plus grand second indice.
							= map.entrySet().stream().sorted( Comparator.comparingDouble( ( Map.Entry<int[], Double> entry ) -> entry.getValue() )
									.thenComparingInt( entry -> entry.getKey()[ 0 ] ).thenComparingInt( entry -> -entry.getKey()[ 1 ] ) )
									.findFirst().map( Map.Entry::getKey ).orElse( null );
					// When no pair qualifies, pointA and pointB stay null and the path stays
					// empty.
					if ( bestLinePointIndices != null ) {
						pointA = points[ bestLinePointIndices[ 0 ] ];
						pointB = points[ bestLinePointIndices[ 1 ] ];
					}
				} else if ( wall.getBlockCount() == 1 ) {
					// A single block gives a vertical line through its bottom left and top left
					// corners. x and y are still the reference values here.
					pointA = new Point2D.Double( x - wall.getBlock( 0 ).getWidth(), y );
					pointB = new Point2D.Double( x - wall.getBlock( 0 ).getWidth(), y + wall.getBlock( 0 ).getHeight() );
				}
				if ( pointA != null && pointB != null ) {
					// Intersection avec la droite horizontale passant par le point de référence.
					final Line line = new Line( new Vector2D( pointA.getX(), pointA.getY() ),
							new Vector2D( pointB.getX(), pointB.getY() ), 1e-10
					);
					// Line.intersection returns null for parallel lines, so an AB parallel to the
					// horizontal leaves the path empty.
					final Vector2D intersection = line.intersection( new Line(
							new Vector2D( referencePoint.getX(), referencePoint.getY() ),
							new Vector2D( referencePoint.getX() - 1, referencePoint.getY() ), 1e-10 ) );
					// The start point lies where line AB meets the horizontal through the
					// reference point. The rest of the path is added only if that point exists.
					if ( intersection != null ) {
						path.moveTo( GUIFactory.DECIMAL_FORMATTER_000.truncate( intersection.getX() ),
								GUIFactory.DECIMAL_FORMATTER_000.truncate( intersection.getY() ) );
						final double arbitraryLength
								= this.getArbitraryLength( wall ),
								absoluteAngle = Math.atan2( pointB.getY() - pointA.getY(), pointB.getX() - pointA.getX() );
						// The segment starts arbitraryLength before A and ends arbitraryLength
						// past B, both along the direction from A to B, so it reaches beyond the
						// corners on both sides. For example, A (0, 0), B (0, 2) and length 30
						// give (0, -30) to (0, 32).
						final LineString abLineString = new LineString( new CoordinateArraySequence( new Coordinate[] {
								new Coordinate( pointA.getX() - GUIFactory.DECIMAL_FORMATTER_000
										.truncate( arbitraryLength * Math.cos( absoluteAngle ) ),
										pointA.getY() - GUIFactory.DECIMAL_FORMATTER_000
												.truncate( arbitraryLength * Math.sin( absoluteAngle ) ) ),
								new Coordinate( pointB.getX() + GUIFactory.DECIMAL_FORMATTER_000
										.truncate( arbitraryLength * Math.cos( absoluteAngle ) ),
										pointB.getY() + GUIFactory.DECIMAL_FORMATTER_000
												.truncate( arbitraryLength * Math.sin( absoluteAngle ) ) )
						} ), ProjectUtils.GEOMETRY_FACTORY );
						final LineString slopeEnvelope = new LineString( new CoordinateArraySequence(
								soilInfo.getSoilTopEnvelope().stream()
										.map( point -> new Coordinate( point.getX(), point.getY() ) )
										.toArray( Coordinate[]::new ) ), ProjectUtils.GEOMETRY_FACTORY );
						final Geometry intersection2 = abLineString.intersection( slopeEnvelope );
						if ( intersection2.getNumPoints() == 1 ) {
							// Un seul point, le bas de la pente.
							path.lineTo( GUIFactory.DECIMAL_FORMATTER_000.truncate( intersection2.getCoordinate().x ),
									GUIFactory.DECIMAL_FORMATTER_000.truncate( intersection2.getCoordinate().y ) );
						} else if ( intersection2.getNumPoints() > 1 ) {
							// Le plan peut se situer en aval des points vus comme étant des crêtes. On
							// prend le point le plus proche du point A.
							final Vertex referenceVertex = new VertexPoint( pointA.getX(), pointA.getY() );
							final Vertex intersectionVertex = Arrays.stream( intersection2.getCoordinates() )
									.map( coordinate -> new VertexPoint( coordinate.x, coordinate.y ) )
									.sorted( new VertexDistanceComparator( referenceVertex ) ).findFirst()
									.orElseGet( () -> new VertexPoint( intersection2.getCoordinate().x, intersection2.getCoordinate().y ) );
							path.lineTo( GUIFactory.DECIMAL_FORMATTER_000.truncate( intersectionVertex.getX() ),
									GUIFactory.DECIMAL_FORMATTER_000.truncate( intersectionVertex.getY() ) );
						}
					}
				}
			}
			return path;
		}

		/**
		 * @see evrilio.talren.business.WallType#getPassiveEarthPressureFictitiousPlane(evrilio.talren.
		 *      business.ReadOnlyWall, evrilio.talren.business.ReadOnlySituation,
		 *      evrilio.talren.business.WallSoilInfo)
		 */
		@Override
		public Path2D getPassiveEarthPressureFictitiousPlane( final ReadOnlyWall wall,
				final ReadOnlySituation situation, final WallSoilInfo soilInfo ) {
			final Path2D path = new Path2D.Double();
			// Il y a un cas de bug en évitant de lancer l'algorithme si l'état du sol D n'est pas
			// complet.
			if ( soilInfo.getState() == WallSoilInfoState.COMPLETED ) {
				// Le point de référence du mur est considéré comme étant son coin inférieur
				// avant (premier bloc).
				final Point2D referencePoint = wall.getReferencePoint();
				// Le point A.
				double x = referencePoint.getX(), y = referencePoint.getY();
				path.moveTo( x, y );
				final double arbitraryLength
						= this.getArbitraryLength( wall );
				final LineString verticalPlane = new LineString( new CoordinateArraySequence( new Coordinate[] {
						new Coordinate( x, y ), new Coordinate( x, y + arbitraryLength )
				} ), ProjectUtils.GEOMETRY_FACTORY );
				final LineString slopeEnvelope = new LineString( new CoordinateArraySequence(
						soilInfo.getSoilTopEnvelope().stream().map( point -> new Coordinate( point.getX(), point.getY() ) )
								.toArray( Coordinate[]::new ) ), ProjectUtils.GEOMETRY_FACTORY );
				final Geometry intersection = verticalPlane.intersection( slopeEnvelope );
				// The vertical probe is arbitraryLength long. An envelope lying entirely above it,
				// or none crossing it, leaves only the start point.
				if ( intersection.getNumPoints() == 1 ) {
					// Un seul point, le bas de la pente.
					path.lineTo( GUIFactory.DECIMAL_FORMATTER_000.truncate( intersection.getCoordinate().x ),
							GUIFactory.DECIMAL_FORMATTER_000.truncate( intersection.getCoordinate().y ) );
				} else if ( intersection.getNumPoints() > 1 ) {
					// Le plan peut se situer en aval des points vus comme étant des crêtes. On
					// prend le point le plus proche du mur.
					final Vertex referenceVertex = new VertexPoint( x, y );
					final Vertex intersectionVertex = Arrays.stream( intersection.getCoordinates() )
							.map( coordinate -> new VertexPoint( coordinate.x, coordinate.y ) )
							.sorted( new VertexDistanceComparator( referenceVertex ) ).findFirst()
							.orElseGet( () -> new VertexPoint( intersection.getCoordinate().x, intersection.getCoordinate().y ) );
					path.lineTo( GUIFactory.DECIMAL_FORMATTER_000.truncate( intersectionVertex.getX() ),
							GUIFactory.DECIMAL_FORMATTER_000.truncate( intersectionVertex.getY() ) );
				}
			}
			return path;
		}

	},

	GABION_CELLULAR_WALL {

		/**
		 * @return (String) la représentation textuelle de cette énumération
		 */
		@Override
		public String toString() {
			return Resource.getLabel( "mur_cellulaire_gabions" );
		}

		/**
		 * @see evrilio.talren.business.WallType#getXRange(evrilio.talren.business.
		 *      ReadOnlyWall)
		 */
		@Override
		public Range getXRange( final ReadOnlyWall wall ) {
			final Sequence<Shape> shapes = this.getShapes( wall );
			final double minX = shapes.stream().map( Shape::getBounds2D )
					.mapToDouble( RectangularShape::getMinX ).min().orElse( 0 ),
					maxX = shapes.stream().map( Shape::getBounds2D )
							.mapToDouble( RectangularShape::getMaxX ).max().orElse( 0 );
			return new Range( minX, maxX );
		}

		/**
		 * @see evrilio.talren.business.WallType#getArbitraryLength(evrilio.talren.business.
		 *      ReadOnlyWall)
		 */
		@Override
		public double getArbitraryLength( final ReadOnlyWall wall ) {
			return WallType.CONCRETE_CELLULAR_WALL.getArbitraryLength( wall );
		}

		/**
		 * @see evrilio.talren.business.WallType#getShapes(evrilio.talren.business.
		 *      ReadOnlyWall)
		 */
		@Override
		public Sequence<Shape> getShapes( final ReadOnlyWall wall ) {
			final List2<Shape> shapes = new SmartList<>( wall.getBlockCount() );
			// Le point de référence du mur est considéré comme étant son coin inférieur
			// avant (premier bloc).
			final Point2D referencePoint = wall.getReferencePoint();
			double currentX = referencePoint.getX(), currentY = referencePoint.getY();
			for ( int i = 0; i < wall.getBlockCount(); i++ ) {
				final ReadOnlyBlock block = wall.getBlock( i );
				if ( i > 0 ) {
					// Blocks are tilted by baseSlope degrees. The next block's bottom right corner
					// moves by the previous block height along the tilted vertical. For example,
					// with a slope of 6° and a previous height of 1, it moves about 0.105 to the
					// left and 0.995 up.
					currentX -= GUIFactory.DECIMAL_FORMATTER_000
							.truncate( Math.sin( wall.getBaseSlope() * Math.PI / 180 ) * wall.getBlock( i - 1 ).getHeight() );
					currentY += GUIFactory.DECIMAL_FORMATTER_000
							.truncate( Math.cos( wall.getBaseSlope() * Math.PI / 180 ) * wall.getBlock( i - 1 ).getHeight() );
				}
				double x = currentX, y = currentY;
				final Path2D path = new Path2D.Double();
				path.moveTo( x, y );
				// The vertices are bottom right, top right, top left and bottom left, each edge
				// rotated by baseSlope. A slope of 0 gives plain stacked rectangles with no
				// horizontal offset.
				x -= GUIFactory.DECIMAL_FORMATTER_000
						.truncate( Math.sin( wall.getBaseSlope() * Math.PI / 180 ) * block.getHeight() );
				y += GUIFactory.DECIMAL_FORMATTER_000
						.truncate( Math.cos( wall.getBaseSlope() * Math.PI / 180 ) * block.getHeight() );
				path.lineTo( x, y );
				x -= GUIFactory.DECIMAL_FORMATTER_000
						.truncate( Math.cos( wall.getBaseSlope() * Math.PI / 180 ) * block.getWidth() );
				y -= GUIFactory.DECIMAL_FORMATTER_000
						.truncate( Math.sin( wall.getBaseSlope() * Math.PI / 180 ) * block.getWidth() );
				path.lineTo( x, y );
				x += GUIFactory.DECIMAL_FORMATTER_000
						.truncate( Math.sin( wall.getBaseSlope() * Math.PI / 180 ) * block.getHeight() );
				y -= GUIFactory.DECIMAL_FORMATTER_000
						.truncate( Math.cos( wall.getBaseSlope() * Math.PI / 180 ) * block.getHeight() );
				path.lineTo( x, y );
				path.closePath();
				shapes.add( path );
			}
			return shapes;
		}

		/**
		 * @see evrilio.talren.business.WallType#getAutomaticallyDeterminedBaseLine(evrilio.talren.
		 *      business.ReadOnlyWall)
		 */
		@Override
		public Line2D getAutomaticallyDeterminedBaseLine( final ReadOnlyWall wall ) {
			final Point2D referencePoint = wall.getReferencePoint();
			final double firstBlockWidth = wall.getBlockCount() >= 1
					? wall.getBlock( 0 ).getWidth() : 0;
			// The baseline starts at the bottom left corner of the first block, below the
			// reference point when the slope is positive. For example, width 2 and slope 6° put it
			// about 1.989 to the left of and 0.209 below the reference point.
			return new Line2D.Double( referencePoint.getX() - GUIFactory.DECIMAL_FORMATTER_000
					.truncate( firstBlockWidth * Math.cos( wall.getBaseSlope() * Math.PI / 180 ) ),
					referencePoint.getY() - GUIFactory.DECIMAL_FORMATTER_000
							.truncate( firstBlockWidth * Math.sin( wall.getBaseSlope() * Math.PI / 180 ) ),
					referencePoint.getX(), referencePoint.getY() );
		}

		/**
		 * @see evrilio.talren.business.WallType#getBottomLevelLine(evrilio.talren.
		 *      business.ReadOnlyWall)
		 */
		@Override
		public Line2D getBottomLevelLine( final ReadOnlyWall wall ) {
			final Point2D referencePoint = wall.getReferencePoint();
			// With no block, the line collapses to the reference point.
			final double firstBlockWidth = wall.getBlockCount() >= 1
					? wall.getBlock( 0 ).getWidth() : 0;
			return new Line2D.Double( referencePoint.getX() - GUIFactory.DECIMAL_FORMATTER_000
					.truncate( firstBlockWidth * Math.cos( wall.getBaseSlope() * Math.PI / 180 ) ),
					referencePoint.getY() - GUIFactory.DECIMAL_FORMATTER_000
							.truncate( firstBlockWidth * Math.sin( wall.getBaseSlope() * Math.PI / 180 ) ),
					referencePoint.getX(), referencePoint.getY() );
		}

		/**
		 * @see evrilio.talren.business.WallType#getUpstreamFlank(evrilio.talren.business.
		 *      ReadOnlyWall)
		 */
		@Override
		public Path2D getUpstreamFlank( final ReadOnlyWall wall ) {
			return new Path2D.Double();
		}

		/**
		 * @see evrilio.talren.business.WallType#getActiveEarthPressureFictitiousPlane(evrilio.talren.
		 *      business.ReadOnlyWall, evrilio.talren.business.ReadOnlySituation,
		 *      evrilio.talren.business.WallSoilInfo,
		 *      java.util.function.DoubleSupplier)
		 */
		@Override
		public Path2D getActiveEarthPressureFictitiousPlane( final ReadOnlyWall wall,
				final ReadOnlySituation situation, final WallSoilInfo soilInfo, final DoubleSupplier thetaSupplier ) {
			// thetaSupplier is not read here, so this plane does not depend on the angle.
			final Path2D path = new Path2D.Double();
			// Il y a un cas de bug en évitant de lancer l'algorithme si l'état du sol D n'est pas
			// complet.
			if ( soilInfo.getState() == WallSoilInfoState.COMPLETED ) {
				// Le point de référence du mur est considéré comme étant son coin inférieur
				// avant (premier bloc).
				final Point2D referencePoint = wall.getReferencePoint();
				double x = referencePoint.getX(), y = referencePoint.getY();
				Point2D pointA = null, pointB = null;
				if ( wall.getBlockCount() >= 2 ) {
					final Point2D[] points = new Point2D[ wall.getBlockCount() ];
					for ( int i = 0; i < points.length; i++ ) {
						if ( i > 0 ) {
							x -= GUIFactory.DECIMAL_FORMATTER_000
									.truncate( Math.sin( wall.getBaseSlope() * Math.PI / 180 ) * wall.getBlock( i - 1 ).getHeight() );
							y += GUIFactory.DECIMAL_FORMATTER_000
									.truncate( Math.cos( wall.getBaseSlope() * Math.PI / 180 ) * wall.getBlock( i - 1 ).getHeight() );
						}
						final ReadOnlyBlock block = wall.getBlock( i );
						// points[i] is the top left corner of block i, the third vertex drawn in
						// getShapes, whereas CONCRETE_CELLULAR_WALL uses bottom left corners. Here
						// the sum of both terms is truncated once, instead of each term separately
						// as in getShapes.
						points[ i ] = new Point2D.Double( x - GUIFactory.DECIMAL_FORMATTER_000
								.truncate( Math.cos( wall.getBaseSlope() * Math.PI / 180 ) * block.getWidth() +
										Math.sin( wall.getBaseSlope() * Math.PI / 180 ) * block.getHeight() ),
								y - GUIFactory.DECIMAL_FORMATTER_000
										.truncate( Math.sin( wall.getBaseSlope() * Math.PI / 180 ) * block.getWidth() -
												Math.cos( wall.getBaseSlope() * Math.PI / 180 ) * block.getHeight() ) );
					}
					// La droite qui minimise la somme des distances jusqu'à la surface concernée.
					final Map<int[], Double> map = new HashMap<>();
					for ( int i = 0; i < points.length; i++ ) {
						for ( int j = i + 1; j < points.length; j++ ) {
							double cumulatedDistance = 0;
							// Seules les droites ne laissant aucun point de l'autre côté sont retenues.
							boolean allPointsOnSameSide = true;
							for ( int k = 0; k < points.length; k++ ) {
								if ( Line2D.relativeCCW( points[ i ].getX(), points[ i ].getY(), points[ j ].getX(), points[ j ].getY(),
										points[ k ].getX(), points[ k ].getY() ) >= 0 ) {
									cumulatedDistance += Line2D.ptLineDist( points[ i ].getX(), points[ i ].getY(),
											points[ j ].getX(), points[ j ].getY(), points[ k ].getX(), points[ k ].getY() );
								} else {
									allPointsOnSameSide = false;
									break;
								}
							}
							if ( allPointsOnSameSide ) {
								map.put( new int[] { i, j }, cumulatedDistance );
							}
						}
					}
					final int[] bestLinePointIndices
							// Départage déterministe : plus petit premier indice, puis plus grand second indice.
							= map.entrySet().stream().sorted( Comparator.comparingDouble( ( Map.Entry<int[], Double> entry ) -> entry.getValue() )
									.thenComparingInt( entry -> entry.getKey()[ 0 ] ).thenComparingInt( entry -> -entry.getKey()[ 1 ] ) )
									.findFirst().map( Map.Entry::getKey ).orElse( null );
					if ( bestLinePointIndices != null ) {
						pointA = points[ bestLinePointIndices[ 0 ] ];
						pointB = points[ bestLinePointIndices[ 1 ] ];
					}
				} else if ( wall.getBlockCount() == 1 ) {
					// A is the bottom left corner of the block. B lies one block height below A
					// along the same tilted face, so AB carries the block's back face and points
					// downwards.
					pointA = new Point2D.Double( x - GUIFactory.DECIMAL_FORMATTER_000
							.truncate( Math.cos( wall.getBaseSlope() * Math.PI / 180 ) * wall.getBlock( 0 ).getWidth() ),
							y - GUIFactory.DECIMAL_FORMATTER_000
									.truncate( Math.sin( wall.getBaseSlope() * Math.PI / 180 ) * wall.getBlock( 0 ).getWidth() ) );
					pointB = new Point2D.Double( x - GUIFactory.DECIMAL_FORMATTER_000
							.truncate( Math.cos( wall.getBaseSlope() * Math.PI / 180 ) * wall.getBlock( 0 ).getWidth() -
									Math.sin( wall.getBaseSlope() * Math.PI / 180 ) * wall.getBlock( 0 ).getHeight() ),
							y - GUIFactory.DECIMAL_FORMATTER_000
									.truncate( Math.sin( wall.getBaseSlope() * Math.PI / 180 ) * wall.getBlock( 0 ).getWidth() +
											Math.cos( wall.getBaseSlope() * Math.PI / 180 ) * wall.getBlock( 0 ).getHeight() ) );
				}
				if ( pointA != null && pointB != null ) {
					// Intersection avec la droite portant la base du premier bloc.
					final Line line = new Line( new Vector2D( pointA.getX(), pointA.getY() ),
							new Vector2D( pointB.getX(), pointB.getY() ), 1e-10
					);
					// The second line runs from the reference point to the bottom left corner of
					// the first block. That block exists because A and B are set only when there
					// is at least one block.
					final Vector2D intersection = line
							.intersection( new Line(
									new Vector2D( referencePoint.getX(), referencePoint.getY() ),
									new Vector2D( referencePoint.getX() - GUIFactory.DECIMAL_FORMATTER_000
											.truncate( Math.cos( wall.getBaseSlope() * Math.PI / 180 ) * wall.getBlock( 0 ).getWidth() ),
											referencePoint.getY() - GUIFactory.DECIMAL_FORMATTER_000
													.truncate( Math.sin( wall.getBaseSlope() * Math.PI / 180 ) * wall.getBlock( 0 ).getWidth() ) ),
									1e-10 ) );
					if ( intersection != null ) {
						path.moveTo( GUIFactory.DECIMAL_FORMATTER_000.truncate( intersection.getX() ),
								GUIFactory.DECIMAL_FORMATTER_000.truncate( intersection.getY() ) );
						final double arbitraryLength
								= this.getArbitraryLength( wall ),
								absoluteAngle = Math.atan2( pointB.getY() - pointA.getY(), pointB.getX() - pointA.getX() );
						final LineString abLineString = new LineString( new CoordinateArraySequence( new Coordinate[] {
								new Coordinate( pointA.getX() - GUIFactory.DECIMAL_FORMATTER_000
										.truncate( arbitraryLength * Math.cos( absoluteAngle ) ),
										pointA.getY() - GUIFactory.DECIMAL_FORMATTER_000
												.truncate( arbitraryLength * Math.sin( absoluteAngle ) ) ),
								new Coordinate( pointB.getX() + GUIFactory.DECIMAL_FORMATTER_000
										.truncate( arbitraryLength * Math.cos( absoluteAngle ) ),
										pointB.getY() + GUIFactory.DECIMAL_FORMATTER_000
												.truncate( arbitraryLength * Math.sin( absoluteAngle ) ) )
						} ), ProjectUtils.GEOMETRY_FACTORY );
						final LineString slopeEnvelope = new LineString( new CoordinateArraySequence(
								soilInfo.getSoilTopEnvelope().stream()
										.map( point -> new Coordinate( point.getX(), point.getY() ) )
										.toArray( Coordinate[]::new ) ), ProjectUtils.GEOMETRY_FACTORY );
						final Geometry intersection2 = abLineString.intersection( slopeEnvelope );
						if ( intersection2.getNumPoints() == 1 ) {
							// Un seul point, le bas de la pente.
							path.lineTo( GUIFactory.DECIMAL_FORMATTER_000.truncate( intersection2.getCoordinate().x ),
									GUIFactory.DECIMAL_FORMATTER_000.truncate( intersection2.getCoordinate().y ) );
						} else if ( intersection2.getNumPoints() > 1 ) {
							// Le plan peut se situer en aval des points vus comme étant des crêtes. On
							// prend le point le plus proche du point A.
							final Vertex referenceVertex = new VertexPoint( pointA.getX(), pointA.getY() );
							final Vertex intersectionVertex = Arrays.stream( intersection2.getCoordinates() )
									.map( coordinate -> new VertexPoint( coordinate.x, coordinate.y ) )
									.sorted( new VertexDistanceComparator( referenceVertex ) ).findFirst()
									.orElseGet( () -> new VertexPoint( intersection2.getCoordinate().x, intersection2.getCoordinate().y ) );
							path.lineTo( GUIFactory.DECIMAL_FORMATTER_000.truncate( intersectionVertex.getX() ),
									GUIFactory.DECIMAL_FORMATTER_000.truncate( intersectionVertex.getY() ) );
						}
					}
				}
			}
			return path;
		}

		/**
		 * @see evrilio.talren.business.WallType#getPassiveEarthPressureFictitiousPlane(evrilio.talren.
		 *      business.ReadOnlyWall, evrilio.talren.business.ReadOnlySituation,
		 *      evrilio.talren.business.WallSoilInfo)
		 */
		@Override
		public Path2D getPassiveEarthPressureFictitiousPlane( final ReadOnlyWall wall,
				final ReadOnlySituation situation, final WallSoilInfo soilInfo ) {
			// The passive plane is the vertical one from the reference point. The arbitrary length
			// used there is the same block-height sum as for this type.
			return WallType.CONCRETE_CELLULAR_WALL.getPassiveEarthPressureFictitiousPlane( wall, situation, soilInfo );
		}

	},

	MASONRY_WALL {

		/**
		 * @return (chaîne de caractères) représentation textuelle de cette
		 *         énumération (le libellé associé à cette énumération)
		 */
		@Override
		public String toString() {
			return Resource.getLabel( "mur_maconnerie" );
		}

		/**
		 * @see evrilio.talren.business.WallType#getXRange(evrilio.talren.business.
		 *      ReadOnlyWall)
		 */
		@Override
		public Range getXRange( final ReadOnlyWall wall ) {
			// Même chose que pour le mur à gravité.
			return WallType.GRAVITY_WALL.getXRange( wall );
		}

		/**
		 * @see evrilio.talren.business.WallType#getArbitraryLength(evrilio.talren.business.
		 *      ReadOnlyWall)
		 */
		@Override
		public double getArbitraryLength( final ReadOnlyWall wall ) {
			// Only the veil height counts, since this type has no cover in its shape. For example,
			// a veil height of 3 gives 30.
			return GUIFactory.DECIMAL_FORMATTER_000.truncate( 10 * wall.getVeilHeight() );
		}

		/**
		 * @see evrilio.talren.business.WallType#getShapes(evrilio.talren.business.
		 *      ReadOnlyWall)
		 */
		@Override
		public Sequence<Shape> getShapes( final ReadOnlyWall wall ) {
			// Le point de référence du mur est considéré comme étant son coin inférieur
			// avant (sans vieille).
			final Point2D referencePoint = wall.getReferencePoint();
			double x = referencePoint.getX(), y = referencePoint.getY();
			final Path2D path = new Path2D.Double();
			path.moveTo( x, y );
			x += wall.getTotalBaseWidth();
			path.lineTo( x, y );
			x -= GUIFactory.DECIMAL_FORMATTER_000
					.truncate( Math.tan( wall.getDownstreamVeilBatter() * Math.PI / 180 ) * wall.getVeilHeight() );
			y += wall.getVeilHeight();
			path.lineTo( x, y );
			x = referencePoint.getX()
					+ GUIFactory.DECIMAL_FORMATTER_000
							.truncate( Math.tan( wall.getUpstreamVeilBatter() * Math.PI / 180 ) * wall.getVeilHeight() );
			path.lineTo( x, y );
			path.closePath();
			return new SmartList<Shape>( 1 ).add2( path );
		}

		/**
		 * @see evrilio.talren.business.WallType#getAutomaticallyDeterminedBaseLine(evrilio.talren.
		 *      business.ReadOnlyWall)
		 */
		@Override
		public Line2D getAutomaticallyDeterminedBaseLine( final ReadOnlyWall wall ) {
			final Point2D referencePoint = wall.getReferencePoint();
			return new Line2D.Double( referencePoint.getX(), referencePoint.getY(),
					referencePoint.getX() + wall.getTotalBaseWidth(), referencePoint.getY() );
		}

		/**
		 * @see evrilio.talren.business.WallType#getBottomLevelLine(evrilio.talren.
		 *      business.ReadOnlyWall)
		 */
		@Override
		public Line2D getBottomLevelLine( final ReadOnlyWall wall ) {
			final Point2D referencePoint = wall.getReferencePoint();
			return new Line2D.Double( referencePoint.getX(), referencePoint.getY(),
					referencePoint.getX() + wall.getTotalBaseWidth(), referencePoint.getY() );
		}

		/**
		 * @see evrilio.talren.business.WallType#getUpstreamFlank(evrilio.talren.business.
		 *      ReadOnlyWall)
		 */
		@Override
		public Path2D getUpstreamFlank( final ReadOnlyWall wall ) {
			// This flank covers the veil only, since this type has no cover.
			final Path2D path = new Path2D.Double();
			final Point2D referencePoint = wall.getReferencePoint();
			double x = referencePoint.getX(), y = referencePoint.getY();
			path.moveTo( x, y );
			x += GUIFactory.DECIMAL_FORMATTER_000
					.truncate( Math.tan( wall.getUpstreamVeilBatter() * Math.PI / 180 ) * wall.getVeilHeight() );
			y += wall.getVeilHeight();
			path.lineTo( x, y );
			return path;
		}

		/**
		 * @see evrilio.talren.business.WallType#getActiveEarthPressureFictitiousPlane(evrilio.talren.
		 *      business.ReadOnlyWall, evrilio.talren.business.ReadOnlySituation,
		 *      evrilio.talren.business.WallSoilInfo,
		 *      java.util.function.DoubleSupplier)
		 */
		@Override
		public Path2D getActiveEarthPressureFictitiousPlane( final ReadOnlyWall wall,
				final ReadOnlySituation situation, final WallSoilInfo soilInfo, final DoubleSupplier thetaSupplier ) {
			// thetaSupplier is not read here, so this plane does not depend on the angle.
			final Path2D path = new Path2D.Double();
			// Il y a un cas de bug en évitant de lancer l'algorithme si l'état du sol D n'est pas
			// complet.
			if ( soilInfo.getState() == WallSoilInfoState.COMPLETED ) {
				// Le point de référence du mur est considéré comme étant son coin inférieur
				// avant (sans vieille).
				final Point2D referencePoint = wall.getReferencePoint();
				double x = referencePoint.getX(), y = referencePoint.getY();
				path.moveTo( x, y );
				// This test compares against the veil top without truncation. If F is higher, only
				// the start point remains.
				if ( soilInfo.getSoilTopEnvelope().getFirst().getY() <= referencePoint.getY() + wall.getVeilHeight() ) {
					path.lineTo( soilInfo.getSoilTopEnvelope().getFirst().getX(),
							soilInfo.getSoilTopEnvelope().getFirst().getY() );
				}
			}
			return path;
		}

		/**
		 * @see evrilio.talren.business.WallType#getPassiveEarthPressureFictitiousPlane(evrilio.talren.
		 *      business.ReadOnlyWall, evrilio.talren.business.ReadOnlySituation,
		 *      evrilio.talren.business.WallSoilInfo)
		 */
		@Override
		public Path2D getPassiveEarthPressureFictitiousPlane( final ReadOnlyWall wall,
				final ReadOnlySituation situation, final WallSoilInfo soilInfo ) {
			final Path2D path = new Path2D.Double();
			// Il y a un cas de bug en évitant de lancer l'algorithme si l'état du sol D n'est pas
			// complet.
			if ( soilInfo.getState() == WallSoilInfoState.COMPLETED ) {
				// Le point de référence du mur est considéré comme étant son coin inférieur
				// avant (sans vieille).
				final Point2D referencePoint = wall.getReferencePoint();
				double x = referencePoint.getX(), y = referencePoint.getY();
				x += wall.getTotalBaseWidth();
				path.moveTo( x, y );
				final double arbitraryLength
						= WallType.MASONRY_WALL.getArbitraryLength( wall );
				// The probe rises 10 veil heights from the downstream base. Zero intersection
				// points add nothing after the start point.
				final LineString verticalPlane = new LineString( new CoordinateArraySequence( new Coordinate[] {
						new Coordinate( x, y ), new Coordinate( x, y + arbitraryLength )
				} ), ProjectUtils.GEOMETRY_FACTORY );
				final LineString slopeEnvelope = new LineString( new CoordinateArraySequence(
						soilInfo.getSoilTopEnvelope().stream().map( point -> new Coordinate( point.getX(), point.getY() ) )
								.toArray( Coordinate[]::new ) ), ProjectUtils.GEOMETRY_FACTORY );
				final Geometry intersection = verticalPlane.intersection( slopeEnvelope );
				if ( intersection.getNumPoints() == 1 ) {
					// Un seul point, le bas de la pente.
					path.lineTo( GUIFactory.DECIMAL_FORMATTER_000.truncate( intersection.getCoordinate().x ),
							GUIFactory.DECIMAL_FORMATTER_000.truncate( intersection.getCoordinate().y ) );
				} else if ( intersection.getNumPoints() > 1 ) {
					// Le plan peut se situer en aval des points vus comme étant des crêtes. On
					// prend le point le plus proche du mur.
					final Vertex referenceVertex = new VertexPoint( x, y );
					final Vertex intersectionVertex = Arrays.stream( intersection.getCoordinates() )
							.map( coordinate -> new VertexPoint( coordinate.x, coordinate.y ) )
							.sorted( new VertexDistanceComparator( referenceVertex ) ).findFirst()
							.orElseGet( () -> new VertexPoint( intersection.getCoordinate().x, intersection.getCoordinate().y ) );
					path.lineTo( GUIFactory.DECIMAL_FORMATTER_000.truncate( intersectionVertex.getX() ),
							GUIFactory.DECIMAL_FORMATTER_000.truncate( intersectionVertex.getY() ) );
				}
			}
			return path;
		}

	};

	private static final boolean VERBOSE = false;

	/**
	 * Retourne une plage en abscisses prenant en compte la structure du mur.
	 * 
	 * @param wall un mur en lecture seule
	 * @return une plage en abscisse
	 */
	public abstract Range getXRange( ReadOnlyWall wall );

	/**
	 * Retourne une longueur arbitraire, proportionnelle à la hauteur du mur, servant à prolonger
	 * certaines lignes afin d'obtenir des intersections avec le terre-plein.
	 * 
	 * @param wall un mur en lecture seule
	 * @return la longueur arbitraire calculée selon les spécificités géométriques du mur
	 */
	public abstract double getArbitraryLength( ReadOnlyWall wall );

	/**
	 * Retourne une séquence de formes géométriques décrivant un mur dans le repère xy, par rapport
	 * au point de référence de ce mur.
	 * 
	 * @param wall un mur en lecture seule
	 * @return une séquence de formes géométriques
	 */
	public abstract Sequence<Shape> getShapes( ReadOnlyWall wall );

	/**
	 * Retourne la ligne de base du mur déterminée automatiquement.
	 * 
	 * @param wall un mur en lecture seule
	 * @return un segment de ligne (2D double)
	 */
	public abstract Line2D getAutomaticallyDeterminedBaseLine( ReadOnlyWall wall );

	/**
	 * Retourne le segment du niveau inférieur du mur.
	 * 
	 * @param wall un mur en lecture seule
	 * @return un segment de ligne (2D double)
	 */
	public abstract Line2D getBottomLevelLine( ReadOnlyWall wall );

	/**
	 * Retourne le parement amont du mur, depuis sa base jusqu'au sommet du voile (et du couronnement
	 * le cas échéant). Le chemin est vide pour les murs cellulaires.
	 * 
	 * @param wall un mur en lecture seule
	 * @return un chemin (2D double)
	 */
	public abstract Path2D getUpstreamFlank( ReadOnlyWall wall );

	/**
	 * Retourne le plan fictif de poussée, depuis la base du mur jusqu'au terre-plein, selon l'angle
	 * défini dans la situation si le plan fictif est incliné, vertical sinon.
	 * 
	 * @param wall      un mur en lecture seule
	 * @param situation la situation à laquelle ce mur est associé
	 * @param soilInfo  les informations géotechniques
	 * @return un chemin (2D double)
	 */
	public Path2D getActiveEarthPressureFictitiousPlane( final ReadOnlyWall wall,
			final ReadOnlySituation situation, final WallSoilInfo soilInfo ) {
		// Angle personnalisé si le plan fictif est incliné, 90° sinon.
		return this.getActiveEarthPressureFictitiousPlane( wall, situation, soilInfo,
				() -> situation.getWallActiveEarthPressureFictitiousPlaneType() == FictitiousPlaneType.INCLINED
						? situation.getWallActiveEarthPressurePlaneAngle() : 90d);
	}

	/**
	 * Retourne le plan fictif de poussée, depuis la base du mur jusqu'au terre-plein, selon un angle
	 * théta dont le supplier est fourni en paramètre.
	 * 
	 * @param wall          un mur en lecture seule
	 * @param situation     la situation à laquelle ce mur est associé
	 * @param soilInfo      les informations géotechniques
	 * @param thetaSupplier un angle (en degrés sexagésimaux)
	 * @return un chemin (2D double)
	 */
	public abstract Path2D getActiveEarthPressureFictitiousPlane( final ReadOnlyWall wall,
			final ReadOnlySituation situation, final WallSoilInfo soilInfo, final DoubleSupplier thetaSupplier );

	/**
	 * Retourne le plan fictif de butée, vertical, depuis la base aval du mur jusqu'au terrain.
	 * 
	 * @param wall      un mur en lecture seule
	 * @param situation la situation à laquelle ce mur est associé
	 * @param soilInfo  les informations géotechniques
	 * @return un chemin (2D double)
	 */
	public abstract Path2D getPassiveEarthPressureFictitiousPlane( final ReadOnlyWall wall,
			final ReadOnlySituation situation, final WallSoilInfo soilInfo );

	/**
	 * Retourne la zone comprise entre le plan fictif de poussée horizontal et le plan fictif de
	 * poussée vertical.
	 * 
	 * @param wall      un mur en lecture seule
	 * @param situation la situation à laquelle ce mur est associé
	 * @param soilInfo  les informations géotechniques
	 * @return null si les deux plans sont identiques, sinon une zone sécurisée
	 */
	public Shape getActiveEarthPressureAutomaticFictitiousPlaneZoneBetweenVerticalAndHorizontal(
			final ReadOnlyWall wall, final ReadOnlySituation situation, final WallSoilInfo soilInfo ) {
		// Always uses 90°, the vertical plane, whatever the situation's plane type is.
		return this.getActiveEarthPressureAutomaticFictitiousPlaneZoneBetweenAngleAndHorizontal( wall,
				situation, soilInfo, () -> 90d);
	}

	/**
	 * Retourne l'enveloppe convexe des plans fictifs de poussée horizontal et selon l'angle fourni.
	 * Retourne null si les deux plans sont identiques, et une zone vide si l'enveloppe compte moins
	 * de trois points.
	 * 
	 * @param wall          un mur en lecture seule
	 * @param situation     la situation à laquelle ce mur est associé
	 * @param soilInfo      les informations géotechniques
	 * @param thetaSupplier un angle (en degrés sexagésimaux) définissant le plan fictif
	 * @return null ou une zone sécurisée décrite par un polygone
	 */
	public Shape getActiveEarthPressureAutomaticFictitiousPlaneZoneBetweenAngleAndHorizontal(
			final ReadOnlyWall wall, final ReadOnlySituation situation, final WallSoilInfo soilInfo,
			final DoubleSupplier thetaSupplier ) {
		// Theta 0 gives the horizontal plane from the reference point.
		final Path2D activeEarthPressureFictitiousPlaneH = this.getActiveEarthPressureFictitiousPlane( wall,
				situation, soilInfo, () -> 0d);
		final Path2D activeEarthPressureFictitiousPlaneV = this.getActiveEarthPressureFictitiousPlane( wall,
				situation, soilInfo, thetaSupplier );
		// Only L_WALL and T_WALL read thetaSupplier. For every other type the horizontal and the
		// angled planes are built identically, so this returns null. It also returns null when the
		// soil state is not COMPLETED, since both paths are then empty. The comparison is exact
		// and goes coordinate by coordinate.
		if ( WallType.areEqual( activeEarthPressureFictitiousPlaneH, activeEarthPressureFictitiousPlaneV ) ) {
			return null;
		}
		final List2<Coordinate> coordinates = new SmartList<>();
		coordinates.addAll( SegmentUtils.getJTSCoordinatesFrom( activeEarthPressureFictitiousPlaneH ) );
		coordinates.addAll( SegmentUtils.getJTSCoordinatesFrom( activeEarthPressureFictitiousPlaneV ) );
		final Geometry convexHull = new ConvexHull( coordinates.stream().toArray( Coordinate[]::new ),
				ProjectUtils.GEOMETRY_FACTORY ).getConvexHull();
		// A hull of fewer than three points is a point or a segment and encloses no area, so an
		// empty area is returned.
		if ( convexHull.getNumPoints() < 3 ) {
			return new SecureArea();
		}
		final Coordinate[] coordinatesArray = convexHull.getCoordinates();
		final Path2D path = new Path2D.Double();
		// The hull ring repeats its first coordinate at the end, so the last lineTo already
		// returns to the start before closePath.
		path.moveTo( coordinatesArray[ 0 ].x, coordinatesArray[ 0 ].y );
		for ( int i = 1; i < convexHull.getNumPoints(); i++ ) {
			path.lineTo( coordinatesArray[ i ].x, coordinatesArray[ i ].y );
		}
		path.closePath();
		return new SecureArea( path );
	}

	/**
	 * @param path1 un premier path
	 * @param path2 un deuxième path
	 * @return true si les deux paths sont égaux (pas de test sur le type), faux dans le cas contraire.
	 */
	private static boolean areEqual( final Path2D path1, final Path2D path2 ) {
		final Sequence<Coordinate> coordinates1
				= SegmentUtils.getJTSCoordinatesFrom( path1 ),
				coordinates2 = SegmentUtils.getJTSCoordinatesFrom( path2 );
		// Paths of different lengths differ. Otherwise every coordinate must match exactly, in
		// order, with no tolerance.
		if ( coordinates1.size() != coordinates2.size() ) {
			return false;
		}
		for ( int i = 0; i < coordinates1.size(); i++ ) {
			if ( !coordinates1.get( i ).equals2D( coordinates2.get( i ) ) ) {
				return false;
			}
		}
		return true;
	}

	/**
	 * @return true si le mur est un mur cellulaire, faux sinon
	 */
	public boolean isCellular() {
		return this == CONCRETE_CELLULAR_WALL || this == GABION_CELLULAR_WALL;
	}

	/**
	 * @return true si le mur peut posséder une bêche, faux sinon
	 */
	public boolean canHaveSpade() {
		return this == WallType.GRAVITY_WALL || this == WallType.L_WALL || this == WallType.T_WALL;
	}

	/**
	 * @return true si le type de mur autorise un plan fictif non automatique, faux sinon
	 */
	public boolean canPersonalizeFictitiousPlaneAngle() {
		// These are the only types whose active plane reads the angle, so a custom angle has no
		// effect on any other type.
		return this == L_WALL || this == T_WALL;
	}

}
