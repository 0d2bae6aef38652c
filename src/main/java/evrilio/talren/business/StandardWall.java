/*
 * Models a retaining wall as a name, a wall type, a reference point, one double per WallDimension
 * and an ordered list of blocks, and converts it to and from XML. The constructor and the importer
 * fill the dimension map with every WallDimension key, and the getters read from that map.
 * exportToXML writes each dimension as an attribute named by attributeName and each block as a
 * child "block" element. StandardWallImporter reads the same names back and sets the private
 * fields directly.
 */
package evrilio.talren.business;

import static evrilio.common.xml.XMLExportablePrototype.DOUBLE;

import java.awt.geom.Point2D;
import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

import evrilio.common.ImmutablePoint;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.ReferenceContainer;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLExportable;
import evrilio.common.xml.XMLImporter;

/**
 * Mur de soutènement d'un projet : type, point de référence, dimensions et blocs (murs cellulaires).
 */
public class StandardWall implements Wall, XMLExportable<StandardWall, StandardWall.StandardWallImporter> {

    private final String name;
    private final WallType wallType;
    private ImmutablePoint referencePoint;
    /**
     * The getters unbox these values, so every WallDimension key must be present. Both the
     * constructor and the importer put all of them.
     */
    private final Map<WallDimension, Double> dimensions = new EnumMap<>(WallDimension.class);
    /**
     * In the code shown, blocks are added only by the importer.
     */
    private final List2<Block> blocks = new SmartList<>();

