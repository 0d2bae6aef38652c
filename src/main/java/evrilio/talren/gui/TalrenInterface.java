/*
 * Adapts the Talren application to the project investigator's SoftwareInterface: most methods
 * forward to the shared Config, MainFrame, FileChooser and ProjectUtils objects, or map ImageType
 * and MessageType values to icons and labels. Thumbnails are built off the calling thread: a
 * static work-stealing pool streams the project file through ThumbnailHandler until the thumbnail
 * element closes, decodes its Base64 text into an image and fades its borders with
 * calculateNewAlpha and calculateSin. Failures reach the supplied consumer as NULL_IMAGE.
 */
package evrilio.talren.gui;

import ch.randelshofer.quaqua.ext.base64.Base64;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.ext.DefaultHandler2;

import evrilio.common.Common;
import evrilio.common.Resource;
import evrilio.common.VetoException;
import evrilio.common.projectinvestigator.ImageType;
import evrilio.common.projectinvestigator.MessageType;
import evrilio.common.projectinvestigator.SoftwareInterface;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.file.Config;
import evrilio.talren.file.StopParseException;

/**
 * Talren implementation of the project investigator's software interface.
 */
public class TalrenInterface implements SoftwareInterface {
	@Override
	public File getRecentProjectFile(int i) {
		return Config.getConfig().getRecentProjectFile(i);
	}

	@Override
	public int getRecentProjectFileCount() {
		return Config.getConfig().getRecentProjectFileCount();
	}

	@Override
	public File getLinkedFile(File file) {
		return FileChooser.getLinkedFile(file);
	}

	@Override
	public String getProjectFileExtension() {
		return ".t6p";
	}

	@Override
	public void newProject() throws VetoException {
		MainFrame.getMainFrame().newProject();
	}

	@Override
	public void openProject() throws VetoException {
		MainFrame.getMainFrame().openProject();
	}

	@Override
	public void openProject(final File file) {
		MainFrame.getMainFrame().openProject(file);
	}

	@Override
	public boolean isProjectOpened() {
		return !ProjectUtils.getProject().isNull();
	}

	@Override
	public void addProjectOpenedHistoryLine() {
		File file = ProjectUtils.getProject().getFile();
		// With no file, the label for a new project is put in the %p slot instead of a file name.
		if (file != null) {
			MainFrame.getMainFrame().getCartouchePanel()
			.addHistoryLine(
				Resource.getLabel("projet_ouvert", new String[] {"%p", file.getName()}));
		} else {
			MainFrame.getMainFrame()
			.getCartouchePanel()
			.addHistoryLine(
				Resource.getLabel("projet_ouvert", new String[] {"%p", Resource
					.getLabel("nouveau_projet")}));
		}
	}

	@Override
	public void addProjectCreatedHistoryLine() {
		File file = ProjectUtils.getProject().getFile();
		// Same fallback as the opened history line: without a file, the new-project label replaces
		// the file name.
		if (file != null) {
			MainFrame.getMainFrame().getCartouchePanel()
			.addHistoryLine(
				Resource.getLabel("projet_cree", new String[] {"%p", file.getName()}));
		} else {
			MainFrame.getMainFrame()
			.getCartouchePanel()
			.addHistoryLine(
				Resource.getLabel("projet_cree", new String[] {"%p", Resource
					.getLabel("nouveau_projet")}));
		}
	}

	@Override
	public void deleteHistory() {
		int i =
			JOptionPane.showConfirmDialog(MainFrame.getMainFrame(), Resource
			.getLabel("voulez_vous_supprimer_historique"),
				Resource.getLabel("confirmation"),
			JOptionPane.YES_NO_OPTION);
		// Only an explicit Yes clears the history; No or closing the dialog leaves everything
		// unchanged.
		if (i == JOptionPane.YES_OPTION) {
			Config.getConfig().deleteHistory();
			// The bullets and the frame are refreshed after clearing so the display reflects the
			// emptied history.
			MainFrame.getMainFrame().getProjectInvestigator().updateBullets();
			MainFrame.getMainFrame().updateAll();
		}
	}

