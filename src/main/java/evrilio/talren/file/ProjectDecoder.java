package evrilio.talren.file;

import evrilio.common.List2;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.Project;
import evrilio.talren.gui.OpeningMessage;

/**
 * Base des décodeurs des projets d'autres formats que Talren ouvre : le décodeur lit son fichier dans un
 * {@link ProjectBuilder} puis construit le projet. Le projet obtenu n'a pas de fichier (il s'enregistre sous un
 * nouveau nom) et est marqué modifié.
 */
abstract class ProjectDecoder {

    /** Reçoit ce que le fichier contient. */
    protected final ProjectBuilder builder;

    /** Messages à l'utilisateur sur ce que l'import a laissé de côté. */
    protected final List2<OpeningMessage> openingMessages = new SmartList<>();

    /**
     * Null until build() runs, so getProject() returns null for a decoder whose file has not been
     * read and built.
     */
    private Project project;

    /** @throws DecoderException si le projet ne peut être créé */
    protected ProjectDecoder() throws DecoderException {
        builder = new ProjectBuilder();
    }

    /**
     * Construit le projet, une fois le fichier lu.
     * @throws DecoderException si le fichier n'a pas de quoi faire un projet
     */
    protected void build() throws DecoderException {
        // Subclasses call this only after reading their whole file into builder; the builder's
        // checks decide whether the read content makes a project.
        project = builder.build();
    }

    /** @return le projet importé */
    public Project getProject() {
        return project;
    }

    /** @return les messages à l'utilisateur sur l'import */
    public Sequence<OpeningMessage> getOpeningMessages() {
        return openingMessages;
    }
}
