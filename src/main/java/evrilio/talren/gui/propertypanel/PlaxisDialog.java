/*
 * Shows a modal dialog for importing a pore-pressure grid into a given stage, from one of two
 * kinds of project files picked on two tabs. The first tab takes a .plx or .p2d file and then a
 * numbered output file. The second takes a .p2dx file, converts its project data to XML and shows
 * its stages in a tree. Every text, tab or tree change recomputes the validity checks, which also
 * reload the file fields from the text fields. The OK button uses those fields to start an
 * InterstitialPressureMeshImportingTask in a TaskDialog.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeSelectionModel;

import org.jdom.Document;
import org.jdom.input.SAXBuilder;

import evrilio.common.Common;
import evrilio.common.GUIFactory;
import evrilio.common.LoggedDialog;
import evrilio.common.Resource;
import evrilio.common.Tools;
import evrilio.common.task.EndMode;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLUtils;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Stage;
import evrilio.talren.business.result.AbstractResultManager;
import evrilio.talren.gui.FileChooser;
import evrilio.talren.gui.FileChooserType;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.TalrenFileFilter;
import evrilio.talren.gui.task.InterstitialPressureMeshImportingTask;
import evrilio.talren.gui.task.TaskDialog;

/**
 * Dialogue pour l'import d'une grille de potentiel depuis Plaxis (*.plx/*.xxxx ou *.p2dx).
 *
 */
public class PlaxisDialog extends LoggedDialog {

    /**
     * Target of the import: checked for an existing mesh before OK proceeds, then passed to the
     * import task.
     */
    private final Stage stage;

    /**
     * Index 0 is the plx/xxxx tab and index 1 is the p2dx tab; the selected index chooses both the
     * validity rule and the kind of import run on OK.
     */
    private final GUIFactory.PJTabbedPane tabbedPane;

    private final JTextField plxTextField;

    private final JTextField xxxxTextField;

    private final JTextField p2dxTextField;

    /**
     * Set by the chooser button and also reassigned from plxTextField on every plxIsValid call, so
     * it follows whatever path is typed.
     */
    private File plxFile;

    /**
     * Reassigned from xxxxTextField on every xxxxIsValid call and cleared when a new plx file is
     * chosen.
     */
    private File xxxxFile;

    /**
     * Reassigned from p2dxTextField on every p2dxIsValid call.
     */
    private File p2dxFile;

    private final JButton plxChooserButton;

    private final JButton xxxxChooserButton;

    private final JButton p2dxChooserButton;

    /**
     * Stages of the current p2dx project; its model is replaced on every edit of p2dxTextField.
     */
    private final JTree stageTree;

    private final JScrollPane stageScrollPane;

    private final JButton okButton;

    private final JButton cancelButton;

    /**
     * Accepts directories so the chooser can navigate, .lnk shortcuts whose target is a directory
     * or a .plx file, and any file ending in .plx, compared case-insensitively with Locale.ROOT.
     */
    private static final TalrenFileFilter PLX_FILE_FILTER = new TalrenFileFilter() {

        @Override
        public String getExtension() {
            return ".plx";
        }

        @Override
        public boolean accept(final File f) {
            if (f.isDirectory()) return true;
            // A shortcut is judged by its resolved target; if no target is found, the shortcut is
            // rejected.
            if (f.getPath().toLowerCase(Locale.ROOT).endsWith(".lnk")) {
                final File linkedFile = FileChooser.getLinkedFile(f);
                if (linkedFile != null && linkedFile.isDirectory()) return true;
                else if (linkedFile != null && linkedFile.getName().toLowerCase(Locale.ROOT).endsWith(getExtension().toLowerCase(Locale.ROOT))) return true;
                else return false;
            }
            else if (f.getName().toLowerCase(Locale.ROOT).endsWith(getExtension().toLowerCase(Locale.ROOT))) return true;
            return false;
        }

        @Override
        public String getDescription() {
            return Resource.getLabel("fichier_plaxis_plx");
        }

        public boolean isExclusive() {
            return true;
        }
    };

