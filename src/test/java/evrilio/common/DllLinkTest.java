package evrilio.common;

import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class DllLinkTest {

    @Test
    void loginAlwaysRefuses() {
        assertThrows(LicenseException.class, () -> DllLink.login(12345L, 20));
        assertThrows(LicenseException.class, () -> DllLink.login(-1L, 0));
        assertThrows(LicenseException.class, () -> DllLink.login(DllLink.LicenseType.PROFESSIONAL_LICENSE_WITH_LDK, 20));
    }
}
