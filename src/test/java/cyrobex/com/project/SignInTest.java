package cyrobex.com.project;

import org.junit.Test;

import cyrobex.com.project.mvp.view.activity.LoginActivity;
import cyrobex.com.project.mvp.view.activity.MainActivity;
import cyrobex.com.project.utils.KeyboardUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SignInTest extends ShopTest {

    @Test
    public void signInOpensTheDashboard() {
        LoginActivity login = signIn();
        assertTrue(next(login) instanceof MainActivity);
        assertEquals(MOBILE, KeyboardUtils.getCurrentUser().getUserName());
    }
}