    /**
     * Same rules as PLX_FILE_FILTER, applied to the .p2d extension.
     */
    private static final TalrenFileFilter P2D_FILE_FILTER = new TalrenFileFilter() {

        @Override
        public String getExtension() {
            return ".p2d";
        }

        @Override
        public boolean accept(final File f) {
            if (f.isDirectory()) return true;
            if (f.getPath().toLowerCase(Locale.ROOT).endsWith(".lnk")) {
                final File linkedFile = FileChooser.getLinkedFile(f);
                if (linkedFile != null && linkedFile.isDirectory()) return true;
                else if (linkedFile != null && linkedFile.getName().toLowerCase(Locale.ROOT).endsWith(getExtension().toLowerCase(Locale.ROOT))) return true;
                else return false;
            }
            else if (f.getName().toLowerCase(Locale.ROOT).endsWith(getExtension().toLowerCase(Locale.ROOT))) return true;
            return false;
        }

        @Override
        public String getDescription() {
            return Resource.getLabel("fichier_plaxis_p2d");
        }

        public boolean isExclusive() {
            return true;
        }
    };

    /**
     * Union of PLX_FILE_FILTER and P2D_FILE_FILTER, used as the default choice in the plx chooser;
     * it has no single extension, so getExtension returns null.
     */
    private static final TalrenFileFilter PLX_P2D_FILE_FILTER = new TalrenFileFilter() {

        @Override
        public String getDescription() {
            return Resource.getLabel("fichier_plaxis_plx_p2d");
        }

        @Override
        public boolean accept(final File f) {
            // A file passes if either delegate accepts it, so shortcuts and directories follow the
            // delegates' rules.
            final TalrenFileFilter[] fileFilters = {PLX_FILE_FILTER, P2D_FILE_FILTER};
            for (final TalrenFileFilter fileFilter : fileFilters) {
                if (fileFilter.accept(f)) return true;
            }
            return false;
        }

        public boolean isExclusive() {
            return false;
        }

        @Override
        public String getExtension() {
            return null;
        }
    };

    /**
     * Accepts directories and files whose text after the last dot is three or more digits. For
     * example model.0012 passes, while model.12 and a name with no dot fail.
     */
    private static final TalrenFileFilter XXXX_FILE_FILTER = new TalrenFileFilter() {

        @Override
        public boolean accept(final File f) {
            if (f.isDirectory()) return true;
            final String fileName = f.getName();
            final int index = fileName.lastIndexOf(".");
            if (index > -1 && fileName.substring(index + 1).matches("\\d\\d\\d(\\d)*")) return true;
            return false;
        }

        @Override
        public String getDescription() {
            return Resource.getLabel("fichier_plaxis_xxxx");
        }

        @Override
        public String getExtension() {
            return null;
        }

        public boolean isExclusive() {
            return true;
        }
    };

    /**
     * Same rules as PLX_FILE_FILTER, applied to the .p2dx extension.
     */
    private static final TalrenFileFilter P2DX_FILE_FILTER = new TalrenFileFilter() {

        @Override
        public String getExtension() {
            return ".p2dx";
        }

        @Override
        public boolean accept(final File f) {
            if (f.isDirectory()) return true;
            if (f.getPath().toLowerCase(Locale.ROOT).endsWith(".lnk")) {
                final File linkedFile = FileChooser.getLinkedFile(f);
                if (linkedFile != null && linkedFile.isDirectory()) return true;
                else if (linkedFile != null && linkedFile.getName().toLowerCase(Locale.ROOT).endsWith(getExtension().toLowerCase(Locale.ROOT))) return true;
                else return false;
            }
            else if (f.getName().toLowerCase(Locale.ROOT).endsWith(getExtension().toLowerCase(Locale.ROOT))) return true;
            return false;
        }

        @Override
        public String getDescription() {
            return Resource.getLabel("fichier_plaxis_p2dx");
        }

        public boolean isExclusive() {
            return true;
        }
    };