	@Override
	public Image getImage(final ImageType imageType) {
		if (imageType == ImageType.CLOCK1_ICON) {
			return evrilio.talren.gui.image.Image.getImage("stage1_icon.png");
		} else if (imageType == ImageType.CLOCK2_ICON) {
			return evrilio.talren.gui.image.Image.getImage("stage2_icon.png");
		} else if (imageType == ImageType.CLOCK3_ICON) {
			return evrilio.talren.gui.image.Image.getImage("stage3_icon.png");
		} else if (imageType == ImageType.CLOCK4_ICON) {
			return evrilio.talren.gui.image.Image.getImage("stage4_icon.png");
		} else if (imageType == ImageType.FEELING_LUCKY_ICON) {
			return evrilio.talren.gui.image.Image
				.getImage("feeling_lucky_icon.png");
		} else if (imageType == ImageType.NEW_PROJECT_ICON) {
			return evrilio.talren.gui.image.Image.getImage("new_icon.png");
		} else if (imageType == ImageType.OPEN_PROJECT_ICON) {
			return evrilio.talren.gui.image.Image.getImage("open_icon.png");
		} else if (imageType == ImageType.DELETE_HISTORY_ICON) {
			return evrilio.talren.gui.image.Image
				.getImage("delete_trashes_icon.png");
		}
		// Image types without a mapping yield null, so callers must handle a missing icon.
		return null;
	}

	@Override
	public String getMessage(final MessageType messageType) {
		if (messageType == MessageType.NEW_PROJECT_LABEL) {
			return Resource.getLabel("nouveau_projet") + "...";
		} else if (messageType == MessageType.OPEN_PROJECT_LABEL) {
			return  Resource.getLabel("ouvrir_projet") + "...";
		} else if (messageType == MessageType.DELETE_HISTORY_LABEL) {
			return Resource.getLabel("supprimer_historique");
		}
		// Message types without a mapping yield null.
		return null;
	}

	/**
	 * Shared by every instance, so thumbnails for several files are built in parallel, with
	 * parallelism set to the number of available processors.
	 */
	private static final ExecutorService EXECUTOR_SERVICE =
		Executors.newWorkStealingPool(Runtime.getRuntime()
			.availableProcessors());

