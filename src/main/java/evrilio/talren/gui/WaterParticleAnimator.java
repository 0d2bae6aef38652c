/*
 * Animates water flow over a stage's triangular mesh as fading white trails drawn over a still
 * picture of the project. The constructor renders that picture once, scales the nodal flows into a
 * per-step displacement, builds an area for each triangle plus their union, seeds 500 particles by
 * random sampling, then shows the window and starts a background thread. Each step of that thread
 * moves every live particle by the flow interpolated at its position. A particle dies when it
 * leaves the wetted region, crosses a waterproof screen or reaches its age, and each death is
 * replaced by a new particle. Trails that have fully faded are dropped, and the thread and the
 * painting code lock the shared particle list before using it.
 */
package evrilio.talren.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.apache.commons.math3.geometry.euclidean.twod.Line;
import org.apache.commons.math3.geometry.euclidean.twod.Vector2D;

import evrilio.common.Common;
import evrilio.common.DoublePolygon;
import evrilio.common.List2;
import evrilio.common.LoggedFrame;
import evrilio.common.LoggedThread;
import evrilio.common.SecureArea;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.talren.business.MeshTriangle;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.SegmentUtils;
import evrilio.talren.business.Situation;
import evrilio.talren.business.SituationUtils;
import evrilio.talren.business.Stage;
import evrilio.talren.business.WaterproofScreen;
import evrilio.talren.business.paintinfo.PaintInfoBuilder;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.paint.AdaptiveStroke;

public class WaterParticleAnimator extends LoggedFrame {
		
	private final Stage stage;
	private final AffineTransform affineTransform;	
	private final BufferedImage baseImage;	
	
	/**
	 * Holds live particles and dead ones whose trails are still fading; paintComponent and the
	 * animation thread both lock on this list before reading or changing it.
	 */
	private final List2<Particle> particles;
	/**
	 * Maps each mesh triangle to its area in model coordinates so a point's triangle can be found;
	 * totalShape is the union of these areas, and totalBounds is its bounding box, from which seed
	 * points are drawn.
	 */
	private final Map<MeshTriangle, Shape> triangleMap;
	private final Shape totalShape;
	private final Rectangle2D totalBounds;
	
	private final double amplifyingFactor;
	
	/**
	 * Number of particles seeded at start; since each death creates exactly one replacement, the
	 * number of live particles stays at this value.
	 */
	private static final int NOMINAL_PARTICLE_COUNT = 500;	
	private static final Random RANDOM = new Random();
	private static final double TWO_PI = Math.PI * 2;	
	private static final Map<Integer, Color> COLOR_MAP = new HashMap<>();
	/**
	 * When false, no particle is seeded or kept where the interpolated pressure is negative, and
	 * nodes without positive pressure are ignored when looking for the largest flow.
	 */
	private static final boolean NEGATIVE_PRESSURE_VISIBLE = false;
					
