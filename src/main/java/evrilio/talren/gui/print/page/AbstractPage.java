/*
 * Draws one printed report page: a white sheet with a framed border, a title block along the
 * bottom (logo, product name, print date, licence or company line, project title, file path, page
 * number), then the page's own content from draw, then a diagonal watermark for evaluation or
 * unknown licences. print is the Java printing entry point: it sets up the Graphics2D for
 * PDF-creator mode and landscape rotation, then calls drawContent with preview false. The layout
 * follows getOrientation, with one set of constants for landscape and one for portrait. The report
 * set through setReport supplies the page count and the PDF mode; it may be absent.
 */
package evrilio.talren.gui.print.page;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;
import java.io.File;
import java.text.DateFormat;
import java.util.Date;

import evrilio.common.Common;
import evrilio.common.Resource;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.VersionType;
import evrilio.talren.file.Config;
import evrilio.talren.gui.Launcher;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.paint.NewAdaptiveFontShape;
import evrilio.talren.gui.paint.NewAnchorLocation;
import evrilio.talren.gui.print.PrintConstants;
import evrilio.talren.gui.print.PrintWizard;
import evrilio.talren.gui.print.Printable;
import evrilio.talren.gui.print.Report;
import evrilio.talren.gui.print.StringDrawingMethod;

public abstract class AbstractPage implements Page {
	/**
	 * Printable this page belongs to, fixed at construction; toString dereferences it, so it must
	 * not be null.
	 */
	private final Printable<?> printable;
	/**
	 * Owning report, set after construction via setReport; while null, print uses a page count of
	 * 0 and skips the PDF-creator adjustment.
	 */
	protected Report report;

	/**
	 * Top-left origin offset exposed to subclasses for placing their content.
	 */
	protected static final int TOP_LEFT_CORNER_X = 35;
	protected static final int TOP_LEFT_CORNER_Y = 35;

	/**
	 * Horizontal midpoints for subclasses to centre content, one per orientation.
	 */
	protected static final int MID_PAGE_X_LANDSCAPE = 560;
	protected static final int MID_PAGE_X_PORTRAIT = 380;

	/**
	 * Landscape frame margins and column separators, converted from centimetres so the layout
	 * stays the same size whatever the pixel density PrintConstants uses.
	 */
	private static final int MARGIN_X_LANDSCAPE = (int) PrintConstants.fromCmToDpi(0.8);
	private static final int MARGIN_Y_LANDSCAPE = (int) PrintConstants.fromCmToDpi(0.7);
	private static final int FIRST_SEPARATOR_X_LANDSCAPE = (int) PrintConstants.fromCmToDpi(8.0);
	private static final int SECOND_SEPARATOR_X_LANDSCAPE = (int) PrintConstants.fromCmToDpi(18.5);
	/**
	 * The frame spans from the margin to the total size minus the margin, so twice the margin is
	 * removed; the same holds vertically and in portrait.
	 */
	protected static final int PRINTABLE_WIDTH_LANDSCAPE = TOTAL_WIDTH_LANDSCAPE - 2 * MARGIN_X_LANDSCAPE;
	protected static final int PRINTABLE_HEIGHT_LANDSCAPE = TOTAL_HEIGHT_LANDSCAPE - 2 * MARGIN_Y_LANDSCAPE;
	/**
	 * Height reserved above the frame's bottom edge for the landscape title block.
	 */
	protected static final int CARTOUCHE_HEIGHT_LANDSCAPE = 30;

	/**
	 * Portrait margins swap the landscape values, and portrait has a single separator at the same
	 * 8 cm as the first landscape separator.
	 */
	private static final int MARGIN_X_PORTRAIT = (int) PrintConstants.fromCmToDpi(0.7);
	private static final int MARGIN_Y_PORTRAIT = (int) PrintConstants.fromCmToDpi(0.8);
	private static final int SEPARATOR_X_PORTRAIT = (int) PrintConstants.fromCmToDpi(8.0);
	protected static final int PRINTABLE_WIDTH_PORTRAIT = TOTAL_WIDTH_PORTRAIT - 2 * MARGIN_X_PORTRAIT;
	protected static final int PRINTABLE_HEIGHT_PORTRAIT = TOTAL_HEIGHT_PORTRAIT - 2 * MARGIN_Y_PORTRAIT;
	/**
	 * Portrait title block is taller because its three text lines are stacked in one column rather
	 * than spread over two.
	 */
	protected static final int CARTOUCHE_HEIGHT_PORTRAIT = 45;

