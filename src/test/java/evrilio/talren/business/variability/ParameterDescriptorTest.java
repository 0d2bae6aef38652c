package evrilio.talren.business.variability;

import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

/**
 * Tests de la relecture des descriptions de paramètres : un paramètre variable relu retrouve la description même qu'il
 * avait, que le gestionnaire de variabilité compare par identité.
 */
class ParameterDescriptorTest {

    @Test
    void descriptorReadsBackAsTheSameConstant() {
        // The name read back must give the identical constant; an unknown name throws instead of
        // giving null.
        assertSame(ParameterDescriptor.NAIL_LENGTH, ParameterDescriptor.valueOf(ParameterDescriptor.NAIL_LENGTH.getName()));
        assertSame(ParameterDescriptor.DISTRIBUTED_LOAD_Q2, ParameterDescriptor.valueOf("DISTRIBUTED_LOAD_Q2"));
        assertThrows(IllegalArgumentException.class, () -> ParameterDescriptor.valueOf("NAIL_COLOR"));
    }
}
