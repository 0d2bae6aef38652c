/*
 * Lays out a container as a grid of equal columns and rows, where each component covers a
 * rectangle of cells given by its MeshZone. The zone is checked and stored when the component is
 * added, and later read by both the size computation and the placement pass, which share the zones
 * map. The container's size comes from the most demanding visible component per cell. The actual
 * cell size comes from the container's current size minus its insets.
 */
package evrilio.common;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

/**
 * Disposition en maillage régulier : le conteneur est découpé en colonnes et en lignes de
 * tailles égales ; chaque composant occupe une {@link MeshZone} rectangulaire de cellules.
 */
public class MeshLayout implements LayoutManager2 {

    private final int columnCount;
    private final int rowCount;
    /**
     * Only components added with a valid MeshZone are stored here; others are skipped by sizing
     * and placement, so their bounds are left unchanged.
     */
    private final Map<Component, MeshZone> zones = new HashMap<>();

    /**
     * Crée un maillage.
     *
     * @param columnCount nombre de colonnes
     * @param rowCount nombre de lignes
     */
    public MeshLayout(int columnCount, int rowCount) {
        if (columnCount <= 0 || rowCount <= 0) {
            throw new IllegalArgumentException("Maillage vide : " + columnCount + " x " + rowCount);
        }
        this.columnCount = columnCount;
        this.rowCount = rowCount;
    }

    @Override
    public void addLayoutComponent(Component comp, Object constraints) {
        // A null constraint also fails this check and is rejected.
        if (!(constraints instanceof MeshZone zone)) {
            throw new IllegalArgumentException("Un composant d'un MeshLayout demande une MeshZone : " + constraints);
        }
        // The zone must lie entirely inside the grid: in a 4 x 3 mesh, x = 3 with width = 2 fails
        // because 5 > 4.
        if (zone.x < 0 || zone.y < 0 || zone.width < 1 || zone.height < 1
                || zone.x + zone.width > columnCount || zone.y + zone.height > rowCount) {
            throw new IllegalArgumentException("Zone hors du maillage " + columnCount + " x " + rowCount + " : " + zone);
        }
        zones.put(comp, zone);
    }

    @Override
    public void addLayoutComponent(String name, Component comp) {
        throw new IllegalArgumentException("Un composant d'un MeshLayout demande une MeshZone");
    }

    @Override
    public void removeLayoutComponent(Component comp) {
        zones.remove(comp);
    }

    @Override
    public Dimension preferredLayoutSize(Container parent) {
        return layoutSize(parent, Component::getPreferredSize);
    }

    @Override
    public Dimension minimumLayoutSize(Container parent) {
        return layoutSize(parent, Component::getMinimumSize);
    }

    @Override
    public Dimension maximumLayoutSize(Container target) {
        return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    // taille du maillage dont chaque cellule loge la part de chaque composant visible
    private Dimension layoutSize(Container parent, Function<Component, Dimension> sizer) {
        synchronized (parent.getTreeLock()) {
            double cellWidth = 0;
            double cellHeight = 0;
            for (Component component : parent.getComponents()) {
                final MeshZone zone = zones.get(component);
                if (zone == null || !component.isVisible()) {
                    continue;
                }
                final Dimension size = sizer.apply(component);
                // Each component's size is spread over the cells it spans; for example, a
                // preferred width of 120 over 3 columns demands 40 per column, and the widest
                // demand wins.
                cellWidth = Math.max(cellWidth, (double) size.width / zone.width);
                cellHeight = Math.max(cellHeight, (double) size.height / zone.height);
            }
            final Insets insets = parent.getInsets();
            // Rounding up keeps every component at least its requested size: a 40-pixel cell over
            // 4 columns gives a width of 160 plus the left and right insets.
            return new Dimension((int) Math.ceil(cellWidth * columnCount) + insets.left + insets.right,
                    (int) Math.ceil(cellHeight * rowCount) + insets.top + insets.bottom);
        }
    }

    @Override
    public void layoutContainer(Container parent) {
        synchronized (parent.getTreeLock()) {
            final Insets insets = parent.getInsets();
            // The cell size stays fractional here so that rounding happens only once per edge
            // below.
            final double cellWidth = (double) (parent.getWidth() - insets.left - insets.right) / columnCount;
            final double cellHeight = (double) (parent.getHeight() - insets.top - insets.bottom) / rowCount;
            for (Component component : parent.getComponents()) {
                final MeshZone zone = zones.get(component);
                if (zone == null) {
                    continue;
                }
                // Each edge is rounded from its own position, rather than summing rounded widths,
                // so neighbouring zones share edges with no gap or overlap. With 100 pixels over 3
                // columns, the edges fall at 0, 33, 67 and 100.
                final int x0 = insets.left + (int) Math.round(zone.x * cellWidth);
                final int y0 = insets.top + (int) Math.round(zone.y * cellHeight);
                final int x1 = insets.left + (int) Math.round((zone.x + zone.width) * cellWidth);
                final int y1 = insets.top + (int) Math.round((zone.y + zone.height) * cellHeight);
                component.setBounds(x0, y0, x1 - x0, y1 - y0);
            }
        }
    }

    @Override
    public float getLayoutAlignmentX(Container target) {
        return 0.5f;
    }

    @Override
    public float getLayoutAlignmentY(Container target) {
        return 0.5f;
    }

    /**
     * No sizes are cached between calls, so there is nothing to reset.
     */
    @Override
    public void invalidateLayout(Container target) {
    }

    /**
     * Zone rectangulaire de cellules d'un {@link MeshLayout}.
     *
     * @param x colonne de la première cellule
     * @param y ligne de la première cellule
     * @param width nombre de colonnes couvertes
     * @param height nombre de lignes couvertes
     */
    public record MeshZone(int x, int y, int width, int height) {
    }
}
