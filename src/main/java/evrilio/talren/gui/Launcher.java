package evrilio.talren.gui;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.util.Locale;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.jvnet.substance.SubstanceLookAndFeel;

import evrilio.common.Common;
import evrilio.common.DllLink;
import evrilio.common.LicenseException;
import evrilio.common.Resource;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.VersionType;
import evrilio.talren.file.Config;
import evrilio.talren.gui.script.Scripter;

/**
 * Point d'entrée de Talren.
 * <br><br> Arguments (un seul mode à la fois) :
 * <ul>
 * <li>aucun : fenêtre principale et écran d'accueil ;</li>
 * <li>{@code FICHIER} : fenêtre principale, puis ouverture du projet (.t6p, .t5p, .prj, .tal, .plx, .p2d, .p2dx,
 * .dxf) ;</li>
 * <li>{@code -validation DOSSIER} : validation automatique des projets .t6p du dossier (tolérance lue dans le fichier
 * {@code validation.conf} du dossier courant, rapports dans {@code DOSSIER/reports}), puis sortie ;</li>
 * <li>{@code -calculation DOSSIER} : calcul automatique des projets .t6p du dossier (rapport dans
 * {@code DOSSIER/reports}), puis sortie ;</li>
 * <li>{@code -console SCRIPT} : calcul en mode console, sans fenêtre, du projet décrit par le script (résultats
 * dans le fichier {@code .res} du même nom) ;</li>
 * <li>{@code -info} : écrit {@code reports/info.xml} (version, empreinte du moteur) dans le dossier courant, puis
 * sortie.</li>
 * </ul>
 * Au démarrage de la fenêtre, les traitements suivants se déclenchent d'eux-mêmes si leur fichier existe dans le
 * dossier courant : {@code database_update.xml} (mise à jour de la base des jeux de coefficients),
 * {@code script.xml} (script), {@code kernel.txt} (calculs pilotés par Excel), {@code comparaison_temps.txt}
 * (comparaison des temps de calcul).
 * <br><br> La licence est demandée à la clé ; sans licence, Talren fonctionne en mode démonstration.
 */
public final class Launcher
{
    /** Mode de lancement choisi par les arguments. */
    public enum Mode
    {
        /** Fenêtre principale. */
        STANDARD,
        /** Validation automatique d'un dossier de projets. */
        VALIDATION,
        /** Calcul automatique d'un dossier de projets. */
        CALCULATION,
        /** Calcul en mode console d'un script. */
        CONSOLE_CALCULATION,
        /** Écriture des informations de version. */
        INFORMATION
    }

    /**
     * Printed after the error message when the arguments are rejected, before exiting with code 2.
     */
    private static final String USAGE = "Usage: Launcher [FILE | -validation FOLDER | -calculation FOLDER | -console SCRIPT | -info]";

    /**
     * Set only by chooseMode; the mode and path getters below read these two fields.
     */
    private static Mode mode = Mode.STANDARD;
    private static String path = null;

    private static VersionType lastGoodVersionType = null;
    private static DllLink.LicenseType lastGoodLicenseType = null;
    /**
     * Starts empty and stays empty unless something assigns it; never null.
     */
    private static String lastGoodCompanyName = "";

    private Launcher()
    {
    }

    /**
     * Lancement de Talren.
     *
     * @param args les arguments, décrits dans la documentation de la classe.
     */
    public static void main(final String[] args)
    {
        try
        {
            // Arguments are checked before the configuration or the license is touched, so a bad
            // command line exits at once.
            chooseMode(args);
        }
        catch(final IllegalArgumentException e)
        {
            System.err.println(e.getMessage());
            System.err.println(USAGE);
            // Code 2 marks a command-line error; the return ends main in case Common.exit comes
            // back.
            Common.exit(2);
            return;
        }
        Common.getLogger().info("Talren v" + MainFrame.TALREN_VERSION + " starting (mode " + mode + (path != null ? ", " + path : "") + ")");
        // The locale must be set before any label is read, including the undo texts and the
        // license messages below.
        final Locale locale = Config.getConfig().getLanguage().getLocale();
        Resource.setLocale(locale);
        JComponent.setDefaultLocale(locale); // Textes propres à Swing (dialogues de fichiers, boutons oui/non...)
        UIManager.put("AbstractUndoableEdit.undoText", Resource.getLabel("defaire"));
        UIManager.put("AbstractUndoableEdit.redoText", Resource.getLabel("refaire"));
        // Runs before the mode dispatch so that console mode can refuse to calculate in
        // demonstration mode.
        checkLicense();

        if(mode == Mode.INFORMATION)
        {
            Informer.inform();
            Common.exit(1); // Informer ne revient qu'en cas d'échec
            return;
        }
        if(mode == Mode.CONSOLE_CALCULATION)
        {
            // A null license type means demonstration mode, where console calculation is not
            // allowed.
            if(lastGoodLicenseType == null)
            {
                Common.getLogger().silentFatal(Resource.getLabel("impossible_lancer_calcul_demo"));
                Common.exit(1);
                return;
            }
            // Console mode never opens a window and never runs the database import.
            ConsoleCalculator.doConsoleCalculation();
            return;
        }

        // Runs for the window modes only, and before the display check, so it also happens when no
        // window can open.
        DatabaseImporter.doDatabaseImport();
        if(GraphicsEnvironment.isHeadless())
        {
            // Sans écran, la fenêtre principale (et les modes validation et calcul qui s'y déroulent) ne peut s'ouvrir
            Common.getLogger().silentFatal("No display for the main window: start Talren under a display (xvfb-run -a where there is none)");
            Common.exit(1);
            return;
        }
        SwingUtilities.invokeLater(() -> {
            // The skin is set before the main frame is created so the frame is built with it.
            SubstanceLookAndFeel.setSkin(new TalrenSubstanceSkin());
            final MainFrame mainFrame = MainFrame.getMainFrame();
            // Only the standard mode treats the path as a project file; in the other window modes
            // it is a folder.
            if(mode == Mode.STANDARD && path != null)
            {
                mainFrame.openProject(new File(path));
                // Opening can fail and leave the null project, so the history line is added only
                // on success.
                if(!ProjectUtils.getProject().isNull())
                    mainFrame.getProjectInvestigator().addProjectOpenedHistoryLine();
            }
            // Chaque traitement ne s'exécute que si son mode ou son fichier est là
            SwingUtilities.invokeLater(() -> {
                Validator.doValidation(mainFrame);
                Calculator.doCalculation(mainFrame);
                Scripter.doScript(mainFrame);
                ParametricalValidator.doKernel(mainFrame);
                CalculationTimeComparator.doCalculationTimeComparison(mainFrame);
            });
        });
    }

