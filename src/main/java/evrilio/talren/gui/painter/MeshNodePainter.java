package evrilio.talren.gui.painter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;

import evrilio.common.Tools;
import evrilio.talren.business.MeshNode;
import evrilio.talren.business.paintinfo.PaintInfo;

/**
 * Peintre d'un nœud du maillage des pressions interstitielles, estompé quand les isovaleurs sont dessinées.
 */
public class MeshNodePainter extends AbstractPainter<MeshNode> {

    private final boolean faded;

    /**
     * @param node nœud peint
     * @param faded vrai pour un nœud estompé (isovaleurs visibles)
     */
    public MeshNodePainter(MeshNode node, boolean faded) {
        super(node);
        this.faded = faded;
    }

    @Override
    public void paint(Graphics2D g2d, PaintInfo paintInfo) {
        // The radius of 1.5 pixels is turned into drawing units. Unlike paintMarker, there is no
        // black rim or selection ring.
        double radius = 1.5 / paintInfo.getZoomFactor();
        // Alpha out of 255: 30 when faded, 160 otherwise.
        g2d.setColor(Tools.getAlphaizedColor(Color.BLUE, faded ? 30 : 160));
        g2d.fill(new Ellipse2D.Double(paintable.getX() - radius, -paintable.getY() - radius, 2 * radius, 2 * radius));
    }
}