    /**
     * Crée un mur aux dimensions nulles, au point (0, 0).
     * @param name le nom du mur
     * @param wallType le type du mur
     */
    public StandardWall(String name, WallType wallType) {
        this.name = name;
        this.wallType = wallType;
        this.referencePoint = new ImmutablePoint(0, 0);
        // Each dimension starts at 0 so that no getter unboxes a null before values are read or
        // set.
        for (WallDimension dimension : WallDimension.values()) {
            dimensions.put(dimension, 0d);
        }
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getClassName() {
        return Resource.getLabel("mur");
    }

    @Override
    public WallType getWallType() {
        return wallType;
    }

    @Override
    public Point2D getReferencePoint() {
        return referencePoint;
    }

    @Override
    public double getVeilHeight() {
        return dimensions.get(WallDimension.VEIL_HEIGHT);
    }

    @Override
    public double getCoverHeight() {
        return dimensions.get(WallDimension.COVER_HEIGHT);
    }

    @Override
    public double getUpstreamVeilBatter() {
        return dimensions.get(WallDimension.UPSTREAM_VEIL_BATTER);
    }

    @Override
    public double getDownstreamVeilBatter() {
        return dimensions.get(WallDimension.DOWNSTREAM_VEIL_BATTER);
    }

    @Override
    public double getFooterHeight() {
        return dimensions.get(WallDimension.FOOTER_HEIGHT);
    }

    @Override
    public double getHeelWidth() {
        return dimensions.get(WallDimension.HEEL_WIDTH);
    }

    @Override
    public double getTotalBaseWidth() {
        return dimensions.get(WallDimension.TOTAL_BASE_WIDTH);
    }

    @Override
    public double getSkateWidth() {
        return dimensions.get(WallDimension.SKATE_WIDTH);
    }

    @Override
    public double getSpadeHeight() {
        return dimensions.get(WallDimension.SPADE_HEIGHT);
    }

    @Override
    public double getSpadeHorizontalOffset() {
        return dimensions.get(WallDimension.SPADE_HORIZONTAL_OFFSET);
    }

    @Override
    public double getUpperSpadeWidth() {
        return dimensions.get(WallDimension.UPPER_SPADE_WIDTH);
    }

    @Override
    public double getLowerSpadeWidth() {
        return dimensions.get(WallDimension.LOWER_SPADE_WIDTH);
    }

    @Override
    public double getBaseSlope() {
        return dimensions.get(WallDimension.BASE_SLOPE);
    }

    @Override
    public Sequence<? extends ReadOnlyBlock> getBlocks() {
        return blocks.cloneSequence();
    }

    @Override
    public ReadOnlyBlock getBlock(int index) {
        return blocks.get(index);
    }

    @Override
    public int getBlockCount() {
        return blocks.size();
    }

    @Override
    public SmartElement exportToXML(String tag) {
        SmartElement element = new DefaultSmartElement(tag);
        // Records the simple name of the runtime class, which is "StandardWall" for this class
        // itself.
        element.setAttribute2("type", getClass().getSimpleName());
        element.setAttribute2("name", name);
        element.setAttribute2("wallType", wallType);
        element.setAttribute2("x", referencePoint.getX());
        element.setAttribute2("y", referencePoint.getY());
        // An EnumMap iterates in enum declaration order, so dimension attributes are written in
        // that order, each named by attributeName.
        for (Map.Entry<WallDimension, Double> dimension : dimensions.entrySet()) {
            element.setAttribute2(attributeName(dimension.getKey()), dimension.getValue());
        }
        // Blocks are written in list order, and the importer appends them in document order, so
        // the order survives a round trip.
        for (Block block : blocks) {
            SmartElement blockElement = new DefaultSmartElement("block");
            blockElement.setAttribute2("width", block.width);
            blockElement.setAttribute2("height", block.height);
            blockElement.setAttribute2("previousBlockOffset", block.previousBlockOffset);
            element.addContent2(blockElement);
        }
        return element;
    }

    private static String attributeName(WallDimension dimension) {
        // Lowercases the enum constant name, so VEIL_HEIGHT becomes "veil_height". Locale.ROOT
        // keeps the result independent of the default locale, so export and import produce the
        // same attribute names.
        return dimension.name().toLowerCase(Locale.ROOT);
    }

    /**
     * Relit un mur écrit par {@link StandardWall#exportToXML(String)}.
     */
    public static class StandardWallImporter implements XMLImporter<StandardWall> {

        @Override
        public StandardWall importFromXML(SmartElement element, ReferenceContainer referenceContainer) throws Exception {
            // The constructor sets zero dimensions and the point (0, 0); the lines below overwrite
            // them with the file's values.
            StandardWall wall = new StandardWall(element.getAttributeValue2("name"),
                    element.getAttributeValue2(WallType.class, "wallType"));
            // Reads "x" and "y" with no default, unlike the dimensions below.
            wall.referencePoint = new ImmutablePoint(element.getAttributeValue2(DOUBLE, "x"), element.getAttributeValue2(DOUBLE, "y"));
            for (WallDimension dimension : WallDimension.values()) {
                // Uses a default of 0, so a dimension attribute absent from the element reads as a
                // zero dimension instead of failing.
                wall.dimensions.put(dimension, element.getAttributeValue2(DOUBLE, attributeName(dimension), 0d));
            }
            for (SmartElement blockElement : element.getChildren2("block")) {
                // The three block attributes have no default. Values are passed in the order
                // width, height, previousBlockOffset, which matches the Block constructor's
                // parameters.
                wall.blocks.add(new Block(blockElement.getAttributeValue2(DOUBLE, "width"), blockElement.getAttributeValue2(DOUBLE, "height"),
                        blockElement.getAttributeValue2(DOUBLE, "previousBlockOffset")));
            }
            return wall;
        }
    }

    /** Bloc d'un mur cellulaire. */
    private static final class Block implements ReadOnlyBlock {
        /**
         * A block is immutable once built. Its three values are set only by the constructor and
         * read through ReadOnlyBlock and by exportToXML.
         */
        private final double width;
        private final double height;
        private final double previousBlockOffset;

        private Block(double width, double height, double previousBlockOffset) {
            this.width = width;
            this.height = height;
            this.previousBlockOffset = previousBlockOffset;
        }

        @Override
        public double getHeight() {
            return height;
        }

        @Override
        public double getWidth() {
            return width;
        }

        @Override
        public double getPreviousBlockOffset() {
            return previousBlockOffset;
        }
    }
}