	static {
		// Runs once at class load and logs only the landscape geometry, to help check margin and
		// size conversions.
		Common.getLogger().debug("For landcape :");
		Common.getLogger().debug("- Horizontal margin is " + MARGIN_X_LANDSCAPE + " pixels");
		Common.getLogger().debug("- Vertical margin is " + MARGIN_Y_LANDSCAPE + " pixels");
		Common.getLogger().debug("- Width of a sheet is " + TOTAL_WIDTH_LANDSCAPE + " pixels");
		Common.getLogger().debug("- Height of a sheet is " + TOTAL_HEIGHT_LANDSCAPE + " pixels");
		Common.getLogger().debug("- Width of the printable part of a sheet is " + PRINTABLE_WIDTH_LANDSCAPE + " pixels");
		Common.getLogger().debug("- Height of the printable part of a sheet is " + PRINTABLE_HEIGHT_LANDSCAPE + " pixels");
	}

	/**
	 * Constructor of the {@link AbstractPage} class.
	 */
	protected AbstractPage(Printable<?> printable) {
		super();
		this.printable = printable;
	}

	@Override
	public Printable<?> getPrintable() {
		return printable;
	}

	@Override
	public String toString() {
		// Gives a label such as the page class name, a slash, then the printable's class name and
		// its name.
		return getClass().getSimpleName() + " / " + printable.getClass().getSimpleName() + " " + printable.getName();
	}

