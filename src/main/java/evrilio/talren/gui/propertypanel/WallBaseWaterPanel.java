/*
 * Panel that places an empty panel, laid out by MeshLayout, inside a scroll pane at the top of a
 * vertical box, with glue below that takes any extra height. Calling update() only repaints the
 * chart component, which wraps a null chart.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.function.Supplier;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import evrilio.common.MeshLayout;
import evrilio.talren.business.Situation;
import evrilio.talren.gui.graph.ChartComponent;

public class WallBaseWaterPanel extends JPanel {

	@SuppressWarnings("unused")
	private final Supplier<Situation>	situationProvider;
	private final JPanel				meshPanel;
	private final ChartComponent		chartComponent;

	public WallBaseWaterPanel(Supplier<Situation> situationProvider) {
		super(new BorderLayout());

		this.situationProvider = situationProvider;

		meshPanel = new JPanel(new MeshLayout(9, 14));

		chartComponent = new ChartComponent(null);

		JScrollPane meshPanelScrollPane = new JScrollPane(meshPanel);
		meshPanelScrollPane.getHorizontalScrollBar().setPreferredSize(new Dimension(15, 15));
		meshPanelScrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(15, 15));

		// The layout is set after construction because BoxLayout needs the container it lays out
		// as its target.
		JPanel boxPanel = new JPanel(null);
		boxPanel.setLayout(new BoxLayout(boxPanel, BoxLayout.Y_AXIS));
		boxPanel.add(meshPanelScrollPane);
		boxPanel.add(Box.createVerticalGlue());

		add(boxPanel, BorderLayout.CENTER);
	}

	public void update() {

		// Update the chart
		chartComponent.repaint();

	}

}