    /**
     * @param stage La phase dans laquelle importer la grille de potentiels.
     */
    public PlaxisDialog(final Stage stage) {

        // Modal and owned by the main frame, so setVisible(true) at the end blocks until the
        // dialog is disposed.
        super(MainFrame.getMainFrame(), Resource.getLabel("ouvrir_plaxis_plx"), true);
        this.stage = stage;

        plxFile = null;
        xxxxFile = null;
        p2dxFile = null;

        final JPanel mainPanel = new JPanel(new BorderLayout());
        setContentPane(mainPanel);

        tabbedPane = new GUIFactory.PJTabbedPane();
        mainPanel.add(tabbedPane, BorderLayout.CENTER);

        // Panneau de sélection des fichiers PLX et XXXX
        final JPanel panel1 = new JPanel(new GridLayout(2, 1, 3, 1));
        // Tab 0: the plx or p2d file comes first, then the numbered output file.
        tabbedPane.addTab(Resource.getLabel("depuis_plaxis_v8_v9_2d"), panel1);

        panel1.setBorder(BorderFactory.createEmptyBorder(5, 2, 200, 2));

        // Sélection du fichier PLX
        final JPanel plxPanel = new JPanel(new BorderLayout());
        plxPanel.setBorder(BorderFactory.createTitledBorder(Resource.getLabel("fichier_plx")));
        panel1.add(plxPanel);

        plxTextField = new JTextField();
        // The xxxx field and its button are enabled only while the plx text names an existing
        // file, so the output file can only be picked once the project file is valid.
        plxTextField.getDocument().addDocumentListener(new DocumentListener() {

            public void insertUpdate(final DocumentEvent e) {
                xxxxTextField.setEnabled(plxIsValid());
                xxxxChooserButton.setEnabled(plxIsValid());
                okButton.setEnabled(filesAreValid());
            }

            public void removeUpdate(final DocumentEvent e) {
                xxxxTextField.setEnabled(plxIsValid());
                xxxxChooserButton.setEnabled(plxIsValid());
                okButton.setEnabled(filesAreValid());
            }

            public void changedUpdate(final DocumentEvent e) {
                xxxxTextField.setEnabled(plxIsValid());
                xxxxChooserButton.setEnabled(plxIsValid());
                okButton.setEnabled(filesAreValid());
            }
        });
        plxPanel.add(plxTextField, BorderLayout.CENTER);

        plxChooserButton = GUIFactory.createButton("...", null, Resource.getLabel("parcourir_fichier_plx_tips"));
        plxChooserButton.addActionListener(new ActionListener() {

            public void actionPerformed(final ActionEvent e) {

                File defaultDirectory;

                // With no existing plx file, the chooser opens on a sibling of the saved project
                // named with a plx extension; this needs a saved project, otherwise the user is
                // told and nothing opens.
                if (!plxFile.exists()) {
                    final File projectFile = ProjectUtils.getProject().getFile();
                    if (projectFile == null) {
                        JOptionPane.showMessageDialog(PlaxisDialog.this, Resource.getLabel("veuillez_enregistrer_projet_avant"), Resource.getLabel("information"),
                                JOptionPane.INFORMATION_MESSAGE);
                        return;
                    }

                    // Drops the last three characters of the project path and appends plx:
                    // /work/site.abc becomes /work/site.plx.
                    final File file = new File(projectFile.getAbsolutePath().substring(0, projectFile.getAbsolutePath().length() - 3) + "plx");

                    defaultDirectory = file;
                }
                else {
                    defaultDirectory = plxFile;
                }

                // Falls back to the project's working directory when the proposed file does not
                // exist.
                if (!defaultDirectory.exists()) {
                    defaultDirectory = ProjectUtils.getProject().getWorkingDirectory();
                }

                final File currentPlxFile = new FileChooser(MainFrame.getMainFrame(), Resource.getLabel("ouvrir_plaxis_plx"), FileChooserType.OPEN_DIALOG, defaultDirectory,
                        new TalrenFileFilter[] {PLX_P2D_FILE_FILTER, PLX_FILE_FILTER, P2D_FILE_FILTER}, PLX_P2D_FILE_FILTER).getSelectedFile();

                // A cancelled chooser returns null and leaves everything unchanged. A new plx file
                // clears the xxxx selection, because the output file is chosen relative to the plx
                // file.
                if (currentPlxFile != null) {
                    plxTextField.setText(currentPlxFile.getAbsolutePath());
                    plxFile = currentPlxFile;
                    xxxxFile = null;
                    xxxxTextField.setText("");
                }

                xxxxTextField.setEnabled(plxIsValid());
                xxxxChooserButton.setEnabled(plxIsValid());
                okButton.setEnabled(filesAreValid());
            }
        });
        plxChooserButton.setPreferredSize(new Dimension(30, 25));
        plxPanel.add(plxChooserButton, BorderLayout.EAST);

        // Sélection du fichier XXXX
        final JPanel xxxxPanel = new JPanel(new BorderLayout());
        xxxxPanel.setBorder(BorderFactory.createTitledBorder(Resource.getLabel("fichier_xxxx")));
        panel1.add(xxxxPanel);

        xxxxTextField = new JTextField();
        xxxxTextField.getDocument().addDocumentListener(new DocumentListener() {

            public void insertUpdate(final DocumentEvent e) {
                okButton.setEnabled(filesAreValid());
            }

            public void removeUpdate(final DocumentEvent e) {
                okButton.setEnabled(filesAreValid());
            }

            public void changedUpdate(final DocumentEvent e) {
                okButton.setEnabled(filesAreValid());
            }
        });
        xxxxPanel.add(xxxxTextField, BorderLayout.CENTER);

        xxxxChooserButton = GUIFactory.createButton("...", null, Resource.getLabel("parcourir_fichier_sortie_tips"));
        xxxxChooserButton.addActionListener(new ActionListener() {

            public void actionPerformed(final ActionEvent e) {
                // Starts from the parent of the current xxxx path, which is null when its text is
                // empty. This is replaced by a folder next to the plx file named after it, for
                // example site.plx gives site.dta and site.p2d gives site.p2dat. For other
                // extensions the working directory is the last fallback.
                File defaultDirectory = xxxxFile.getParentFile();
                final String name = plxFile.getName();
                final int pos = name.lastIndexOf('.');
                final String extension = name.substring(pos + 1);
                final String fileName = name.substring(0, pos);
                if (extension.equalsIgnoreCase("plx")) {
                    defaultDirectory = new File(plxFile.getParent() + File.separator + fileName.concat(".dta"));
                }
                else if (extension.equalsIgnoreCase("p2d")) {
                    defaultDirectory = new File(plxFile.getParent() + File.separator + fileName.concat(".p2dat"));
                }
                if (defaultDirectory == null) defaultDirectory = ProjectUtils.getProject().getWorkingDirectory();
                final File currentXxxxFile = new FileChooser(MainFrame.getMainFrame(), Resource.getLabel("ouvrir_plaxis_xxxx"), FileChooserType.OPEN_DIALOG,
                        defaultDirectory, new TalrenFileFilter[] {XXXX_FILE_FILTER}, XXXX_FILE_FILTER).getSelectedFile();

                if (currentXxxxFile != null) {
                    xxxxTextField.setText(currentXxxxFile.getAbsolutePath());
                    xxxxFile = currentXxxxFile;
                }

                okButton.setEnabled(filesAreValid());
            }
        });
        xxxxChooserButton.setPreferredSize(new Dimension(30, 25));
        xxxxPanel.add(xxxxChooserButton, BorderLayout.EAST);

        // Sets the initial state of the xxxx controls; this call also loads plxFile from the empty
        // text field.
        xxxxTextField.setEnabled(plxIsValid());
        xxxxChooserButton.setEnabled(plxIsValid());

        // Panneau de sélection du fichier P2DX
        final JPanel panel2 = new JPanel(new BorderLayout());
        // Tab 1: a p2dx project whose stages are listed in the tree below.
        tabbedPane.addTab(Resource.getLabel("depuis_plaxis_ae"), panel2);

        panel2.setBorder(BorderFactory.createEmptyBorder(5, 2, 2, 2));

        // Sélection du fichier
        final JPanel p2dxPanel = new JPanel(new BorderLayout());
        p2dxPanel.setBorder(BorderFactory.createTitledBorder(Resource.getLabel("fichier_p2dx")));
        panel2.add(p2dxPanel, BorderLayout.NORTH);

        p2dxTextField = new JTextField();
        p2dxTextField.getDocument().addDocumentListener(new DocumentListener() {

            // Convertit les données du projet Plaxis en XML et en lit l'arbre des phases
            private SmartElement processEnteredFile(final String path) {
                // Runs on every edit of the text field. It returns null for a path that is not an
                // existing file, when the data copy fails, or on any exception; null gives the
                // same model as the empty tree built at startup.
                FileInputStream fileInputStream = null;
                try {
                    final File file = new File(path);
                    if (!file.isFile()) return null;
                    final String name = file.getName();
                    final int pos = name.lastIndexOf('.');
                    final String projectFileName = name.substring(0, pos);
                    // For site.p2dx the data folder is site.p2dxdat beside it, and its data.plxml
                    // is copied to project.plxml in the result temp directory before conversion.
                    final File defaultDirectory = new File(file.getParent() + File.separator + projectFileName.concat(".p2dxdat"));
                    final File copy = new File(AbstractResultManager.TMP_DIRECTORY_PATH + File.separator + "project.plxml");

                    final File data = new File(defaultDirectory.getAbsolutePath() + File.separator + "data.plxml");
                    if (Tools.copyFile(data, copy)) {
                        // Starts the external converter cbin_2022 with the /chs=xml switch on the
                        // temp copy and waits for it to finish; if the wait is interrupted, the
                        // error is logged and parsing still goes ahead.
                        final Process process = new ProcessBuilder("cbin_2022", "/chs=xml", copy.getAbsolutePath()).start();

                        // Exécution de l’outil de conversion
                        try {
                            process.waitFor();
                        }
                        catch (final InterruptedException ex) {
                            Common.getLogger().error(ex, MainFrame.getMainFrame());
                        }

                        // Removes the five characters of plxml and appends xml, so the converted
                        // output is read from project.xml next to the copy.
                        final File xmlFile = new File(copy.getAbsolutePath().substring(0, copy.getAbsolutePath().length() - 5) + "xml");
                        fileInputStream = new FileInputStream(xmlFile);
                        final SAXBuilder builder = new SAXBuilder();
                        // Turns off external general and parameter entities and external DTD
                        // loading, so the parser reads only the converted file.
                        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
                        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                        builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                        final Document doc = builder.build(fileInputStream);
                        final SmartElement tree = XMLUtils.convertXMLTree(doc.getRootElement());
                        fileInputStream.close();
                        return tree;
                    }
                    else return null;
                }
                catch (final Exception e) {
                    return null;
                }
                finally {
                    try {
                        if (fileInputStream != null) fileInputStream.close();
                    }
                    catch (final IOException e) {}
                }
            }

            @Override
            public void insertUpdate(final DocumentEvent e) {
                // Clears the selection before swapping the model so no path from the old tree
                // stays selected, then rebuilds the tree from the file now named in the field.
                stageTree.clearSelection();
                stageTree.setModel(new PlaxisTreeModel(processEnteredFile(p2dxTextField.getText())));
                stageScrollPane.revalidate();
                // getRowCount grows as rows expand, so this loop also opens nested rows and leaves
                // the whole tree expanded.
                for (int i = 0; i < stageTree.getRowCount(); i++) {
                    stageTree.expandRow(i);
                }
                stageTree.repaint();
                okButton.setEnabled(filesAreValid());
            }

            @Override
            public void removeUpdate(final DocumentEvent e) {
                stageTree.clearSelection();
                stageTree.setModel(new PlaxisTreeModel(processEnteredFile(p2dxTextField.getText())));
                stageScrollPane.revalidate();
                for (int i = 0; i < stageTree.getRowCount(); i++) {
                    stageTree.expandRow(i);
                }
                stageTree.repaint();
                okButton.setEnabled(filesAreValid());
            }

            @Override
            public void changedUpdate(final DocumentEvent e) {
                stageTree.clearSelection();
                stageTree.setModel(new PlaxisTreeModel(processEnteredFile(p2dxTextField.getText())));
                stageScrollPane.revalidate();
                for (int i = 0; i < stageTree.getRowCount(); i++) {
                    stageTree.expandRow(i);
                }
                stageTree.repaint();
                okButton.setEnabled(filesAreValid());
            }
        });
        p2dxPanel.add(p2dxTextField, BorderLayout.CENTER);

        p2dxChooserButton = GUIFactory.createButton("...", null, Resource.getLabel("parcourir_fichier_p2dx_tips"));
        p2dxChooserButton.addActionListener(new ActionListener() {

            public void actionPerformed(final ActionEvent e) {

                File defaultDirectory;

                if (!p2dxFile.exists()) {
                    final File projectFile = ProjectUtils.getProject().getFile();
                    if (projectFile == null) {
                        JOptionPane.showMessageDialog(PlaxisDialog.this, Resource.getLabel("veuillez_enregistrer_projet_avant"), Resource.getLabel("information"),
                                JOptionPane.INFORMATION_MESSAGE);
                        return;
                    }
                    final File file = new File(projectFile.getAbsolutePath().substring(0, projectFile.getAbsolutePath().length() - 3) + "p2dx");
                    defaultDirectory = file;
                }
                else {
                    defaultDirectory = p2dxFile;
                }

                if (!defaultDirectory.exists()) {
                    defaultDirectory = ProjectUtils.getProject().getWorkingDirectory();
                }
                final File currentP2dxFile = new FileChooser(MainFrame.getMainFrame(), Resource.getLabel("ouvrir_plaxis_p2dx"), FileChooserType.OPEN_DIALOG, defaultDirectory,
                        new TalrenFileFilter[] {P2DX_FILE_FILTER}, P2DX_FILE_FILTER).getSelectedFile();

                if (currentP2dxFile != null) {
                    p2dxTextField.setText(currentP2dxFile.getAbsolutePath());
                    p2dxFile = currentP2dxFile;
                }

                okButton.setEnabled(filesAreValid());
            }
        });
        p2dxChooserButton.setPreferredSize(new Dimension(30, 25));
        p2dxPanel.add(p2dxChooserButton, BorderLayout.EAST);

        // Sélection dans la liste des phases
        stageTree = new JTree(new PlaxisTreeModel(null));
        stageTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        stageTree.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 0));
        // Only a single selected, calculated stage counts as valid, so the OK state is rechecked
        // on every selection change.
        stageTree.addTreeSelectionListener(new TreeSelectionListener() {

            public void valueChanged(final TreeSelectionEvent e) {
                okButton.setEnabled(filesAreValid());
            }
        });
        stageTree.setCellRenderer(new DefaultTreeCellRenderer() {

            private final JLabel dummyLabel = new JLabel();

            @Override
            public Component getTreeCellRendererComponent(final JTree tree, final Object value, final boolean sel, final boolean expanded, final boolean leaf, final int row,
                    final boolean hasFocus) {
                if (value instanceof PlaxisStageNode) {
                    // Calculated stages are drawn in bold and all other nodes in plain text. The
                    // font comes from a plain JLabel so each cell starts from the default label
                    // font, not the renderer's last one.
                    setFont(dummyLabel.getFont().deriveFont(((PlaxisStageNode) value).isCalculated() ? Font.BOLD : Font.PLAIN));
                }
                else {
                    setFont(dummyLabel.getFont().deriveFont(Font.PLAIN));
                }
                return super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
            }
        });
        stageScrollPane = new JScrollPane(stageTree);
        stageScrollPane.getHorizontalScrollBar().setPreferredSize(new Dimension(15, 15));
        stageScrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(15, 15));
        stageScrollPane.setBorder(BorderFactory.createTitledBorder(Resource.getLabel("phases_disponibles")));
        panel2.add(stageScrollPane, BorderLayout.CENTER);

        // Panneau des boutons
        final JPanel buttonsPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        mainPanel.add(buttonsPanel, BorderLayout.SOUTH);

        okButton = new JButton(Resource.getLabel("ok"));
        // okButton must exist before the tab change listener and the default p2dx path below fire,
        // since both call okButton.setEnabled.
        okButton.setEnabled(filesAreValid());
        okButton.addActionListener(new ActionListener() {

            public void actionPerformed(final ActionEvent e) {

                int rep = JOptionPane.YES_OPTION;

                // An existing mesh in the stage triggers a confirmation; answering No keeps the
                // dialog open and imports nothing.
                if (stage.getMeshNodeCount() > 0 || stage.getMeshTriangleCount() > 0) {
                    rep = JOptionPane.showConfirmDialog(MainFrame.getMainFrame(), Resource.getLabel("suppression_ancien_maillage_avertissement"),
                            Resource.getLabel("suppression_ancien_maillage"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
                }

                if (rep == JOptionPane.YES_OPTION) {
                    dispose();
                    if (tabbedPane.getSelectedIndex() == 0) {
                        // Tab 0 imports from the numbered output file and passes no stage node.
                        new TaskDialog(EndMode.CLOSE_IF_NOT_IN_ERROR, new InterstitialPressureMeshImportingTask(stage, xxxxFile, null));
                    }
                    else {
                        // The cast relies on OK being enabled only while treeIsValid holds,
                        // meaning exactly one selected calculated PlaxisStageNode.
                        new TaskDialog(EndMode.CLOSE_IF_NOT_IN_ERROR, new InterstitialPressureMeshImportingTask(stage, p2dxFile,
                                (PlaxisStageNode) stageTree.getSelectionPath().getLastPathComponent()));
                    }
                    MainFrame.getMainFrame().updateAll();
                }
            }
        });
        buttonsPanel.add(okButton);
        cancelButton = new JButton(Resource.getLabel("annuler"));
        cancelButton.addActionListener(new ActionListener() {

            public void actionPerformed(final ActionEvent e) {
                PlaxisDialog.this.dispose();
            }
        });
        buttonsPanel.add(cancelButton);

        tabbedPane.addChangeListener(new ChangeListener() {

            public void stateChanged(final ChangeEvent e) {
                okButton.setEnabled(filesAreValid());
            }
        });
        // Selecting the p2dx tab fires the change listener, which sets the OK state for that tab.
        tabbedPane.setSelectedIndex(1);

        final File projectFile = ProjectUtils.getProject().getFile();
        if (projectFile != null) {
            final String projectName = projectFile.getAbsolutePath();
            // Proposes the project path with its last extension replaced by .p2dx, for example
            // /work/site.abc becomes /work/site.p2dx. Setting the text fills the stage tree
            // through the document listener.
            final File defaultPlaxisFile = new File(projectName.substring(0, projectName.lastIndexOf(".")) + ".p2dx");
            if (defaultPlaxisFile.exists()) {
                p2dxTextField.setText(defaultPlaxisFile.getAbsolutePath());
            }
        }

        setSize(new Dimension(400, 400));
        setLocationRelativeTo(MainFrame.getMainFrame());
        setResizable(false);
        // Because the dialog is modal, this call returns only after OK or Cancel disposes it.
        setVisible(true);
    }

    /**
     * Tab 0 needs both the plx and the xxxx paths to name existing files; tab 1 needs an existing
     * p2dx file and a calculated stage selected in the tree.
     */
    private boolean filesAreValid() {
        if (tabbedPane.getSelectedIndex() == 0) {
            return plxIsValid() && xxxxIsValid();
        }
        else return (p2dxIsValid() && treeIsValid());
    }

    // FIXME l'extension plx n'est pas vérifiée à la sélection du fichier
    // même remarque pour p2d
    private boolean plxIsValid() {
        // Has a side effect: it reloads plxFile from the text field, then returns true only for an
        // existing regular file, so empty text gives false.
        plxFile = new File(plxTextField.getText());
        return (plxFile != null && plxFile.isFile() && plxFile.exists());
    }

    private boolean xxxxIsValid() {
        // Reloads xxxxFile from its text field in the same way; this keeps the field used by the
        // tab 0 import in step with what the user typed.
        xxxxFile = new File(xxxxTextField.getText());
        return (xxxxFile != null && xxxxFile.isFile() && xxxxFile.exists());
    }

    // FIXME l'extension p2dx n'est pas vérifiée à la sélection du fichier
    // même remarque pour xxxx
    private boolean p2dxIsValid() {
        // Reloads p2dxFile from its text field in the same way; this keeps the field used by the
        // tab 1 import in step with what the user typed.
        p2dxFile = new File(p2dxTextField.getText());
        return (p2dxFile != null && p2dxFile.isFile() && p2dxFile.exists());
    }

    private boolean treeIsValid() {
        // Exactly one path must be selected, and its last node must be a PlaxisStageNode marked as
        // calculated; a selected group node or an uncalculated stage gives false.
        if (stageTree.getSelectionPaths() != null && stageTree.getSelectionPaths().length == 1) {
            return stageTree.getSelectionPath().getLastPathComponent() instanceof PlaxisStageNode
                    && ((PlaxisStageNode) stageTree.getSelectionPath().getLastPathComponent()).isCalculated();
        }
        else return false;
    }
}
