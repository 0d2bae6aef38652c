/*
 * Specializes AbstractPointModificationTool for point B of the current stage, supplying its icon,
 * tooltip and the undoable edit used for a modification.
 */
package evrilio.talren.gui.tool;

import javax.swing.ImageIcon;

import evrilio.common.Resource;
import evrilio.talren.business.Point;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.undo.PointBModificationEdit;
import evrilio.talren.gui.undo.TalrenEdit;

public class PointBModificationTool extends AbstractPointModificationTool {

    @Override
    public ImageIcon getIcon() {
        return Image.getIcon("point_b_modification_icon.png");
    }

    @Override
    public String getTooltip() {
        return Resource.getLabel("outil_modification_point_b_phase_tip");
    }

    @Override
    public TalrenEdit getEdit(Point point) {
        return new PointBModificationEdit(ProjectUtils.getProject().getCurrentStage(), point);
    }

    @Override
    public String getHelpString() {
        return "";
    }
}