	@Override
	public void drawContent(Graphics2D g2d, int pageIndex, int pageCount, boolean preview, StringDrawingMethod stringDrawingMethod) {
		// For real printing, portrait pages are turned a quarter turn and shifted so they land on
		// the sheet, then everything is scaled to printer units; a preview draws in the page's own
		// pixel space. These transforms are not undone here.
		if (!preview) {
			if (getOrientation() == PageFormat.PORTRAIT) {
				g2d.rotate(Math.PI / 2d);
				g2d.translate(0, -842);
			}
			g2d.scale(0.765d, 0.765d);
		}

		// Each text item below follows the same pattern: GLYPH_DRAWING fills the text outline
		// through prepareGraphics2D, fill and restoreGraphics2D, while NATIVE_FONT draws the
		// string with the shape's resulting font and then restores the previous font, so the next
		// setFont or getFont sees the expected font.
		if (getOrientation() == PageFormat.LANDSCAPE) {
			// Painting the whole sheet white first gives a preview an opaque page, not whatever
			// was drawn before.
			g2d.setColor(Color.WHITE);
			g2d.fillRect(0, 0, TOTAL_WIDTH_LANDSCAPE, TOTAL_HEIGHT_LANDSCAPE);
			g2d.setColor(Color.BLACK);

			g2d.drawRect(MARGIN_X_LANDSCAPE, MARGIN_Y_LANDSCAPE, PRINTABLE_WIDTH_LANDSCAPE, PRINTABLE_HEIGHT_LANDSCAPE);

			// top line
			int yLigne = PRINTABLE_HEIGHT_LANDSCAPE - CARTOUCHE_HEIGHT_LANDSCAPE;
			// The title-block line sits at printable height minus cartouche height, yet the
			// frame's bottom is at margin plus printable height, so the block is cartouche height
			// plus the vertical margin tall; for example, with a 20 px margin the landscape block
			// is 30 + 20 = 50 px.
			g2d.drawLine(MARGIN_X_LANDSCAPE, yLigne, TOTAL_WIDTH_LANDSCAPE - MARGIN_X_LANDSCAPE, yLigne);
			g2d.drawImage(Image.getImage("evrilio_logo_2.png"), MARGIN_X_LANDSCAPE + 5, yLigne + 2, 150, 52, null);

			// First vertical separator
			g2d.drawLine(FIRST_SEPARATOR_X_LANDSCAPE, yLigne, FIRST_SEPARATOR_X_LANDSCAPE,
					TOTAL_HEIGHT_LANDSCAPE - MARGIN_Y_LANDSCAPE);
			g2d.setFont(PrintConstants.ARIAL_BOLD_15);
			// First column: logo at the left, with product name and version printed to its right,
			// 170 px in from the margin.
			NewAdaptiveFontShape fontShape = new NewAdaptiveFontShape("Talren v6", MARGIN_X_LANDSCAPE + 170, yLigne + 30,
					NewAnchorLocation.BOTTOM_LEFT_CENTERED, g2d.getFont());
			if(stringDrawingMethod == StringDrawingMethod.GLYPH_DRAWING){
				fontShape.prepareGraphics2D(g2d,1.43);
				fontShape.fill(g2d);
				fontShape.restoreGraphics2D(g2d);
			}
			else{
				Font previousFont=g2d.getFont();
				g2d.setFont(fontShape.getResultingFont());
				g2d.drawString(fontShape.getString(), fontShape.getResultingOriginX(), fontShape.getResultingOriginY()); 
				g2d.setFont(previousFont);
			}

			g2d.setFont(PrintConstants.ARIAL_PLAIN_10);
			fontShape = new NewAdaptiveFontShape("v6.2.19", MARGIN_X_LANDSCAPE + 170, yLigne + 40,
					NewAnchorLocation.BOTTOM_LEFT_CENTERED, g2d.getFont());
			if(stringDrawingMethod == StringDrawingMethod.GLYPH_DRAWING){
				fontShape.prepareGraphics2D(g2d,1.43);
				fontShape.fill(g2d);
				fontShape.restoreGraphics2D(g2d);
			}
			else{
				Font previousFont=g2d.getFont();
				g2d.setFont(fontShape.getResultingFont());
				g2d.drawString(fontShape.getString(), fontShape.getResultingOriginX(), fontShape.getResultingOriginY()); 
				g2d.setFont(previousFont);
			}

			// Second vertical separator
			g2d.drawLine(SECOND_SEPARATOR_X_LANDSCAPE, yLigne, SECOND_SEPARATOR_X_LANDSCAPE,
					TOTAL_HEIGHT_LANDSCAPE - MARGIN_Y_LANDSCAPE);
			g2d.setFont(PrintConstants.ARIAL_PLAIN_10);

			// First line
			// -> Date
			String date = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Config.getConfig().getLanguage().getLocale()).format(new Date());
			// The second column starts 10 px right of the first separator; the date is formatted
			// at call time in the configured language's locale, so each render shows the current
			// time.
			fontShape = new NewAdaptiveFontShape(Resource.getLabel("imprime_le") + " : " + date,
					FIRST_SEPARATOR_X_LANDSCAPE + 10, yLigne + 23, NewAnchorLocation.BOTTOM_LEFT_CENTERED, g2d.getFont());
			if(stringDrawingMethod == StringDrawingMethod.GLYPH_DRAWING){
				fontShape.prepareGraphics2D(g2d,1.43);
				fontShape.fill(g2d);
				fontShape.restoreGraphics2D(g2d);
			}
			else{
				Font previousFont=g2d.getFont();
				g2d.setFont(fontShape.getResultingFont());
				g2d.drawString(fontShape.getString(), fontShape.getResultingOriginX(), fontShape.getResultingOriginY()); 
				g2d.setFont(previousFont);
			}

			// -> Second line
			try {
				// An evaluation licence shows the evaluation label; otherwise the company name is
				// shown, or a dash if it is empty.
				if (Launcher.getLastGoodVersionType() == VersionType.EVALUATION) {
					fontShape = new NewAdaptiveFontShape(Resource.getLabel("licence_evaluation"),
							FIRST_SEPARATOR_X_LANDSCAPE + 10, yLigne + 37, NewAnchorLocation.BOTTOM_LEFT_CENTERED, g2d.getFont());
				} else if (Launcher.getLastGoodCompanyName().isEmpty()) {
					fontShape = new NewAdaptiveFontShape(Resource.getLabel("calcul_realise_par") + " : -",
							FIRST_SEPARATOR_X_LANDSCAPE + 10, yLigne + 37, NewAnchorLocation.BOTTOM_LEFT_CENTERED, g2d.getFont());
				} else {
					fontShape = new NewAdaptiveFontShape(Resource.getLabel("calcul_realise_par") + " : "
							+ Launcher.getLastGoodCompanyName(), FIRST_SEPARATOR_X_LANDSCAPE + 10, yLigne + 37,
							NewAnchorLocation.BOTTOM_LEFT_CENTERED, g2d.getFont());
				}
				if(stringDrawingMethod == StringDrawingMethod.GLYPH_DRAWING){
					fontShape.prepareGraphics2D(g2d,1.43);
					fontShape.fill(g2d);
					fontShape.restoreGraphics2D(g2d);
				}
				else{
					Font previousFont=g2d.getFont();
					g2d.setFont(fontShape.getResultingFont());
					g2d.drawString(fontShape.getString(), fontShape.getResultingOriginX(), fontShape.getResultingOriginY()); 
					g2d.setFont(previousFont);
				}
			} catch (Exception e) {
				// Any exception thrown by the licence or company lookup above falls back to the
				// dash line, so the title block is still completed.
				fontShape = new NewAdaptiveFontShape(Resource.getLabel("calcul_realise_par") + " : -",
						FIRST_SEPARATOR_X_LANDSCAPE + 10, yLigne + 37, NewAnchorLocation.BOTTOM_LEFT_CENTERED, g2d.getFont());
				if(stringDrawingMethod == StringDrawingMethod.GLYPH_DRAWING){
					fontShape.prepareGraphics2D(g2d,1.43);
					fontShape.fill(g2d);
					fontShape.restoreGraphics2D(g2d);
				}
				else{
					Font previousFont=g2d.getFont();
					g2d.setFont(fontShape.getResultingFont());
					g2d.drawString(fontShape.getString(), fontShape.getResultingOriginX(), fontShape.getResultingOriginY()); 
					g2d.setFont(previousFont);
				}
			}

			// -> Third line
			fontShape = new NewAdaptiveFontShape(Resource.getLabel("projet") + " : "
					+ ProjectUtils.getProject().getCalculationTitle(), SECOND_SEPARATOR_X_LANDSCAPE + 10, yLigne + 23,
					NewAnchorLocation.BOTTOM_LEFT_CENTERED, g2d.getFont());
			// In landscape the project's calculation title goes in the third column, at the same
			// height as the date.
			if(stringDrawingMethod == StringDrawingMethod.GLYPH_DRAWING){
				fontShape.prepareGraphics2D(g2d,1.43);
				fontShape.fill(g2d);
				fontShape.restoreGraphics2D(g2d);
			}
			else{
				Font previousFont=g2d.getFont();
				g2d.setFont(fontShape.getResultingFont());
				g2d.drawString(fontShape.getString(), fontShape.getResultingOriginX(), fontShape.getResultingOriginY()); 
				g2d.setFont(previousFont);
			}

			// bottom footer
			g2d.setFont(PrintConstants.ARIAL_PLAIN_7);
			// The absolute file path is printed in the bottom margin, 8 px below the frame, only
			// when the project has a file; an unsaved project shows no path.
			File file = ProjectUtils.getProject().getFile();
			if (file != null) {
				fontShape = new NewAdaptiveFontShape(file.getAbsolutePath(), MARGIN_X_LANDSCAPE, TOTAL_HEIGHT_LANDSCAPE
						- MARGIN_Y_LANDSCAPE + 8, NewAnchorLocation.BOTTOM_LEFT_CENTERED, g2d.getFont());
				if(stringDrawingMethod == StringDrawingMethod.GLYPH_DRAWING){
					fontShape.prepareGraphics2D(g2d,1.43);
					fontShape.fill(g2d);
					fontShape.restoreGraphics2D(g2d);
				}
				else{
					Font previousFont=g2d.getFont();
					g2d.setFont(fontShape.getResultingFont());
					g2d.drawString(fontShape.getString(), fontShape.getResultingOriginX(), fontShape.getResultingOriginY()); 
					g2d.setFont(previousFont);
				}
			}
			// Page numbers are shown from 1, so pageIndex 0 of 3 reads "page 1/3"; the label
			// starts 40 px left of the frame's right edge.
			fontShape = new NewAdaptiveFontShape(Resource.getLabel("page") + " " + (pageIndex + 1) + "/" + pageCount,
					TOTAL_WIDTH_LANDSCAPE - MARGIN_X_LANDSCAPE - 40, TOTAL_HEIGHT_LANDSCAPE - MARGIN_Y_LANDSCAPE + 8,
					NewAnchorLocation.BOTTOM_LEFT_CENTERED, g2d.getFont());
			if(stringDrawingMethod == StringDrawingMethod.GLYPH_DRAWING){
				fontShape.prepareGraphics2D(g2d,1.43);
				fontShape.fill(g2d);
				fontShape.restoreGraphics2D(g2d);
			}
			else{
				Font previousFont=g2d.getFont();
				g2d.setFont(fontShape.getResultingFont());
				g2d.drawString(fontShape.getString(), fontShape.getResultingOriginX(), fontShape.getResultingOriginY()); 
				g2d.setFont(previousFont);
			}
		} else { // Portrait
			g2d.setColor(Color.WHITE);
			g2d.fillRect(0, 0, TOTAL_WIDTH_PORTRAIT, TOTAL_HEIGHT_PORTRAIT);
			g2d.setColor(Color.BLACK);

			g2d.drawRect(MARGIN_X_PORTRAIT, MARGIN_Y_PORTRAIT, PRINTABLE_WIDTH_PORTRAIT, PRINTABLE_HEIGHT_PORTRAIT);

			// top line
			int yLigne = PRINTABLE_HEIGHT_PORTRAIT - CARTOUCHE_HEIGHT_PORTRAIT;
			// Portrait uses one separator, so the date, licence line and project title stack in
			// the right column at 19, 33 and 47 px below the title-block line.
			g2d.drawLine(MARGIN_X_PORTRAIT, yLigne, TOTAL_WIDTH_PORTRAIT - MARGIN_X_PORTRAIT, yLigne);
			// Portrait logo is placed 7 px below the line, against 2 px in landscape, inside the
			// taller portrait block.
			g2d.drawImage(Image.getImage("evrilio_logo_2.png"), MARGIN_X_LANDSCAPE + 5, yLigne + 7, 150, 52, null);

			// Vertical separator
			g2d.drawLine(SEPARATOR_X_PORTRAIT, yLigne, SEPARATOR_X_PORTRAIT, TOTAL_HEIGHT_PORTRAIT - MARGIN_Y_PORTRAIT);
			g2d.setFont(PrintConstants.ARIAL_BOLD_15);

			NewAdaptiveFontShape fontShape = new NewAdaptiveFontShape("Talren v6", MARGIN_X_PORTRAIT + 170, yLigne + 30,
					NewAnchorLocation.BOTTOM_LEFT_CENTERED, g2d.getFont());
			if(stringDrawingMethod == StringDrawingMethod.GLYPH_DRAWING){
				fontShape.prepareGraphics2D(g2d,1.43);
				fontShape.fill(g2d);
				fontShape.restoreGraphics2D(g2d);
			}
			else{
				Font previousFont=g2d.getFont();
				g2d.setFont(fontShape.getResultingFont());
				g2d.drawString(fontShape.getString(), fontShape.getResultingOriginX(), fontShape.getResultingOriginY()); 
				g2d.setFont(previousFont);
			}

			g2d.setFont(PrintConstants.ARIAL_PLAIN_10);
			fontShape = new NewAdaptiveFontShape("v6.2.19", MARGIN_X_PORTRAIT + 170, yLigne + 40,
					NewAnchorLocation.BOTTOM_LEFT_CENTERED, g2d.getFont());
			if(stringDrawingMethod == StringDrawingMethod.GLYPH_DRAWING){
				fontShape.prepareGraphics2D(g2d,1.43);
				fontShape.fill(g2d);
				fontShape.restoreGraphics2D(g2d);
			}
			else{
				Font previousFont=g2d.getFont();
				g2d.setFont(fontShape.getResultingFont());
				g2d.drawString(fontShape.getString(), fontShape.getResultingOriginX(), fontShape.getResultingOriginY()); 
				g2d.setFont(previousFont);
			}

			// First line
			g2d.setFont(PrintConstants.ARIAL_PLAIN_10);
			// -> Date
			String date = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Config.getConfig().getLanguage().getLocale()).format(new Date());
			// Same date formatting as landscape, placed 10 px right of the single portrait
			// separator.
			fontShape = new NewAdaptiveFontShape(Resource.getLabel("imprime_le") + " : " + date, SEPARATOR_X_PORTRAIT + 10,
					yLigne + 19, NewAnchorLocation.BOTTOM_LEFT_CENTERED, g2d.getFont());
			if(stringDrawingMethod == StringDrawingMethod.GLYPH_DRAWING){
				fontShape.prepareGraphics2D(g2d,1.43);
				fontShape.fill(g2d);
				fontShape.restoreGraphics2D(g2d);
			}
			else{
				Font previousFont=g2d.getFont();
				g2d.setFont(fontShape.getResultingFont());
				g2d.drawString(fontShape.getString(), fontShape.getResultingOriginX(), fontShape.getResultingOriginY()); 
				g2d.setFont(previousFont);
			}

