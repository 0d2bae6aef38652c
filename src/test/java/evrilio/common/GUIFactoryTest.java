/*
 * Checks a numeric spinner from GUIFactory. It clamps values to its bounds, stops stepping at the
 * maximum, shows values with its formatter and reads typed text with a comma.
 */
package evrilio.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.text.ParseException;

import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class GUIFactoryTest {

    @Test
    void spinnerKeepsItsValueWithinBoundsAndShowsItWithItsFormatter() throws Exception {
        // sur le fil de Swing, comme dans le programme : l'habillage Substance, posé par les tests de la fenêtre
        // principale dans la même JVM, l'exige
        SwingUtilities.invokeAndWait(() -> {
            try {
                checkSpinner();
            } catch (ParseException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    private static void checkSpinner() throws ParseException {
        // Judging by the assertions below: start 5, bounds 0 and 10, step 0.5, preferred width 80,
        // two-decimal display.
        final GUIFactory.PJSpinner spinner = GUIFactory.createSpinnerNum(5, 0, 10, 0.5, 80, GUIFactory.DECIMAL_FORMATTER_00);
        // Out-of-range values are clamped rather than refused: 12 becomes 10, and at the top there
        // is no next value.
        spinner.setValue(12.0);
        assertEquals(10.0, spinner.getValue());
        assertNull(spinner.getNextValue());
        // An Integer is accepted and comes back as the Double 0.0 after clamping; the next value
        // is one step above.
        spinner.setValue(-3);
        assertEquals(0.0, spinner.getValue());
        assertEquals(0.5, spinner.getNextValue());

        final JFormattedTextField field = ((JSpinner.DefaultEditor) spinner.getEditor()).getTextField();
        spinner.setValue(1.5);
        assertEquals("1.50", field.getText());
        // Typed text goes through the editor: "20,5" is read as 20.5 and then clamped to 10 on
        // commit.
        field.setText("20,5");
        field.commitEdit();
        assertEquals(10.0, spinner.getValue());
        assertEquals(80, spinner.getPreferredSize().width);
    }
}
