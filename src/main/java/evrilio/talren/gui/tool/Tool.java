package evrilio.talren.gui.tool;

import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

import evrilio.talren.business.Paintable;

/**
 * Outil du panneau dessin : il reçoit les actions de la souris et du clavier du panneau, dit quels objets il peut
 * sélectionner sous la souris et change le modèle au travers d'éditions annulables.
 *
 * @param <P> type des objets que l'outil sélectionne
 */
public interface Tool<P extends Paintable> {

    /** Clic simple (la sélection est déjà mise à jour au point cliqué). */
    void processMouseClicked(ToolContext<P> toolContext);

    /** Double clic. */
    void processMouseDoubleClicked(ToolContext<P> toolContext);

    /** Clic droit. */
    void processMouseRightClicked(ToolContext<P> toolContext);

    /** Glissement de la souris, bouton enfoncé, depuis le point initial jusqu'au point courant. */
    void processMouseDragged(ToolContext<P> toolContext);

    /** Fin d'un glissement (bouton relâché). */
    void processMouseDropped(ToolContext<P> toolContext);

    /** Rotation de la molette. */
    void processMouseWheelMoved(ToolContext<P> toolContext);

    /**
     * Touche du clavier.
     * @return vrai si l'outil a traité l'évènement
     */
    boolean processKeyEvent(ToolContext<P> toolContext);

    /** Changement de la sélection par un clic. */
    void processSelection(ToolContext<P> toolContext);

    /**
     * @return les objets sélectionnables au point du contexte, le premier étant celui que le clic sélectionne
     */
    P[] getSelectablePaintables(ToolContext<P> toolContext);

    /**
     * @param paintable objet sélectionné
     * @return vrai si l'objet peut rester sélectionné avec cet outil
     */
    boolean shouldRemainSelected(Paintable paintable);

    /** @return vrai si la sélection est refaite au point où commence un glissement */
    boolean shouldUpdateSelectionWhenStartingDrag();

    /** Dessine ce que l'outil montre en plus du projet (contexte graphique du contexte, coordonnées du dessin). */
    void paint(ToolContext<P> toolContext);

    /** @return l'image du curseur au point du contexte */
    BufferedImage getCursorImage(ToolContext<P> toolContext);

    /** @return l'icône du bouton de l'outil */
    ImageIcon getIcon();

    /** @return la bulle d'aide du bouton de l'outil */
    String getTooltip();

    /** @return vrai si l'autre outil est le même outil */
    boolean equals(Tool<?> anotherTool);

    /** Appelé quand l'outil devient l'outil courant. */
    void load();

    /** Appelé quand l'outil cesse d'être l'outil courant. */
    void unload();

    /** @return l'aide de l'outil */
    String getHelpString();
}