			// -> Second line
			try {
				// Same licence and company choice as landscape, placed on the middle of the three
				// stacked lines.
				if (Launcher.getLastGoodVersionType() == VersionType.EVALUATION) {
					fontShape = new NewAdaptiveFontShape(Resource.getLabel("licence_evaluation"), SEPARATOR_X_PORTRAIT + 10,
							yLigne + 33, NewAnchorLocation.BOTTOM_LEFT_CENTERED, g2d.getFont());
				} else if (Launcher.getLastGoodCompanyName().isEmpty()) {
					fontShape = new NewAdaptiveFontShape(Resource.getLabel("calcul_realise_par") + " : -",
							SEPARATOR_X_PORTRAIT + 10, yLigne + 33, NewAnchorLocation.BOTTOM_LEFT_CENTERED, g2d.getFont());
				} else {
					fontShape = new NewAdaptiveFontShape(Resource.getLabel("calcul_realise_par") + " : "
							+ Launcher.getLastGoodCompanyName(), SEPARATOR_X_PORTRAIT + 10, yLigne + 33,
							NewAnchorLocation.BOTTOM_LEFT_CENTERED, g2d.getFont());
				}
				if(stringDrawingMethod == StringDrawingMethod.GLYPH_DRAWING){
					fontShape.prepareGraphics2D(g2d,1.43);
					fontShape.fill(g2d);
					fontShape.restoreGraphics2D(g2d);
				}
				else{
					Font previousFont=g2d.getFont();
					g2d.setFont(fontShape.getResultingFont());
					g2d.drawString(fontShape.getString(), fontShape.getResultingOriginX(), fontShape.getResultingOriginY()); 
					g2d.setFont(previousFont);
				}
			} catch (Exception e) {
				// Falls back to the dash line if the licence or company lookup throws.
				fontShape = new NewAdaptiveFontShape(Resource.getLabel("calcul_realise_par") + " : -",
						SEPARATOR_X_PORTRAIT + 10, yLigne + 33, NewAnchorLocation.BOTTOM_LEFT_CENTERED, g2d.getFont());
				if(stringDrawingMethod == StringDrawingMethod.GLYPH_DRAWING){
					fontShape.prepareGraphics2D(g2d,1.43);
					fontShape.fill(g2d);
					fontShape.restoreGraphics2D(g2d);
				}
				else{
					Font previousFont=g2d.getFont();
					g2d.setFont(fontShape.getResultingFont());
					g2d.drawString(fontShape.getString(), fontShape.getResultingOriginX(), fontShape.getResultingOriginY()); 
					g2d.setFont(previousFont);
				}
			}