    /**
     * Choix du mode de lancement selon les arguments, sans rien lancer.
     *
     * @param args les arguments de la ligne de commande.
     * @return le mode choisi (aussi retenu pour {@link #isValidationMode()}, {@link #getPathToValidate()}...).
     * @throws IllegalArgumentException si les arguments ne forment pas un lancement valide.
     */
    public static Mode chooseMode(final String... args)
    {
        // Results go to local variables first; a rejected command line throws before the fields
        // change, so the previous mode and path stay.
        Mode newMode = Mode.STANDARD;
        String newPath = null;
        if(args.length > 0)
        {
            switch(args[0])
            {
                case "-validation":
                    newMode = Mode.VALIDATION;
                    break;
                case "-calculation":
                    newMode = Mode.CALCULATION;
                    break;
                case "-console":
                    newMode = Mode.CONSOLE_CALCULATION;
                    break;
                case "-info":
                    newMode = Mode.INFORMATION;
                    break;
                default:
                    // A first argument without a leading dash is a project file, so a file name
                    // starting with "-" cannot be opened this way.
                    if(args[0].startsWith("-"))
                        throw new IllegalArgumentException("Unknown option: " + args[0]);
            }
            // For example, ["-validation", "dir"] needs 2 arguments, while ["proj.t6p"] and
            // ["-info"] need 1; ["-info", "x"] is rejected.
            final int expectedLength = newMode == Mode.INFORMATION ? 1 : newMode == Mode.STANDARD ? 1 : 2;
            if(args.length != expectedLength)
                throw new IllegalArgumentException("Wrong number of arguments for " + args[0]);
            // The path is the last argument: index 0 for a file, index 1 after an option.
            if(newMode != Mode.INFORMATION)
                newPath = args[expectedLength - 1];
        }
        mode = newMode;
        path = newPath;
        return mode;
    }

    /**
     * Demande de la licence professionnelle à la clé. Sans clé (refus), Talren fonctionne en mode démonstration :
     * type de version et type de licence nuls, pas de nom de société.
     */
    private static void checkLicense()
    {
        try
        {
            DllLink.login(DllLink.LicenseType.PROFESSIONAL_LICENSE_WITH_LDK, 20);
            // Set only once login has succeeded; on refusal both fields stay null.
            lastGoodLicenseType = DllLink.LicenseType.PROFESSIONAL_LICENSE_WITH_LDK;
            lastGoodVersionType = VersionType.COMPLETE;
            // The license is only probed: it is released at once and only the result is kept in
            // the fields.
            DllLink.logout(20);
        }
        catch(final LicenseException e)
        {
            Common.getLogger().info("No license: demonstration mode");
        }
    }

    /** Retourne le type de version ouvert par la dernière licence obtenue, null en mode démonstration. */
    public static VersionType getLastGoodVersionType()
    {
        return lastGoodVersionType;
    }

    /** Retourne le type de la dernière licence obtenue, null en mode démonstration. */
    public static DllLink.LicenseType getLastGoodLicenseType()
    {
        return lastGoodLicenseType;
    }

    /** Retourne le nom de la société titulaire de la licence, vide s'il n'est pas connu. */
    public static String getLastGoodCompanyName()
    {
        return lastGoodCompanyName;
    }

    /** Indique si Talren fonctionne en version LT. */
    public static boolean isLtMode()
    {
        return lastGoodVersionType == VersionType.LT;
    }

    public static boolean isValidationMode()
    {
        return mode == Mode.VALIDATION;
    }

    public static String getPathToValidate()
    {
        // Returns null unless the current mode matches, even when a path was given.
        return isValidationMode() ? path : null;
    }

    public static boolean isCalculationMode()
    {
        return mode == Mode.CALCULATION;
    }

    public static String getPathToCalculate()
    {
        return isCalculationMode() ? path : null;
    }

    public static boolean isConsoleCalculationMode()
    {
        return mode == Mode.CONSOLE_CALCULATION;
    }

    public static String getPathToConsoleCalculate()
    {
        return isConsoleCalculationMode() ? path : null;
    }
}