	public WaterParticleAnimator(Stage stage) {
		long startTime = System.currentTimeMillis();
		
		// Base image
		this.stage = stage;
		baseImage = new BufferedImage(MainFrame.getMainFrame().getWidth() - 50,
				MainFrame.getMainFrame().getHeight() - 100, BufferedImage.TYPE_INT_ARGB_PRE);
		Graphics2D g2d = baseImage.createGraphics();	
		Rectangle2D physicalBounds = ProjectUtils.getProject().getGraphicalBounds(null);
		this.affineTransform = GraphicalPanel.calculateAffineTransform(this.baseImage.getWidth(),
				this.baseImage.getHeight(), physicalBounds, true);
		// The situation is swapped for NULL_SITUATION only while the base picture renders, then
		// put back so the stage is left as it was.
		Situation currentSituation = stage.getCurrentSituation();
		stage.setCurrentSituation(SituationUtils.NULL_SITUATION);
		new Renderer().setGraphics2D(g2d).setWidth(this.baseImage.getWidth())
		.setHeight(this.baseImage.getHeight()).setAffineTransform(this.affineTransform)
				.setProject(ProjectUtils.getProject()).render();
		stage.setCurrentSituation(currentSituation);
		g2d.dispose();
		
		// Amplifying factor
		double greatestValue = 0;
		// Finds the largest absolute X or Y flow component over the three nodes of every triangle,
		// skipping nodes without positive pressure unless negative pressure is shown.
		for (MeshTriangle triangle : stage.getMeshTriangles()) {
			if (NEGATIVE_PRESSURE_VISIBLE || triangle.getNode1().getPressure() > 0) {
				if (Math.abs(triangle.getNode1FlowX()) > greatestValue) {
					greatestValue = Math.abs(triangle.getNode1FlowX());
				}
				
				if (Math.abs(triangle.getNode1FlowY()) > greatestValue) {
					greatestValue = Math.abs(triangle.getNode1FlowY());
				}
			}
			
			if (NEGATIVE_PRESSURE_VISIBLE || triangle.getNode2().getPressure() > 0) {
				if (Math.abs(triangle.getNode2FlowX()) > greatestValue) {
					greatestValue = Math.abs(triangle.getNode2FlowX());
				}
				
				if (Math.abs(triangle.getNode2FlowY()) > greatestValue) {
					greatestValue = Math.abs(triangle.getNode2FlowY());
				}
			}
			
			if (NEGATIVE_PRESSURE_VISIBLE || triangle.getNode3().getPressure() > 0) {
				if (Math.abs(triangle.getNode3FlowX()) > greatestValue) {
					greatestValue = Math.abs(triangle.getNode3FlowX());
				}
				
				if (Math.abs(triangle.getNode3FlowY()) > greatestValue) {
					greatestValue = Math.abs(triangle.getNode3FlowY());
				}
			}
		}
		// Scales flows so that the largest component moves 6 pixels per step: 6 divided by that
		// component gives 6 for it, and dividing by the X scale turns pixels into model units.
		// With a largest flow of 0.003 and 20 pixels per unit, the factor is 6 / 0.003 / 20 = 100,
		// so that flow moves 0.3 units, or 6 pixels.
		this.amplifyingFactor = 6d / greatestValue / this.affineTransform.getScaleX();
		
		// Interface			
		JComponent mainComponent = new JComponent() {
			
			@Override
			protected void paintComponent(Graphics g) {
				super.paintComponent(g);
				
				Graphics2D g2d = (Graphics2D) g;
				g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				g2d.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
				g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
				g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
				g2d.setRenderingHint(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_ENABLE);
				
				// Image
				g2d.drawImage(baseImage, 0, 0, null);
				
				// Particles are drawn in model space: the mesh transform and then an extra offset
				// are applied here, and both are undone in reverse order below so later painting
				// gets the Graphics as it arrived.
				g2d.transform(affineTransform);
				g2d.translate(baseImage.getWidth() / 2d
						+ 6.75 / affineTransform.getScaleX(),
						baseImage.getHeight() / 2d
						+ 6.75 / affineTransform.getScaleY());
				g2d.setStroke(new AdaptiveStroke(PaintInfoBuilder.builder(affineTransform.getScaleX()).build()));
				
				// Particles	
				synchronized(particles) {
					for (Particle particle : particles) {
						particle.draw(g2d);
					}
				}
				
				// Revert transform
				g2d.translate((double) -baseImage.getWidth() / 2
						- 6.75 / affineTransform.getScaleX(),
						(double) -baseImage.getHeight() / 2
						- 6.75 / affineTransform.getScaleY());
				try {
					g2d.transform(affineTransform.createInverse());
				} catch (NoninvertibleTransformException exception) {}
			}
		};
		JPanel mainPanel = new JPanel(new BorderLayout());
		setContentPane(mainPanel);
		mainPanel.add(mainComponent, BorderLayout.CENTER);		
		setSize(MainFrame.getMainFrame().getWidth() - 30,
				MainFrame.getMainFrame().getHeight() - 30);
		setLocationRelativeTo(MainFrame.getMainFrame());
		setResizable(false);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setTitle("Écoulement animé");
		
		// Particles
		particles = new SmartList<>();
		
		// Triangle map
		triangleMap = new HashMap<>();
		// Each triangle's area is built from its three node locations and also merged into the
		// union used for inside-the-mesh tests.
		SecureArea totalArea = new SecureArea();
		for (MeshTriangle triangle : stage.getMeshTriangles()) {
			SecureArea area = new SecureArea(new DoublePolygon(new Point2D[] {
					triangle.getNode1().getLocation(), triangle.getNode2().getLocation(),
					triangle.getNode3().getLocation() }));
			totalArea.add(area);
			triangleMap.put(triangle, area);
		}
		this.totalShape = totalArea;
		this.totalBounds = this.totalShape.getBounds2D();
		
		// Initial particles
		while (particles.size() < NOMINAL_PARTICLE_COUNT) {
			Particle particle = generateParticle();
			if (particle != null) {
				particles.add(particle);
			}
		}
		
		setIconImage(Toolkit.getDefaultToolkit().createImage(Image.class.getResource("talren_icon.png")));		
		// The window is shown only after seeding, so the first paint finds a full list.
		setVisible(true);
		Common.getLogger().info("WaterParticleAnimator initialization made in "
				+ (System.currentTimeMillis() - startTime) + " ms");
		
		// Execution Thread
		new LoggedThread(this, "waterParticleAnimatorThread") {
			
			@Override
			public void run2() {
				try {
					// Runs until the window is closed; DISPOSE_ON_CLOSE makes isVisible false,
					// which ends the loop.
					while(isVisible()) {
						long startTime = System.currentTimeMillis();
						loop();
						repaint();
						long stopTime = System.currentTimeMillis();
						long loopTime = stopTime - startTime;
						// The title shows the particles held, fading ones included, and the steps
						// per second; an 8 ms step shows 125.
						setTitle("Écoulement animé [" + particles.size() + "/"
								+ (int) (1000d / loopTime) + "]");						
						// Aims at one step every 20 ms: an 8 ms step sleeps 12 ms, and a step of
						// 20 ms or more does not sleep.
						sleep(Math.max(20 - loopTime, 0));
					}
				} catch (InterruptedException exception) {
				} catch (Exception exception) {
					Common.getLogger().warn(exception.toString());
				}
			}
			
			private void loop() throws Exception {				
				synchronized(particles) {
					// Fully faded particles are collected during the pass and removed after it,
					// because the list is being iterated.
					List2<Particle> molderredParticles = new SmartList<>();
					// Counts deaths in this pass; each one is replaced by a new particle at the
					// end.
					int createCount = 0;
					
					for (Particle particle : particles) {
						if (particle.isAlive()) {
							if (particle.mustDie()) {
								createCount += particle.die();
							} else {
									// Current triangle data
									MeshTriangle currentTriangle = particle.getCurrentTriangle();
									Point2D point1 = new Point2D.Double(currentTriangle.getNode1().getX(),
											currentTriangle.getNode1().getY());
									Point2D point2 = new Point2D.Double(currentTriangle.getNode2().getX(),
											currentTriangle.getNode2().getY());
									Point2D point3 = new Point2D.Double(currentTriangle.getNode3().getX(),
											currentTriangle.getNode3().getY());
									Point2D pointM = new Point2D.Double(particle.getCurrentX(),
											particle.getCurrentY());
			
									// Pressure and particle separation verification
									double uM = computeArbitraryValue(pointM, point1, point2, point3,
											currentTriangle.getNode1().getPressure(), currentTriangle.getNode2().getPressure(),
											currentTriangle.getNode3().getPressure());
									// A particle that drifts into negative interpolated pressure
									// dies, the same rule generateParticle applies to seed points.
									if (! NEGATIVE_PRESSURE_VISIBLE && uM < 0) {
										createCount += particle.die();
									} else {
										// Speeds computation
										double flowXM = computeArbitraryValue(pointM, point1, point2, point3,
												currentTriangle.getNode1FlowX(), currentTriangle.getNode2FlowX(),
												currentTriangle.getNode3FlowX());
										double flowYM = computeArbitraryValue(pointM, point1, point2, point3,
												currentTriangle.getNode1FlowY(), currentTriangle.getNode2FlowY(),
												currentTriangle.getNode3FlowY());
										
										// Updates particle position
										double dx = flowXM * amplifyingFactor;
										double dy =  flowYM * amplifyingFactor;
										double newX = particle.getCurrentX() + dx;
										double newY = particle.getCurrentY() + dy;
										// A step that lands outside the union of all triangles
										// ends the particle.
										if (! totalShape.contains(newX, newY)) {
											createCount += particle.die();
										} else {
											boolean throughWaterproofScreen = false;
											for (WaterproofScreen waterproofScreen : stage.getWaterproofScreens()) {
												// Intersection of changed side
												if (Line2D.relativeCCW(waterproofScreen.getPoint1X(), waterproofScreen.getPoint1Y(),
														waterproofScreen.getPoint2X(), waterproofScreen.getPoint2Y(),
														particle.getCurrentX(), particle.getCurrentY()) !=
														Line2D.relativeCCW(waterproofScreen.getPoint1X(), waterproofScreen.getPoint1Y(),
														waterproofScreen.getPoint2X(), waterproofScreen.getPoint2Y(),
														newX, newY) && SegmentUtils.getIntersectionPoint(waterproofScreen.getPoint1X(),
														waterproofScreen.getPoint1Y(), waterproofScreen.getPoint2X(), waterproofScreen.getPoint2Y(),
														particle.getCurrentX(), particle.getCurrentY(), newX, newY) != null) {
													throughWaterproofScreen = true;
													break;
												}
											}
											if (throughWaterproofScreen) {
												createCount += particle.die();
											} else {
												// On leaving its triangle, all triangles are
												// searched for the one holding the new point, so
												// later steps interpolate with that triangle's
												// nodes.
												if (! triangleMap.get(currentTriangle).contains(newX, newY)) {
													currentTriangle = null;
													for (MeshTriangle triangle : stage.getMeshTriangles()) {
														if (triangleMap.get(triangle).contains(newX, newY)) {
															currentTriangle = triangle;
															break;
														}
													}
													if (currentTriangle == null) {
														createCount += particle.die();
													} else {		
														// Change the particle triangle and move
														particle.setCurrentTriangle(currentTriangle);
														particle.move(dx, dy);
													}
												} else {
													// Simple move
													particle.move(dx, dy);	
												}
											}
										}
									}
							}
						} else if (particle.isMolderred() || particle.molder()) {
							molderredParticles.add(particle);
						}
					}
					
					particles.removeAll(molderredParticles);
					
					while (createCount > 0) {
						Particle particle = generateParticle();
						// Particle is null if invalid point
						if (particle != null) {
							// Decrements only when the list accepts the particle, so exactly
							// createCount new particles end up added.
							createCount -= (particles.add(particle) ? 1 : 0);
						}
					}
				}
			}
		}.start();	
	}
	