	@Override
	public void getAsynchronousThumbnail(final File file,
		final Consumer<Image> imageConsumer) {
		// Missing paths and directories are answered at once on the caller's thread; every other
		// result arrives on a pool thread, so the consumer must cope with either.
		if ((file == null) || !file.isFile()) {
			imageConsumer.accept(evrilio.talren.gui.image.Image.NULL_IMAGE);
		} else {
			EXECUTOR_SERVICE.submit(() -> {
				try (FileInputStream fileInputStream =
					new FileInputStream(file)) {
					long startTime = System.currentTimeMillis();
					SAXParserFactory factory = SAXParserFactory.newInstance();
					// Do not resolve external entities or DTDs
					factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
					factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
					SAXParser saxParser = factory.newSAXParser();
					ThumbnailHandler thumbnailHandler = new ThumbnailHandler();
					try {
						// ThumbnailHandler throws StopParseException when the thumbnail element
						// closes, ending the parse early so the rest of the project file is not
						// read; a file without that element simply parses to the end.
						saxParser.parse(fileInputStream, thumbnailHandler);
					} catch (StopParseException stopParseException) {
						// Parsing stops once the thumbnail element has been read
					}

					BufferedImage bufferedImage;
					try {
						// Any failure decoding the collected Base64 text or reading it as an image
						// yields NULL_IMAGE and ends the task.
						bufferedImage =
							ImageIO.read(new ByteArrayInputStream(Base64
							.decode(thumbnailHandler.getString())));
					} catch (Exception e) {
						// If an error occurs creating the thumbnail, just
						// return a "null" image.
						imageConsumer.accept(evrilio.talren.gui.image.Image
							.NULL_IMAGE);
						return;
					}

					// The image is copied into an ARGB buffer so it has an alpha band to write; if
					// ImageIO.read found no reader and returned null, this dereference throws and
					// the outer catch supplies NULL_IMAGE.
					BufferedImage bufferedImage2 =
						new BufferedImage(bufferedImage.getWidth(),
							bufferedImage.getHeight(),
						BufferedImage.TYPE_INT_ARGB);
					Graphics2D g = bufferedImage2.createGraphics();
					g.drawImage(bufferedImage, 0, 0, null);
					g.dispose();

					// Fade the borders of the thumbnail to transparent
					for (int i = 0; i < bufferedImage2.getHeight(); i++) {
						for (int j = 0; j < bufferedImage2.getWidth(); j++) {
							// Four samples per pixel match the four bands of TYPE_INT_ARGB; only
							// the alpha sample at index 3 is replaced, and the colour samples are
							// written back as read.
							int[] rgb = new int[4];
							bufferedImage2.getRaster().getPixel(j, i, rgb);
							rgb[3] = calculateNewAlpha(j, i, bufferedImage2);
							bufferedImage2.getRaster().setPixel(j, i, rgb);
						}
					}

					imageConsumer.accept(bufferedImage2);

					Common.getLogger().debug(
						"Thumbnail generated for " + file.getName() + " in "
							+ (System.currentTimeMillis() - startTime) + " ms");
				} catch (Exception e) {
					// Any other failure, such as an unreadable file or a parser setup error, also
					// yields NULL_IMAGE.
					imageConsumer.accept(evrilio.talren.gui.image.Image
						.NULL_IMAGE);
				}
			});
		}
	}

	@Override
	public Color getBackgroundColor() {
		return BACKGROUND_COLOR;
	}

	@Override
	public Color getProjectBulletColor() {
		return Color.WHITE;
	}

	@Override
	public Color getProjectBulletTextColor() {
		return Color.BLACK;
	}

	@Override
	public Color getActionBulletColor() {
		return ACTION_BULLET_COLOR;
	}

	@Override
	public Color getActionBulletTextColor() {
		return Color.WHITE;
	}

	@Override
	public Color getSelectedActionBulletTextColor() {
		return Color.BLACK;
	}

	@Override
	public Color getGroupBackgroundColor() {
		return GROUP_BACKGROUND_COLOR;
	}

	@Override
	public Color getSelectedBulletColor() {
		return SELECTED_BULLET_COLOR;
	}

	/**
	 * Each coordinate is folded to its distance from the nearer edge, mapped to an alpha, and the
	 * two alphas are multiplied and rescaled, so corners fade on both axes. For a 100×100 image at
	 * (95, 50), x folds to 5, below COORD_1, so a1 = 0 and the pixel is fully transparent; at (50,
	 * 50) both distances reach COORD_2, giving 255·255/255 = 255.
	 */
	private static int calculateNewAlpha(int x, int y, final BufferedImage bufferedImage2) {
		int x2 = x;
		int y2 = y;
		int w = bufferedImage2.getWidth();
		int h = bufferedImage2.getHeight();

		if (x2 > (w / 2)) {
			x2 = w - x2;
		}

		if (y2 > (h / 2)) {
			y2 = h - y2;
		}

		int a1;

		// Below COORD_1 (10) pixels are clear, from COORD_2 (40) on they are opaque, and in
		// between calculateSin supplies a smooth ramp.
		if (x2 < COORD_1) {
			a1 = 0;
		} else if (x2 >= COORD_2) {
			a1 = 255;
		} else {
			a1 = calculateSin(x2);
		}

		int a2;

		if (y2 < COORD_1) {
			a2 = 0;
		} else if (y2 >= COORD_2) {
			a2 = 255;
		} else {
			a2 = calculateSin(y2);
		}

		return (a1 * a2) / 255;
	}

