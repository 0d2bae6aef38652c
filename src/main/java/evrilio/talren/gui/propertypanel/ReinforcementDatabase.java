package evrilio.talren.gui.propertypanel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.jdom.Document;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

import evrilio.common.Common;
import evrilio.common.List2;
import evrilio.common.SmartList;
import evrilio.common.xml.AutomaticXMLImporter;
import evrilio.common.xml.DefaultReferenceContainer;
import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLUtils;
import evrilio.talren.business.RealReinforcement;
import evrilio.talren.business.Reinforcement;

/**
 * Base de données des renforcements de l'utilisateur, commune à ses projets : le fichier {@code reinforcements.xml} du
 * dossier {@code .talren} de son dossier personnel, lu au premier accès et réécrit à chaque ajout ou suppression. Forme :
 * <pre>
 * &lt;reinforcementDatabase&gt;
 *   &lt;reinforcement type="RealNail" name="..." ...&gt; ... &lt;/reinforcement&gt; ...
 * &lt;/reinforcementDatabase&gt;
 * </pre>
 * Chaque renforcement y est écrit par son propre export XML, sans projet.
 *
 * @param <RR> type des renforcements d'un onglet
 */
final class ReinforcementDatabase<RR extends RealReinforcement> {

    /** Fichier de la base. */
    static final File FILE = new File(System.getProperty("user.home"), ".talren" + File.separator + "reinforcements.xml");

    /** Renforcements de la base, de tous les types, dans l'ordre de leur ajout ; null avant la lecture du fichier. */
    private static List2<RealReinforcement> reinforcements;

    /** Vrai si le fichier n'a pu être lu en entier : il n'est alors plus réécrit, pour ne pas perdre ses renforcements. */
    private static boolean unreadable;

    private final Class<RR> type;

    /** @param type type des renforcements montrés */
    ReinforcementDatabase(final Class<RR> type) {
        this.type = type;
    }

    /** @return les renforcements du type, dans l'ordre de la base */
    List2<RR> getReinforcements() {
        // The result is a new list, so changing it leaves the database untouched. isInstance also
        // keeps subtypes of the type.
        return new SmartList<>(read().stream().filter(type::isInstance).map(type::cast).toList());
    }

    /** @param reinforcement renforcement (sans projet) ajouté à la base, qui est enregistrée */
    void add(final RR reinforcement) {
        read().add(reinforcement);
        // Every add or remove rewrites the whole file, with the reinforcements of all types.
        save();
    }

    /** @param reinforcement renforcement retiré de la base, qui est enregistrée */
    void remove(final RR reinforcement) {
        read().remove(reinforcement);
        save();
    }

    /**
     * State is static and shared by every tab. The file is read once, on the first call, under the
     * class lock.
     */
    private static synchronized List2<RealReinforcement> read() {
        if (reinforcements == null) {
            reinforcements = new SmartList<>();
            if (FILE.isFile()) {
                try (InputStream input = new FileInputStream(FILE)) {
                    final DefaultReferenceContainer referenceContainer = new DefaultReferenceContainer();
                    // Entries are stored without a project, so the "project" reference resolves to
                    // null.
                    referenceContainer.addReference("project", null);
                    final AutomaticXMLImporter<Reinforcement> importer = AutomaticXMLImporter.instance(Reinforcement.class);
                    for (final SmartElement element : XMLUtils.convertXMLTree(new SAXBuilder().build(input).getRootElement()).getChildren2()) {
                        final Reinforcement reinforcement = importer.importFromXML(element.getAttributeValue2("type"), element, referenceContainer);
                        // Imported objects that are not RealReinforcement are dropped.
                        if (reinforcement instanceof RealReinforcement) {
                            reinforcements.add((RealReinforcement) reinforcement);
                        }
                    }
                } catch (final Exception e) {
                    // Entries read before the failure stay in the list and are still shown.
                    Common.getLogger().warn("Unreadable reinforcement database " + FILE + " (" + e + ")");
                    unreadable = true;
                }
            }
        }
        return reinforcements;
    }

    private static synchronized void save() {
        // After a failed read, additions and removals exist only in memory until the application
        // closes.
        if (unreadable) {
            Common.getLogger().warn("Reinforcement database " + FILE + " not saved (file unreadable)");
            return;
        }
        final DefaultSmartElement root = new DefaultSmartElement("reinforcementDatabase");
        for (final RealReinforcement reinforcement : reinforcements) {
            root.addContent2(reinforcement, "reinforcement");
        }
        // Creates the ".talren" folder on the first save.
        FILE.getParentFile().mkdirs();
        // The file is truncated and rewritten in place. A write error is only logged, and the
        // in-memory list stays as it is.
        try (OutputStream output = new FileOutputStream(FILE)) {
            new XMLOutputter(Format.getPrettyFormat()).output(new Document(root), output);
        } catch (final IOException e) {
            Common.getLogger().warn("Reinforcement database " + FILE + " not saved (" + e + ")");
        }
    }
}
