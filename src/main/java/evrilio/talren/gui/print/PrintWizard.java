/*
 * Builds and shows the modal print dialog. A background task first prepares the data and results
 * print items, then one check box per item decides which items' pages go into the shared page
 * list. The updatePages runnable rebuilds that list in item order after every check box or
 * navigation change. The list feeds both the scaled preview of the page at pageIndex and the
 * Report handed to a printer job or to the PostScript stream service. Printing runs on a separate
 * thread while the three buttons stay disabled until the Swing thread turns them back on.
 */
package evrilio.talren.gui.print;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.RenderingHints;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.print.DocFlavor;
import javax.print.StreamPrintService;
import javax.print.StreamPrintServiceFactory;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

import evrilio.common.Common;
import evrilio.common.List2;
import evrilio.common.LoggedDialog;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.task.EndMode;
import evrilio.talren.file.Config;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.print.page.Page;
import evrilio.talren.gui.print.printitem.PrintItem;
import evrilio.talren.gui.task.PreparePrintTask;
import evrilio.talren.gui.task.TaskDialog;

/**
 * Assistant d'impression du projet : il prépare les éléments d'impression (données, vues graphiques,
 * schémas de phasage, résultats), laisse choisir ceux à imprimer, montre l'aperçu de leurs pages et
 * les imprime sur une imprimante ou dans un fichier PostScript.
 */
public class PrintWizard extends LoggedDialog {

    /**
     * Last wizard that reached setVisible, returned by getPrintWizard; dispose clears it only when
     * it still points to the instance being disposed.
     */
    private static PrintWizard printWizard;

    /**
     * Parallel to items: addItems appends to both lists together, so the check box at index i
     * decides whether items.get(i) contributes pages.
     */
    private final List2<JCheckBox> itemCheckBoxes = new SmartList<>();

    /**
     * Items in the order they were added, data group first and then results; this is also the
     * order of the pages.
     */
    private final List2<PrintItem<?>> items = new SmartList<>();

    /**
     * Pages of the checked items, rebuilt from scratch by updatePages; the preview and both print
     * buttons read it.
     */
    private final List2<Page> pages = new SmartList<>();

    /**
     * Index into pages of the previewed page; updatePages keeps it in 0..size-1, or at 0 when
     * pages is empty.
     */
    private int pageIndex;