	/**
	 * Maps a distance to an alpha through a shifted sine: at x = 10 the argument is about −1.571,
	 * so sin is −1 and alpha 0; at x = 25 it is about 0, giving 127; at x = 40 it is about +1.571,
	 * giving 255.
	 */
	private static int calculateSin(final int x) {
		int i = (int)(255.0 * ((Math.sin(x * SPECIAL_VALUE_1 -
			SPECIAL_VALUE_2 - HALF_PI) / 2.0) + 0.5));

		// Keeps the result within the 0–255 alpha range.
		if (i < 0) {
			i = 0;
		} else if (i > 255) {
			i = 255;
		}

		return i;
	}

	/**
	 * Runs ThumbnailHandler over one fixed project file and prints a line when the parse stops at
	 * the thumbnail element; other exceptions are swallowed.
	 */
	public static void main(final String[] args) {
		try (FileInputStream fileInputStream =
			new FileInputStream(new File(
				"C:\\Users\\jdoe\\Desktop\\Exercice_2_-_But\u00e9e_new.t6p"))) {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser saxParser = factory.newSAXParser();
			ThumbnailHandler thumbnailHandler = new ThumbnailHandler();
			saxParser.parse(fileInputStream, thumbnailHandler);
		} catch (StopParseException stopParseException) {
			System.out.println("StopParseException");
		} catch (Exception ex) {
			ex.toString();
		}
	}

	/**
	 * Edge ramp limits in pixels, used by calculateNewAlpha; COORD_2 is four times COORD_1, so 40.
	 */
	private static final int COORD_1 = 10;

	private static final int COORD_2 = COORD_1 * 4;

	private static final double DOUBLE_COORD_1 = COORD_1;

	private static final double DOUBLE_COORD_3 = DOUBLE_COORD_1 * 3.0;

	private static final double HALF_PI = Math.PI / 2.0;

	private static final double SPECIAL_VALUE_1 = 0.10471975511965977;

	private static final double SPECIAL_VALUE_2 = 1.0471975511965976;

	private static final Color BACKGROUND_COLOR = new Color(52, 67, 108);

	private static final Color ACTION_BULLET_COLOR = new Color(32, 48, 90);

	private static final Color SELECTED_BULLET_COLOR = new Color(102, 191, 255);

	private static final Color GROUP_BACKGROUND_COLOR =
		new Color(223, 223, 223);

	/**
	 * Collects the text of the first thumbnail element; an instance serves one parse only, since
	 * its buffer is never cleared.
	 */
	private static class ThumbnailHandler extends DefaultHandler2 {
		private boolean mustRead = false;

		private final StringBuilder stringBuilder = new StringBuilder();

		@Override
		public void characters(final char[] ch, final int start,
			final int length) throws SAXException {
			if (mustRead) {
				// SAX may deliver an element's text in several chunks, so they are appended in
				// order; line breaks inside the Base64 text are dropped before it is decoded.
				stringBuilder
					.append(String.copyValueOf(ch, start, length).replace("\n",
						""));
			}
		}

		@Override
		public void endElement(final String uri, final String localName,
			final String qName) throws SAXException {
			if (qName.equals("thumbnail")) {
				mustRead = false;
				// Throwing here aborts the SAX parse at the first closing thumbnail tag; the
				// caller catches StopParseException as the normal way to finish.
				throw new StopParseException();
			}
		}

		@Override
		public void startElement(final String uri, final String localName,
			final String qName, final Attributes attributes)
			throws SAXException {
			if (qName.equals("thumbnail")) {
				mustRead = true;
			}
		}

		private String getString() {
			return stringBuilder.toString();
		}
	}
}