			// third line
			fontShape = new NewAdaptiveFontShape(Resource.getLabel("projet") + " : "
					+ ProjectUtils.getProject().getCalculationTitle(), SEPARATOR_X_PORTRAIT + 10, yLigne + 47,
					NewAnchorLocation.BOTTOM_LEFT_CENTERED, g2d.getFont());
			// The project title takes the third stacked line here, where landscape gives it its
			// own column.
			if(stringDrawingMethod == StringDrawingMethod.GLYPH_DRAWING){
				fontShape.prepareGraphics2D(g2d,1.43);
				fontShape.fill(g2d);
				fontShape.restoreGraphics2D(g2d);
			}
			else{
				Font previousFont=g2d.getFont();
				g2d.setFont(fontShape.getResultingFont());
				g2d.drawString(fontShape.getString(), fontShape.getResultingOriginX(), fontShape.getResultingOriginY()); 
				g2d.setFont(previousFont);
			}

			// bottom footer
			g2d.setFont(PrintConstants.ARIAL_PLAIN_7);
			File file = ProjectUtils.getProject().getFile();
			if (file != null) {
				// File path shown only when the project has a file, in the bottom margin, as in
				// landscape.
				fontShape = new NewAdaptiveFontShape(file.getAbsolutePath(), MARGIN_X_PORTRAIT, TOTAL_HEIGHT_PORTRAIT
						- MARGIN_Y_PORTRAIT + 8, NewAnchorLocation.BOTTOM_LEFT_CENTERED, g2d.getFont());
				if(stringDrawingMethod == StringDrawingMethod.GLYPH_DRAWING){
					fontShape.prepareGraphics2D(g2d,1.43);
					fontShape.fill(g2d);
					fontShape.restoreGraphics2D(g2d);
				}
				else{
					Font previousFont=g2d.getFont();
					g2d.setFont(fontShape.getResultingFont());
					g2d.drawString(fontShape.getString(), fontShape.getResultingOriginX(), fontShape.getResultingOriginY()); 
					g2d.setFont(previousFont);
				}
			}
			// Page label at the bottom-right margin, numbered from 1 out of pageCount.
			fontShape = new NewAdaptiveFontShape(Resource.getLabel("page") + " " + (pageIndex + 1) + "/" + pageCount,
					TOTAL_WIDTH_PORTRAIT - MARGIN_X_PORTRAIT - 40, TOTAL_HEIGHT_PORTRAIT - MARGIN_Y_PORTRAIT + 8,
					NewAnchorLocation.BOTTOM_LEFT_CENTERED, g2d.getFont());
			if(stringDrawingMethod == StringDrawingMethod.GLYPH_DRAWING){
				fontShape.prepareGraphics2D(g2d,1.43);
				fontShape.fill(g2d);
				fontShape.restoreGraphics2D(g2d);
			}
			else{
				Font previousFont=g2d.getFont();
				g2d.setFont(fontShape.getResultingFont());
				g2d.drawString(fontShape.getString(), fontShape.getResultingOriginX(), fontShape.getResultingOriginY()); 
				g2d.setFont(previousFont);
			}
		}

		// draw the content of the implementation
		draw(g2d, stringDrawingMethod);

		// Watermark
		if (Launcher.getLastGoodVersionType() == VersionType.EVALUATION || Launcher.getLastGoodVersionType() == null) {
			// Runs after the title block and after draw, so the watermark overlays both; a null
			// version type is treated like evaluation but shows the "demo" label, and alpha 30 out
			// of 255 keeps it faint.
			g2d.setColor(new Color(0, 0, 0, 30));
			Font tempFont = g2d.getFont();
			// The current font's family is kept, reset to plain and sized to 41 points; it is
			// restored after the grid.
			g2d.setFont(tempFont.deriveFont(Font.PLAIN).deriveFont(41f));

			if (getOrientation() == PageFormat.LANDSCAPE) {
				// The grid starts at (10, 30) with a 150 px step; the rows run to 150 px past the
				// sheet height so the text, rising at 45 degrees, still reaches the bottom edge.
				for (int y = 30; y < TOTAL_HEIGHT_LANDSCAPE + 150; y += 150) {
					for (int x = 10; x < TOTAL_WIDTH_LANDSCAPE; x += 150) {
						// Rotating about the string's own origin and rotating back right away
						// keeps each cell's rotation from building on the previous one.
						g2d.rotate(-Math.PI / 4, x, y);
						g2d.drawString(
								Resource.getLabel(Launcher.getLastGoodVersionType() == VersionType.EVALUATION ? "evaluation2"
										: "demo"), x, y);
						g2d.rotate(Math.PI / 4, x, y);
					}
				}
			} else {
				// Same grid over the portrait sheet size.
				for (int y = 30; y < TOTAL_HEIGHT_PORTRAIT + 150; y += 150) {
					for (int x = 10; x < TOTAL_WIDTH_PORTRAIT; x += 150) {
						g2d.rotate(-Math.PI / 4, x, y);
						g2d.drawString(
								Resource.getLabel(Launcher.getLastGoodVersionType() == VersionType.EVALUATION ? "evaluation2"
										: "demo"), x, y);
						g2d.rotate(Math.PI / 4, x, y);
					}
				}
			}
			// Restores the font and sets black so later drawing on this Graphics is not faint or
			// oversized.
			g2d.setFont(tempFont);
			g2d.setColor(Color.BLACK);
		}
	}

	@Override
	public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException {
		// Called by the Java print system once per page index; it never returns NO_SUCH_PAGE, so
		// the caller must limit the page indices requested.
		Common.getLogger().debug("Printing page " + pageIndex + "/" + (getOrientation() == PageFormat.LANDSCAPE ? "LANDSCAPE" : "PORTRAIT") + "...");

		// updates the title of the printwizard
		Window window = PrintWizard.getPrintWizard();
		// Shows progress in the print wizard title as a 1-based page number; a null or non-wizard
		// window leaves the title alone.
		if (window instanceof PrintWizard) {
			((PrintWizard) window).setTitle(Resource.getLabel("assistant_impression") + " - "
					+ Resource.getLabel("impression_page") + " " + (pageIndex + 1) + "...");
		}

		// rotation and scaling
		Graphics2D g2d = (Graphics2D) graphics;

		// In PDF-creator mode the drawing is shifted 10 units up and left and reduced to 95
		// percent; this is reversed after drawing.
		if (report != null && report.isPdfCreatorMode()) {
			g2d.translate(-10, -10);
			g2d.scale(0.95d, 0.95d);
		}

		// Landscape pages are turned a quarter turn counter-clockwise about a point 14.85 cm along
		// both axes, so the landscape layout is laid onto the printer's portrait sheet.
		final double centre = PrintConstants.fromCm72Dpi(14.85);
		if (getOrientation() == PageFormat.LANDSCAPE) {
			g2d.rotate(-Math.PI / 2d, centre, centre);
		}
		final double scale = 1.0; // drawContent ramène lui-même la page aux points d'imprimante (0,765)
		g2d.scale(scale, scale);

		int pageCount = 0;
		// Without a report the page count stays 0, so footers read "page n/0".
		if (report != null) {
			pageCount = report.getNumberOfPages();
		}

		// draw the page in the specific graphics
		drawContent(g2d, pageIndex, pageCount, false, Config.getConfig().isPrintNativeFont() ? StringDrawingMethod.NATIVE_FONT : StringDrawingMethod.GLYPH_DRAWING);

		// Reverses, in the opposite order, the scale and rotation applied before drawContent; the
		// transforms drawContent applies itself are not undone here.
		g2d.scale(1d / scale, 1d / scale);
		if (getOrientation() == PageFormat.LANDSCAPE) {
			g2d.rotate(Math.PI / 2d, centre, centre);
		}

		// removes our previous translation/scaling if needed
		if (report != null && report.isPdfCreatorMode()) {
			// Undoes the PDF-creator scale, then the shift, in reverse order of how they were
			// applied.
			g2d.scale(1 / 0.95d, 1 / 0.95d);
			g2d.translate(10, 10);
		}

		return java.awt.print.Printable.PAGE_EXISTS;
	}

	@Override
	public void setReport(Report report) {
		// Must be called before print for the page count and PDF mode to apply.
		this.report = report;
	}
}