	private Particle generateParticle() {		
		// Picks a uniform point in the mesh's bounding box; a point outside the mesh, outside
		// every triangle or at negative pressure gives null, and the caller tries again.
		double x = RANDOM.nextDouble() * totalBounds.getWidth() + totalBounds.getX();
		double y = RANDOM.nextDouble() * totalBounds.getHeight() + totalBounds.getY();
		if (! totalShape.contains(x, y)) {
			return null;
		}
		MeshTriangle foundTriangle = null;
		for (MeshTriangle triangle : stage.getMeshTriangles()) {
			if (triangleMap.get(triangle).contains(x, y)) {
				foundTriangle = triangle;
				break;
			}
		}
		if (foundTriangle == null) {
			return null;
		}
		
		// Pressure verification
		Point2D point1 = new Point2D.Double(foundTriangle.getNode1().getX(),
				foundTriangle.getNode1().getY());
		Point2D point2 = new Point2D.Double(foundTriangle.getNode2().getX(),
				foundTriangle.getNode2().getY());
		Point2D point3 = new Point2D.Double(foundTriangle.getNode3().getX(),
				foundTriangle.getNode3().getY());
		Point2D pointM = new Point2D.Double(x, y);
		double uM = computeArbitraryValue(pointM, point1, point2, point3,
				foundTriangle.getNode1().getPressure(), foundTriangle.getNode2().getPressure(),
				foundTriangle.getNode3().getPressure());
		if (! NEGATIVE_PRESSURE_VISIBLE && uM < 0) {
			return null;
		}
		
		return new Particle(x, y, foundTriangle);
	}

