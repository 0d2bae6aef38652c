package evrilio.talren.business;

import evrilio.common.xml.XMLExportablePrototype;

/**
 * Polygone de la géométrie du projet, enregistré dans le fichier projet.
 */
public interface Polygon extends ReadOnlyPolygon, XMLExportablePrototype {

    /**
     * Oublie ce que le polygone a calculé d'après la géométrie (aire, placement du nom).
     */
    void refresh();
}
