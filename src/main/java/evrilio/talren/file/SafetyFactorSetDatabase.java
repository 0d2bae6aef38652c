package evrilio.talren.file;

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
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.xml.AutomaticXMLImporter;
import evrilio.common.xml.DefaultReferenceContainer;
import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLUtils;
import evrilio.talren.business.Language;
import evrilio.talren.business.SafetyFactorSet;
import evrilio.talren.business.StandardSafetyFactorSet;

/**
 * Base des jeux de coefficients partiels de sécurité standard, un jeu de listes par langue : un nouveau projet
 * reçoit les jeux de la langue de l'utilisateur, et les mises à jour de la base (DatabaseImporter) les modifient.
 * <p>
 * La base livrée avec le programme est la ressource {@code safetyFactorSets.xml} de ce paquet ; l'utilisateur en a
 * une copie, {@code safetyFactorSets.xml} du dossier {@code .talren} de son dossier personnel, lue à sa place dès
 * qu'elle existe et seule modifiée. Forme des deux fichiers :
 * <pre>
 * &lt;safetyFactorSetDatabase&gt;
 *   &lt;FRENCH&gt;  &lt;safetyFactorSet type="StandardSafetyFactorSet" name="Unitaire" gammaPl="1.0"/&gt; ... &lt;/FRENCH&gt;
 *   &lt;ENGLISH&gt; ... &lt;/ENGLISH&gt;
 * &lt;/safetyFactorSetDatabase&gt;
 * </pre>
 * Chaque jeu est écrit par son propre export XML ; l'attribut {@code type} (par défaut StandardSafetyFactorSet)
 * désigne sa classe.
 */
public final class SafetyFactorSetDatabase {

    /** Copie de la base propre à l'utilisateur. */
    private static final File USER_DATABASE_FILE = new File(System.getProperty("user.home"),
            ".talren" + File.separator + "safetyFactorSets.xml");

    /**
     * Created once, lazily, by getDatabase under its lock.
     */
    private static SafetyFactorSetDatabase database;

    private final List2<SafetyFactorSet> frenchSafetyFactorSets = new SmartList<>();
    private final List2<SafetyFactorSet> englishSafetyFactorSets = new SmartList<>();

    private SafetyFactorSetDatabase() {
        // The user's copy takes precedence. If it fails partway, both lists are cleared so the
        // shipped sets are not appended to half-read data.
        if (USER_DATABASE_FILE.isFile()) {
            try (InputStream input = new FileInputStream(USER_DATABASE_FILE)) {
                read(input);
                return;
            } catch (Exception e) {
                Common.getLogger().warn("Unreadable safety factor set database " + USER_DATABASE_FILE + " (" + e + "), the shipped one is used");
                frenchSafetyFactorSets.clear();
                englishSafetyFactorSets.clear();
            }
        }
        // The shipped file is looked up next to this class in its package. Any failure here leaves
        // no database, so construction fails.
        try (InputStream input = SafetyFactorSetDatabase.class.getResourceAsStream("safetyFactorSets.xml")) {
            read(input);
        } catch (Exception e) {
            throw new IllegalStateException("Unreadable shipped safety factor set database", e);
        }
    }

    /** @return la base, lue au premier appel */
    public static synchronized SafetyFactorSetDatabase getDatabase() {
        if (database == null) {
            database = new SafetyFactorSetDatabase();
        }
        return database;
    }

    private void read(InputStream input) throws Exception {
        SAXBuilder builder = new SAXBuilder();
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        SmartElement root = XMLUtils.convertXMLTree(builder.build(input).getRootElement());
        for (Language language : Language.values()) {
            // A language absent from the file keeps an empty list. Its sets are added in file
            // order.
            if (root.childExists2(language.name())) {
                for (SmartElement element : root.getChild2(language.name()).getChildren2()) {
                    // Without a type attribute, the element is read as a StandardSafetyFactorSet.
                    String type = element.getAttributeValue2("type", StandardSafetyFactorSet.class.getSimpleName());
                    SafetyFactorSet safetyFactorSet = AutomaticXMLImporter.instance(SafetyFactorSet.class)
                            .importFromXML(type, element, new DefaultReferenceContainer());
                    // A null result means the importer does not know the type, and the whole read
                    // fails.
                    if (safetyFactorSet == null) {
                        throw new IllegalArgumentException("Unknown type of safety factor set (" + type + ")");
                    }
                    getList(language).add(safetyFactorSet);
                }
            }
        }
    }

    private List2<SafetyFactorSet> getList(Language language) {
        // Every language other than FRENCH maps to the English list.
        return language == Language.FRENCH ? frenchSafetyFactorSets : englishSafetyFactorSets;
    }

    private List2<SafetyFactorSet> getCurrentList() {
        return getList(Config.getConfig().getLanguage());
    }

    /** @return les jeux standard français */
    public Sequence<SafetyFactorSet> getFrenchStandardSafetyFactorSets() {
        // Copies, so callers can iterate while sets are added or removed.
        return frenchSafetyFactorSets.cloneSequence();
    }

    /** @return les jeux standard anglais */
    public Sequence<SafetyFactorSet> getEnglishStandardSafetyFactorSets() {
        return englishSafetyFactorSets.cloneSequence();
    }

    /** @return les jeux standard de la langue de l'utilisateur (copie : la base peut être modifiée en la parcourant) */
    public Sequence<SafetyFactorSet> getSafetyFactorSets() {
        return getCurrentList().cloneSequence();
    }

    /**
     * Ajoute un jeu à la fin des jeux de la langue de l'utilisateur et enregistre la base de l'utilisateur.
     * @param safetyFactorSet le jeu
     * @throws IOException si la base ne peut être enregistrée
     */
    public void addSafetyFactorSet(SafetyFactorSet safetyFactorSet) throws IOException {
        addSafetyFactorSet(safetyFactorSet, getCurrentList().size());
    }

    /**
     * Insère un jeu parmi ceux de la langue de l'utilisateur et enregistre la base de l'utilisateur.
     * @param safetyFactorSet le jeu
     * @param index son rang
     * @throws IOException si la base ne peut être enregistrée
     */
    public void addSafetyFactorSet(SafetyFactorSet safetyFactorSet, int index) throws IOException {
        // The list changes in memory before saving; if save throws, the memory and the file
        // differ.
        getCurrentList().add(index, safetyFactorSet);
        save();
    }

    /**
     * Retire un jeu de ceux de la langue de l'utilisateur et enregistre la base de l'utilisateur.
     * @param safetyFactorSet le jeu
     * @throws IOException si la base ne peut être enregistrée
     */
    public void removeSafetyFactorSet(SafetyFactorSet safetyFactorSet) throws IOException {
        // Saves only when the set was present.
        if (getCurrentList().remove(safetyFactorSet)) {
            save();
        }
    }

    private void save() throws IOException {
        // Both languages are written, so once saved the user's copy holds every list, including
        // sets first read from the shipped file.
        DefaultSmartElement root = new DefaultSmartElement("safetyFactorSetDatabase");
        for (Language language : Language.values()) {
            SmartElement languageElement = new DefaultSmartElement(language.name());
            for (SafetyFactorSet safetyFactorSet : getList(language)) {
                languageElement.addContent2(safetyFactorSet, "safetyFactorSet");
            }
            root.addContent2(languageElement);
        }
        // Creates the .talren folder when missing; if that fails, opening the file below throws.
        USER_DATABASE_FILE.getParentFile().mkdirs();
        try (OutputStream output = new FileOutputStream(USER_DATABASE_FILE)) {
            new XMLOutputter(Format.getPrettyFormat()).output(new Document(root), output);
        }
    }
}
