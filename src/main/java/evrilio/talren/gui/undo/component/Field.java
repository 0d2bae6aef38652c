package evrilio.talren.gui.undo.component;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.AbstractAction;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import evrilio.common.List2;
import evrilio.common.SmartList;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.undo.TalrenEdit;

/**
 * Champ de saisie qui écrit le modèle par une édition annulable. La saisie est validée par Entrée ou à la perte du
 * focus ; une saisie refusée est remplacée par la valeur du modèle, qui ne change pas. Échap abandonne la saisie. Le
 * champ est vierge tant que rien n'y a été tapé depuis le dernier affichage de la valeur du modèle.
 */
public abstract class Field extends JTextField {

    private static final long serialVersionUID = 1L;

    private boolean virgin = true;
    private boolean showing;
    private final List2<ChangeListener> fieldChangeListeners = new SmartList<>();

    /** Constructeur. */
    protected Field() {
        getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(final DocumentEvent e) {
                // Document events raised by setText inside showSourceText arrive while showing is
                // true and keep the field virgin. Any other insert or remove is typing.
                virgin = showing;
            }

            @Override
            public void removeUpdate(final DocumentEvent e) {
                virgin = showing;
            }

            @Override
            public void changedUpdate(final DocumentEvent e) {
                // les attributs du texte ne sont pas une saisie
            }
        });
        addActionListener(event -> validateInput());
        addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(final FocusEvent e) {
                validateInput();
            }
        });
        getInputMap().put(KeyStroke.getKeyStroke("ESCAPE"), "abandonSaisie");
        getActionMap().put("abandonSaisie", new AbstractAction() {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(final ActionEvent e) {
                showSourceText();
            }
        });
    }

    /**
     * Dit si rien n'a été tapé dans le champ depuis le dernier affichage de la valeur du modèle.
     *
     * @return vrai si le champ est vierge
     */
    public boolean isVirgin() {
        return virgin;
    }

    /**
     * Ajoute un écouteur prévenu après chaque changement du modèle fait par le champ.
     *
     * @param listener écouteur
     */
    public void addFieldChangeListener(final ChangeListener listener) {
        fieldChangeListeners.add(listener);
    }

    /**
     * Donne le texte qui montre la valeur du modèle.
     *
     * @return le texte
     */
    protected abstract String getSourceText();

    /**
     * Lit une saisie et en fait l'édition du modèle.
     *
     * @param text texte saisi
     * @return l'édition (pas encore faite), null si la saisie ne change pas le modèle
     * @throws IllegalArgumentException si la saisie est refusée
     */
    protected abstract TalrenEdit createEdit(String text);

    /** Affiche la valeur du modèle ; le champ redevient vierge. */
    protected void showSourceText() {
        showing = true;
        // The finally clears showing even if getSourceText or setText throws, so later typing is
        // still detected.
        try {
            setText(getSourceText());
        } finally {
            showing = false;
        }
        // Set here as well, because replacing an empty text with an empty text fires no document
        // event.
        virgin = true;
    }

    /**
     * Fait l'édition du modèle dans le gestionnaire d'annulation, affiche la nouvelle valeur et prévient les écouteurs.
     *
     * @param edit édition, ou null pour aucune
     */
    protected void perform(final TalrenEdit edit) {
        // The edit is done and registered before the text is refreshed, so showSourceText displays
        // the new model value.
        if (edit != null) {
            MainFrame.getMainFrame().getUndoManager().addEdit(edit.doo());
        }
        // The text is shown again even with no edit, so an entry equal to the model is put back in
        // the model's own format.
        showSourceText();
        // Listeners and the global refresh run only when the model changed.
        if (edit != null) {
            final ChangeEvent event = new ChangeEvent(this);
            for (final ChangeListener listener : fieldChangeListeners) {
                listener.stateChanged(event);
            }
            MainFrame.getMainFrame().updateAll();
        }
    }

    private void validateInput() {
        // With nothing typed since the last display there is nothing to read, and a focus loss
        // does not re-parse the displayed text.
        if (virgin) {
            return;
        }
        final TalrenEdit edit;
        try {
            // Input is trimmed first. A refusal must come as an IllegalArgumentException,
            // NumberFormatException included; no other exception is caught here.
            edit = createEdit(getText().trim());
        } catch (final IllegalArgumentException refused) {
            // A refused entry leaves the model unchanged and shows its value again.
            Toolkit.getDefaultToolkit().beep();
            showSourceText();
            return;
        }
        perform(edit);
    }
}