    /**
     * Prépare l'impression, puis affiche (modal) l'assistant ; rien n'est affiché si la préparation est
     * interrompue ou échoue.
     */
    public PrintWizard() {
        super(MainFrame.getMainFrame(), Resource.getLabel("assistant_impression"), true);
        final PreparePrintTask preparePrintTask = new PreparePrintTask();
        new TaskDialog(EndMode.CLOSE_IF_NOT_IN_ERROR, preparePrintTask);
        // If the task failed or left either group of items null, the dialog is disposed before any
        // component is built and is never shown.
        if (preparePrintTask.isOnError() || preparePrintTask.getDataPrintItems() == null || preparePrintTask.getResultsPrintItems() == null) {
            dispose();
            return;
        }

        // Paints the current page as a sheet centred on the gray background, fitted to the panel
        // whatever its size.
        final JPanel preview = new JPanel() {
            @Override
            protected void paintComponent(Graphics g) {
                super.paintComponent(g);
                if (pages.isEmpty()) {
                    return;
                }
                final Page page = pages.get(pageIndex);
                final boolean landscape = page.getOrientation() == PageFormat.LANDSCAPE;
                final int pageWidth = landscape ? PrintConstants.TOTAL_WIDTH_LANDSCAPE : PrintConstants.TOTAL_WIDTH_PORTRAIT;
                final int pageHeight = landscape ? PrintConstants.TOTAL_HEIGHT_LANDSCAPE : PrintConstants.TOTAL_HEIGHT_PORTRAIT;
                // Fits the whole sheet with a 5% margin: a 770 × 700 panel showing a 1100 × 778
                // landscape page gives min(0.7, 0.90) × 0.95 = 0.665, so the sheet is drawn about
                // 731 × 517, and the translation below puts its left edge at x = 19.25.
                final double scale = 0.95 * Math.min(getWidth() / (double) pageWidth, getHeight() / (double) pageHeight);
                // Works on a copy so the translate, scale and clip do not leak into the graphics
                // Swing uses for the rest of the painting; the copy is disposed at the end.
                final Graphics2D g2d = (Graphics2D) g.create();
                g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                g2d.translate((getWidth() - pageWidth * scale) / 2, (getHeight() - pageHeight * scale) / 2);
                g2d.scale(scale, scale);
                // Clipped in page units after scaling, so nothing drawn past the sheet edge shows
                // on the gray background.
                g2d.clipRect(0, 0, pageWidth, pageHeight);
                // Passes the page's rank and the page total so the page can number itself; preview
                // is true and native fonts are used on screen.
                page.drawContent(g2d, pageIndex, pages.size(), true, StringDrawingMethod.NATIVE_FONT);
                g2d.dispose();
            }
        };
        preview.setBackground(Color.GRAY);

        final JLabel pageLabel = new JLabel();
        // Appends the pages of each checked item in item order, then keeps pageIndex valid: with
        // no page, min(pageIndex, -1) is -1 and max(0, -1) brings it back to 0, and the label is
        // blanked.
        final Runnable updatePages = () -> {
            pages.clear();
            for (int i = 0; i < items.size(); i++) {
                if (itemCheckBoxes.get(i).isSelected()) {
                    pages.addAll(new SmartList<>(items.get(i).getPages()));
                }
            }
            pageIndex = Math.max(0, Math.min(pageIndex, pages.size() - 1));
            pageLabel.setText(pages.isEmpty() ? "" : Resource.getLabel("page") + " " + (pageIndex + 1) + "/" + pages.size());
            preview.repaint();
        };

        final JPanel itemPanel = new JPanel(null);
        itemPanel.setLayout(new BoxLayout(itemPanel, BoxLayout.Y_AXIS));
        // Data items are registered before results, which fixes both the check box order and the
        // page order.
        addItems(itemPanel, "donnees", preparePrintTask.getDataPrintItems(), updatePages);
        addItems(itemPanel, "resultats", preparePrintTask.getResultsPrintItems(), updatePages);
        final JPanel itemWrapperPanel = new JPanel(new BorderLayout());
        // Placed north in a border layout so the groups keep their preferred height at the top of
        // the scroll pane instead of being stretched.
        itemWrapperPanel.add(itemPanel, BorderLayout.NORTH);
        final JScrollPane itemScrollPane = new JScrollPane(itemWrapperPanel);
        itemScrollPane.setPreferredSize(new Dimension(330, 500));

        final JButton previousButton = new JButton("<");
        previousButton.addActionListener(event -> {
            // Stepping back from page 0 stays at 0; updatePages then refreshes the label and the
            // preview.
            pageIndex = Math.max(0, pageIndex - 1);
            updatePages.run();
        });
        final JButton nextButton = new JButton(">");
        nextButton.addActionListener(event -> {
            // With no pages this gives -1, which updatePages clamps back to 0.
            pageIndex = Math.min(pages.size() - 1, pageIndex + 1);
            updatePages.run();
        });
        final JPanel navigationPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        navigationPanel.add(previousButton);
        navigationPanel.add(pageLabel);
        navigationPanel.add(nextButton);
        final JPanel previewPanel = new JPanel(new BorderLayout());
        previewPanel.add(preview, BorderLayout.CENTER);
        previewPanel.add(navigationPanel, BorderLayout.SOUTH);

        final JButton printButton = new JButton(Resource.getLabel("imprimer") + "...");
        final JButton fileButton = new JButton(Resource.getLabel("imprimer_fichier") + "...");
        final JButton closeButton = new JButton(Resource.getLabel("fermer"));
        printButton.addActionListener(event -> {
            final PrinterJob printerJob = PrinterJob.getPrinterJob();
            // The job gets a Report before the dialog is shown so the dialog knows the page count;
            // once a printer is picked, the Report is rebuilt with the PDF flag, and each new
            // Report re-attaches every page to itself.
            printerJob.setPageable(new Report(new SmartList<>(pages), false));
            // The empty check comes first, so no printer dialog appears when nothing is selected.
            if (!pages.isEmpty() && printerJob.printDialog()) {
                // A print service whose name contains "pdf", in any case, switches the Report to
                // its PDF mode.
                final boolean pdfCreatorMode = printerJob.getPrintService() != null && printerJob.getPrintService().getName().toLowerCase().contains("pdf");
                printerJob.setPageable(new Report(new SmartList<>(pages), pdfCreatorMode));
                print(() -> printerJob.print(), printButton, fileButton, closeButton);
            }
        });
        fileButton.addActionListener(event -> {
            final String lastDirectory = Config.getConfig().getLastDirectoryUsed();
            // Starts in the last directory saved in the config, or in the chooser's default
            // directory when none is saved.
            final JFileChooser fileChooser = new JFileChooser(lastDirectory == null ? null : new File(lastDirectory));
            fileChooser.setFileFilter(new FileNameExtensionFilter(Resource.getLabel("fichier_postscript"), "ps"));
            if (!pages.isEmpty() && fileChooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
                // Adds the .ps extension unless the chosen name already ends with it, ignoring
                // case: "plan" becomes "plan.ps" while "Plan.PS" is kept.
                final File file = fileChooser.getSelectedFile().getName().toLowerCase().endsWith(".ps") ? fileChooser.getSelectedFile()
                        : new File(fileChooser.getSelectedFile().getPath() + ".ps");
                // Remembers the folder of the written file for the next chooser.
                Config.getConfig().setLastDirectoryUsed(file.getParent());
                final Sequence<Page> printedPages = new SmartList<>(pages);
                print(() -> printToFile(printedPages, file), printButton, fileButton, closeButton);
            }
        });
        // Closing goes through dispose, which also clears printWizard.
        closeButton.addActionListener(event -> dispose());
        final JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(printButton);
        buttonPanel.add(fileButton);
        buttonPanel.add(closeButton);

        final JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.add(itemScrollPane, BorderLayout.WEST);
        mainPanel.add(previewPanel, BorderLayout.CENTER);
        mainPanel.add(buttonPanel, BorderLayout.SOUTH);
        mainPanel.setPreferredSize(new Dimension(1100, 750));
        setContentPane(mainPanel);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        // Fills pages and the label once, with every item checked, before the dialog is sized and
        // shown.
        updatePages.run();
        pack();
        setLocationRelativeTo(getOwner());
        printWizard = this;
        // The dialog is modal, so this call blocks until it is closed; printWizard was set just
        // before, so getPrintWizard returns this dialog while it is open.
        setVisible(true);
    }