	// Interpolates at pointM the values given at the three triangle vertices
	private static double computeArbitraryValue(Point2D pointM, Point2D point1, Point2D point2,
			Point2D point3, double value1, double value2, double value3) {
		// ratio1 places pointM's direction between the two edges from point1: the angle from edge
		// 1-2 to 1-M divided by the angle from 1-2 to 1-3, which gives 0 along edge 1-2 and 1
		// along edge 1-3. Adding TWO_PI before the remainder keeps a difference above -2π from
		// giving a negative angle.
		double absoluteAngle12 = Tools.getAbsoluteAngle(point1, point2);
		double ratio1 = ((Tools.getAbsoluteAngle(point1, pointM) - absoluteAngle12 + TWO_PI) % TWO_PI)
				/ ((Tools.getAbsoluteAngle(point1, point3) - absoluteAngle12 + TWO_PI) % TWO_PI);
		Line line1M = new Line(new Vector2D(point1.getX(), point1.getY()),
				new Vector2D(pointM.getX(), pointM.getY()), 1e-10); // Tolerance
		Line line23 = new Line(new Vector2D(point2.getX(), point2.getY()),
				new Vector2D(point3.getX(), point3.getY()), 1e-10); // Tolerance
		// The line from point1 through pointM meets the line of edge 2-3 here; ratio2 is how far
		// pointM lies toward that point, 0 at point1 and 1 on the edge.
		Vector2D intersection = line1M.intersection(line23);
		// Parallel lines have no intersection, and 0 is returned: as a pressure it passes the
		// negative check, and as a flow it leaves the particle in place.
		if (intersection == null) {
			System.out.println("null intersection");
			return 0;
		}
		double ratio2 = point1.distance(pointM) / point1.distance(
				intersection.getX(), intersection.getY());
		// Blends value2 and value3 by ratio1 into a value on edge 2-3, then blends that with
		// value1 by ratio2. With values 10, 20 and 40, ratio1 0.25 and ratio2 0.5, the edge value
		// is 25 and the result is 0.5 × 25 + 0.5 × 10 = 17.5.
		return ratio2 * (value2 * (1 - ratio1) + value3 * ratio1) + value1 * (1 - ratio2);
	}
	