    /**
     * Donne l'assistant d'impression ouvert.
     * @return l'assistant ouvert, ou null
     */
    public static PrintWizard getPrintWizard() {
        return printWizard;
    }

    @Override
    public void dispose() {
        // A wizard disposed in the constructor's failure path never became printWizard, so it
        // leaves the registered one in place.
        if (printWizard == this) {
            printWizard = null;
        }
        super.dispose();
    }

    /**
     * Imprime des pages dans un fichier PostScript, par le service d'impression en flux de la plateforme.
     * @param pages les pages, dans l'ordre
     * @param file le fichier écrit
     * @throws PrinterException si l'impression échoue ou si la plateforme n'a pas de service PostScript
     * @throws IOException si le fichier ne peut pas être écrit
     */
    static void printToFile(Sequence<Page> pages, File file) throws PrinterException, IOException {
        // Looks for stream services that take a Pageable and write PostScript; the first factory
        // found is used.
        final StreamPrintServiceFactory[] factories = StreamPrintServiceFactory.lookupStreamPrintServiceFactories(
                DocFlavor.SERVICE_FORMATTED.PAGEABLE, DocFlavor.BYTE_ARRAY.POSTSCRIPT.getMimeType());
        if (factories.length == 0) {
            throw new PrinterException("No PostScript print service");
        }
        // try-with-resources closes the stream whether printing succeeds or throws.
        try (OutputStream outputStream = new FileOutputStream(file)) {
            final StreamPrintService printService = factories[0].getPrintService(outputStream);
            final PrinterJob printerJob = PrinterJob.getPrinterJob();
            // Binding the job to the stream service makes print write PostScript into the file
            // instead of sending it to a printer.
            printerJob.setPrintService(printService);
            printerJob.setPageable(new Report(pages, false));
            printerJob.print();
            printService.dispose();
        }
    }

    /** Ajoute la case à cocher de chaque élément d'un groupe (tous choisis d'abord). */
    private void addItems(JPanel itemPanel, String groupKey, PrintItem<?>[] groupItems, Runnable updatePages) {
        final JPanel groupPanel = new JPanel(new GridLayout(0, 1));
        groupPanel.setBorder(BorderFactory.createTitledBorder(Resource.getLabel(groupKey)));
        for (PrintItem<?> item : groupItems) {
            // Each item starts checked, so all pages are previewed at first; toggling a box reruns
            // updatePages.
            final JCheckBox checkBox = new JCheckBox(item.toString(), true);
            checkBox.addActionListener(event -> updatePages.run());
            groupPanel.add(checkBox);
            items.add(item);
            itemCheckBoxes.add(checkBox);
        }
        itemPanel.add(groupPanel);
    }

    /** Impression qui peut échouer. */
    private interface PrintAction {
        void print() throws PrinterException, IOException;
    }

    /** Imprime hors du fil de Swing, boutons grisés, puis remet le titre et signale la fin ou l'erreur. */
    private void print(PrintAction printAction, JButton... buttons) {
        for (JButton button : buttons) {
            button.setEnabled(false);
        }
        // Printing runs off the Swing thread so the dialog keeps painting; only PrinterException
        // and IOException are caught and reported.
        new Thread(() -> {
            Exception failure = null;
            try {
                printAction.print();
            } catch (PrinterException | IOException e) {
                failure = e;
            }
            final Exception finalFailure = failure;
            // Title, button states and the result message are changed back on the Swing thread,
            // after printing has ended.
            SwingUtilities.invokeLater(() -> {
                setTitle(Resource.getLabel("assistant_impression"));
                for (JButton button : buttons) {
                    button.setEnabled(true);
                }
                if (finalFailure == null) {
                    JOptionPane.showMessageDialog(this, Resource.getLabel("impression_terminee"));
                } else {
                    // Failures go to the common logger, with this dialog passed along, instead of
                    // the completion message.
                    Common.getLogger().error(finalFailure, this);
                }
            });
        }, "printThread").start();
    }
}