	/**
	 * Synchronized because COLOR_MAP is a plain HashMap shared by every particle; draw only asks
	 * for alphas 5 to 250 in steps of 5, which is at most 50 colours.
	 */
	private static synchronized Color computeWhite(int alpha) {
		Integer key = Integer.valueOf(alpha);
		if (COLOR_MAP.containsKey(key)) {
			return COLOR_MAP.get(key);
		}
		Color color = Tools.getAlphaizedColor(Color.WHITE, alpha);
		COLOR_MAP.put(key, color);
		return color;
	}
	
	private static class Particle {
		/**
		 * Number of moves, from 40 to 439, after which the particle must die.
		 */
		private final int deathAge = 40 + RANDOM.nextInt(400);
		private boolean alive = true;
		/**
		 * Trail positions, starting with the seed point; y is kept negated, and getCurrentY and
		 * move convert to and from model y.
		 */
		private final List2<Point2D> points = new SmartList<>();
		/**
		 * Alpha of the segment ending at each point, keyed by that point; the seed point has no
		 * entry.
		 */
		private final Map<Point2D, AtomicInteger> transparencies;
		private MeshTriangle currentTriangle;
		
		private Particle(double x, double y, MeshTriangle currentTriangle) {			
			this.points.add(new Point2D.Double(x, -y));
			this.transparencies = new HashMap<>();
			this.currentTriangle = currentTriangle;
		}
		
		private double getCurrentX() {
			return this.points.getLast().getX();
		}
		
		private double getCurrentY() {
			return -this.points.getLast().getY();
		}
		
		private MeshTriangle getCurrentTriangle() {
			return this.currentTriangle;
		}
		
		private void setCurrentTriangle(MeshTriangle currentTriangle) {
			this.currentTriangle = currentTriangle;
		}
		
		private boolean isAlive() {
			return this.alive;
		}
		
		private boolean mustDie() {
			// True once the moves, that is the points after the seed, outnumber deathAge.
			return this.points.size() - 1 > this.deathAge;
		}
		
		private void move(double dx, double dy) {
			// The existing trail fades before the new point is added at 250, so a segment added
			// ten moves ago has alpha 200.
			this.molder();
			Point2D newPoint = new Point2D.Double(this.points.getLast().getX() + dx,
					this.points.getLast().getY() - dy);
			this.transparencies.put(newPoint, new AtomicInteger(250));
			this.points.add(newPoint);
		}
		
		// Returns 1, to add to particle count
		private int die() {			
			this.alive = false;
			// Fades once at death; later passes keep calling molder until isMolderred is true.
			this.molder();
			return 1;
		}
		
		private boolean isMolderred() {
			try {
				// The newest point is the last to reach 0, so a zero here means the whole trail
				// has faded.
				return this.transparencies.get(this.points.getLast()).get() == 0;
			} catch (NullPointerException exception) {
				// The initial point has no transparency, nothing is left to fade
				return true;
			}
		}
		
		private boolean molder() {
			for (AtomicInteger transparency : this.transparencies.values()) {
				if (transparency.get() > 0) {
					// Lowers the value by 5 and clamps it at 0, so alphas run 250, 245, down to 5
					// and then 0.
					transparency.addAndGet(Math.max(-5, -transparency.get()));
				}
			}
			return this.isMolderred();
		}
				
		private void draw(Graphics2D g2d) {
			// A particle whose newest segment is transparent is skipped, and so is one that has
			// never moved.
			if (this.isMolderred()) {
				return;
			}
			
			Point2D startPoint = this.points.getFirst();
			// Each segment runs from the previous point to point i and uses the alpha stored for
			// point i; segments already at 0 are not drawn.
			for (int i = 1 ; i < this.points.size() ; i++) {
				Point2D endPoint = this.points.get(i);
				int transparency = this.transparencies.get(endPoint).get();
				if (transparency > 0) {
					g2d.setColor(computeWhite(transparency));
					g2d.draw(new Line2D.Double(startPoint, endPoint));
				}
				startPoint = endPoint;
			}
		}
	}
}
